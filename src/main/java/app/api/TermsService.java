/*
 * Declares calls that fetch the current terms and post the caller's JSON payload to accept them.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import zalnovel.model.Terms;

public interface TermsService {

    @GET("terms")
    Call<Terms> getTerms();

    @POST("terms/accept")
    Call<ResponseBody> acceptTerms(@Body JsonObject payload);

}
