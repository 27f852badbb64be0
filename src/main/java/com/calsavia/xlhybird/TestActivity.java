/*
 * A screen of buttons that each exercise one feature: WeChat login, sharing of web pages, text,
 * pictures and video, WeChat and Alipay payment, video recording and a playback screen. regToWx
 * runs first in onCreate, so api is registered before any click can use it. The record button
 * reuses one VideoRecordManager and uses flagPlay to choose between start and stop. onResume shows
 * a nickname and avatar URL read from the userInfo preferences, then clears that file so each
 * stored login response is shown only once.
 */
package com.calsavia.xlhybird;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calsavia.xlhybird.alipay.AliPayHelper;
import com.calsavia.xlhybird.utils.WxShareUtils;
import com.calsavia.xlhybird.video.VideoRecordManager;
import com.calsavia.xlhybird.view.VideoCameraView;
import com.calsavia.xlhybird.wxapi.helpers.WXPayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity {

    /**
     * api serves the login button and is registered once in regToWx. api2 is created fresh on each
     * pay tap.
     */
    private IWXAPI api;
    private IWXAPI api2;

    private TextView mTextView;
    private Button mButton;

    private Button mButtonShareWeb;
    private Button mButtonShareText;
    private Button mButtonShareWebPic;
    private Button mButtonShareWebVideo;

    private VideoCameraView mVideoCameraView;
    private Button mButtonStart;
    private Button mButtonPlay;
    private Button mButtonPay;
    private Button mButtonPayZFB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        regToWx();

        mButton = findViewById(R.id.btn_wx);
        mTextView = findViewById(R.id.tv_wx);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the client installed, sendReq has nothing to hand the request to, so the
                // user is told instead.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(TestActivity.this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    // sendReq only passes the login request to the WeChat app and returns. The
                    // reply does not come back to this method, and state is echoed unchanged in
                    // that reply so it can be matched to this request.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                }
            }
        });

        mButtonShareWeb = findViewById(R.id.btn_share_web);
        mButtonShareWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Web, picture and video sharing each run on a new plain Thread that holds a
                // reference to this activity. Text sharing below runs directly on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WxShareUtils.shareWeb(TestActivity.this, "YOUR_WX_APP_ID",
                                "https://www.qq.com/", "测试", "测试内容",
                                "http://img.example:9504/?act=resize&path=upload/logo/2647108925f28885a1ad79c3d4ecdd2a19.png");
                    }
                }).start();

            }
        });

        mButtonShareText = findViewById(R.id.btn_share_text);
        mButtonShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxShareUtils.shareText(TestActivity.this, "YOUR_WX_APP_ID", "测试内容", "测试描述");
            }
        });

        mButtonShareWebPic = findViewById(R.id.btn_share_pic);
        mButtonShareWebPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WxShareUtils.sharePic(TestActivity.this, "YOUR_WX_APP_ID",
                                "http://img.example:9504/?act=resize&path=upload/logo/2647108925f28885a1ad79c3d4ecdd2a19.png");
                    }
                }).start();
            }
        });

        mButtonShareWebVideo = findViewById(R.id.btn_share_video);
        mButtonShareWebVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WxShareUtils.shareVideo(TestActivity.this, "YOUR_WX_APP_ID",
                                "http://9890.vod.myqcloud.com/9890_9c1fa3e2aea011e59fc841df10c92278.f20.mp4",
                                "视频", "描述", "http://img.example:9504/?act=resize&path=upload/logo/2647108925f28885a1ad79c3d4ecdd2a19.png");
                    }
                }).start();
            }
        });

        mVideoCameraView = findViewById(R.id.camera);
        // One manager is built around the camera view and kept final, so the start button's
        // listener reuses it for every start and stop.
        final VideoRecordManager manager = new VideoRecordManager(mVideoCameraView);
        mButtonStart = findViewById(R.id.btn_start);
        mButtonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flagPlay is flipped after either branch, so the button label always names the
                // next action. A failed start or stop has released the recorder, so the next tap
                // starts again.
                try {
                    if (flagPlay) {
                        manager.stop();
                        mButtonStart.setText("开始");
                        Toast.makeText(TestActivity.this, "结束", Toast.LENGTH_SHORT).show();
                    }else {
                        manager.start();
                        mButtonStart.setText("结束");
                        Toast.makeText(TestActivity.this, "开始", Toast.LENGTH_SHORT).show();
                    }
                    flagPlay = !flagPlay;
                } catch (Exception e) {
                    flagPlay = false;
                    mButtonStart.setText("开始");
                    Toast.makeText(TestActivity.this, "录制失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mButtonPlay = findViewById(R.id.btn_play);
        mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TestActivity.this, PlayerRecordActivity.class);
                startActivity(intent);
            }
        });

        mButtonPay = findViewById(R.id.btn_wx_pay);
        mButtonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new api2 is created and registered on each tap. It gets a null app id at
                // creation, and the id is supplied by registerApp.
                api2 = WXAPIFactory.createWXAPI(TestActivity.this, null);
                api2.registerApp("YOUR_WX_APP_ID");
                WXPayHelper mWxPayHelper = new WXPayHelper(TestActivity.this);
                mWxPayHelper.initWXPay();
                // The order is one JSON string with the fields a WeChat app payment request is
                // built from: appid, partnerid, prepayid, timestamp, noncestr, package and sign.
                // It is passed to pay only after initWXPay has run.
                String result = "" +
                        "{\"appid\":\"YOUR_WX_APP_ID\"," +
                        "\"partnerid\":\"YOUR_PARTNER_ID\"," +
                        "\"prepayid\":\"YOUR_PREPAY_ID\"," +
                        "\"timestamp\":\"1586944261\"," +
                        "\"noncestr\":\"9ljmxoStqDXiTDC8\"," +
                        "\"package\":\"Sign=WXPay\"," +
                        "\"sign\":\"YOUR_SIGN\"}";
                mWxPayHelper.pay(result);
            }
        });

        mButtonPayZFB = findViewById(R.id.btn_zfb_pay);
        mButtonPayZFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliPayHelper mAliPayHelper = new AliPayHelper(TestActivity.this);
                // The order is one signed string of URL-encoded key=value pairs joined by &,
                // handed to AliPayHelper.pay without further change.
                String orderInfo = "app_id=YOUR_ALIPAY_APP_ID&format=JSON&charset=utf-8&sign_type=RSA2&version=1.0&return_url=https%3A%2F%2Fshop.example%2Fservice%2Fshop%2FIntegral%2FpayReturn%2Falipay&notify_url=https%3A%2F%2Fshop.example%2Fservice%2Fshop%2FIntegral%2FpayNotify%2Falipay&timestamp=2020-04-20+13%3A17%3A05&biz_content=%7B%22out_trade_no%22%3A%2269eb88317cc8bbc2ce8dca9cc1de7e39%22%2C%22total_amount%22%3A%22100.00%22%2C%22subject%22%3A%22SHOP%5Cu5728%5Cu7ebf%5Cu79ef%5Cu5206%5Cu5145%5Cu503c1000%5Cu79ef%5Cu5206%22%2C%22product_code%22%3A%22QUICK_MSECURITY_PAY%22%7D&method=alipay.trade.app.pay&sign=YOUR_ALIPAY_SIGN";
                mAliPayHelper.pay(orderInfo);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both stay null unless parsing reaches them, and the text then shows null. getString
        // throws when a key is missing. A response lacking nickname leaves both null, and one
        // lacking only headimgurl shows the nickname with a null avatar.
        String nickname = null;
        String headimgurl = null;
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // An empty default means that when nothing is stored, the text is left as it was and
        // nothing is cleared.
        String responseInfo = preferences.getString("responseInfo", "");
        if(!responseInfo.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(responseInfo);
                nickname = jsonObject.getString("nickname");
                headimgurl = jsonObject.getString("headimgurl");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mTextView.setText("昵称：" + nickname + "\n" + "头像：" + headimgurl);

            // clear wipes every key in userInfo, not just responseInfo, and commit writes
            // synchronously on the main thread. This runs even when parsing failed, so an
            // unreadable response is discarded too.
            SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        }
    }


    /**
     * True while recording is running. It is declared down here but, like any field initializer,
     * set before onCreate runs.
     */
    private boolean flagPlay = false;

    private void regToWx() {
        // Passing false skips the app-signature check when the API object is created.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
    }
}
