/*
 * Declares calls for pinboard items and pinned activities: listing, adding and removing pinboard
 * items, listing a group's pinned activities, and patching an activity.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PinboardService {

    /**
     * Returns only the first ten items, since the list has no offset parameter.
     */
    @GET("pinboard-items?limit=10")
    Call<ResponseBody> getPinboardItems();

    @GET("activities?pinned=true")
    Call<ResponseBody> getPinnedActivities(@Query("group") int groupId);

    /**
     * Sends the caller's JSON body as a PATCH to the activity with this id.
     */
    @PATCH("activities/{id}")
    Call<JsonObject> updateActivity(@Path("id") int id, @Body JsonObject body);

    @POST("pinboard-items")
    Call<JsonObject> addPinboardItem(@Body JsonObject item);

    @DELETE("pinboard-items/{id}")
    Call<JsonObject> removePinboardItem(@Path(value = "id") int itemId);
}
