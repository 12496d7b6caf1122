/*
 * Fetches the purse over Http and keeps the last answer as the module's cache. get sends a GET
 * with the user agent to base URL plus path and routes non-2xx statuses and failures to the error
 * callback. fetchBalanceData parses the answer on the Http worker, then posts a task to the event
 * loop that stores the model and pushes it to each registered balance handle.
 */
package net.briverix.amber;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The purse: its figures (PurseForTheme JSON) are fetched into one cache shared by every balance
 * handle, so hasPassword and getBalance answer from the last fetch. Answers are read on the Http
 * worker and handed to observers through the event loop.
 */
public class JavaBalanceModule extends BalanceModule {

    private String mBaseUrl;
    private String mUserAgent;
    private EventLoop mEventLoop;
    private Http mHttp;
    private ErrorCallback mErrorCallback;
    private Util mUtil;

    /**
     * Null until the first fetch lands; until then getBalance gives 0 and hasPassword false.
     */
    private BalanceModel mBalance;
    private List<JavaBalanceVmHandle> mBalanceHandles = new ArrayList<JavaBalanceVmHandle>();

    JavaBalanceModule(String baseUrl, String userAgent, EventLoop eventLoop, Http http,
                      ErrorCallback errorCallback, Util util) {
        mBaseUrl = baseUrl;
        mUserAgent = userAgent;
        mEventLoop = eventLoop;
        mHttp = http;
        mErrorCallback = errorCallback;
        mUtil = util;
    }

    @Override
    public BalanceVmHandle observerBalance() {
        // Each call makes a new handle that holds this module.
        return new JavaBalanceVmHandle(this);
    }

    @Override
    public TransactionVmHandle observerTransaction(TransactionDetailType type) {
        return new JavaTransactionVmHandle(this, type);
    }

    @Override
    public BankCardVmHandle observerBankCard() {
        return new JavaBankCardVmHandle(this);
    }

    @Override
    public float getBalance() {
        return mBalance == null ? 0 : mBalance.getBalance();
    }

    @Override
    public boolean hasPassword() {
        return mBalance != null && mBalance.getHasPassword();
    }

    /**
     * Fetches the purse and gives it to every started balance handle.
     */
    @Override
    public void fetchBalanceData() {
        get("/account/v5/purse", new Answer() {
            @Override
            void onJson(JsonObject json) {
                // The answer must hold an item object with all six fields; JsonObject.get gives
                // null for a missing key.
                JsonObject item = json.getAsJsonObject("item");
                final BalanceModel balance = new BalanceModel(
                        item.get("balance").getAsFloat(),
                        item.get("income").getAsFloat(),
                        item.get("expend").getAsFloat(),
                        item.get("withdrawal").getAsFloat(),
                        item.get("withdrawalCountToday").getAsInt(),
                        item.get("issetPassword").getAsBoolean());
                // The cache and handles are touched inside the posted task, on the event loop's
                // thread rather than the Http worker.
                post(new AsyncTask() {
                    @Override
                    public void execute() {
                        mBalance = balance;
                        // Iterates a copy, so a handle may add or remove itself during update
                        // without a ConcurrentModificationException.
                        for (JavaBalanceVmHandle handle : new ArrayList<JavaBalanceVmHandle>(mBalanceHandles)) {
                            handle.update(balance);
                        }
                    }
                });
            }
        });
    }

    void addBalanceHandle(JavaBalanceVmHandle handle) {
        mBalanceHandles.add(handle);
    }

    void removeBalanceHandle(JavaBalanceVmHandle handle) {
        mBalanceHandles.remove(handle);
    }

    Util util() {
        return mUtil;
    }

    void post(AsyncTask task) {
        mEventLoop.post(task);
    }

    /**
     * A JSON answer, read on the Http worker.
     */
    abstract static class Answer {
        abstract void onJson(JsonObject json);
    }

    /**
     * A status other than 2xx, or no answer, goes to the error callback.
     */
    void get(final String path, final Answer answer) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The only header sent; a GET carries no body, hence the null.
        headers.put("User-Agent", mUserAgent);
        mHttp.sendRequest(mBaseUrl + path, HttpRequestMethod.GET, headers, null, new HttpCallback() {
            @Override
            public void onSuccess(short statusCode, String data) {
                // Integer division keeps the hundreds digit: 204 passes, 304 and 404 go to the
                // error callback.
                if (statusCode / 100 != 2) {
                    mErrorCallback.onNetworkError(statusCode, data);
                    return;
                }
                // The body must be a JSON object; getAsJsonObject throws otherwise.
                answer.onJson(JsonParser.parseString(data).getAsJsonObject());
            }

            @Override
            public void onNetworkError() {
                // Status 0 with the path in place of a body tells a failed request from an HTTP
                // error status.
                mErrorCallback.onNetworkError((short) 0, path);
            }
        });
    }
}
