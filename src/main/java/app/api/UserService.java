package app.api;

import com.google.gson.y;

import g.U;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface UserService {

    /**
     * Keyed by the username string, not a numeric id.
     */
    @PATCH("users/{username}")
    Call<U> updateUser(@Path(value = "username") String username, @Body y userPatch);

}
