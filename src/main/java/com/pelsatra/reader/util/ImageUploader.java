/*
 * Uploads one local image file by HTTP PUT, through the shared OkHttp client, to host + "/" +
 * remoteKey, sent as image/jpeg. with(activity) makes a new uploader for each caller. upload
 * starts an asynchronous call, and every outcome (missing file, network failure, HTTP status) goes
 * through deliver. deliver posts to the main thread and drops the result if the activity is
 * finishing.
 */
package com.pelsatra.reader.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.GlobalApp;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Puts a local image into the file store under a remote key: HTTP PUT of the bytes to
 * <api.host>/<remoteKey>. The callback runs on the main thread with the remote key.
 */
public class ImageUploader {

    /**
     * onSuccess receives the remoteKey passed to upload; nothing is taken from the response body.
     */
    public interface UploadCallback {
        void onSuccess(String remotePath);

        void onFailure();
    }

    private final Activity activity;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls deliver.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageUploader(Activity activity) {
        this.activity = activity;
    }

    public static ImageUploader with(Activity activity) {
        return new ImageUploader(activity);
    }

    public void upload(String localPath, final String remoteKey, final UploadCallback callback) {
        File file = localPath == null ? null : new File(localPath);
        // A null path or a folder fails at once, but the failure is still posted, not called
        // synchronously.
        if (file == null || !file.isFile()) {
            deliver(callback, null);
            return;
        }
        Request request = new Request.Builder()
                .url(ApiClient.getHost() + "/" + remoteKey)
                .put(RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        // enqueue runs the call on OkHttp's threads, and both callbacks below run there too.
        GlobalApp.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                // Closing the response releases the connection; the body is never read.
                response.close();
                // Any non-2xx status counts as failure.
                deliver(callback, ok ? remoteKey : null);
            }
        });
    }

    private void deliver(final UploadCallback callback, final String remotePath) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing, neither onSuccess nor onFailure runs.
                if (activity.isFinishing()) {
                    return;
                }
                if (remotePath != null) {
                    callback.onSuccess(remotePath);
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
