/*
 * Builds Retrofit services for the current network's base URL, all sharing one OkHttpClient. The
 * client is made on first use, and its interceptor adds a Bearer token to every request. It reads
 * that token through the account manager of the latest context passed to create. Callbacks of
 * enqueued calls run on the main looper.
 */
package app.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import zalnovel.core.CurrentNetworkProvider;

/**
 * The app's Retrofit services, on one client that signs each request with the account's token.
 */
public final class ApiFactory {

    /**
     * Made once, under the class lock, in client(); every service shares it.
     */
    private static OkHttpClient client;
    // The context of the latest create, whose accounts sign the requests
    private static volatile Context appContext;

    // Gson converter, for the calls that read JsonObject or ResponseBody
    public static <T> T create(Class<T> service, Context context) {
        return create(service, context, GsonConverterFactory.create());
    }

    /**
     * The network's URL gets a trailing slash, which Retrofit needs so that relative paths like
     * "activities/{id}" resolve under it.
     */
    public static <T> T create(Class<T> service, Context context, Converter.Factory converterFactory) {
        return new Retrofit.Builder()
                .baseUrl(CurrentNetworkProvider.getBaseUrl(context) + "/")
                .client(client(context))
                .addConverterFactory(converterFactory)
                // enqueue answers on the main thread, as Retrofit does on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(service);
    }

    private static synchronized OkHttpClient client(Context context) {
        // Updated on every call, even after the client exists, so the interceptor always uses the
        // newest application context.
        appContext = context.getApplicationContext();
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                String token = token(ApiFactory.appContext);
                Request request = chain.request();
                // Without a token the request goes out unchanged, with no Authorization header.
                return chain.proceed(token == null ? request
                        : request.newBuilder().header("Authorization", "Bearer " + token).build());
            }).build();
        }
        return client;
    }

    // Read on each request, so a renewed token is used at once; null without an account
    public static String token(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("zalnovel.zema");
        // Only the first account of the type is used; peekAuthToken returns the cached token or
        // null and never prompts.
        return accounts.length > 0 ? manager.peekAuthToken(accounts[0], "Full Access") : null;
    }
}
