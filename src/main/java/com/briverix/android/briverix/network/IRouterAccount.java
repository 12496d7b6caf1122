package com.briverix.android.briverix.network;

import com.briverix.android.briverix.model.Banquent.Collections;
import com.briverix.android.briverix.model.Banquent.PersonHomePage;
import com.briverix.android.briverix.model.Banquent.Places;
import com.briverix.android.briverix.model.Banquent.SellerStatusItem;
import com.briverix.android.briverix.model.user.CouponForTheme;
import com.briverix.android.briverix.model.user.Coupons;
import com.briverix.android.briverix.model.user.TinyUsers;
import com.briverix.android.briverix.model.user.User;
import com.briverix.android.briverix.model.user.UserInfo;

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

public interface IRouterAccount {
    /**
     * The signed-in user's own record, under "item".
     */
    @GET("/account/v5/user/info")
    public void userInfo(Callback<UserInfo> cb);

    @GET("/account/v5/seller/status")
    public void sellerStatus(Callback<SellerStatusItem> cb);

    /**
     * A user's home page. The three counts cap the attended banquets, hosted banquets and
     * comments it carries; a null count leaves the server's own.
     */
    @GET("/account/v5/user/{userID}/home")
    public void banquetUserInfo(
            @Path("userID")Integer userID,
            @Query("attendFeastCount")Integer attendFeastCount,
            @Query("hostFeastCount")Integer hostFeastCount,
            @Query("commentCount")Integer commentCount,
            Callback<PersonHomePage> cb);

    /**
     * The identifiers go as one userIDs query value each.
     */
    @GET("/account/v5/users")
    public void getBanquetMenberInfo(@Query("userIDs")List<String> userIDs, Callback<TinyUsers> cb);

    /**
     * The user goes as the JSON body.
     */
    @POST("/account/v5/user/profile")
    public void update(@Body User user, Callback<Response> cb);

    /**
     * Has the server text a verification code to the mobile number.
     */
    @FormUrlEncoded
    @POST("/account/v5/verifycode/send")
    public void sendVerifyCode(@Field("mobile")String mobile, Callback<Response> cb);

    /**
     * Checks the code texted to the mobile number; once accepted the server holds that number as
     * the signed-in user's mobile.
     */
    @FormUrlEncoded
    @POST("/account/v5/mobile/verify")
    public void verifyMobile(
            @Field("mobile")String mobile, @Field("verifyCode")String verifyCode,
            Callback<Response> cb);

    @FormUrlEncoded
    @POST("/account/v5/password/reset")
    public void changePassword(
            @Field("password")String password, @Field("verifyCode")String verifyCode,
            Callback<Response> cb);

    @GET("/account/v5/coupons")
    public void couponsForAll(
            @Query("nextCursor")Integer nextCursor, @Query("count")Integer count,
            Callback<Coupons> cb);

    /**
     * The coupons usable for one payment: condition is the amount to pay, and feastID or
     * solutionID names what is paid for.
     */
    @GET("/account/v5/coupons/usable")
    public void couponsForWaiting(
            @Query("condition")Integer condition,
            @Query("feastID")Integer feastID,
            @Query("solutionID")Integer solutionID,
            Callback<Coupons> cb);

    @FormUrlEncoded
    @POST("/account/v5/coupon/exchange")
    public void exchangeCoupon(@Field("code")String code, Callback<CouponForTheme> cb);

    @FormUrlEncoded
    @POST("/account/v5/purse/password/create")
    public void createPursePassword(
            @Field("password")String password, @Field("verifyCode")String verifyCode,
            Callback<Response> cb);

    @FormUrlEncoded
    @POST("/account/v5/purse/password/update")
    public void updatePursePassword(
            @Field("password")String password, @Field("verifyCode")String verifyCode,
            Callback<Response> cb);

    @FormUrlEncoded
    @POST("/account/v5/purse/withdrawal")
    public void purseWithdrawal(
            @Field("amount")Float amount,
            @Field("bankCardID")Integer bankCardID,
            @Field("password")String password,
            Callback<Response> cb);

    @GET("/account/v5/collections")
    public void getCollections(
            @Query("nextCursor")Integer nextCursor, @Query("count")Integer count,
            Callback<Collections> cb);

    @FormUrlEncoded
    @POST("/account/v5/collection/create")
    public void addCollectionBanquet(@Field("feastID")Integer feastID, Callback<Response> cb);

    @FormUrlEncoded
    @POST("/account/v5/collection/delete")
    public void deleteCollectionBanquet(@Field("feastID")Integer feastID, Callback<Response> cb);

    @GET("/account/v5/seller/places")
    public void fetchSellerPlaces(Callback<Places> cb);

    /**
     * A new place of the seller, in the regions given by id; the server holds it for review.
     */
    @FormUrlEncoded
    @POST("/account/v5/seller/place/create")
    public void addSellerPlace(
            @Field("provinceID")Integer provinceID,
            @Field("cityID")Integer cityID,
            @Field("countyID")Integer countyID,
            @Field("address")String address,
            Callback<Response> cb);
}
