/*
 * Declares calls that page through notifications, fetch one by id, read a summary of unseen ones,
 * and mark a notification seen or read.
 */
package app.api;

import app.api.model.NotificationSummary;
import app.api.model.Page;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.Query;

import zalnovel.model.Notification;

public interface NotificationService {

    /**
     * Pages are fixed at ten items. Each value in types is sent as its own type[] parameter, so
     * two types give two type[] entries.
     */
    @GET("notifications?compressed=true&limit=10")
    Call<Page<Notification>> getNotifications(@Query("offset") int offset, @Query("type[]") String... types);

    @GET("notifications/{notificationId}?compressed=true")
    Call<Notification> getNotification(@Path(value = "notificationId") String notificationId);

    /**
     * Differs from markNotificationRead only in using the notseen flag where that call uses
     * notread.
     */
    @PATCH("notifications/{notificationId}?notseen")
    Call<ResponseBody> markNotificationSeen(@Path("notificationId") String notificationId, @Body JsonObject payload);

    @GET("notifications?compressed=true&summarize=true&notseen=true")
    Call<NotificationSummary> getNotificationSummary(@Query("type[]") String... type);

    @PATCH("notifications/{notificationId}?notread")
    Call<ResponseBody> markNotificationRead(@Path("notificationId") String notificationId, @Body JsonObject payload);

}
