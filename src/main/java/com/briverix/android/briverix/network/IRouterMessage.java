package com.briverix.android.briverix.network;

import com.briverix.android.briverix.model.Banquent.Notifications;
import com.briverix.android.briverix.model.user.Feeds;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface IRouterMessage {
    /**
     * Feeds of the followed users, newest first: sinceID asks for those newer than a feed, maxID
     * for those older.
     */
    @GET("/message/v5/feeds")
    public void banquetDynamics(
            @Query("sinceID")Integer sinceID,
            @Query("maxID")Integer maxID,
            @Query("count")Integer count,
            Callback<Feeds> cb);

    /**
     * status is "read" or "unread"; without it every notification is listed.
     */
    @GET("/message/v5/notifications")
    public void banquetNotifications(
            @Query("status")String status,
            @Query("nextCursor")Integer nextCursor,
            @Query("count")Integer count,
            Callback<Notifications> cb);

    /**
     * One ids field per notification; with none, every notification is marked.
     */
    @FormUrlEncoded
    @POST("/message/v5/notifications/read")
    public void markBanquetMsgAsRead(@Field("ids")List<Integer> ids, Callback<Response> cb);

    @FormUrlEncoded
    @POST("/message/v5/notifications/delete")
    public void deleteNotifications(@Field("ids")List<Integer> ids, Callback<Response> cb);
}
