/*
 * Builds one Retrofit RestAdapter for the whole process and wraps the generated services in five
 * modules whose methods take lambda-style success and failure callbacks. init creates the instance
 * and restores the access token and current user from PreferenceManager; the request interceptor
 * reads the token on each request, so every call made through any module carries a Bearer header
 * once a token is present. The module methods adapt their lambdas into Retrofit Callbacks through
 * result, done, doneRaw and single, and all failure text comes from errorText. During restore the
 * user record and seller status are fetched in the background, so their getters stay empty until
 * those answers arrive. The static getters dereference the instance, so init must run first.
 */
package com.briverix.android.briverix.network;

import android.content.Context;
import android.text.TextUtils;

import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.CityFilter;
import com.briverix.android.briverix.model.Banquent.Collections;
import com.briverix.android.briverix.model.Banquent.HostGallery;
import com.briverix.android.briverix.model.Banquent.Notifications;
import com.briverix.android.briverix.model.Banquent.OrderBanquents;
import com.briverix.android.briverix.model.Banquent.Orders;
import com.briverix.android.briverix.model.Banquent.PersonHomePage;
import com.briverix.android.briverix.model.Banquent.Places;
import com.briverix.android.briverix.model.Banquent.Reviews;
import com.briverix.android.briverix.model.Banquent.SellerStatus;
import com.briverix.android.briverix.model.Banquent.SellerStatusItem;
import com.briverix.android.briverix.model.Conditions;
import com.briverix.android.briverix.model.OrderAuthV3;
import com.briverix.android.briverix.model.tailor.TailorCreateCallback;
import com.briverix.android.briverix.model.tailor.TailorOrder;
import com.briverix.android.briverix.model.tailor.TailorOrderDetail;
import com.briverix.android.briverix.model.tailor.TailorOrderList;
import com.briverix.android.briverix.model.user.CouponForTheme;
import com.briverix.android.briverix.model.user.Coupons;
import com.briverix.android.briverix.model.user.Feeds;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.model.user.TinyUsers;
import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.model.user.UserFollower;
import com.briverix.android.briverix.model.user.UserInfo;
import com.briverix.android.briverix.model.user.UserItem;
import com.briverix.android.util.Optional;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.controller.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.nio.charset.Charset;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Holds the signed-in session and hands out the server modules. Every module call is
 * asynchronous; its callbacks run on the main thread, the failure one with the server's message
 * as its text where the server sends one (plain text), else the HTTP status and reason (or the
 * kind of network error). A null failure callback is not called.
 */
public class Router {

    /**
     * Used only when the briverix.api system property is not set.
     */
    private static final String DEFAULT_API = "http://api.dev-server.example";

    /**
     * Gson both parses and writes Date fields with this pattern; XXX is an ISO 8601 zone offset
     * such as +08:00.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    /**
     * Replaced on every init; a module obtained from an earlier instance keeps using that
     * instance's adapter and so that instance's token, so callers should fetch modules again after
     * init rather than keep them.
     */
    private static Router mInstance;

    /**
     * The application context, used only to reach PreferenceManager during restore.
     */
    private Context mContext;
    /**
     * Shared by the converter and restoreSession, so the stored user JSON is read with the same
     * date format as network answers.
     */
    private Gson mGson;

    /**
     * Empty until restoreSession finds a stored token; the interceptor reads this field on each
     * request.
     */
    private Optional<String> mAccessToken = Optional.ofNullable(null);
    /**
     * Set only together with a token: a stored user without a token is not loaded.
     */
    private Optional<TinyUser> mCurrentUser = Optional.ofNullable(null);
    /**
     * Written from the userInfo callback in restoreSession, so it may change after init has
     * returned.
     */
    private Optional<UserItem> mUserInfo = Optional.ofNullable(null);
    /**
     * Written from the sellerStatus callback in restoreSession.
     */
    private Optional<SellerStatus> mSellerStatus = Optional.ofNullable(null);

    /**
     * Kept apart from AccountModule because restoreSession calls userInfo and sellerStatus
     * directly with its own callbacks.
     */
    private IRouterAccount mAccountService;
    private BanquentModule mBanquentModule;
    private AccountModule mAccountModule;
    private SocialModule mSocialModule;
    private MessageModule mMessageModule;
    /**
     * Each module holds only its generated service; none of them refers back to the Router.
     */
    private TailorModule mTailorModule;

    /**
     * Private: instances come only from init, so every request goes through this constructor's
     * interceptor and converter.
     */
    private Router(Context context) {
        mContext = context;
        // Built before the adapter because the converter and restoreSession both use it.
        mGson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        // The endpoint is read once here; changing the system property takes effect only on the
        // next init.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("briverix.api", DEFAULT_API))
                .setClient(new OkClient(new OkHttpClient()))
                .setConverter(new GsonConverter(mGson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Checked per request rather than once at build time, so a token set after
                        // construction is used without rebuilding the adapter.
                        if (mAccessToken.isPresent()) {
                            request.addHeader("Authorization", "Bearer " + mAccessToken.get());
                        }
                    }
                })
                .build();
        // Every service comes from the same adapter, so all of them share the endpoint, the HTTP
        // client, the Gson settings and the Authorization header.
        mAccountService = restAdapter.create(IRouterAccount.class);
        mBanquentModule = new BanquentModule(restAdapter.create(IRouterBanquent.class));
        mAccountModule = new AccountModule(mAccountService);
        mSocialModule = new SocialModule(restAdapter.create(IRouterSocial.class));
        mMessageModule = new MessageModule(restAdapter.create(IRouterMessage.class));
        mTailorModule = new TailorModule(restAdapter.create(IRouterTailor.class));
    }

    /**
     * Builds the router against the API named by the system property briverix.api and restores
     * the session that sign-in stored. Called when the application starts, and again after a
     * sign-in has stored a new session.
     */
    public static void init(Context context) {
        // The application context is stored rather than the one passed, so an Activity given here
        // is not held for the life of the process.
        mInstance = new Router(context.getApplicationContext());
        // Runs after mInstance is assigned; the callbacks it starts write into this new instance's
        // fields.
        mInstance.restoreSession();
    }

    /**
     * Null until init has run.
     */
    public static Router getInstance() {
        return mInstance;
    }

    /**
     * Throws NullPointerException if called before init, as do the other module getters.
     */
    public static BanquentModule getBanquentModule() {
        return mInstance.mBanquentModule;
    }

    public static AccountModule getAccountModule() {
        return mInstance.mAccountModule;
    }

    public static SocialModule getSocialModule() {
        return mInstance.mSocialModule;
    }

    public static MessageModule getMessageModule() {
        return mInstance.mMessageModule;
    }

    public static TailorModule getTailorModule() {
        return mInstance.mTailorModule;
    }

    /**
     * The signed-in user, empty without a session. The same user object is returned on every
     * call, so a change made to it is kept for the session.
     */
    public Optional<TinyUser> getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Empty when no token was stored; the same value the interceptor sends.
     */
    public Optional<String> getAccessToken() {
        return mAccessToken;
    }

    /**
     * The signed-in user's full record, present once the server has answered.
     */
    public Optional<UserItem> getUserInfo() {
        return mUserInfo;
    }

    /**
     * The signed-in user's seller application status, present once the server has answered.
     */
    public Optional<SellerStatus> getSellerStatus() {
        return mSellerStatus;
    }

    /**
     * Package-private access to the bare service, for calls that need Retrofit callbacks rather
     * than the module's lambdas; the outer class may read the nested class's private field.
     */
    IRouterBanquent getBanquentService() {
        return mBanquentModule.mService;
    }

    /**
     * Loads the token and user from preferences, then, with a token, fetches the full user record
     * and the seller status.
     */
    private void restoreSession() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(mContext);
        // A null stored token leaves the session empty.
        mAccessToken = Optional.ofNullable(preferenceManager.getAccessToken());
        String userJson = preferenceManager.getCurrentUser();
        TinyUser user = null;
        // The user JSON is parsed only when a token is present, so both Optionals are either set
        // together or the user stays empty.
        if (mAccessToken.isPresent() && userJson != null) {
            user = mGson.fromJson(userJson, TinyUser.class);
        }
        mCurrentUser = Optional.ofNullable(user);
        // The two requests run independently and may finish in either order; each fills only its
        // own field.
        if (mAccessToken.isPresent()) {
            mAccountService.userInfo(new Callback<UserInfo>() {
                @Override
                public void success(UserInfo userInfo, Response response) {
                    // A null user item leaves mUserInfo empty rather than holding null.
                    mUserInfo = Optional.ofNullable(userInfo.getUserItem());
                }

                // A failure is ignored: getUserInfo stays empty and nothing retries.
                @Override
                public void failure(RetrofitError error) {
                }
            });
            mAccountService.sellerStatus(new Callback<SellerStatusItem>() {
                @Override
                public void success(SellerStatusItem sellerStatusItem, Response response) {
                    // A null status leaves mSellerStatus empty.
                    mSellerStatus = Optional.ofNullable(sellerStatusItem.getSellerStatus());
                }

                // Ignored like the userInfo failure; getSellerStatus stays empty.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Turns a RetrofitError into failure text in three cases. A 400 answer with a text/plain body
     * reading "code expired" gives "code expired"; a 500 answer with a JSON body gives "500
     * Internal Server Error"; a request that got no response gives the error kind and message,
     * such as NETWORK followed by the exception's message.
     */
    private static String errorText(RetrofitError error) {
        Response response = error.getResponse();
        if (response != null) {
            // Retrofit has read an error's body into a TypedByteArray.
            TypedInput body = response.getBody();
            // Each test guards a fallback: only TypedByteArray exposes the bytes, an empty body or
            // a missing type falls back to the status line, and startsWith also accepts a type
            // with a charset parameter such as "text/plain; charset=utf-8".
            if (body instanceof TypedByteArray && body.length() > 0 && body.mimeType() != null
                    && body.mimeType().startsWith("text/plain")) {
                // Decoded as UTF-8 whatever charset the type names.
                return new String(((TypedByteArray) body).getBytes(), Charset.forName("UTF-8"));
            }
            return response.getStatus() + " " + response.getReason();
        }
        // getKind is Retrofit's enum (NETWORK, CONVERSION, HTTP or UNEXPECTED), so its name leads
        // the text.
        return error.getKind() + " " + error.getMessage();
    }

    /**
     * The null check lets callers pass null to ignore failures.
     */
    private static void fail(OneParameterExpression<String> onFailure, RetrofitError error) {
        if (onFailure != null) {
            onFailure.action(errorText(error));
        }
    }

    /**
     * For callers whose failure handler takes no text; the error's detail is dropped.
     */
    private static void fail(LambdaExpression onFailure) {
        if (onFailure != null) {
            onFailure.action();
        }
    }

    /**
     * Adapts a one-argument success handler. Unlike onFailure, onSuccess is called without a null
     * check, so it must not be null.
     */
    private static <T> Callback<T> result(final OneParameterExpression<T> onSuccess,
                                          final OneParameterExpression<String> onFailure) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                onSuccess.action(t);
            }

            @Override
            public void failure(RetrofitError error) {
                fail(onFailure, error);
            }
        };
    }

    /**
     * For Callback<Response> endpoints: the raw response is ignored and only the fact of success
     * is passed on.
     */
    private static Callback<Response> done(final LambdaExpression onSuccess,
                                           final OneParameterExpression<String> onFailure) {
        return new Callback<Response>() {
            @Override
            public void success(Response r, Response response) {
                onSuccess.action();
            }

            @Override
            public void failure(RetrofitError error) {
                fail(onFailure, error);
            }
        };
    }

    /**
     * The same as the other done, chosen by overload when the failure handler takes no text; the
     * error is then discarded.
     */
    private static Callback<Response> done(final LambdaExpression onSuccess,
                                           final LambdaExpression onFailure) {
        return new Callback<Response>() {
            @Override
            public void success(Response r, Response response) {
                onSuccess.action();
            }

            @Override
            public void failure(RetrofitError error) {
                fail(onFailure);
            }
        };
    }

    /**
     * For services whose callbacks are typed with OkHttp's Response (IRouterSocial and
     * IRouterTailor); the value is ignored as in done.
     */
    private static Callback<com.squareup.okhttp.Response> doneRaw(final LambdaExpression onSuccess,
                                                                 final OneParameterExpression<String> onFailure) {
        return new Callback<com.squareup.okhttp.Response>() {
            @Override
            public void success(com.squareup.okhttp.Response r, Response response) {
                onSuccess.action();
            }

            @Override
            public void failure(RetrofitError error) {
                fail(onFailure, error);
            }
        };
    }

    /**
     * The no-text counterpart of the doneRaw above.
     */
    private static Callback<com.squareup.okhttp.Response> doneRaw(final LambdaExpression onSuccess,
                                                                 final LambdaExpression onFailure) {
        return new Callback<com.squareup.okhttp.Response>() {
            @Override
            public void success(com.squareup.okhttp.Response r, Response response) {
                onSuccess.action();
            }

            @Override
            public void failure(RetrofitError error) {
                fail(onFailure);
            }
        };
    }

    /**
     * Hands the single banquet of an answer on.
     */
    private static Callback<Banquents> single(final OneParameterExpression<Banquent> onSuccess,
                                              final OneParameterExpression<String> onFailure) {
        return new Callback<Banquents>() {
            @Override
            public void success(Banquents banquents, Response response) {
                // A null answer passes null on instead of throwing.
                onSuccess.action(banquents == null ? null : banquents.getBanquent());
            }

            @Override
            public void failure(RetrofitError error) {
                fail(onFailure, error);
            }
        };
    }

    /**
     * Wraps IRouterBanquent. Its int parameters box to Integer and so are always sent, while
     * Integer, String and List parameters may be null to leave them out.
     */
    public static class BanquentModule {
        private IRouterBanquent mService;

        BanquentModule(IRouterBanquent service) {
            mService = service;
        }

        public void theme(Integer banquetId, OneParameterExpression<Banquent> onSuccess,
                          OneParameterExpression<String> onFailure) {
            // The answer's single banquet is unwrapped by single before reaching onSuccess.
            mService.theme(banquetId, single(onSuccess, onFailure));
        }

        public void reviews(Integer banquetId, Integer cursor, int count,
                            OneParameterExpression<Reviews> onSuccess,
                            OneParameterExpression<String> onFailure) {
            mService.reviews(banquetId, cursor, count, result(onSuccess, onFailure));
        }

        public void searchConditions(int count, OneParameterExpression<Conditions> onSuccess,
                                     OneParameterExpression<String> onFailure) {
            mService.searchConditions(count, result(onSuccess, onFailure));
        }

        public void themesOfPublic(Integer cursor, int count, Integer cityId, Integer categoryId,
                                   boolean exclusive, boolean adventure, boolean available,
                                   boolean hot, boolean latest,
                                   OneParameterExpression<Banquents> onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // The booleans are boxed, so false is sent as "false" rather than left out; timeRange
            // is null, so no date range is sent.
            mService.themesOfPublic(cursor, count, cityId, categoryId, exclusive, adventure,
                    available, hot, latest, null, result(onSuccess, onFailure));
        }

        /**
         * timeRange holds the dates of one search-condition range, or is null for any date.
         */
        public void themesOfPublic(Integer cursor, int count, Integer cityId, Integer categoryId,
                                   List<String> timeRange,
                                   OneParameterExpression<Banquents> onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // All five flags go as null and are left out, leaving only city, category and dates to
            // narrow the list.
            mService.themesOfPublic(cursor, count, cityId, categoryId, null, null, null, null,
                    null, timeRange, result(onSuccess, onFailure));
        }

        /**
         * The number limits take 0 for none.
         */
        public void themesOfQuery(Integer cursor, int count, Integer cityId, Integer categoryId,
                                  String sort, CityFilter filter, int priceLower, int priceUpper,
                                  int quantity, int days, int hostId,
                                  OneParameterExpression<Banquents> onSuccess,
                                  OneParameterExpression<String> onFailure) {
            // A null filter leaves all five filter queries out; the int limits are always sent, 0
            // included.
            mService.themesOfQuery(cursor, count, cityId, categoryId, sort,
                    filter == null ? null : filter.getTypeId(),
                    filter == null ? null : filter.getNumber(),
                    filter == null ? null : filter.getTime(),
                    filter == null ? null : filter.getCbdId(),
                    filter == null ? null : filter.getPlaceTypeId(),
                    priceLower, priceUpper, quantity, days, hostId, result(onSuccess, onFailure));
        }

        public void themesOfSearch(String keyword, Integer cursor, int count, Integer cityId,
                                   Integer categoryId, String sort, CityFilter filter, int days,
                                   OneParameterExpression<Banquents> onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // Same filter handling as themesOfQuery; days is always sent.
            mService.themesOfSearch(keyword, cursor, count, cityId, categoryId, sort,
                    filter == null ? null : filter.getTypeId(),
                    filter == null ? null : filter.getNumber(),
                    filter == null ? null : filter.getTime(),
                    filter == null ? null : filter.getCbdId(),
                    filter == null ? null : filter.getPlaceTypeId(),
                    days, result(onSuccess, onFailure));
        }

        public void queryBanquet(String keyword, Integer cursor, List<String> timeRange,
                                 OneParameterExpression<Banquents> onSuccess,
                                 OneParameterExpression<String> onFailure) {
            // The service call has no count parameter, so none is sent.
            mService.queryBanquet(keyword, cursor, timeRange, result(onSuccess, onFailure));
        }

        public void recentBanquets(Integer accountId, OneParameterExpression<Banquents> onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // The answer is one page; there is no cursor to pass.
            mService.recentBanquets(accountId, result(onSuccess, onFailure));
        }

        public void themesOfParticipator(Integer accountId, Integer cursor, int count,
                                         OneParameterExpression<Banquents> onSuccess,
                                         OneParameterExpression<String> onFailure) {
            mService.themesOfParticipator(accountId, cursor, count, result(onSuccess, onFailure));
        }

        /**
         * score is boxed and always sent; a null content is left out.
         */
        public void review(Integer banquetId, int score, String content,
                           OneParameterExpression<Banquents> onSuccess,
                           OneParameterExpression<String> onFailure) {
            mService.review(banquetId, score, content, result(onSuccess, onFailure));
        }

        public void order(Integer orderId, OneParameterExpression<Orders> onSuccess,
                          OneParameterExpression<String> onFailure) {
            // onSuccess receives the Orders wrapper as parsed.
            mService.order(orderId, result(onSuccess, onFailure));
        }

        /**
         * skuId is null for an adventure banquet; couponId 0 means no coupon; useBalance 1 pays
         * from the purse, with its password. The answer's queryString is null once paid.
         */
        public void orderPay(int banquetId, Integer skuId, int quantity, int couponId, String payWay,
                             String platform, int useBalance, String password,
                             OneParameterExpression<OrderAuthV3> onSuccess,
                             OneParameterExpression<String> onFailure) {
            // A null skuId leaves skuID out of the form; the ints are always sent, so couponId 0
            // goes as "0".
            mService.orderPay(banquetId, skuId, quantity, couponId, payWay, platform, useBalance,
                    password, result(onSuccess, onFailure));
        }

        public void groupOrders(Integer cursor, int count,
                                OneParameterExpression<OrderBanquents> onSuccess,
                                OneParameterExpression<String> onFailure) {
            mService.groupOrders(cursor, count, result(onSuccess, onFailure));
        }

        public void retailOrders(Integer cursor, int count,
                                 OneParameterExpression<OrderBanquents> onSuccess,
                                 OneParameterExpression<String> onFailure) {
            mService.retailOrders(cursor, count, result(onSuccess, onFailure));
        }

        public void sellerDraft(Integer cursor, int count,
                                OneParameterExpression<Banquents> onSuccess,
                                OneParameterExpression<String> onFailure) {
            mService.sellerDraft(cursor, count, result(onSuccess, onFailure));
        }

        public void mySoldBanquet(Integer cursor, int count,
                                  OneParameterExpression<Banquents> onSuccess,
                                  OneParameterExpression<String> onFailure) {
            mService.mySoldBanquet(cursor, count, result(onSuccess, onFailure));
        }

        public void myUnreleasedBanquet(Integer cursor, int count,
                                        OneParameterExpression<Banquents> onSuccess,
                                        OneParameterExpression<String> onFailure) {
            mService.myUnreleasedBanquet(cursor, count, result(onSuccess, onFailure));
        }

        public void cancelAudit(Integer banquetId, LambdaExpression onSuccess,
                                OneParameterExpression<String> onFailure) {
            // Success carries no value; done discards the raw response.
            mService.cancelAudit(banquetId, done(onSuccess, onFailure));
        }

        public void submitAudit(Integer banquetId, LambdaExpression onSuccess,
                                OneParameterExpression<String> onFailure) {
            // Same done adapter as cancelAudit.
            mService.submitAudit(banquetId, done(onSuccess, onFailure));
        }

        public void cancelPublishBanquet(Integer banquetId, LambdaExpression onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // Same done adapter as cancelAudit.
            mService.cancelPublishBanquet(banquetId, done(onSuccess, onFailure));
        }

        public void deleteDraft(Integer banquetId, LambdaExpression onSuccess,
                                OneParameterExpression<String> onFailure) {
            // Same done adapter as cancelAudit.
            mService.deleteDraft(banquetId, done(onSuccess, onFailure));
        }

        public void deleteUnReleaseBanquet(Integer banquetId, LambdaExpression onSuccess,
                                           OneParameterExpression<String> onFailure) {
            // Same done adapter as cancelAudit.
            mService.deleteUnReleaseBanquet(banquetId, done(onSuccess, onFailure));
        }

        public void createAdventureDraft(Banquent banquent,
                                         OneParameterExpression<Banquents> onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // The answer is passed on whole, not unwrapped with single; the saved banquet is
            // inside it.
            mService.createAdventureDraft(banquent, result(onSuccess, onFailure));
        }

        public void createExclusiveDraft(Banquent banquent,
                                         OneParameterExpression<Banquents> onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // Same as createAdventureDraft under the exclusive path.
            mService.createExclusiveDraft(banquent, result(onSuccess, onFailure));
        }

        public void updateAdventureDraft(Banquent banquent,
                                         OneParameterExpression<Banquents> onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // The path id is read from the banquet itself, so the path and the body always name
            // the same banquet.
            mService.updateAdventureDraft(banquent.getIdentifier(), banquent, result(onSuccess, onFailure));
        }

        public void updateExclusiveDraft(Banquent banquent,
                                         OneParameterExpression<Banquents> onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // Path id taken from the banquet, as in updateAdventureDraft.
            mService.updateExclusiveDraft(banquent.getIdentifier(), banquent, result(onSuccess, onFailure));
        }

        public void updateBanquet(Banquent banquent, OneParameterExpression<Banquents> onSuccess,
                                  OneParameterExpression<String> onFailure) {
            // Path id taken from the banquet, as in updateAdventureDraft.
            mService.updateBanquet(banquent.getIdentifier(), banquent, result(onSuccess, onFailure));
        }

        public void updateExclusive(Banquent banquent, OneParameterExpression<Banquents> onSuccess,
                                    OneParameterExpression<String> onFailure) {
            // Path id taken from the banquet, as in updateAdventureDraft.
            mService.updateExclusive(banquent.getIdentifier(), banquent, result(onSuccess, onFailure));
        }

        public void fetchHostGallery(Integer cursor, int count,
                                     OneParameterExpression<HostGallery> onSuccess,
                                     OneParameterExpression<String> onFailure) {
            // Paged by cursor; count is always sent.
            mService.fetchHostGallery(cursor, count, result(onSuccess, onFailure));
        }
    }

    /**
     * Wraps IRouterAccount for screens. The same service object is used by restoreSession, so both
     * share one adapter and token.
     */
    public static class AccountModule {
        private IRouterAccount mService;

        AccountModule(IRouterAccount service) {
            mService = service;
        }

        /**
         * The counts cap the attended banquets, hosted banquets and comments of the page; null
         * leaves the server's own.
         */
        public void banquetUserInfo(Integer userId, Integer attendFeastCount, Integer hostFeastCount,
                                    Integer commentCount,
                                    OneParameterExpression<PersonHomePage> onSuccess,
                                    OneParameterExpression<String> onFailure) {
            // Null counts are left out of the query.
            mService.banquetUserInfo(userId, attendFeastCount, hostFeastCount, commentCount,
                    result(onSuccess, onFailure));
        }

        public void getBanquetMenberInfo(List<String> userIds,
                                         OneParameterExpression<TinyUsers> onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // Each id becomes its own userIDs query value.
            mService.getBanquetMenberInfo(userIds, result(onSuccess, onFailure));
        }

        /**
         * The failure handler takes no text, so the server's message is dropped.
         */
        public void update(User user, LambdaExpression onSuccess, LambdaExpression onFailure) {
            mService.update(user, done(onSuccess, onFailure));
        }

        public void sendVerifyCode(String mobile, LambdaExpression onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // Only success or failure is reported; the code itself never comes back to the app.
            mService.sendVerifyCode(mobile, done(onSuccess, onFailure));
        }

        public void verifyMobile(String mobile, String verifyCode, LambdaExpression onSuccess,
                                 OneParameterExpression<String> onFailure) {
            mService.verifyMobile(mobile, verifyCode, done(onSuccess, onFailure));
        }

        /**
         * password is already hashed by the caller.
         */
        public void changePassword(String password, String verifyCode, LambdaExpression onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // The verification code is the one sendVerifyCode asked the server to text.
            mService.changePassword(password, verifyCode, done(onSuccess, onFailure));
        }

        public void couponsForAll(Integer cursor, int count,
                                  OneParameterExpression<Coupons> onSuccess,
                                  OneParameterExpression<String> onFailure) {
            // Paged by cursor; count is always sent.
            mService.couponsForAll(cursor, count, result(onSuccess, onFailure));
        }

        public void couponsForWaiting(Integer condition, Integer feastId, Integer solutionId,
                                      OneParameterExpression<Coupons> onSuccess,
                                      OneParameterExpression<String> onFailure) {
            // Nulls are left out, so a caller passes whichever of feastId and solutionId applies.
            mService.couponsForWaiting(condition, feastId, solutionId, result(onSuccess, onFailure));
        }

        public void exchangeCoupon(String code, OneParameterExpression<CouponForTheme> onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // The answer is passed on as parsed.
            mService.exchangeCoupon(code, result(onSuccess, onFailure));
        }

        public void createPursePassword(String password, String verifyCode,
                                        LambdaExpression onSuccess,
                                        OneParameterExpression<String> onFailure) {
            // Takes a verification code, as does updatePursePassword.
            mService.createPursePassword(password, verifyCode, done(onSuccess, onFailure));
        }

        public void updatePursePassword(String password, String verifyCode,
                                        LambdaExpression onSuccess,
                                        OneParameterExpression<String> onFailure) {
            // Same fields and path prefix as createPursePassword; only the path end differs.
            mService.updatePursePassword(password, verifyCode, done(onSuccess, onFailure));
        }

        public void purseWithdrawal(float amount, int bankId, String password,
                                    LambdaExpression onSuccess,
                                    OneParameterExpression<String> onFailure) {
            // The float boxes to Float and Retrofit writes it with String.valueOf, so 12.5f goes
            // as "12.5" and 100f as "100.0".
            mService.purseWithdrawal(amount, bankId, password, done(onSuccess, onFailure));
        }

        public void getCollections(Integer cursor, int count,
                                   OneParameterExpression<Collections> onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // Paged by cursor; count is always sent.
            mService.getCollections(cursor, count, result(onSuccess, onFailure));
        }

        public void addCollectionBanquet(Integer banquetId, LambdaExpression onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // The banquet goes as a form field; success carries no value.
            mService.addCollectionBanquet(banquetId, done(onSuccess, onFailure));
        }

        public void deleteCollectionBanquet(Integer banquetId, LambdaExpression onSuccess,
                                            OneParameterExpression<String> onFailure) {
            // Same form shape as addCollectionBanquet.
            mService.deleteCollectionBanquet(banquetId, done(onSuccess, onFailure));
        }

        public void fetchSellerPlaces(OneParameterExpression<Places> onSuccess,
                                      OneParameterExpression<String> onFailure) {
            // Takes no parameters.
            mService.fetchSellerPlaces(result(onSuccess, onFailure));
        }

        public void addSellerPlace(int provinceId, int cityId, int countyId, String address,
                                   LambdaExpression onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // The region ids are ints and always sent; a null address is left out.
            mService.addSellerPlace(provinceId, cityId, countyId, address, done(onSuccess, onFailure));
        }
    }

    /**
     * Wraps IRouterSocial; its follow calls use doneRaw because that service's callbacks are typed
     * with OkHttp's Response.
     */
    public static class SocialModule {
        private IRouterSocial mService;

        SocialModule(IRouterSocial service) {
            mService = service;
        }

        public void follow(Integer userId, LambdaExpression onSuccess,
                           OneParameterExpression<String> onFailure) {
            // Success carries no value; doneRaw ignores the response object.
            mService.follow(userId, doneRaw(onSuccess, onFailure));
        }

        public void cancelFollowing(Integer userId, LambdaExpression onSuccess,
                                    OneParameterExpression<String> onFailure) {
            // Maps to the service's cancelFollow.
            mService.cancelFollow(userId, doneRaw(onSuccess, onFailure));
        }

        public void getFocusList(Integer cursor, int count,
                                 OneParameterExpression<UserFollower> onSuccess,
                                 OneParameterExpression<String> onFailure) {
            // Followed users and followers share the UserFollower answer type.
            mService.getFocusList(cursor, count, result(onSuccess, onFailure));
        }

        public void getFollowerList(Integer cursor, int count,
                                    OneParameterExpression<UserFollower> onSuccess,
                                    OneParameterExpression<String> onFailure) {
            // Same paging as getFocusList.
            mService.getFollowerList(cursor, count, result(onSuccess, onFailure));
        }
    }

    /**
     * Wraps IRouterMessage for feeds and notifications.
     */
    public static class MessageModule {
        private IRouterMessage mService;

        MessageModule(IRouterMessage service) {
            mService = service;
        }

        public void banquetDynamics(Integer sinceId, Integer maxId, int count,
                                    OneParameterExpression<Feeds> onSuccess,
                                    OneParameterExpression<String> onFailure) {
            // A null sinceId or maxId is left out, so passing neither asks for the newest page.
            mService.banquetDynamics(sinceId, maxId, count, result(onSuccess, onFailure));
        }

        /**
         * A null status lists every notification.
         */
        public void banquetNotifications(Notifications.StatusType status, Integer cursor, int count,
                                         OneParameterExpression<Notifications> onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // The enum's toString is the value sent as status.
            mService.banquetNotifications(status == null ? null : status.toString(), cursor, count,
                    result(onSuccess, onFailure));
        }

        /**
         * Null ids mark every notification as read.
         */
        public void markBanquetMsgAsRead(List<Integer> ids, LambdaExpression onSuccess,
                                         OneParameterExpression<String> onFailure) {
            // Each id becomes its own ids form field.
            mService.markBanquetMsgAsRead(ids, done(onSuccess, onFailure));
        }

        public void deleteNotifications(List<Integer> ids, LambdaExpression onSuccess,
                                        LambdaExpression onFailure) {
            // The failure handler takes no text, so the server's message is dropped.
            mService.deleteNotifications(ids, done(onSuccess, onFailure));
        }
    }

    /**
     * Wraps IRouterTailor, flattening a TailorOrder into the form fields its create call takes.
     */
    public static class TailorModule {
        private IRouterTailor mService;

        TailorModule(IRouterTailor service) {
            mService = service;
        }

        public void getOrderList(int cursor, int count,
                                 OneParameterExpression<TailorOrderList> onSuccess,
                                 OneParameterExpression<String> onFailure) {
            // The cursor is an int, so it is always sent; the method maps to the service's
            // orderList.
            mService.orderList(cursor, count, result(onSuccess, onFailure));
        }

        public void getOrderDetail(int orderId, OneParameterExpression<TailorOrderDetail> onSuccess,
                                   OneParameterExpression<String> onFailure) {
            // Maps to the service's orderDetail.
            mService.orderDetail(orderId, result(onSuccess, onFailure));
        }

        /**
         * The CBD ids and the dates each go joined with commas.
         */
        public void createOrder(TailorOrder order,
                                OneParameterExpression<TailorCreateCallback> onSuccess,
                                OneParameterExpression<String> onFailure) {
            // Lists are joined with commas, so CBD ids 3 and 7 go as "3,7"; a null list leaves its
            // field out.
            mService.create(
                    order.getCbdIDs() == null ? null : TextUtils.join(",", order.getCbdIDs()),
                    order.getPlaceTypeID(),
                    order.getDates() == null ? null : TextUtils.join(",", order.getDates()),
                    order.getDiningType(),
                    order.getQuantity(),
                    order.getExpectedPriceLower(),
                    order.getExpectedPriceUpper(),
                    order.getAudioUrl(),
                    order.getPlatform(),
                    result(onSuccess, onFailure));
        }

        /**
         * couponId 0 means no coupon; useBalance 1 pays from the purse, with its password.
         */
        public void orderPay(int orderId, int solutionId, int couponId, String payWay,
                             String platform, int useBalance, String password,
                             OneParameterExpression<OrderAuthV3> onSuccess,
                             OneParameterExpression<String> onFailure) {
            // The ints are always sent, so couponId 0 goes as "0".
            mService.orderPay(orderId, solutionId, couponId, payWay, platform, useBalance, password,
                    result(onSuccess, onFailure));
        }

        public void refuseSolution(int solutionId, String reason, LambdaExpression onSuccess,
                                   LambdaExpression onFailure) {
            // doneRaw with a no-text failure handler, so the server's message is dropped.
            mService.refuseSolution(solutionId, reason, doneRaw(onSuccess, onFailure));
        }
    }
}
