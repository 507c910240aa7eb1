package app.api;

import com.google.gson.y;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthService {

    /**
     * Relative path, so this goes to the client's base URL.
     */
    @POST("authentication")
    Call<y> login(@Body y user);

}
