/*
 * Retrofit calls used while signing in: pick a network, sign in through CAS, renew the token,
 * reset a password and read the caller.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import zalnovel.model.ItemList;
import zalnovel.model.Network;

/**
 * Calls of the login screens. network, networks, cas/* and password-resets need no token.
 */
public interface LoginApi {

    // The network of the base URL: id, name, colors, and login_type/provider_name for CAS
    @GET("network")
    Call<ResponseBody> getNetwork();

    /**
     * All networks, wrapped in an ItemList.
     */
    @GET("networks")
    Call<ItemList<Network>> getNetworks();

    // The sign-in service: {"email","password"} gives {"ticket"}
    @POST("cas/login")
    Call<JsonObject> casLogin(@Body JsonObject credentials);

    // Trades a ticket for {"token","user","email"}
    @POST("cas/validate")
    Call<JsonObject> validateTicket(@Body JsonObject ticket);

    // A new token for the caller: {"token"}
    @POST("tokens")
    Call<JsonObject> renewToken();

    /**
     * Starts a password reset for the email in the body; the reply is read raw.
     */
    @POST("password-resets")
    Call<ResponseBody> resetPassword(@Body JsonObject email);

    // The caller, with its "permissions"
    @GET("users/me")
    Call<ResponseBody> getMe();
}
