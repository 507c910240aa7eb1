/*
 * Uploads files as multipart POSTs to the attachments endpoint. The list form runs on the calling
 * thread and writes each returned id and url into its Attachment. The single-file form runs on a
 * new thread and hands the raw reply to a callback. Both go through post, which turns a non-2xx
 * reply into an IOException.
 */
package app.posts;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.api.ApiFactory;
import app.util.ErrorLogger;
import app.util.KeyboardUtils;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import zalnovel.model.Attachment;

/**
 * Sends files to the server's attachments, which answers with the stored file record (id, url).
 */
public class AttachmentUploader {

    // Uploads the attachments not yet on the server; blocks, false once one fails
    public boolean upload(List<Attachment> attachments, Context context) {
        try {
            for (Attachment attachment : attachments) {
                // A remote id above 0 marks an uploaded attachment, so a rerun after a failure
                // skips the ones already sent.
                if (attachment.getRemoteId() > 0) {
                    continue;
                }
                JsonObject record = new JsonParser().parse(post(context, new File(attachment.getPath()),
                        attachment.getMimeType())).getAsJsonObject();
                attachment.setRemoteId(record.get("id").getAsInt());
                attachment.setUrl(record.get("url").getAsString());
                // Saved one by one, so uploads made before a failure keep their ids.
                attachment.save();
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    // Uploads one file on a new thread; a picture of unknown type goes as JPEG
    public static void upload(Activity activity, File file, boolean image, Callback callback) {
        Context context = activity.getApplicationContext();
        String type = KeyboardUtils.getMimeType(file.getName());
        // A picture whose name getMimeType can't type goes as image/jpeg; a non-picture keeps
        // null, which post sends as application/octet-stream.
        String sent = type == null && image ? "image/jpeg" : type;
        new Thread(() -> {
            String response;
            try {
                response = post(context, file, sent);
            } catch (IOException e) {
                ErrorLogger.log(e);
                // Callbacks run on the upload thread, not the main thread.
                callback.onUploadFailed();
                return;
            }
            callback.onUploadSuccess(response);
        }).start();
    }

    // The stored file record as JSON text
    private static String post(Context context, File file, String type) throws IOException {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
        Response<ResponseBody> response = ApiFactory.create(Api.class, context).upload(part).execute();
        // A reply such as 413 becomes "Upload failed: HTTP 413".
        if (!response.isSuccessful()) {
            throw new IOException("Upload failed: HTTP " + response.code());
        }
        return response.body().string();
    }

    public interface Callback {
        void onUploadFailed();

        void onUploadSuccess(String responseRaw);
    }

    interface Api {
        @Multipart
        @POST("attachments")
        Call<ResponseBody> upload(@Part MultipartBody.Part file);
    }
}
