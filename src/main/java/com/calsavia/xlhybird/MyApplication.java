/*
 * Sets up process-wide services when the app starts. Constructing the app publishes the static
 * instance. onCreate then starts the X5 web core, builds the Room database, registers cloud and
 * HuaWeiRegister push and, on Android O and later, creates a notification channel. Finally it
 * requests a signed remote config and writes every URL and ID from a code-200 reply into SpHelper.
 * That success then posts XM to mHandler, which reads the Bugly and MiPush IDs back from SpHelper,
 * so those two start only after a good reply. attachBaseContext runs first and installs MultiDex
 * and Tinker.
 */
package com.calsavia.xlhybird;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.room.Room;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.smtt.sdk.QbSdk;
import com.calsavia.xlhybird.bean.ConfigBean;
import com.calsavia.xlhybird.helpers.SpHelper;
import com.calsavia.xlhybird.requestinterface.ConfigInterface;
import com.calsavia.xlhybird.room.AppDatabase;
import com.calsavia.xlhybird.utils.MD5;
import com.calsavia.xlhybird.utils.TimesUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {
    /**
     * Set in the constructor, so it is non-null before onCreate or any activity runs.
     */
    public static Application instance = null;
    /**
     * Stays null until onCreate builds it; other code reaches the database through this static
     * field.
     */
    public static AppDatabase mAppDatabase = null;
    private Context mContext;
    private SpHelper mSpHelper;
    /**
     * The only message code the handler acts on.
     */
    private static final int XM = 1808;

    // Initialises Bugly and Xiaomi push once the remote config has been stored
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case XM:
                    Bugly.init(getApplicationContext(), mSpHelper.getKeyBugId(), true);
                    MiPushRegister.register(getApplicationContext(), mSpHelper.getKeyXiaomiId(), mSpHelper.getKeyXiaomiKey());
                    break;
                default:
                    break;
            }
            // Returning false leaves the message unconsumed, so Handler.handleMessage also sees
            // it.
            return false;
        }
    });

    public MyApplication() {
        instance = MyApplication.this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mSpHelper = new SpHelper(this);
        // Lets the X5 core download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.e("xxx", "内核加载完成" + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // Starts loading in the background; the callback only logs whether the X5 core was loaded.
        QbSdk.initX5Environment(getApplicationContext(), callback);
        mAppDatabase = Room.databaseBuilder(this, AppDatabase.class, "room-database").build();
        initCloudChannel(this);

        // Notification channels exist only from API 26 on; posts there must use channel id "1" to
        // get these settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
// 通知渠道的id
            String id = "1";
// 用户可以看到的通知渠道的名字.
            CharSequence name = "notification channel";
// 用户可以看到的通知渠道的描述
            String description = "notification description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
// 配置通知渠道的属性
            mChannel.setDescription(description);
// 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
// 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true);
            // Entries alternate wait and vibrate times in milliseconds: wait 100, vibrate 200,
            // wait 300, vibrate 400, and so on.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
//最后在notificationmanager中创建该通知渠道
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Registers Huawei push before the config request, so it needs no value from the remote
        // config.
        HuaWeiRegister.register(this);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String s) {
                Log.e("RetrofitLog", "retrofitBack = " + s);
            }
        });
        // BASIC logs each request line plus the response code, time and size, without headers or
        // bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();

        // The system property config.url overrides the built-in base URL when it is set.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("config.url", "https://api.example/api/outer/go/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ConfigInterface configInterface = retrofit.create(ConfigInterface.class);
        // Seconds since the epoch; the same time string is both signed and sent, so the two must
        // match.
        String time = String.valueOf(TimesUtils.getSecondTimestamp(new Date()));
        Map<String, String> map = new HashMap<>();
        map.put("app_name", "361goApp");
        map.put("time", time);
        String sign = MD5.getSignToken(map);
        Call<ConfigBean> call = configInterface.ver("361goApp", sign, time);
        call.enqueue(new Callback<ConfigBean>() {
            @Override
            public void onResponse(Call<ConfigBean> call, Response<ConfigBean> response) {
                // Only a code-200 body is stored; any other reply leaves SpHelper unchanged.
                if (response.body() != null && response.body().getCode() == 200) {
                    mSpHelper.setKeyBaseWebUrl(response.body().getData().getBASE_WEB_URL());
                    mSpHelper.setKeySgfUrl2(response.body().getData().getSGF_URL2());
                    mSpHelper.setKeyInvUrl(response.body().getData().getINV_URL());
                    mSpHelper.setKeyPicUrl(response.body().getData().getPIC_URL());
                    mSpHelper.setKeyAssetAddUrl(response.body().getData().getASSET_ADD_URL());
                    mSpHelper.setKeyAssetReaddUrl(response.body().getData().getASSET_READD_URL());
                    // getAppID feeds the WX id key and getAppid feeds the Bugly id key; they are
                    // two different fields.
                    mSpHelper.setKey_WX_id(response.body().getData().getAppID());
                    mSpHelper.setKeyBugId(response.body().getData().getAppid());
                    mSpHelper.setKeyXiaomiId(response.body().getData().getXiaomiId());
                    mSpHelper.setKeyXiaomiKey(response.body().getData().getXiaomikey());
                    mSpHelper.setKeyMchId(response.body().getData().getMch_id());
                    // Bugly and MiPush start 200 ms later, reading back the values just stored.
                    // Without a successful reply this message is never sent and neither service
                    // starts.
                    mHandler.sendEmptyMessageDelayed(XM,200);
                } else {
                    // A non-200 reply is only logged and is not retried.
                    if (response.body() != null && response.body().getMsg() != null) {
                        Log.e("xxx", "" + response.body().getMsg());
                    }
                }
            }

            // A network or parsing failure is ignored: nothing is stored and XM is not sent.
            @Override
            public void onFailure(Call<ConfigBean> call, Throwable t) {

            }
        });
    }


    /**
     * PushServiceFactory.init must run before getCloudPushService returns a usable service.
     * Registration is asynchronous, and both outcomes are only logged.
     */
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("xxx", "init cloudchannel success");
                Log.e("xxx", "pushService：" + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("xxx", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded during startup.
        MultiDex.install(base);
        // Installs Tinker through Bugly's Beta at the same early point, before onCreate.
        Beta.installTinker();
    }
}
