/*
 * Declares the login call, which posts a user JSON object and returns the parsed JSON reply.
 */
package app.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthService {

    @POST("authentication")
    Call<JsonObject> login(@Body JsonObject user);

}
