package app.api;

import com.google.gson.y;

import g.U;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import zalnovel.model.Terms;

public interface TermsService {

    @GET("terms")
    Call<Terms> getTerms();

    /**
     * The caller builds the body; nothing is sent by default.
     */
    @POST("terms/accept")
    Call<U> acceptTerms(@Body y payload);

}
