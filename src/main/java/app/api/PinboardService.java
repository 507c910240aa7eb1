package app.api;

import com.google.gson.y;

import g.U;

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
     * Fixed at 10 items with no offset, so only the first page is reachable.
     */
    @GET("pinboard-items?limit=10")
    Call<U> getPinboardItems();

    @GET("activities?pinned=true")
    Call<U> getPinnedActivities(@Query("group") int groupId);

    @PATCH("activities/{id}")
    Call<y> updateActivity(@Path("id") int id, @Body y body);

    @POST("pinboard-items")
    Call<y> addPinboardItem(@Body y item);

    /**
     * The id is a pinboard item id, matching the pinboard-items route.
     */
    @DELETE("pinboard-items/{id}")
    Call<y> removePinboardItem(@Path(value = "id") int itemId);
}
