/*
 * Hosts the app's single web screen: an X5WebView whose start page comes from the launch intent,
 * an opened push notice or the stored base URL, plus native-to-JavaScript calls that push state
 * into that page. An intent carrying an SGF file or an "sgf:" marker is handled in onCreate or
 * onNewIntent and fills the static sgfContent; file opens also offer to copy the file and record
 * it through EquipTypeDao. onResume drains SharedPreferences files left by other screens (login
 * code, payment result, teacher board selection) and forwards them to the page. Static fields
 * (sActivity, mWebView, messengerHandler) let static methods and UploadService reach the live
 * instance, so they work only after onCreate has run. Upload and merge progress returns through
 * MessengerHandler.
 */
package com.calsavia.xlhybird;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.calsavia.xlhybird.chart.my.MyMemberListDialog;
import com.calsavia.xlhybird.chart.my.MyRtcHelper;
import com.calsavia.xlhybird.helpers.ScreenRecordHelper;
import com.calsavia.xlhybird.helpers.SpHelper;
import com.calsavia.xlhybird.room.EquipType;
import com.calsavia.xlhybird.room.EquipTypeDao;
import com.calsavia.xlhybird.service.FloatingVideoService;
import com.calsavia.xlhybird.service.UploadService;
import com.calsavia.xlhybird.utils.FileUtils;
import com.calsavia.xlhybird.utils.StringUtil;
import com.calsavia.xlhybird.utils.ThreadManager;
import com.calsavia.xlhybird.webview.X5WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Extends the push SDK's popup activity so that onSysNoticeOpened below is called when a push
 * notice is tapped.
 */
public class MainActivity extends AndroidPopupActivity {

    /**
     * Set by regToWx during init and handed out through getApi; null until the first onCreate has
     * run.
     */
    private static IWXAPI api;
    private String path = "";    //文件路径
    /**
     * Static, so the last SGF text loaded by any instance stays readable through getSgfContent;
     * reset to "" when a read fails or the intent sets isFromMy.
     */
    private static String sgfContent = "";
    private String sgfName = "";
    private File file;
    /**
     * Checked by lacksPermissions before the confirm handler in pop writes into external storage.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ProgressDialog progressDialog;
    private long endTime;
    /**
     * Becomes true once the page first reports 100% progress; gates the payment callback in
     * onResume and the JavaScript back handling.
     */
    private boolean isLoaded = false;
    private boolean isPictureCom = false;
    private boolean isLoadSgf = false;
    private static final String LOG_TAG = "MainActivity";
    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    /**
     * Static so the static bridge methods (isLoad, sgfSaveInAPPOk, showRecordStartTip) can reach
     * it; it points at the view bound by the latest initView call.
     */
    private static X5WebView mWebView;
    private ProgressBar mProgressBar;
    private SpHelper mSpHelper;
    /**
     * Read by the static startUpload to get a Context for starting UploadService.
     */
    public static MainActivity sActivity = null;
    /**
     * Nothing in this class sets it back to false, so once an "sgf:" intent arrives, Back finishes
     * the activity for the rest of its life.
     */
    private boolean isFromMy = false;

    private EquipTypeDao mEquipTypeDao = null;
    /**
     * Runs the database insert from pop off the main thread.
     */
    private ThreadManager.ThreadPool mThreadPool = ThreadManager.getThreadPool();

    /**
     * Set by onSysNoticeOpened; initView loads noticeUrl only when it is given an empty URL.
     */
    private boolean isNotice = false;
    private String noticeUrl ="";

    private ScreenRecordHelper mScreenRecordHelper = null;
    private MyRtcHelper mMyRtcHelper = null;
    private MyMemberListDialog mMyMemberListDialog;

    private FloatingActionsMenu mFloatingActionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before init, because init looks up the floating buttons with
        // findViewById.
        setContentView(R.layout.activity_main);
        sActivity = this;
        // Must come before the intent handling below, because it creates mSpHelper, which builds
        // the SGF page URL.
        init();
        String url = "";
        Intent intent = getIntent();
        Uri data = intent.getData();
        Log.e("yyy", "");
        // Any non-null data URI switches the page to the SGF URL from SpHelper; with no data, url
        // stays empty and initView falls back to a notice link or the base URL.
        if (data != null) {
            // 判断是否来自我的棋谱
            if (!TextUtils.isEmpty(intent.getDataString()) && intent.getDataString().equals("sgf:2222")) {
                url = mSpHelper.getKeySgfUrl2() + "?sgfpath=andorid";// 老师端我的棋谱
            } else {
                url = mSpHelper.getKeySgfUrl2() + "?sgfpath=andorid";// 学生端棋谱库
            }
        }
        if (data != null) {
            Log.e("yyy", intent.getDataString());
            if (!TextUtils.isEmpty(intent.getDataString())) {
                // The two "sgf:" markers carry the SGF text in the "sgf" extra rather than in a
                // file; with isFromMy set, the content is cleared instead.
                if (intent.getDataString().equals("sgf:1111") || intent.getDataString().equals("sgf:2222")) {
                    if (intent.getBooleanExtra("isFromMy",false)){
                        isFromMy = true;
                        sgfContent = "";
                    }else {
                        Log.e("xxx", intent.getStringExtra("sgf"));
                        isFromMy = true;
                        sgfContent = intent.getStringExtra("sgf");
                    }
                } else {
                    // FileProvider URIs are mapped back to a real path. For example,
                    // "/external/Download/a.sgf" on Android N or later becomes the external
                    // storage root plus "/Download/a.sgf". Other URIs are resolved by
                    // FileUtils.getPath.
                    if (intent.getDataString().contains(".fileprovider/")) {
                        path = intent.getData().getPath();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (path.startsWith("/external")) {
                                path = Environment.getExternalStorageDirectory().getAbsolutePath() + path.replace("/external", "");
                            }
                        }
                    } else {
                        path = FileUtils.getPath(this, Uri.parse(intent.getDataString()));
                    }
                    Log.e("xxx", "path:" + path);
                    file = new File(path);
                    sgfName = file.getName();
                    // The charset is detected first so getSgfFromFile can decode the text. On
                    // success it opens the "add to my SGF" dialog.
                    String charset = StringUtil.getCharset(file);
                    getSgfFromFile(path, charset);
                }
            }
        }
        // Runs after sgfContent is set, so the loaded page can ask for it.
        initView(url);

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        String deviceId = pushService.getDeviceId();
        Log.e("xxx", "deviceid：" + deviceId);

        // Recreated on each onCreate and stored statically, so startUpload always wraps a handler
        // tied to the newest instance.
        messengerHandler = new MessengerHandler(MainActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats the onCreate intent handling for an instance that is already running. The file
        // lands in a local variable, not the field. initView runs again, which reloads the page
        // and replaces the progress listener.
        super.onNewIntent(intent);
        String url = "";
        Log.e("xxx", "onNewIntent");
        final Uri data = intent.getData();
        Log.e("yyy", "");
        if (data != null) {
            Log.e("xxx", "onNewIntent");
            // 判断是否来自我的棋谱
            if (!TextUtils.isEmpty(intent.getDataString()) && intent.getDataString().equals("sgf:2222")) {
                url = mSpHelper.getKeySgfUrl2() + "?sgfpath=andorid";// 老师端我的棋谱
            } else {
                url = mSpHelper.getKeySgfUrl2() + "?sgfpath=andorid";// 学生端棋谱库
            }
        }
        if (data != null) {
            Log.e("yyy", intent.getDataString());
            if (!TextUtils.isEmpty(intent.getDataString())) {
                if (intent.getDataString().equals("sgf:1111") || intent.getDataString().equals("sgf:2222")) {
                    if (intent.getBooleanExtra("isFromMy",false)){
                        isFromMy = true;
                        sgfContent = "";
                    }else {
                        Log.e("xxx", intent.getStringExtra("sgf"));
                        isFromMy = true;
                        sgfContent = intent.getStringExtra("sgf");
                    }
                } else {
                    if (intent.getDataString().contains(".fileprovider/")) {
                        path = intent.getData().getPath();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (path.startsWith("/external")) {
                                path = Environment.getExternalStorageDirectory().getAbsolutePath() + path.replace("/external", "");
                            }
                        }
                    } else {
                        path = FileUtils.getPath(this, Uri.parse(intent.getDataString()));
                    }
                    Log.e("xxx", "path:" + path);
                    File file = new File(path);
                    sgfName = file.getName();
                    String charset = StringUtil.getCharset(file);
                    getSgfFromFile(path, charset);
                }
            }
        }
        initView(url);
    }

    private static boolean lacksPermission(Context mContexts, String permission) {
        // True only when the permission is reported as denied.
        return ContextCompat.checkSelfPermission(mContexts, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    // 判定是否需要手动开启权限
    public static boolean lacksPermissions(Context mContexts, String[] mPermissions) {
        // Stops at the first denied permission and returns true. An empty array returns false.
        boolean lacks = false;
        for (String permission : mPermissions) {
            lacks = lacksPermission(mContexts, permission);
            if (lacks) {
                Log.e("TAG","-------没有开启权限");
                break;
            }
        }
        return lacks;
    }

    /**
     * Asks whether to add the opened file to the user's SGF folder. On confirm it checks storage
     * permission, a stored user key and mounted storage, creating /MySgf/<user> if it does not
     * exist. Each failed check shows a toast and stops.
     */
    private void pop() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setTitle("是否加到我的棋谱");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("对话框", "取消 which = " + which);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("对话框", "确定 which = " + which);
                String path;
                if (lacksPermissions(MainActivity.this,PERMISSIONS_STORAGE)) {
                    Toast.makeText(MainActivity.this, "您拒绝了权限，请在设置中允许", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mSpHelper.getKeyUserString())) {
                    Toast.makeText(MainActivity.this, "无法获取用户信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(MainActivity.this, "SD卡没有被装载", Toast.LENGTH_SHORT).show();
                    return;
                }
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MySgf/" + mSpHelper.getKeyUserString();
                File sgf = new File(path);
                if (!sgf.exists()) {
                    boolean isOK = sgf.mkdirs();
                    if (!isOK) {
                        Toast.makeText(MainActivity.this, "创建棋谱文件夹失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // A folder path already saved in SpHelper is kept, so the copy below goes there
                // even if it differs from the directory just created.
                if (TextUtils.isEmpty(mSpHelper.getKeyFolderPath())) {
                    mSpHelper.setKeyFolderPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MySgf/" + mSpHelper.getKeyUserString());
                }
                Log.e("xxx", "path：" + MainActivity.this.path);
                Log.e("xxx", "sgfName：" + sgfName);
                // Copies the original file, using the path field rather than the local path
                // variable above, under its own name.
                FileUtils.copyFile(MainActivity.this.path, mSpHelper.getKeyFolderPath() + "/" + sgfName);
                // The record carries the file name and the full text read by getSgfFromFile.
                final EquipType record = new EquipType(1, sgfName, "home", sgfContent);
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        mEquipTypeDao.insert(record);
                    }
                });
            }
        });
        builder.show();
    }

    private void getSgfFromFile(String path, String charset) {
        try {
            // Reads the whole file as one string. The confirm dialog appears only if the read
            // succeeds; an IOException clears the content and shows nothing.
            String content = StringUtil.inputStream2String(new FileInputStream(path), charset);
            sgfContent = content;
            pop();
        } catch (IOException e) {
            e.printStackTrace();
            sgfContent = "";
        }
    }

    /**
     * Static accessor for the page bridge; returns "" when no SGF has been loaded.
     */
    public static String getSgfContent() {
        return sgfContent;
    }

    private void init() {
        // The permission request is asynchronous, so setup continues at once and the answer
        // arrives in onRequestPermissionsResult.
        requestPermission();
        mSpHelper = new SpHelper(this);
        mEquipTypeDao = MyApplication.mAppDatabase.equipTypeDao();
        regToWx();
        mFloatingActionsMenu = findViewById(R.id.fab_menu);

        FloatingActionButton fab2 = findViewById(R.id.fab_2);
        FloatingActionButton fab3 = findViewById(R.id.fab_3);

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The RTC helper is fetched at click time from the web view's script interface
                // because it may not exist until the page creates it. A null helper makes the
                // click do nothing.
                mMyRtcHelper = mWebView.mMyJaveScriptInterface.getMyRtcHelper();
                if(null != mMyRtcHelper){
                    mMyRtcHelper.onLocalAudioMuteClicked();
                }
            }
        });

        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyRtcHelper = mWebView.mMyJaveScriptInterface.getMyRtcHelper();
                if(null != mMyRtcHelper){
                    mMyRtcHelper.onSwitchSpeakerphoneClicked();
                }

            }
        });
    }

    /**
     * Needs mSpHelper to exist, because the app id comes from it.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, mSpHelper.getKEY_WX_id(), false);
        // 将应用的appId注册到微信
        api.registerApp(mSpHelper.getKEY_WX_id());
    }

    public static IWXAPI getApi() {
        return api;
    }

    /**
     * Picks the URL in this order: a non-empty s, then a notice opened in this instance, then the
     * "Notice" preferences, then the stored base URL.
     */
    private void initView(String s) {
        mProgressBar = findViewById(R.id.progressbar);
        Log.e("xxx", "url:" + s);
        mWebView = findViewById(R.id.web_view);
        if (TextUtils.isEmpty(s)) {
            // 获取sp判断处理通知url
            if (isNotice) {
                Log.e("xxx", "url:" + noticeUrl);
                mWebView.loadUrl(noticeUrl);
            } else {
                SharedPreferences sps = getSharedPreferences("Notice", MODE_PRIVATE);
                String noticeurl = sps.getString("noticeUrl", "");
                Boolean isNoticeOpen = sps.getBoolean("isNoticeOpen", false);
                Log.e("xxx", "urlnotice:" + noticeurl);
                Log.e("xxx", "isNoticeOpen:" + isNoticeOpen);
                if (isNoticeOpen) {
                    Log.e("xxx", "urlnotice:" + noticeurl);
                    mWebView.loadUrl(noticeurl);
                } else {
                    Log.e("xxx", "url:" + mSpHelper.getKeyBaseWebUrl());
                    mWebView.loadUrl(mSpHelper.getKeyBaseWebUrl());
                }
                // Clears the "Notice" file after reading it, so a stored notice link opens only
                // once. This branch is skipped when s is non-empty or isNotice is set.
                SharedPreferences.Editor editor = getSharedPreferences("Notice", MODE_PRIVATE).edit();
                editor.clear().commit();
            }
        } else {
            mWebView.loadUrl(s);
        }
        mWebView.setOnWebViewListener(new X5WebView.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                Log.e("xxx", "加载中....");
                // Each time progress reports 100, the page gets the auto-login call and the
                // load-finished call.
                if (newProgress == 100) {
                    Log.e("xxx", "加载完成");
                    Log.e("xxx", webView.getUrl());
                    isLoaded = true;
                    isAutoUser();
                    isLoadFinish();
                }
            }
        });
    }

    /**
     * 启动悬浮视频窗口，无悬浮窗权限时先申请授权
     */
    private void loadVideo() {
        // The isStarted check keeps a second service from starting. Without overlay permission, it
        // opens the system screen under request code 2, which onActivityResult handles.
        if (!FloatingVideoService.isStarted) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 2);
            } else {
                startService(new Intent(MainActivity.this, FloatingVideoService.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fetched first because the final branch forwards unmatched results to it. Other branches
        // need exact request/result pairs: (1,11), (3,33), (4,44), or request 2 with any result.
        mScreenRecordHelper = mWebView.mMyJaveScriptInterface.getScreenRecordHelper();
        Log.e("xxx", "回调了1"+(null != mScreenRecordHelper));
        if (requestCode == 1 && resultCode == 11) {
            isPicture();
        } else if (requestCode == 3 && resultCode == 33) {
            // The (3,33) branch reads the "img" extra from data without a null check.
            String url = data.getStringExtra("img");
            isPictureUrl(url);
        } else if (requestCode == 4 && resultCode == 44) {// 老师端选择棋谱
            Log.e("xxx", "tea");
            isTeaSgf();
        } else if(requestCode == 2) {// 悬浮窗授权
            if (!Settings.canDrawOverlays(this)) {
                // 用户拒绝授权
                Toast.makeText(this, "视频授权失败", Toast.LENGTH_SHORT).show();
            } else {
                // 用户已授权
                Toast.makeText(this, "视频授权成功", Toast.LENGTH_SHORT).show();
                startService(new Intent(MainActivity.this, FloatingVideoService.class));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != data && null != mScreenRecordHelper) {
            Log.e("xxx", "回调了");
            mScreenRecordHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void test() {
        Log.e("xxx", "test");
        String jsCode = String.format("window.ws.send('{ \"act\": \"app_ping\" }')");
        mWebView.evaluateJavascript(jsCode, null);
    }

    // 转义后放入js单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the escapes added next are not escaped again. For
        // example, a\b'c becomes a\\b\'c. Null stays null, so String.format then inserts the text
        // null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 通知js刷新用户头像
     */
    private void isPicture() {
        String jsCode = String.format("window.reloadUserAvator()");
        mWebView.evaluateJavascript(jsCode, null);
    }

    /**
     * 返回图片路径到js
     */
    private void isPictureUrl(String url) {
        // For example, url /x/it's.png produces window.uploadFileCallback('/x/it\'s.png').
        String jsCode = String.format("window.uploadFileCallback('%s')", escapeJs(url));
        mWebView.evaluateJavascript(jsCode, null);
    }


    /**
     * 老师端 大棋盘 插队棋谱 选择棋谱
     */
    private void isTeaSgf() {
        // The stored "sgf" value is only logged; the page is told to fetch the choice itself
        // through selectChipFileContent.
        SharedPreferences sp = getSharedPreferences("BigSgf", MODE_PRIVATE);
        String sgf = sp.getString("sgf", "");
        Log.e("xxx", "sgf：" + sgf);
        String jsCode = String.format("window.selectChipFileContent()");
        mWebView.evaluateJavascript(jsCode, null);
    }

    /**
     * 返回第一次登录的token
     */
    private void isToken() {
        // Sends the stored token quoted and escaped.
        String jsCode = String.format("window.transmitToken('%s')", escapeJs(mSpHelper.getToken()));
        mWebView.evaluateJavascript(jsCode, null);
    }

    /**
     * 传递棋谱内容到js
     */
    private void isSgf() {
        // Does nothing when no SGF has been loaded.
        if (!TextUtils.isEmpty(sgfContent)) {
            String jsCode = String.format("window.transmitSgf('%s')", escapeJs(sgfContent));
            mWebView.evaluateJavascript(jsCode, null);
        }
    }

    /**
     * 传递邀请信息到js显示对话框
     */
    private void isInv() {
        // Sends the stored invitation only when one exists.
        if (!TextUtils.isEmpty(mSpHelper.getInv())) {
            String jsCode = String.format("window.showWebDialog('%s')", escapeJs(mSpHelper.getInv()));
            mWebView.evaluateJavascript(jsCode, null);
        }
    }

    /**
     * 加载完毕标识
     */
    private void isLoadFinish() {
        // Called after each full page load, right after isAutoUser.
        String jsCode = String.format("window.getsgfString()");
        mWebView.evaluateJavascript(jsCode, null);
    }

    /**
     * 视频已保存标识
     */
    public static void isLoad() {
        // Static and uses the static mWebView, so onCreate must have run first.
        String jsCode = String.format("window.location.videostatus='saved'");
        mWebView.evaluateJavascript(jsCode, null);
    }

    /**
     * 从app保存棋谱到本地成功返回路径
     * @param path 路径
     */
    public static void sgfSaveInAPPOk(String path){
        Log.e("xxx","路径"+path);
        // Drops the first 20 characters of path before sending it; a path shorter than 20
        // characters makes substring throw.
        String jsCode = String.format("window.sgfSaveInAPPOk('%s')",escapeJs(path.substring(20)));
        mWebView.evaluateJavascript(jsCode, null);
    }

    /**
     * 返回开始录制标识
     */
    public static void showRecordStartTip(){
        Log.e("xxx","开始录制");
        // Asks the page to show a grey "recording started" tip.
        String jsCode = String.format("window.showGrayTip('开始录制')");
        mWebView.evaluateJavascript(jsCode, null);
    }

    /**
     * 传递房间自动上下状态到js
     */
    public void sendUpOrDown(String code) {
        Log.e("xxx", "" + code);
        // Passes the code through escapeJs into the page's auto up/down handler.
        String jsCode = String.format("window.roomAutoUpDown('%s')", escapeJs(code));
        mWebView.evaluateJavascript(jsCode, null);
    }

    /**
     * 通知js退出房间
     */
    public void sendGoOut(String code) {
        Log.e("xxx", "" + code);
        // Passes the code through escapeJs to the page's room-leave handler.
        String jsCode = String.format("window.roomGoOut('%s')", escapeJs(code));
        mWebView.evaluateJavascript(jsCode, null);
    }
    /**
     * 是否自动登录
     */
    private void isAutoUser() {
        // Logs in on the page only when a stored user name exists; the callback ignores the
        // returned value.
        String username = mSpHelper.getAutoUser();
        if (!TextUtils.isEmpty(username)) {
            String jsCode = "javascript:nativeFunctionUserLogin('" + escapeJs(username) + "')";
            mWebView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    //动态申请权限
    private void requestPermission() {
        // Runtime permissions exist only on Android M and later. If any of the five is missing,
        // all five are requested together under PERMISSIONS_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                //进行权限请求
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.CAMERA
                                , Manifest.permission.RECORD_AUDIO},
                        PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    //响应授权
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as a failure.
                // A single denial shows the failure toast and returns; success is shown only when
                // every permission was granted.
                if (grantResults.length == 0) {
                    Toast.makeText(MainActivity.this, "无法获取所需的权限, 请到系统设置开启", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i : grantResults) {
                        if (i == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(MainActivity.this, "无法获取所需的权限, 请到系统设置开启", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Toast.makeText(MainActivity.this, "所需的权限已经正常获取", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e("xxx","onresume");
        //微信登录
        SharedPreferences sp = MainActivity.this.getSharedPreferences("wxInfo", MODE_PRIVATE);
        String code = sp.getString("code", "");
        String state = sp.getString("state", "");
        // Both code and state must be present. The page then loads the login redirect with them,
        // SpHelper's clear flag is set and the history is wiped.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(state)) {
            String s = "https://user.weiqi-app.example/socialite/redirect/361goWXApp?code=" + code + "&status=" + state;
            Log.e("xxx", "Url：" + s);
            mWebView.loadUrl(s);
            mSpHelper.setKeyClear(true);
            mWebView.clearHistory();
        }
        // Cleared on every resume, so a login code is used only once.
        SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("wxInfo", MODE_PRIVATE).edit();
        editor.clear().commit();

        //微信支付返回
        SharedPreferences sp2 = MainActivity.this.getSharedPreferences("payResult", MODE_PRIVATE);
        boolean isBack = sp2.getBoolean("back", false);
        Log.e("xxx", "back：" + isBack);
        // The saved result is sent as "1" or "0", but only if the page has loaded. The payResult
        // file is cleared just below either way, so a result arriving before load is lost.
        if (isBack) {
            boolean isOk = sp2.getBoolean("result", false);
            if (isOk) {
                if (isLoaded) {
                    String jsCode = String.format("window.returnPayMsg('%s')", "1");
                    mWebView.evaluateJavascript(jsCode, null);
                }
            } else {
                if (isLoaded) {
                    String jsCode = String.format("window.returnPayMsg('%s')", "0");
                    mWebView.evaluateJavascript(jsCode, null);
                }
            }
        }

        SharedPreferences.Editor edito = MainActivity.this.getSharedPreferences("payResult", MODE_PRIVATE).edit();
        edito.clear().commit();

        //老师端大棋盘插队棋谱
        SharedPreferences spp = getSharedPreferences("BigSgf", MODE_PRIVATE);
        // The "tea" flag is not cleared here, so each resume while it is set notifies the page
        // again.
        boolean isTea = spp.getBoolean("tea", false);
        if (isTea) {
            Log.e("xxx", "tea resume");
            isTeaSgf();
        }
    }


    @Override
    public void onBackPressed() {
        // Back either finishes, lets the loaded page handle it through window.goback, or falls
        // back to the default behavior.
        if (isFromMy) {
            finish();
        } else if (isLoaded) {
            String jsCode = String.format("window.goback()");
            mWebView.evaluateJavascript(jsCode, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 小米辅助弹窗通知被打开
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        // Only records the link; it takes effect when initView next runs with an empty URL. If the
        // extras lack "linkurl", noticeUrl becomes null.
        isNotice = true;
        Log.e("xxx", "OnMiPushSysNoticeOpened, title: " + title + ", content: " + summary + ", extMap: " + extraMap);
        noticeUrl = extraMap.get("linkurl");
    }


    @Override
    protected void onDestroy() {
        // Screen recording is released before super.onDestroy on Lollipop and later; the RTC
        // engine is destroyed afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScreenRecordHelper = mWebView.mMyJaveScriptInterface.getScreenRecordHelper();
            if (null != mScreenRecordHelper) {
                mScreenRecordHelper.clearAll();
                mScreenRecordHelper = null;
            }
        }

        super.onDestroy();

        mMyRtcHelper = mWebView.mMyJaveScriptInterface.getMyRtcHelper();
        if(null != mMyRtcHelper){
            mMyRtcHelper.destroy();
            mMyRtcHelper = null;
        }
        // Only drops the reference; the dialog itself is not dismissed here.
        if(null != mMyMemberListDialog){
            mMyMemberListDialog = null;
        }
    }

    private static MessengerHandler messengerHandler;

    /**
     * Static, with a weak reference, so a Messenger held by UploadService does not keep a finished
     * activity alive. Because it is created in onCreate, it runs on the main thread.
     */
    public static class MessengerHandler extends Handler {
        private WeakReference<MainActivity> weakReference;

        MessengerHandler(MainActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();

            // The progress values are only logged; the bar is shown or hidden but never set to a
            // value.
            long downloadProgressBarValue = bundle.getLong("DOWNLOAD_PROGRESS_VALUE");
            bundle.getLong("DOWNLOAD_PROGRESS_TOTAL_VALUE");
            Log.e("xxx", "downloadProgressBarValue:" + downloadProgressBarValue);

            MainActivity activity = weakReference.get();
            // Messages for a missing or finishing activity are dropped.
            if (activity != null && !activity.isFinishing()) {
                // Flags are checked in this order and only the first true one acts. For example, a
                // bundle with both PARSE_SUCCESS and DOWNLOAD_END only shows the merge-success
                // toast.
                if (bundle.getBoolean("PARSE_START", false)) {
                    //合成开始
                    activity.mProgressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(activity,"开始合成",Toast.LENGTH_SHORT).show();
                } else if (bundle.getBoolean("PARSE_SUCCESS", false)) {
                    activity.mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(activity,"合成成功",Toast.LENGTH_SHORT).show();
                } else if (bundle.getBoolean("PARSE_FAILED", false)) {
                    activity.mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(activity,"合成失败",Toast.LENGTH_SHORT).show();
                } else if (bundle.getBoolean("DOWNLOAD_START", false)) {
                    activity.mProgressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(activity,"开始上传",Toast.LENGTH_SHORT).show();
                } else if (bundle.getBoolean("DOWNLOAD_END", false)) {
                    activity.mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(activity,"上传成功",Toast.LENGTH_SHORT).show();
                } else if (bundle.getBoolean("DOWNLOAD_FAILED", false)) {
                    activity.mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(activity,"上传失败，请重新上传",Toast.LENGTH_SHORT).show();
                } else if (bundle.getBoolean("DOWNLOAD_ERROR_KEY", false)) {
                    activity.mProgressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(activity,""+bundle.getString("DOWNLOAD_ERROR_MEG_KEY"),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Static entry point that hands UploadService the upload parameters and a Messenger wrapping
     * messengerHandler, so progress comes back to MessengerHandler. Both sActivity and
     * messengerHandler must already be set by onCreate.
     */
    public static void startUpload(String media_cms_access_token, String chip_title,String vod_service,String app_name) {
        Log.e("xxx", "startUpload");
        Intent startUpload = new Intent(sActivity, UploadService.class);
        startUpload.putExtra("UPLOAD_MESSENGER", new Messenger(messengerHandler));
        startUpload.putExtra("access_token", media_cms_access_token);
        startUpload.putExtra("chip_title", chip_title);
        startUpload.putExtra("vod_service", vod_service);
        startUpload.putExtra("app_name", app_name);

        sActivity.startService(startUpload);
    }

    public void show() {
        Log.e("xxx", "show");
        // Shows the floating menu of audio buttons wired up in init.
        mFloatingActionsMenu.setVisibility(View.VISIBLE);
    }

    public void hide() {
        Log.e("xxx", "show");
        // INVISIBLE keeps the menu's layout space while hiding it.
        mFloatingActionsMenu.setVisibility(View.INVISIBLE);
    }

    public void showMemberDialog() {
        Log.e("xxx", "showMemberDialog");
        // The dialog comes from the page's script interface; if it has not been created, nothing
        // is shown.
        mMyMemberListDialog = mWebView.mMyJaveScriptInterface.getMyMemberListDialog();
        if(null != mMyMemberListDialog){
            mMyMemberListDialog.show(getFragmentManager(),"MyMemberListDialog");
        }
    }

    public void hideMemberDialog() {
        Log.e("xxx", "showMemberDialog");
        // Looks the dialog up again rather than trusting the field, and dismisses it only if it
        // exists.
        mMyMemberListDialog = mWebView.mMyJaveScriptInterface.getMyMemberListDialog();
        if(null != mMyMemberListDialog){
            mMyMemberListDialog.dismiss();
        }
    }
}
