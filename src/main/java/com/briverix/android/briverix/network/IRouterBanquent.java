/*
 * Declares the Retrofit service for banquet listings, reviews, banquet orders and the seller's
 * drafts and published banquets; Router's constructor has Retrofit build its implementation, and
 * BanquentModule is the only wrapper around it. Every method returns void and takes a Callback
 * last, so Retrofit runs the request asynchronously and hands over either the Gson-parsed body or
 * a RetrofitError. Retrofit leaves a null @Query or @Field value out of the request, which is how
 * four listing methods share the one /feast/v5/feasts path, each sending only the filters it has.
 * Paged lists take nextCursor and count; Callback<Response> methods get the raw response with no
 * body parsing.
 */
package com.briverix.android.briverix.network;

import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.HostGallery;
import com.briverix.android.briverix.model.Banquent.OrderBanquents;
import com.briverix.android.briverix.model.Banquent.Orders;
import com.briverix.android.briverix.model.Banquent.Reviews;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.model.Conditions;
import com.briverix.android.briverix.model.InitializationBundle;
import com.briverix.android.briverix.model.OrderAuthV3;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IRouterBanquent {
    /**
     * Takes no parameters; the whole bundle comes back in one answer.
     */
    @GET("/feast/v5/initialization")
    public void initialization(Callback<InitializationBundle> cb);

    /**
     * The cities come back as one list; the call has no paging parameters.
     */
    @GET("/feast/v5/cities")
    public void cities(Callback<Cities> cb);

    /**
     * count is the only parameter; BanquentModule always sends it, because it boxes an int.
     */
    @GET("/feast/v5/search/conditions")
    public void searchConditions(@Query("count")Integer count, Callback<Conditions> cb);

    /**
     * The single banquet comes back under "item".
     */
    @GET("/feast/v5/feast/{feastID}")
    public void theme(@Path("feastID")Integer feastID, Callback<Banquents> cb);

    /**
     * feastID fills the path segment; a null nextCursor is left out of the query.
     */
    @GET("/feast/v5/feast/{feastID}/reviews")
    public void reviews(
            @Path("feastID")Integer feastID,
            @Query("nextCursor")Integer nextCursor,
            @Query("count")Integer count,
            Callback<Reviews> cb);

    /**
     * Published banquets of a city. The flags narrow the list (exclusive, adventure, still open
     * for booking) or order it (hot, latest); timeRange repeats once a date.
     */
    @GET("/feast/v5/feasts")
    public void themesOfPublic(
            @Query("nextCursor")Integer nextCursor,
            @Query("count")Integer count,
            @Query("cityID")Integer cityID,
            @Query("categoryID")Integer categoryID,
            @Query("exclusive")Boolean exclusive,
            @Query("adventure")Boolean adventure,
            @Query("available")Boolean available,
            @Query("hot")Boolean hot,
            @Query("latest")Boolean latest,
            @Query("timeRange")List<String> timeRange,
            Callback<Banquents> cb);

    /**
     * The five filter values are the selections of a CityFilter. The number values are limits
     * where 0 means none: price per person, diners to seat, days from now, and one host.
     */
    @GET("/feast/v5/feasts")
    public void themesOfQuery(
            @Query("nextCursor")Integer nextCursor,
            @Query("count")Integer count,
            @Query("cityID")Integer cityID,
            @Query("categoryID")Integer categoryID,
            @Query("sort")String sort,
            @Query("typeID")String typeID,
            @Query("number")String number,
            @Query("time")String time,
            @Query("cbdID")String cbdID,
            @Query("placeTypeID")String placeTypeID,
            @Query("priceLower")Integer priceLower,
            @Query("priceUpper")Integer priceUpper,
            @Query("quantity")Integer quantity,
            @Query("days")Integer days,
            @Query("hostID")Integer hostID,
            Callback<Banquents> cb);

    /**
     * Same path as themesOfQuery, with keyword added but without the price, quantity and host
     * limits; days is the only number limit.
     */
    @GET("/feast/v5/feasts")
    public void themesOfSearch(
            @Query("keyword")String keyword,
            @Query("nextCursor")Integer nextCursor,
            @Query("count")Integer count,
            @Query("cityID")Integer cityID,
            @Query("categoryID")Integer categoryID,
            @Query("sort")String sort,
            @Query("typeID")String typeID,
            @Query("number")String number,
            @Query("time")String time,
            @Query("cbdID")String cbdID,
            @Query("placeTypeID")String placeTypeID,
            @Query("days")Integer days,
            Callback<Banquents> cb);

    /**
     * Sends no count, so the page size is the server's own; keyword and timeRange are the only
     * filters.
     */
    @GET("/feast/v5/feasts")
    public void queryBanquet(
            @Query("keyword")String keyword,
            @Query("nextCursor")Integer nextCursor,
            @Query("timeRange")List<String> timeRange,
            Callback<Banquents> cb);

    /**
     * The banquets the user hosts, newest first, in one page.
     */
    @GET("/feast/v5/account/{userID}/feasts")
    public void recentBanquets(@Path("userID")Integer userID, Callback<Banquents> cb);

    /**
     * The banquets the user took part in, paged by cursor; userID goes in the path, unlike the
     * query-based lists above.
     */
    @GET("/feast/v5/account/{userID}/feasts/attended")
    public void themesOfParticipator(
            @Path("userID")Integer userID,
            @Query("nextCursor")Integer nextCursor,
            @Query("count")Integer count,
            Callback<Banquents> cb);

    /**
     * Reviews a banquet the user attended; the answer lists banquets recommended next.
     */
    @FormUrlEncoded
    @POST("/feast/v5/feast/{feastID}/review")
    public void review(@Path("feastID")Integer feastID, @Field("score")Integer score,
            @Field("content")String content, Callback<Banquents> cb);

    /**
     * Sits under /trade rather than /feast; the order id goes in the path.
     */
    @GET("/trade/v5/order/{orderID}")
    public void order(@Path("orderID")Integer orderID, Callback<Orders> cb);

    /**
     * Books quantity guests (adventure) or tables of the day skuID (exclusive) and pays the order
     * as IRouterTailor.orderPay does; the order comes back under "item".
     */
    @FormUrlEncoded
    @POST("/trade/v5/feast/{feastID}/order/pay/mobile")
    public void orderPay(
            @Path("feastID")Integer feastID,
            @Field("skuID")Integer skuID,
            @Field("quantity")Integer quantity,
            @Field("couponID")Integer couponID,
            @Field("payWay")String payWay,
            @Field("platform")String platform,
            @Field("useBalance")Integer useBalance,
            @Field("password")String password,
            Callback<OrderAuthV3> cb);

    /**
     * Group and retail orders share the answer type and differ only in path.
     */
    @GET("/trade/v5/seller/orders/group")
    public void groupOrders(
            @Query("nextCursor")Integer nextCursor, @Query("count")Integer count,
            Callback<OrderBanquents> cb);

    /**
     * Same paging parameters and answer type as groupOrders.
     */
    @GET("/trade/v5/seller/orders/retail")
    public void retailOrders(
            @Query("nextCursor")Integer nextCursor, @Query("count")Integer count,
            Callback<OrderBanquents> cb);

    /**
     * Drafts, sold and unreleased banquets are three paged lists of the same Banquents type, told
     * apart only by path.
     */
    @GET("/feast/v5/seller/drafts")
    public void sellerDraft(
            @Query("nextCursor")Integer nextCursor, @Query("count")Integer count,
            Callback<Banquents> cb);

    /**
     * Paged like sellerDraft; only the path differs.
     */
    @GET("/feast/v5/seller/feasts/sold")
    public void mySoldBanquet(
            @Query("nextCursor")Integer nextCursor, @Query("count")Integer count,
            Callback<Banquents> cb);

    /**
     * Paged like sellerDraft; only the path differs.
     */
    @GET("/feast/v5/seller/feasts/unreleased")
    public void myUnreleasedBanquet(
            @Query("nextCursor")Integer nextCursor, @Query("count")Integer count,
            Callback<Banquents> cb);

    /**
     * The banquet goes as a form field, not in the path, as in the other seller actions below;
     * only success or failure matters, so the raw response is kept.
     */
    @FormUrlEncoded
    @POST("/feast/v5/seller/feast/audit/cancel")
    public void cancelAudit(@Field("feastID")Integer feastID, Callback<Response> cb);

    /**
     * A finished draft goes to review (status auditing).
     */
    @FormUrlEncoded
    @POST("/feast/v5/seller/draft/submit")
    public void submitAudit(@Field("feastID")Integer feastID, Callback<Response> cb);

    /**
     * Form field feastID, raw response, as cancelAudit.
     */
    @FormUrlEncoded
    @POST("/feast/v5/seller/feast/publish/cancel")
    public void cancelPublishBanquet(@Field("feastID")Integer feastID, Callback<Response> cb);

    /**
     * Deletes a draft; deleteUnReleaseBanquet uses a separate path for a banquet that is no longer
     * a draft.
     */
    @FormUrlEncoded
    @POST("/feast/v5/seller/draft/delete")
    public void deleteDraft(@Field("feastID")Integer feastID, Callback<Response> cb);

    /**
     * The /seller/feast/ path counterpart of deleteDraft.
     */
    @FormUrlEncoded
    @POST("/feast/v5/seller/feast/delete")
    public void deleteUnReleaseBanquet(@Field("feastID")Integer feastID, Callback<Response> cb);

    /**
     * The banquet goes as the JSON body; the saved banquet comes back under "item".
     */
    @POST("/feast/v5/seller/draft/adventure/create")
    public void createAdventureDraft(@Body Banquent banquent, Callback<Banquents> cb);

    /**
     * Same as createAdventureDraft under the exclusive path.
     */
    @POST("/feast/v5/seller/draft/exclusive/create")
    public void createExclusiveDraft(@Body Banquent banquent, Callback<Banquents> cb);

    /**
     * The id goes in the path while the whole banquet goes as the body; BanquentModule takes the
     * path id from the banquet itself so the two agree.
     */
    @POST("/feast/v5/seller/draft/adventure/{feastID}")
    public void updateAdventureDraft(@Path("feastID")Integer feastID, @Body Banquent banquent, Callback<Banquents> cb);

    @POST("/feast/v5/seller/draft/exclusive/{feastID}")
    public void updateExclusiveDraft(@Path("feastID")Integer feastID, @Body Banquent banquent, Callback<Banquents> cb);

    /**
     * Updates a banquet under /seller/feast/ rather than /seller/draft/; same path-plus-body shape
     * as the draft updates.
     */
    @POST("/feast/v5/seller/feast/adventure/{feastID}")
    public void updateBanquet(@Path("feastID")Integer feastID, @Body Banquent banquent, Callback<Banquents> cb);

    @POST("/feast/v5/seller/feast/exclusive/{feastID}")
    public void updateExclusive(@Path("feastID")Integer feastID, @Body Banquent banquent, Callback<Banquents> cb);

    /**
     * Paged like the other seller lists, with its own HostGallery answer.
     */
    @GET("/feast/v5/seller/gallery")
    public void fetchHostGallery(
            @Query("nextCursor")Integer nextCursor, @Query("count")Integer count,
            Callback<HostGallery> cb);
}
