/* Stand-in for Alibaba's VOD upload SDK, which no registry serves: see README, "Stand-ins". */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each added file, one after another on a worker thread, with an HTTP PUT to the upload
 * address that onUploadStarted set, the upload auth in its Authorization header. The address
 * answers 200 when it keeps the file and 401 when the auth has expired: the file then waits for
 * resumeWithAuth. Anything else fails the file.
 */
public class VODUploadClientImpl implements VODUploadClient {
    private static final int CHUNK = 64 * 1024;
    private final List<UploadFileInfo> mFiles = new ArrayList<>();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private VODUploadCallback mCallback;
    private UploadFileInfo mCurrent;
    private String mAuth;
    private String mAddress;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        mCallback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        synchronized (mFiles) {
            mFiles.add(new UploadFileInfo(filePath));
        }
    }

    @Override
    public void start() {
        mWorker.execute(this::next);
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        mAuth = uploadAuth;
        mAddress = uploadAddress;
    }

    @Override
    public void resumeWithAuth(String uploadAuth) {
        mAuth = uploadAuth;
        mWorker.execute(() -> {
            if (mCurrent != null) {
                mCallback.onUploadRetryResume();
                send();
            }
            next();
        });
    }

    private void next() {
        while (mCurrent == null) {
            synchronized (mFiles) {
                if (mFiles.isEmpty()) {
                    return;
                }
                mCurrent = mFiles.remove(0);
            }
            mAuth = null;
            mAddress = null;
            mCallback.onUploadStarted(mCurrent);
            send();
        }
    }

    /**
     * Sends mCurrent; leaves it set only while it waits for a new auth.
     */
    private void send() {
        UploadFileInfo info = mCurrent;
        File file = new File(info.getFilePath());
        if (!file.isFile() || mAddress == null || mAuth == null) {
            mCurrent = null;
            mCallback.onUploadFailed(info, "InvalidArgument", file.isFile() ? "no upload address or auth" : "no such file");
            return;
        }
        try {
            // Unlike the Alibaba SDK, which decodes the Base64 upload address and auth into
            // storage details, this stub treats the address as a plain URL and PUTs the whole file
            // to it with the auth as a header.
            HttpURLConnection connection = (HttpURLConnection) new URL(mAddress).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Authorization", mAuth);
            connection.setRequestProperty("Content-Type", "video/mp4");
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[CHUNK];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    mCallback.onUploadProgress(info, sent, file.length());
                }
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                mCurrent = null;
                mCallback.onUploadSucceed(info);
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                mCallback.onUploadTokenExpired();
            } else {
                mCurrent = null;
                mCallback.onUploadFailed(info, String.valueOf(code), read(connection.getErrorStream()));
            }
        } catch (IOException e) {
            mCurrent = null;
            mCallback.onUploadFailed(info, "NetworkError", e.getMessage());
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            input.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
