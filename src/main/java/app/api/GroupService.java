/*
 * Declares the Retrofit calls for groups: reading, creating, updating and deleting a group,
 * managing members, invites and join requests, and listing the groups of a user or of the
 * signed-in user. Paged lists take an offset query. Fixed query flags are written in the path, and
 * Retrofit appends the parameter values after them. Calls that return ResponseBody leave parsing
 * to the caller.
 */
package app.api;

import app.api.model.GroupBody;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import zalnovel.model.GroupDefault;
import zalnovel.model.ItemList;

public interface GroupService {

    @GET("groups/{groupId}")
    Call<GroupDefault> getGroup(@Path(value = "groupId") int groupId);

    @DELETE("groups/{groupId}/members/{memberId}")
    Call<ResponseBody> removeMember(@Path(value = "groupId") int groupId, @Path(value = "memberId") int memberId);

    /**
     * The type list and payload flag are fixed in the URL, and offset and limit are appended after
     * them; for example, offset 20 and limit 10 add offset=20&limit=10.
     */
    @GET("users/{userId}/groups?type=all,single,announcement&payload=default")
    Call<ResponseBody> getUserGroups(@Path(value = "userId") int userId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Uses the same PATCH path as updateMemberStatus, but parses the reply as JSON, while that one
     * returns the raw body.
     */
    @PATCH("groups/{groupId}/members/{memberId}")
    Call<JsonObject> updateMember(@Path(value = "groupId") int groupId, @Path(value = "memberId") int memberId, @Body JsonObject member);

    @POST("groups/{groupId}/members")
    Call<JsonObject> addMember(@Path(value = "groupId") int groupId, @Body JsonObject member);

    @PUT("groups/{groupId}")
    Call<GroupDefault> updateGroup(@Path(value = "groupId") int groupId, @Body GroupBody group);

    @POST("groups")
    Call<GroupDefault> createGroup(@Body GroupBody group);

    @GET("users/me/groups?payload=default")
    Call<ItemList<GroupDefault>> getMyGroups(@Query("status") String status);

    @GET("groups/{groupId}/invites?payload=default")
    Call<JsonObject> getGroupInvites(@Path(value = "groupId") int groupId, @Query("offset") int offset);

    @PATCH("groups/{groupId}/members/{userId}")
    Call<ResponseBody> updateMemberStatus(@Path(value = "groupId") int groupId, @Path(value = "userId") int userId, @Body JsonObject body);

    @POST("groups/{groupId}/invites")
    Call<ResponseBody> sendInvite(@Path(value = "groupId") int groupId, @Body JsonObject body);

    @GET("groups/{groupId}/requests?payload=default")
    Call<JsonObject> getJoinRequests(@Path(value = "groupId") int groupId, @Query("offset") int offset);

    @DELETE("groups/{groupId}")
    Call<ResponseBody> remove(@Path(value = "groupId") int groupId);
}
