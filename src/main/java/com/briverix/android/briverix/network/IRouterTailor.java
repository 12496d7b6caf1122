/*
 * Declares Retrofit endpoints for custom orders: creating one, paying with a chosen solution,
 * listing and viewing orders, cancelling, and refusing a proposed solution. Each call runs
 * asynchronously and reports through the given Callback.
 */
package com.briverix.android.briverix.network;

import com.squareup.okhttp.Response;
import com.briverix.android.briverix.model.OrderAuthV3;
import com.briverix.android.briverix.model.tailor.TailorCreateCallback;
import com.briverix.android.briverix.model.tailor.TailorOrderDetail;
import com.briverix.android.briverix.model.tailor.TailorOrderList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IRouterTailor {
    /**
     * Each argument is sent as a form field of the same name. The price range goes as two separate
     * integers, while cbdIDs and dates travel as preformatted strings.
     */
    @FormUrlEncoded
    @POST("/trade/v5/custom/order/create")
    public void create(
            @Field("cbdIDs")String cbdIDs,
            @Field("placeTypeID")Integer placeTypeID,
            @Field("dates")String dates,
            @Field("diningType")String diningType,
            @Field("quantity")Integer quantity,
            @Field("expectedPriceLower")Integer expectedPriceLower,
            @Field("expectedPriceUpper")Integer expectedPriceUpper,
            @Field("audioUrl")String audioUrl,
            @Field("platform")String platform,
            Callback<TailorCreateCallback> cb);

    /**
     * orderID fills the URL path. Solution, coupon, pay method, balance flag and password are form
     * fields, and the payment authorization comes back as OrderAuthV3.
     */
    @FormUrlEncoded
    @POST("/trade/v5/custom/order/{orderID}/pay/mobile")
    public void orderPay(
            @Path("orderID")Integer orderID,
            @Field("solutionID")Integer solutionID,
            @Field("couponID")Integer couponID,
            @Field("payWay")String payWay,
            @Field("platform")String platform,
            @Field("useBalance")Integer useBalance,
            @Field("password")String password,
            Callback<OrderAuthV3> cb);

    /**
     * Uses the same cursor paging as the list endpoints: nextCursor and count are query
     * parameters.
     */
    @GET("/trade/v5/account/custom/orders")
    public void orderList(
            @Query("nextCursor")Integer nextCursor,
            @Query("count")Integer count,
            Callback<TailorOrderList> cb);

    @GET("/trade/v5/custom/order/{orderID}")
    public void orderDetail(@Path("orderID")Integer orderID, Callback<TailorOrderDetail> cb);

    @POST("/trade/v5/account/custom/order/{orderID}")
    public void orderCancel(@Path("orderID")Integer orderID, Callback<Response> cb);

    /**
     * Uses the feast path prefix rather than trade. The refusal reason is sent as a form field.
     */
    @FormUrlEncoded
    @POST("/feast/v5/custom/solution/{solutionID}/refuse")
    public void refuseSolution(
            @Path("solutionID")Integer solutionID, @Field("reason")String reason,
            Callback<Response> cb);
}
