/*
 * Merges the recorded clips in one storage folder into a single MP4 and uploads it through the VOD
 * upload client, reporting each stage to the caller through the Messenger carried in the intent.
 * Each intent is handled on the service's worker thread: it merges first, then either asks the
 * add-asset endpoint for a fresh video id, upload auth and address, or reuses those kept in
 * mSpHelper from a run that did not finish. The stored video id is the shared state that picks the
 * branch; it is cleared only when an upload succeeds. When the upload token expires, the re-add
 * endpoint supplies new auth so the paused upload can resume.
 */
package com.calsavia.xlhybird.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.blankj.utilcode.util.PathUtils;
import com.calsavia.xlhybird.MyApplication;
import com.calsavia.xlhybird.bean.ReUploadBean;
import com.calsavia.xlhybird.bean.UploadBean;
import com.calsavia.xlhybird.helpers.SpHelper;
import com.calsavia.xlhybird.record.Mp4ParserUtils;
import com.calsavia.xlhybird.requestinterface.AssetAddInterface;
import com.calsavia.xlhybird.requestinterface.AssetReAddInterface;
import com.calsavia.xlhybird.utils.FileListUtils;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * An IntentService runs onHandleIntent on one background thread and queues further start intents,
 * so two merges never run at once inside one instance. The network callbacks and upload events
 * arrive later, after onHandleIntent has returned.
 */
public class UploadService extends IntentService {

    /**
     * Intent extra keys the caller must set; the four string values are passed unchanged to the
     * add and re-add requests.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String APP_NAME = "app_name";
    public static final String CHIP_TITLE = "chip_title";
    /**
     * The Bundle keys sent back to the caller. The DOWNLOAD_* keys label upload events, not
     * downloads. Every message carries exactly one event, so the receiver tells them apart by
     * which key is present.
     */
    public static final String DOWNLOAD_END_KEY = "DOWNLOAD_END";
    public static final String DOWNLOAD_ERROR_KEY = "DOWNLOAD_ERROR_KEY";
    public static final String DOWNLOAD_ERROR_MEG_KEY = "DOWNLOAD_ERROR_MEG_KEY";
    public static final String DOWNLOAD_FAILED_KEY = "DOWNLOAD_FAILED";
    public static final String DOWNLOAD_PROGRESS_TOTAL_VALUE_KEY = "DOWNLOAD_PROGRESS_TOTAL_VALUE";
    public static final String DOWNLOAD_PROGRESS_VALUE_KEY = "DOWNLOAD_PROGRESS_VALUE";
    public static final String DOWNLOAD_START_KEY = "DOWNLOAD_START";
    /**
     * Merge-stage keys: PARSE_START is sent before merging, then exactly one of PARSE_FAILED or
     * PARSE_SUCCESS.
     */
    public static final String PARSE_FAILED_KEY = "PARSE_FAILED";
    public static final String PARSE_START_KEY = "PARSE_START";
    public static final String PARSE_SUCCESS_KEY = "PARSE_SUCCESS";
    public static final String UPLOAD_MESSENGER = "UPLOAD_MESSENGER";
    public static final String VOD_SERVICE = "vod_service";
    /**
     * Holds the add and re-add base URLs and the video id, auth and address of the current upload.
     * A non-empty video id here is what makes the next intent resume instead of starting a new
     * asset.
     */
    private SpHelper mSpHelper;
    /**
     * One client per service instance, shared by both branches and by every intent this instance
     * handles; init is called again with a new callback for each intent.
     */
    private VODUploadClient uploader;

    public UploadService() {
        super("UploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSpHelper = new SpHelper(UploadService.this);
        // The client is built on the application context, not the service, so it does not keep a
        // reference to this service object.
        uploader = new VODUploadClientImpl(MyApplication.instance);

    }

    /**
     * Runs the merge synchronously, then starts the upload asynchronously and returns. Failures in
     * the merge stage stop here; failures in the upload stage are reported later from the
     * callbacks. The intent must have extras holding a Messenger under UPLOAD_MESSENGER, because
     * every report reads it from there.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.e("xxx", "UploadService");
        //第一次通知主界面
        Messenger messenger = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARSE_START_KEY, true);
        msg.setData(bundle);
        try {
            // A RemoteException, for example when the receiving side is gone, is only printed, so
            // the merge and upload go on without anyone listening.
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        //合成视频
        String path = PathUtils.getExternalStoragePath() + "/361";
        String path1 = PathUtils.getExternalStoragePath() + "/361/merge.mp4";
        File mergeVideoFile = new File(path1);
        // The old merge output is removed before the folder is listed, so a merge.mp4 from an
        // earlier run is not fed back in as one of the clips. Whether delete succeeds is not
        // checked.
        if (mergeVideoFile.exists()) {
            mergeVideoFile.delete();
        }
        // mergeVideo writes into mergeVideoFile and returns null on failure; the non-null return
        // value itself is not used afterwards, only the null test.
        String mergeVideo = Mp4ParserUtils.mergeVideo(FileListUtils.getFilesAllName(path), mergeVideoFile);
        // On a failed merge, PARSE_FAILED is sent and no upload request is made, so the stored
        // video id and the clips are left untouched.
        if (mergeVideo == null) {
            Messenger messenger1 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
            Message msg1 = new Message();
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean(PARSE_FAILED_KEY, true);
            msg1.setData(bundle1);
            try {
                messenger1.send(msg1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        } else {
            //第二次通知主界面
            Messenger messenger2 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
            Message msg2 = new Message();
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean(PARSE_SUCCESS_KEY, true);
            msg2.setData(bundle2);
            try {
                messenger2.send(msg2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        //获取上传凭证
        Log.e("xxx", "上传接口");
        // Any of these extras may be absent and then reach the requests as null.
        String accessToken = intent.getStringExtra(ACCESS_TOKEN);
        String chipTitle = intent.getStringExtra(CHIP_TITLE);
        String vodService = intent.getStringExtra(VOD_SERVICE);
        String appName = intent.getStringExtra(APP_NAME);
        //获取videoid,如果没有videoid就是第一次上传，调用接口获取videoid，
        // 如果有videoid，走重传逻辑。
        if (TextUtils.isEmpty(mSpHelper.getKeyVideoid())) {
            // First upload: a video id is requested from the add endpoint. If the add URL is
            // empty, nothing is requested and no message is sent after PARSE_SUCCESS, so the
            // caller waits with no further event.
            if (!TextUtils.isEmpty(mSpHelper.getKeyAssetAddUrl())) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Log.e("RetrofitLog", "retrofitBack = " + message);
                    }
                });
                // At level NONE the interceptor passes requests through without output, so the
                // logger above prints nothing; raising the level is what turns request logging on.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(mSpHelper.getKeyAssetAddUrl())
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                AssetAddInterface assetAddInterface = retrofit.create(AssetAddInterface.class);
                // The uploaded file name is always "merge.mp4", matching the file written above.
                Call<UploadBean> call = assetAddInterface.ver(accessToken, chipTitle, vodService, appName, "merge.mp4");
                // enqueue returns at once. onHandleIntent then ends, and the response is handled
                // later on the callback thread, which on Android is the main thread by default in
                // Retrofit.
                call.enqueue(new Callback<UploadBean>() {
                    @Override
                    public void onResponse(Call<UploadBean> call, Response<UploadBean> response) {
                        // Only a body whose status string equals "200" starts the upload. A body
                        // with msg is shown as an error, and anything else, a null body included,
                        // gets the fixed unknown-error text.
                        if (response.body() != null && response.body().getStatus().equals("200")) {
                            Log.e("xxx", "200");
                            // The video id, auth and address are stored before the upload starts.
                            // If the app stops mid-upload, the next intent finds the video id and
                            // takes the resume branch with this same auth and address.
                            mSpHelper.setKeyVideoid(response.body().getData().getVideoId());
                            mSpHelper.setKeyAuth(response.body().getData().getUploadAuth());
                            mSpHelper.setKeyAddress(response.body().getData().getUploadAddress());
                            //上传监听
                            VODUploadCallback vodUploadCallback = new VODUploadCallback() {
                                // On success the video id is cleared, so the next intent requests
                                // a new asset. DOWNLOAD_END is sent, and the whole clip folder,
                                // clips and merge alike, is deleted.
                                @Override
                                public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
                                    OSSLog.logDebug("onsucceed ------------------"
                                            + uploadFileInfo.getFilePath());
                                    Log.e("xxx", "onsucceed");
                                    //重置videoid
                                    mSpHelper.setKeyVideoid("");
                                    // 第三次通知主线程
                                    Messenger messenger3 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                                    Message msg3 = new Message();
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putBoolean(DOWNLOAD_END_KEY, true);
                                    msg3.setData(bundle3);
                                    try {
                                        messenger3.send(msg3);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    //删除视频目录
                                    FileListUtils.deleteDirectory(path);
                                }

                                @Override
                                public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                                    OSSLog.logError("onfailed ------------------ "
                                            + uploadFileInfo.getFilePath() + " " + code + " " + message);
                                    Log.e("xxx", "onfailed");
                                    // 第三次通知主线程
                                    Messenger messenger3 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                                    Message msg3 = new Message();
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putBoolean(DOWNLOAD_FAILED_KEY, true);
                                    msg3.setData(bundle3);
                                    try {
                                        messenger3.send(msg3);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    //删除合并后的视频
                                    FileListUtils.deleteFile(path1);
                                }

                                @Override
                                public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
                                    OSSLog.logDebug("onProgress ------------------ "
                                            + uploadFileInfo.getFilePath() + " " + uploadedSize + " " + totalSize);
                                    Log.e("xxx", "onProgress");
                                    //通知主线程
                                    Messenger messenger3 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                                    Message msg3 = new Message();
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putLong(DOWNLOAD_PROGRESS_VALUE_KEY, uploadedSize);
                                    bundle3.putLong(DOWNLOAD_PROGRESS_TOTAL_VALUE_KEY, totalSize);
                                    msg3.setData(bundle3);
                                    try {
                                        messenger3.send(msg3);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onUploadTokenExpired() {
                                    OSSLog.logError("onExpired ------------- ");
                                    Log.e("xxx", "onExpired");
                                    if (!TextUtils.isEmpty(mSpHelper.getKeyAssetReaddUrl())) {
                                        // This client has no logging interceptor, unlike the add
                                        // request, and is rebuilt on every expiry.
                                        Retrofit retrofit = new Retrofit.Builder()
                                                .baseUrl(mSpHelper.getKeyAssetReaddUrl())
                                                .addConverterFactory(GsonConverterFactory.create())
                                                .build();
                                        AssetReAddInterface assetReAddInterface = retrofit.create(AssetReAddInterface.class);
                                        // The argument order differs from the add call: vodService
                                        // comes first, then accessToken, appName and the video id.
                                        // The video id is taken from the add reply this callback
                                        // belongs to.
                                        Call<ReUploadBean> call = assetReAddInterface.ver(vodService, accessToken,
                                                appName, response.body().getData().getVideoId());
                                        call.enqueue(new Callback<ReUploadBean>() {
                                            @Override
                                            public void onResponse(Call<ReUploadBean> call, Response<ReUploadBean> response) {
                                                if (response.body() != null &&
                                                        response.body().getStatus().equals("200")) {
                                                    Log.i("xxx", "200");
                                                    // The response here is the re-add reply, and it
                                                    // shadows the add reply. Only a status of "200"
                                                    // resumes the upload. A refusal with a message or
                                                    // a failed request is told to the main screen; an
                                                    // empty re-add URL leaves the upload paused with
                                                    // no message.
                                                    uploader.resumeWithAuth(response.body().getData().getUploadAuth());
                                                } else if (response.body() != null && response.body().getMsg() != null) {
                                                    Messenger messenger1 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                                                    Message msg1 = new Message();
                                                    Bundle bundle1 = new Bundle();
                                                    bundle1.putBoolean(DOWNLOAD_ERROR_KEY, true);
                                                    bundle1.putString(DOWNLOAD_ERROR_MEG_KEY, response.body().getMsg());
                                                    msg1.setData(bundle1);
                                                    try {
                                                        messenger1.send(msg1);
                                                    } catch (RemoteException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ReUploadBean> call, Throwable t) {
                                                Messenger messenger1 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                                                Message msg1 = new Message();
                                                Bundle bundle1 = new Bundle();
                                                bundle1.putBoolean(DOWNLOAD_ERROR_KEY, true);
                                                bundle1.putString(DOWNLOAD_ERROR_MEG_KEY, "请求失败");
                                                msg1.setData(bundle1);
                                                try {
                                                    messenger1.send(msg1);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onUploadRetry(String code, String message) {
                                    OSSLog.logError("onUploadRetry ------------- ");
                                    Log.e("xxx", "onUploadRetry");
                                }

                                @Override
                                public void onUploadRetryResume() {
                                    OSSLog.logError("onUploadRetryResume ------------- ");
                                    Log.e("xxx", "onUploadRetryResume");
                                }

                                @Override
                                public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                                    OSSLog.logError("onUploadStarted ------------- ");
                                    Log.e("xxx", "onUploadStarted");
                                    uploader.setUploadAuthAndAddress(uploadFileInfo, response.body().getData().getUploadAuth(),
                                            response.body().getData().getUploadAddress());
                                    //通知主线程上传开始
                                    Messenger messenger2 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                                    Message msg = new Message();
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putBoolean(DOWNLOAD_START_KEY, true);
                                    msg.setData(bundle2);
                                    try {
                                        messenger2.send(msg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // init replaces any callback from an earlier intent on this shared
                            // client, so only the latest intent's Messenger gets events.
                            uploader.init(vodUploadCallback);
                            // 文件上传参数
                            String filePath = PathUtils.getExternalStoragePath() + "/361/merge.mp4";
                            // Fixed title, description and category are sent for every upload,
                            // whatever the clips contain.
                            VodInfo vodInfo = new VodInfo();
                            vodInfo.setTitle("标题1");
                            vodInfo.setDesc("描述.2");
                            vodInfo.setCateId(19);
                            // The same path as path1; the file must still exist when start runs,
                            // which holds because nothing deletes it before the upload callbacks.
                            uploader.addFile(filePath, vodInfo);
                            // 开始上传
                            uploader.start();
                        } else if (response.body() != null && response.body().getMsg() != null) {
                            // The server's msg is passed to the caller unchanged under
                            // DOWNLOAD_ERROR_MEG_KEY, together with DOWNLOAD_ERROR_KEY.
                            Log.e("xxx", "" + response.body().getMsg());
                            Messenger messenger1 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                            Message msg1 = new Message();
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean(DOWNLOAD_ERROR_KEY, true);
                            bundle1.putString(DOWNLOAD_ERROR_MEG_KEY, response.body().getMsg());
                            msg1.setData(bundle1);
                            try {
                                messenger1.send(msg1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //未知错误
                            Messenger messenger1 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                            // Reached on a null body or a non-200 status without msg; the caller
                            // gets a fixed text instead of a server message.
                            Message msg1 = new Message();
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean(DOWNLOAD_ERROR_KEY, true);
                            bundle1.putString(DOWNLOAD_ERROR_MEG_KEY, "未知错误");
                            msg1.setData(bundle1);
                            try {
                                messenger1.send(msg1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadBean> call, Throwable t) {
                        //通知主线程请求失败
                        Messenger messenger = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(DOWNLOAD_ERROR_KEY, true);
                        bundle.putString(DOWNLOAD_ERROR_MEG_KEY, "请求失败");
                        msg.setData(bundle);
                        try {
                            messenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            //上传监听
            VODUploadCallback vodUploadCallback = new VODUploadCallback() {
                // Resume branch: a video id was left by an unfinished upload, so no add request is
                // made. These callbacks behave like those above, except that auth, address and
                // video id all come from mSpHelper. The merge was redone, so the file being
                // uploaded is a fresh merge of whatever clips are now in the folder.
                @Override
                public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
                    // Success clears the stored video id, ending the resume cycle, and removes the
                    // clip folder.
                    OSSLog.logDebug("onsucceed ------------------"
                            + uploadFileInfo.getFilePath());
                    Log.e("xxx", "onsucceed");
                    //重置videoid
                    mSpHelper.setKeyVideoid("");
                    // 第三次通知主线程
                    Messenger messenger3 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                    Message msg3 = new Message();
                    Bundle bundle3 = new Bundle();
                    bundle3.putBoolean(DOWNLOAD_END_KEY, true);
                    msg3.setData(bundle3);
                    try {
                        messenger3.send(msg3);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    //删除视频目录
                    FileListUtils.deleteDirectory(path);
                }

                @Override
                public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                    OSSLog.logError("onfailed ------------------ "
                            + uploadFileInfo.getFilePath() + " " + code + " " + message);
                    Log.e("xxx", "onfailed");
                    // 第三次通知主线程
                    Messenger messenger3 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                    Message msg3 = new Message();
                    Bundle bundle3 = new Bundle();
                    bundle3.putBoolean(DOWNLOAD_FAILED_KEY, true);
                    msg3.setData(bundle3);
                    try {
                        messenger3.send(msg3);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    //删除合并后的视频
                    FileListUtils.deleteFile(path1);
                }

                @Override
                public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
                    OSSLog.logDebug("onProgress ------------------ "
                            + uploadFileInfo.getFilePath() + " " + uploadedSize + " " + totalSize);
                    Log.e("xxx", "onProgress");
                    //通知主线程
                    Messenger messenger3 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                    Message msg3 = new Message();
                    Bundle bundle3 = new Bundle();
                    bundle3.putLong(DOWNLOAD_PROGRESS_VALUE_KEY, uploadedSize);
                    bundle3.putLong(DOWNLOAD_PROGRESS_TOTAL_VALUE_KEY, totalSize);
                    msg3.setData(bundle3);
                    try {
                        messenger3.send(msg3);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUploadTokenExpired() {
                    OSSLog.logError("onExpired ------------- ");
                    Log.e("xxx", "onExpired");
                    if (!TextUtils.isEmpty(mSpHelper.getKeyAssetReaddUrl())) {
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(mSpHelper.getKeyAssetReaddUrl())
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        AssetReAddInterface assetReAddInterface = retrofit.create(AssetReAddInterface.class);
                        // mSpHelper still holds a non-empty video id here, because it is cleared
                        // only in onUploadSucceed.
                        Call<ReUploadBean> call = assetReAddInterface.ver(vodService, accessToken,
                                appName, mSpHelper.getKeyVideoid());
                        call.enqueue(new Callback<ReUploadBean>() {
                            @Override
                            public void onResponse(Call<ReUploadBean> call, Response<ReUploadBean> response) {
                                if (response.body() != null &&
                                        response.body().getStatus().equals("200")) {
                                    Log.i("xxx", "200");
                                    // Resumes the paused upload; a non-200 reply with msg is
                                    // reported as DOWNLOAD_ERROR, and one without msg is dropped
                                    // silently.
                                    uploader.resumeWithAuth(response.body().getData().getUploadAuth());
                                } else if (response.body() != null && response.body().getMsg() != null) {
                                    Messenger messenger1 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                                    Message msg1 = new Message();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putBoolean(DOWNLOAD_ERROR_KEY, true);
                                    bundle1.putString(DOWNLOAD_ERROR_MEG_KEY, response.body().getMsg());
                                    msg1.setData(bundle1);
                                    try {
                                        messenger1.send(msg1);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ReUploadBean> call, Throwable t) {
                                Messenger messenger1 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                                Message msg1 = new Message();
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean(DOWNLOAD_ERROR_KEY, true);
                                bundle1.putString(DOWNLOAD_ERROR_MEG_KEY, "请求失败");
                                msg1.setData(bundle1);
                                try {
                                    messenger1.send(msg1);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUploadRetry(String code, String message) {
                    OSSLog.logError("onUploadRetry ------------- ");
                    Log.e("xxx", "onUploadRetry");
                }

                @Override
                public void onUploadRetryResume() {
                    OSSLog.logError("onUploadRetryResume ------------- ");
                    Log.e("xxx", "onUploadRetryResume");
                }

                @Override
                public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                    OSSLog.logError("onUploadStarted ------------- ");
                    Log.e("xxx", "onUploadStarted");
                    // If that stored auth has already expired, the client can report
                    // onUploadTokenExpired, and the re-add request above then supplies fresh auth.
                    uploader.setUploadAuthAndAddress(uploadFileInfo, mSpHelper.getKeyAuth(),
                            mSpHelper.getKeyAddress());
                    //通知主线程上传开始
                    Messenger messenger2 = (Messenger) intent.getExtras().get(UPLOAD_MESSENGER);
                    Message msg = new Message();
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean(DOWNLOAD_START_KEY, true);
                    msg.setData(bundle2);
                    try {
                        messenger2.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Same sequence as the first-upload branch: init, addFile, then start. start must come
            // after addFile, or the client has no file to upload.
            uploader.init(vodUploadCallback);
            // 文件上传参数
            String filePath = PathUtils.getExternalStoragePath() + "/361/merge.mp4";
            VodInfo vodInfo = new VodInfo();
            vodInfo.setTitle("标题1");
            vodInfo.setDesc("描述.2");
            vodInfo.setCateId(19);
            // Adds the freshly merged file under the same fixed metadata; the stored video id only
            // reaches the upload through the auth and address set in onUploadStarted.
            uploader.addFile(filePath, vodInfo);
            // 开始上传
            uploader.start();
        }
    }
}
