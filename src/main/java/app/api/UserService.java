/*
 * Declares one call that patches the user named in the path with the caller's JSON object.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface UserService {

    @PATCH("users/{username}")
    Call<ResponseBody> updateUser(@Path(value = "username") String username, @Body JsonObject userPatch);

}
