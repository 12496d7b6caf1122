/*
 * Declares Retrofit endpoints for following or unfollowing a user by ID and for paging through the
 * followings and followers lists. Each call runs asynchronously and reports through its Callback.
 */
package com.briverix.android.briverix.network;

import com.squareup.okhttp.Response;
import com.briverix.android.briverix.model.user.UserFollower;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface IRouterSocial {
    @FormUrlEncoded
    @POST("/account/v5/following/delete")
    public void cancelFollow(@Field("userID")Integer userID, Callback<Response> cb);
    /**
     * Cursor paging: the lastTime argument is sent as the nextCursor query parameter, alongside
     * count.
     */
    @GET("/account/v5/followings")
    public void getFocusList(@Query("nextCursor")Integer lastTime, @Query("count")Integer count, Callback<UserFollower> cb);

    /**
     * Same userID form field as cancelFollow, but posted to the create path.
     */
    @FormUrlEncoded
    @POST("/account/v5/following/create")
    public void follow(@Field("userID")Integer userID, Callback<Response> cb);

    @GET("/account/v5/followers")
    public void getFollowerList(@Query("nextCursor")Integer lastTime, @Query("count")Integer count, Callback<UserFollower> cb);
}
