/*
 * Loads a group's pinned posts and the pinboard's items from the server, and changes the pin state
 * of activities, each on a background thread. Loads parse the raw response body: pinned posts
 * through PostParser, pinboard items as a JSON tree whose nested activity becomes a Post. Pin
 * changes reduce the response to a PinResult. IOExceptions end in onError or PinResult.ERROR.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import app.api.ApiFactory;
import app.api.PinboardService;
import app.api.parser.PostParser;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.ActivityItem;
import zalnovel.model.Post;

/**
 * Each request runs on the shared executor. Listener callbacks are posted to mainHandler, so
 * they run on the UI thread.
 */
public class PinnedPostService {

    /**
     * Static, so all instances share one cached pool, while mainHandler belongs to each instance.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadPinnedPosts(@NonNull Context context, int groupId, @NonNull PinnedPostsListener listener) {
        executor.execute(() -> {
            try {
                Response<ResponseBody> response = ApiFactory.create(PinboardService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getPinnedActivities(groupId).execute();
                // A null or non-2xx response becomes an IOException so the outer catch reports
                // onError.
                if(response == null || !response.isSuccessful() )
                    throw new IOException("response == null or statuscode != 200");

                try {
                    // Reading the body or parsing can throw IOException, which the inner handler
                    // catches and also reports as onError.
                    final List<Post> deserialized = PostParser.parsePosts(context, response.body().string(), null, 0);
                    if(!deserialized.isEmpty()) {
                        for(Post post : deserialized) {
                            // Each post gets formatted text and the fixed feed type set here.
                            post.setFormattedText(PostUtils.formatPostText(context, post.getText()));
                            post.setFeedType("pinnned");
                        }
                    }

                    // Runs even for an empty list, so having no pinned posts means onLoaded with
                    // an empty list rather than onError.
                    mainHandler.post(() -> listener.onLoaded(deserialized));
                } catch (IOException e) {
                    e.printStackTrace();
                    mainHandler.post(listener::onError);
                }

            } catch (IOException e) {
                mainHandler.post(() -> {
                    listener.onError();
                });
            }
        });
    }

    public void loadActivities(@NonNull Context context, @NonNull ActivityListListener listener) {
        executor.execute(() -> {
            try {
                Response<ResponseBody> response = ApiFactory.create(PinboardService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getPinboardItems().execute();
                if(response == null || !response.isSuccessful() )
                    throw new IOException("response == null or statuscode != 200");

                List<ActivityItem> activities = new ArrayList<>();
                try {
                    JsonNode root = JsonMapper.get().readTree(response.body().string());
                    // A missing "count" gives 0, which skips the loop and delivers an empty list.
                    final int count = root.has( "count" ) ? root.get("count").intValue() : 0;
                    if( count > 0 ) {
                        JsonNode itemsNode = root.get("items");
                        for( int i = 0; i < count; ++i ) {
                            JsonNode pinboardNode = itemsNode.get( i );
                            JsonNode activityNode = itemsNode.get( i ).get("activity");
                            // Each item node maps to an ActivityItem, and its nested "activity"
                            // node maps to a Post that fillPost completes before it is attached.
                            ActivityItem pinboardItem = JsonMapper.get().convertValue( pinboardNode, ActivityItem.class );
                            Post activity = JsonMapper.get().convertValue( activityNode, Post.class );
                            PostParser.fillPost( context, activity, activityNode, true );
                            pinboardItem.setActivity( activity );
                            pinboardItem.getActivity().setFeedType("pinnned");
                            activities.add(pinboardItem);
                        }
                    }
                }catch(IOException ex) {
                    // A read or parse IOException is only printed; onLoaded below still receives
                    // the items built before it, possibly none.
                    ex.printStackTrace();
                }

                mainHandler.post(() -> listener.onLoaded(activities));
            } catch (IOException e) {
                mainHandler.post(() -> {
                    listener.onError();
                });
            }
        });
    }

    public void setPinned(@NonNull Context context, @NonNull int remoteId, @NonNull boolean pin, @NonNull PinResultListener listener) {
        executor.execute(() -> {
            try {
                JsonObject body = new JsonObject();
                // The body is a JSON object holding a single "pinned" boolean.
                body.addProperty("pinned", pin);
                Response res = ApiFactory.create(PinboardService.class, context).updateActivity(remoteId, body).execute();

                // The response is checked on the main thread: 2xx gives SUCCESS and anything else
                // gives ERROR.
                mainHandler.post(() -> {
                    if (res.isSuccessful()){
                        listener.onResult(PinResult.SUCCESS);
                    } else {
                        listener.onResult(PinResult.ERROR);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                // Transport failures also report ERROR, so callers see no difference from an HTTP
                // error.
                mainHandler.post(() -> listener.onResult(PinResult.ERROR));
            }
        });

    }

    public void setActivityPinned(@NonNull Context context, @NonNull int remoteId, @NonNull int pinboardId, @NonNull boolean pin, @NonNull PinResultListener listener) {
        executor.execute(() -> {
            try {
                Response res;
                // Pinning sends the activity's remote id to add a pinboard item; unpinning removes
                // by pinboardId. So remoteId is used only when pin is true, and pinboardId only
                // when it is false.
                if (pin) {
                    JsonObject body = new JsonObject();
                    body.addProperty("activity", remoteId);
                    res = ApiFactory.create(PinboardService.class, context).addPinboardItem(body).execute();
                } else {
                    res = ApiFactory.create(PinboardService.class, context).removePinboardItem(pinboardId).execute();
                }

                // HTTP 412 maps to EXCEED_LIMIT, the only place that result is produced.
                mainHandler.post(() -> {
                    if (res.isSuccessful()){
                        listener.onResult(PinResult.SUCCESS);
                    } else if (res.code() == 412){
                        //Size Limit Exceeded
                        listener.onResult(PinResult.EXCEED_LIMIT);
                    } else {
                        listener.onResult(PinResult.ERROR);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                mainHandler.post(() -> listener.onResult(PinResult.ERROR));
            }
        });

    }

    public interface PinnedPostsListener {
        void onLoaded(@NonNull List<Post> posts);
        void onError();
    }
    public interface ActivityListListener {
        void onLoaded(@NonNull List<ActivityItem> activities);
        void onError();
    }
    public interface PinResultListener {
        void onResult(@NonNull PinResult res);
    }
    /**
     * Outcome of a pin change; setPinned yields only SUCCESS or ERROR.
     */
    public enum PinResult {
        SUCCESS, ERROR, EXCEED_LIMIT
    }

}
