/*
 * Picks an image through the system content chooser, reads its bytes and posts them to the upload
 * URL with the stored token as a query parameter, on OkHttp's background thread. The reply must be
 * JSON with code 200 and a data.url; then onUploaded gets that URL on the UI thread and the
 * activity finishes, while the other outcomes go through failed(). uploadUrl and onUploaded are
 * the hooks a subclass overrides to change where the picture goes and what result is returned.
 */
package com.calsavia.xlhybird;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.calsavia.xlhybird.helpers.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * Lets the user pick a picture and uploads it, with the token, as the new avatar to the picture
 * URL of the config. Result 11 when it was stored.
 */
public class PhotoActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        // The picker opens at once, so the activity shows no UI of its own; all further work
        // happens in onActivityResult.
        startActivityForResult(pick, PICK);
    }

    /**
     * Where the picture goes.
     */
    protected String uploadUrl() {
        return new SpHelper(this).getKeyPicUrl();
    }

    /**
     * The server stored the picture at pictureUrl.
     */
    protected void onUploaded(String pictureUrl) {
        setResult(11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request code or a result without a URI just closes the
        // activity, with no toast and no result set.
        if (requestCode != PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Uri uri = data.getData();
        // HttpUrl.parse returns null for a malformed or non-HTTP URL, which is handled below
        // together with an unreadable picture.
        HttpUrl url = HttpUrl.parse(uploadUrl());
        String type = getContentResolver().getType(uri);
        byte[] picture;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The whole picture is held in memory as one byte array before the request is built.
            picture = Okio.buffer(Okio.source(in)).readByteArray();
        } catch (IOException | RuntimeException e) {
            picture = null;
        }
        if (url == null || picture == null) {
            failed();
            return;
        }
        // When the content resolver reports no MIME type, the body is sent as image/jpeg.
        Request request = new Request.Builder()
                .url(url.newBuilder().addQueryParameter("token", new SpHelper(this).getToken()).build())
                .post(RequestBody.create(MediaType.parse(type == null ? "image/jpeg" : type), picture))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    // optInt gives 0 when "code" is missing or not a number, so such a reply
                    // counts as a failure.
                    if (reply.optInt("code") != 200) {
                        failed();
                        return;
                    }
                    final String pictureUrl = reply.getJSONObject("data").getString("url");
                    // Callbacks run on OkHttp's thread, so setting the result and finishing are
                    // moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUploaded(pictureUrl);
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    failed();
                }
            }
        });
    }

    /**
     * Shows a short toast and closes without setting a result, so the caller gets the activity's
     * default cancelled result.
     */
    private void failed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PhotoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
