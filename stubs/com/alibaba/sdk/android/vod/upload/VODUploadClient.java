/* Stand-in for Alibaba's VOD upload SDK, which no registry serves: see README, "Stand-ins". */
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

public interface VODUploadClient {
    void init(VODUploadCallback callback);

    void addFile(String filePath, VodInfo vodInfo);

    void start();

    /**
     * Called from onUploadStarted: where this file goes and with which auth.
     */
    void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress);

    /**
     * After onUploadTokenExpired: sends the paused file again with a new auth.
     */
    void resumeWithAuth(String uploadAuth);
}
