/*
 * Bridges a WebView's JavaScript to native features: local accounts and tokens held in SpHelper,
 * game record files, payment and sharing helpers, screen recording and live-room audio. The page
 * calls the annotated methods, which parse the JSON or plain strings it sends, then either return
 * a string or boolean at once or hand the work to helpers, new activities or static methods of
 * MainActivity, using the UI thread where needed. Screen recording shares one ScreenRecordHelper,
 * and the live-room methods share one MyRtcHelper. The user id and teacher flag set by joinRom are
 * read later by showMemberDialog and leaveRoom, so a room must be joined first.
 */
package com.calsavia.xlhybird.jsInterface;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.calsavia.xlhybird.MainActivity;
import com.calsavia.xlhybird.MySgfActivity;
import com.calsavia.xlhybird.PhotoActivity;
import com.calsavia.xlhybird.PhotoWithUrlActivity;
import com.calsavia.xlhybird.alipay.AliPayHelper;
import com.calsavia.xlhybird.bean.RoomBean;
import com.calsavia.xlhybird.bean.UpDownBean;
import com.calsavia.xlhybird.bean.UserBean;
import com.calsavia.xlhybird.chart.my.MyMemberListDialog;
import com.calsavia.xlhybird.chart.my.MyRtcHelper;
import com.calsavia.xlhybird.helpers.ScreenRecordHelper;
import com.calsavia.xlhybird.helpers.SpHelper;
import com.calsavia.xlhybird.utils.FileUtils;
import com.calsavia.xlhybird.utils.MicUtils;
import com.calsavia.xlhybird.utils.TimesUtils;
import com.calsavia.xlhybird.utils.WxShareUtils;
import com.calsavia.xlhybird.wxapi.helpers.WXPayHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJaveScriptInterface {
    private WXPayHelper mWxPayHelper;
    private Context mContext;
    /**
     * Static flag set to false by startRecord and to true by startRecord2; it is static, so all
     * instances share it.
     */
    public static boolean start2 = false;
    private AliPayHelper aliPayHelper;
    private SpHelper mSpHelper;
    /**
     * Static orientation choice that startRecord2 sets to true when it gets 1 and to false when it
     * gets 2; any other value leaves it as it was.
     */
    public static boolean port = true;
    /**
     * The two storage permissions that sgfSaveInAPP checks before writing any file.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public ScreenRecordHelper getScreenRecordHelper() {
        return mScreenRecordHelper;
    }

    public MyRtcHelper getMyRtcHelper() {
        return mMyRtcHelper;
    }

    public MyMemberListDialog getMyMemberListDialog() {
        return mMyMemberListDialog;
    }

    //录制辅助类
    public ScreenRecordHelper mScreenRecordHelper = null;
    //声网连接辅助类
    public MyRtcHelper mMyRtcHelper = null;
    //成员对话框
    public MyMemberListDialog mMyMemberListDialog = null;
    //老师还是学生
    private int isTeacher = 0;
    private int userId = 0;
    private String userName = "";


    /**
     * The context is cast to Activity here and in changeHead and uploadFile, so it must be an
     * Activity or construction fails. The WeChat pay helper is initialised once, and a recording
     * helper is built at once with its output directory under the external storage path.
     */
    public MyJaveScriptInterface(Context c) {
        this.mContext = c;
        mSpHelper = new SpHelper(mContext);
        mWxPayHelper = new WXPayHelper(mContext);
        mWxPayHelper.initWXPay();
        aliPayHelper = new AliPayHelper(mContext);
        mScreenRecordHelper = new ScreenRecordHelper((Activity) mContext, null, PathUtils.getExternalStoragePath() + "/361");
    }

    /**
     * 注册账号
     *
     * @return
     */
    @JavascriptInterface
    public boolean register(String userJson) {
        // Stays false when the JSON cannot be parsed; otherwise it is whatever SpHelper.setUser
        // reports.
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(userJson);
            result = mSpHelper.setUser(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 登录
     *
     * @param userJson
     * @return
     */
    @JavascriptInterface
    public String login(String userJson) {
        // Result codes: "-1" for JSON that can't be parsed or lacks a field, "1" when no password
        // is stored for the username, "2" when the check fails, "0" on success.
        String result = "-1";
        try {
            JSONObject user = new JSONObject(userJson);
            String password = mSpHelper.getUser(user.getString("username"));
            if (TextUtils.isEmpty(password)) {
                result = "1";
            } else {
                if (!SpHelper.checkPassword(password, user.getString("password"))) {
                    result = "2";
                } else {
                    result = "0";
                    //旧版本保存的明文密码换成哈希
                    if (password.equals(user.getString("password"))) {
                        mSpHelper.setUser(user);
                    }
                    // The auto-login user is recorded only on the success path, so a failed
                    // attempt leaves the previous auto user in place.
                    mSpHelper.setAutoUser(user.getString("username"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 退出登录
     * @return
     */
    @JavascriptInterface
    public boolean logout() {
        // Clears only the auto-login user that login stored; registered accounts and the token are
        // kept.
        return mSpHelper.clearAutoUser();
    }

    /**
     * 接收token
     *
     * @param token
     */
    @JavascriptInterface
    public void getToken(String token, String user) {
        Log.e("11", "token received");
        // The user string stored here becomes the folder name that sgfSaveInAPP writes under, so
        // saving fails with a toast until this has been called with a non-empty user.
        mSpHelper.setToken(token);
        mSpHelper.setKeyUserString(user);
        Log.e("xxx", "user:" + user);
    }

    @JavascriptInterface
    public String sentToken() {
        return mSpHelper.getToken();
    }

    @JavascriptInterface
    public String sentInv() {
        return mSpHelper.getInv();
    }

    /**
     * 传递sgf
     *
     * @return
     */
    @JavascriptInterface
    public String getString() {
        Log.e("xxx", "传递sgf");
        String sgf;
        // Content held by MainActivity takes priority. Only when it is empty is the "BigSgf"
        // preference read.
        if (!TextUtils.isEmpty(MainActivity.getSgfContent())) {
            Log.e("xxx", "1");
            sgf = MainActivity.getSgfContent();
        } else {
            sgf = mContext.getSharedPreferences("BigSgf", Context.MODE_PRIVATE).getString("sgf", "");
            // The preference file is cleared right after reading, so the stored record is returned
            // once and a second call gives "". commit writes synchronously, so the clear is done
            // before the method returns.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("BigSgf", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
            Log.e("xxx", "2：" + sgf);
        }
        return sgf;
    }

    @JavascriptInterface
    public void changeHead() {
        Intent intent = new Intent();
        // Request code 1 lets the activity's result handler tell this photo pick apart from
        // uploadFile's request code 3.
        intent.setClass(mContext, PhotoActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 1);
    }

    /**
     * 阿里支付
     *
     * @param payObj
     */
    @JavascriptInterface
    public void aliPay(String payObj) {
        aliPayHelper.pay(payObj);
    }

    /**
     * 微信支付
     *
     * @param rs
     */
    @JavascriptInterface
    public void wxPay(String rs) {
        mWxPayHelper.pay(rs);
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public void wxLogin() {
        Log.e("xxx", "微信登录");
        if (!MainActivity.getApi().isWXAppInstalled()) {
            Toast.makeText(mContext, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            Date date = new Date();
            req.state = String.valueOf(TimesUtils.getSecondTimestamp(date));
            MainActivity.getApi().sendReq(req);
        }
    }

    @JavascriptInterface
    public void wxShareWeb(final String webUrl, final String title, final String content, final String bitmapUrl) {

        // The negative button shares to a friend through shareWeb, and the positive button shares
        // to the timeline through shareWebTime. Each click starts its own thread for the share
        // call.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("选择分享方式");
        builder.setNegativeButton("微信好友", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WxShareUtils.shareWeb(mContext, mSpHelper.getKEY_WX_id(), webUrl, title, content, bitmapUrl);
                    }
                }).start();
            }
        });
        builder.setPositiveButton("微信朋友圈", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WxShareUtils.shareWebTime(mContext, mSpHelper.getKEY_WX_id(), webUrl, title, content, bitmapUrl);
                    }
                }).start();
            }
        });
        builder.show();

    }

    @JavascriptInterface
    public void wxShareText(final String text, final String des) {
        // Same two-button layout as wxShareWeb, calling shareText for a friend and shareTextTime
        // for the timeline, each on a new thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("选择分享方式");
        builder.setNegativeButton("微信好友", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WxShareUtils.shareText(mContext, mSpHelper.getKEY_WX_id(), text, des);
                    }
                }).start();
            }
        });
        builder.setPositiveButton("微信朋友圈", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WxShareUtils.shareTextTime(mContext, mSpHelper.getKEY_WX_id(), text, des);
                    }
                }).start();
            }
        });
        builder.show();
    }

    /**
     * 跳转到棋谱界面
     */
    @JavascriptInterface
    public void toChess() {
        Intent intent = new Intent();
        intent.setClass(mContext, MySgfActivity.class);
        // "home" is passed as the path extra; getMyChipFile sends the same value plus an isFromTea
        // flag.
        intent.putExtra("path", "home");
        mContext.startActivity(intent);
    }

    private static boolean lacksPermission(Context mContexts, String permission) {
        return ContextCompat.checkSelfPermission(mContexts, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * Both paths are made canonical, so "..", "." and symbolic links are resolved before
     * comparing. The separator is appended so that a sibling such as "MySgf2" does not match
     * "MySgf", and so that the base directory itself does not count as inside. Any IOException
     * gives false.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stops at the first denied permission and returns true; an empty array returns false.
     */
    public boolean lacksPermissions(Context mContexts, String[] mPermissions) {
        boolean result = false;
        for (String permission : mPermissions) {
            if (lacksPermission(mContexts, permission)) {
                result = true;
                Log.e("TAG", "-------没有开启权限");
                break;
            }
        }
        return result;
    }

    /**
     * 保存sgf到app
     *
     * @param content
     * @param name
     */
    @JavascriptInterface
    public void sgfSaveInAPP(String content, String name) {
        Log.e("xxx", "content:" + content);
        Log.e("xxx", "name:" + name);
        //6.0权限问题
        if (lacksPermissions(mContext, PERMISSIONS_STORAGE)) {
            Toast.makeText(mContext, "您拒绝了权限，请在设置中允许", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mSpHelper.getKeyUserString())) {
            Toast.makeText(mContext, "无法获取用户信息", Toast.LENGTH_SHORT).show();
            return;
        }
        //保存棋谱文件夹地址
        //1、判断SD卡是否装载
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // 创建一个文件夹对象，赋值为外部存储器的目录

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MySgf/" + mSpHelper.getKeyUserString();
            // The user string is part of the path, so a value such as "../x" resolves outside
            // MySgf and is rejected by the next check.
            File dir = new File(path);
            if (!isInsideDir(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MySgf"), dir)) {
                Toast.makeText(mContext, "文件保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // 判断文件夹是否存在
            if (!dir.exists()) {
                //没有文件夹先创建
                boolean b = dir.mkdirs();
                if (!b) {
                    Toast.makeText(mContext, "创建棋谱文件夹失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The folder path is stored only when none is saved yet. After that, later saves use
            // the saved folder even if the user string changes.
            if (TextUtils.isEmpty(mSpHelper.getKeyFolderPath())) {
                mSpHelper.setKeyFolderPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MySgf/" + mSpHelper.getKeyUserString());
            }
            Log.e("xxx", "path：" + mSpHelper.getKeyFolderPath());
            // A null name is refused. A name such as "../a.sgf" resolves to the parent folder and
            // fails the check, and an empty name resolves to the folder itself, which also fails
            // because the target must lie strictly below it.
            if (name == null || !isInsideDir(new File(mSpHelper.getKeyFolderPath()), new File(mSpHelper.getKeyFolderPath(), name))) {
                Toast.makeText(mContext, "文件保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Boolean b = FileUtils.writeTxtToFile(content, mSpHelper.getKeyFolderPath(), name);
            if (b) {
                // The success callback into MainActivity is posted to the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.sgfSaveInAPPOk(mSpHelper.getKeyFolderPath());
                    }
                });
            } else {
                Toast.makeText(mContext, "文件保存失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "SD卡没有被装载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 退出APP
     */
    @JavascriptInterface
    public void exitApp() {
        // Ends the whole process at once; no activity lifecycle callbacks are run first.
        System.exit(0);
    }

    /**
     * 返回版本号
     *
     * @return
     */
    @JavascriptInterface
    public String sentVersion() {
        Log.e("xxx", "sentVersion");
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        String s = "";
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            Log.e("xxx", "sentVersion" + packageInfo.versionCode);
            // The integer versionCode is returned as a decimal string, for example 12 becomes
            // "12". "0" is returned if the package lookup throws.
            s = "" + packageInfo.versionCode;
        } catch (Exception e1) {
            e1.printStackTrace();
            s = "0";
        }
        return s;
    }

    /**
     * 返回推送设备id
     *
     * @return
     */
    @JavascriptInterface
    public String sentdeviceId() {
        Log.e("xxx", "sentdeviceId");
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Returns whatever the push service reports as this device's id.
        return pushService.getDeviceId();
    }

    /**
     * 普通录屏
     */
    @JavascriptInterface
    public void startRecord() {
        start2 = false;
        start();
    }

    /**
     * 普通停止录屏
     */
    @JavascriptInterface
    public void stopRecord() {
        stop();
    }

    /**
     * 普通再录
     */
    @JavascriptInterface
    public void restartRecord() {
        // Unlike startRecord, this does not reset start2, so the flag keeps the value from the
        // last start.
        start();
    }

    @JavascriptInterface
    public void startRecord2(int n) {
        if (n == 1) {
            port = true;
        } else if (n == 2) {
            port = false;
        }
        start2 = true;
        start2();
    }

    /**
     * 拍个摄停止录屏
     *
     * @param media_cms_access_token
     * @param chip_title
     * @param vod_service
     * @param app_name
     */
    @JavascriptInterface
    public void saveRecord(String media_cms_access_token, String chip_title, String vod_service, String app_name) {
        Log.e("xxx", "stop12");
        Log.e("xxx", "" + chip_title);
        Log.e("xxx", "" + vod_service);
        Log.e("xxx", "" + app_name);
        // Recording is stopped before the upload is started in MainActivity, so the recording
        // helper is cleared first, as stop does.
        stop();
        MainActivity.startUpload(media_cms_access_token, chip_title, vod_service, app_name);
    }

    /**
     * Used for plain recording. It warns when the microphone is busy but still goes on. If stop
     * has cleared the helper, a new one is made with the same output path, and recording starts
     * only if it is not already running, so repeated calls do nothing while recording.
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!MicUtils.validateMicAvailability()) {
                Toast.makeText(mContext, "MIC被占用,录制可能失败", Toast.LENGTH_SHORT).show();
                Log.e("xxx", "麦克风被占用");
            }
            if (mScreenRecordHelper == null) {
                mScreenRecordHelper = new ScreenRecordHelper((Activity) mContext, null, PathUtils.getExternalStoragePath() + "/361");
            }
            Log.e("xxx", "start1");
            if (!mScreenRecordHelper.isRecording()) {
                Log.e("xxx", "start2");
                mScreenRecordHelper.setRecordAudio(true);
                mScreenRecordHelper.startRecord();
                Log.e("xxx", "start2" + mScreenRecordHelper.isRecording());
            }
        } else {
            Toast.makeText(mContext, "sorry,your phone does not support recording screen", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始录屏
     */
    public void start2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScreenRecordHelper == null) {
                mScreenRecordHelper = new ScreenRecordHelper((Activity) mContext, null, PathUtils.getExternalStoragePath() + "/361");
            }
            Log.e("xxx", "start1");
            if (!mScreenRecordHelper.isRecording()) {
                Log.e("xxx", "start2");
                mScreenRecordHelper.setRecordAudio(true);
                mScreenRecordHelper.startRecord();
                Log.e("xxx", "start2" + mScreenRecordHelper.isRecording());
            }
        } else {
            Toast.makeText(mContext, "sorry,your phone does not support recording screen", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 结束录屏
     */
    public void stop() {
        Log.e("xxx", "stop11");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("xxx", "stop1");
            Log.e("xxx", "stop1" + (mScreenRecordHelper != null));
            // Only a running recording is stopped. The helper is then set to null so the next
            // start builds a new one, while a call with nothing recording leaves the helper as it
            // was.
            if (mScreenRecordHelper != null && mScreenRecordHelper.isRecording()) {
                Log.e("xxx", "stop2");
                mScreenRecordHelper.stopRecord(0, 0, null);
                if (mScreenRecordHelper != null) {
                    mScreenRecordHelper = null;
                }
            }
        }
    }

    public void pause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScreenRecordHelper != null && mScreenRecordHelper.isRecording()) {
            }
        }
    }

    public void restart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScreenRecordHelper != null && !mScreenRecordHelper.isRecording()) {
            }
        }
    }

    public void cancel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Calls clearAll only while a recording is running; otherwise it does nothing.
            if (mScreenRecordHelper != null && mScreenRecordHelper.isRecording()) {
                mScreenRecordHelper.clearAll();
            }
        }
    }

    @JavascriptInterface
    public void getListUser(String userJson) {
        try {
            // Any parse error is caught and printed, and the parsed data is not stored anywhere.
            UserBean userBean = GsonUtils.fromJson(userJson, UserBean.class);
            userBean.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void joinRom(String json) {
        Log.e("xxx", "joinRom");
        Log.e("xxx", json);
        //打开直播间对话框
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The live-room view is shown on the UI thread, since this method runs on the
                // WebView's JavaScript thread.
                MainActivity.sActivity.show();
            }
        });
        //获取信息
        RoomBean data = GsonUtils.fromJson(json, RoomBean.class);
        String token = data.getAgora_token();
        // The numeric room id is turned into a string by concatenation, for example 42 becomes
        // "42", which is the form the RTC helper takes.
        String roomId = data.getId() + "";
        mSpHelper.setKeyRoomId(data.getId());
        // These fields are kept for later calls: showMemberDialog reads isTeacher, and leaveRoom
        // reads userId to decide on its toast.
        userId = data.getGo_user_id();
        isTeacher = data.getIs_admin();
        if (data.getIs_admin() == 1) {
            //老师处理
        }
        //创建rtc，先退出上一个房间
        if (mMyRtcHelper != null) {
            // Any earlier engine is destroyed before a new one replaces it, so only the newest
            // room stays connected.
            mMyRtcHelper.destroy();
        }
        mMyRtcHelper = new MyRtcHelper(mContext);
        mMyRtcHelper.initAgoraEngineAndJoinChannel(token, roomId, userId, isTeacher);

    }

    @JavascriptInterface
    public void showMemberDialog(String json) {
        Log.e("xxx", json);
        //转换用户列表
        Gson gson = new Gson();
        JsonParser jsonParser = new JsonParser();
        // The input must be a JSON array; each element is mapped to a UsersBean in the same order.
        JsonArray jsonElements = jsonParser.parse(json).getAsJsonArray();
        List<RoomBean.UsersBean> beans = new ArrayList<>();
        for (JsonElement bean : jsonElements) {
            //解析
            RoomBean.UsersBean bean1 = gson.fromJson(bean, RoomBean.UsersBean.class);
            beans.add(bean1);
        }
        boolean currentIsTea = false;
        // The teacher flag comes from the last joinRom. Without one, isTeacher is still 0 and the
        // dialog is built for a student.
        if (isTeacher == 1) {
            currentIsTea = true;
        }
        // The dialog is built here and kept in the field that getMyMemberListDialog returns;
        // showing it is left to MainActivity on the UI thread.
        mMyMemberListDialog = new MyMemberListDialog(mContext, beans, currentIsTea);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.sActivity.showMemberDialog();
            }
        });

    }

    @JavascriptInterface
    public void leaveRoom() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.sActivity.hide();
                MainActivity.sActivity.hideMemberDialog();
                // userId is non-zero only after a joinRom that gave a non-zero id, so leaving
                // without having joined shows no toast. The id is not reset here.
                if (userId != 0) {
                    Toast.makeText(mContext, "您已退出直播间", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (mMyRtcHelper != null) {
            // The engine is destroyed but the reference is kept, so upOrDown still reaches this
            // helper after leaving.
            mMyRtcHelper.destroy();
        }
    }

    @JavascriptInterface
    public void upOrDown(String s) {
        UpDownBean data = GsonUtils.fromJson(s, UpDownBean.class);
        // "up" switches the RTC helper to broadcaster and "down" switches it to audience. Any
        // other action is ignored, as are both actions when no helper exists yet.
        if (data.getActtion().equals("up")) {
            //上线
            if (mMyRtcHelper != null) {
                mMyRtcHelper.changeBroadcast();
            }
        } else if (data.getActtion().equals("down")) {
            if (mMyRtcHelper != null) {
                mMyRtcHelper.changeAud();
            }
        }
    }

    @JavascriptInterface
    public void uploadFile(String url) {
        Intent intent = new Intent();
        // The URL goes to the photo activity as an extra; request code 3 marks its result for the
        // activity's result handler.
        intent.putExtra("url", url);
        intent.setClass(mContext, PhotoWithUrlActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 3);
    }

    @JavascriptInterface
    public void getMyChipFile(){
        Log.e("xxx", "跳转我的棋谱");
        Intent intent = new Intent();
        // The same screen as toChess, with an extra isFromTea set to true that tells it where the
        // call came from.
        intent.putExtra("isFromTea",true);
        intent.putExtra("path", "home");
        intent.setClass(mContext,MySgfActivity.class);
        mContext.startActivity(intent);
    }
}
