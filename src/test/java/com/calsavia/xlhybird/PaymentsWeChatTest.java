/*
 * Robolectric tests for the payment and WeChat paths: Alipay and WeChat pay results reaching the
 * page, WeChat login and sharing through the bridge, the buttons of TestActivity, and how its
 * recorder recovers when MediaRecorder fails. WeChat login shows a not-installed toast until
 * installWeChat has added a fake WeChat package, so the WeChat tests install it first. Results
 * that come back through separate result or entry activities are checked on main only after it is
 * paused and resumed. Started activities are found with helpers that poll, since some are started
 * only after posted or background work.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.calsavia.xlhybird.view.VideoCameraView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import com.calsavia.xlhybird.alipay.AliPayResultActivity;
import com.calsavia.xlhybird.alipay.utils.PayResult;
import com.calsavia.xlhybird.wxapi.WXEntryActivity;
import com.calsavia.xlhybird.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Alipay, WeChat pay, WeChat login, WeChat share, test screen.
 */
public class PaymentsWeChatTest extends AppTest {

    /** WeChat on the phone, with its pay entry named as WeChat's own metadata does. */
    static void installWeChat() {
        // The signature and the pay-entry metadata are handed to the package manager as given; the
        // pay test needs this package present for wxPay to start an activity.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("30820253308201bca003020102")};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * Polls with peek so nothing is consumed while waiting, matching the class name by its
     * simple-name suffix, then pops the match; only the next started activity is examined, so any
     * earlier one must already have been taken.
     */
    private static Intent started(android.app.Activity activity, Class<?> target) {
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().endsWith(target.getSimpleName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String shown(AliPayResultActivity result) {
        return ((TextView) result.findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void alipayShowsStoresAndTellsThePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        configured();
        MainActivity main = controller.setup().get();
        pageLoaded(main);
        // With this order string the result screen reports failure; only its leading 付款失败 is
        // checked, and the full text is the assertion message.
        bridge(main).aliPay("app_id=1&method=alipay.trade.app.pay&sign=x");
        Intent intent = started(main, AliPayResultActivity.class);
        AliPayResultActivity failed = Robolectric.buildActivity(AliPayResultActivity.class, intent).setup().get();
        assertTrue(shown(failed), shown(failed).startsWith("付款失败"));
        // The outcome reaches the page as returnPayMsg('0') for failure or '1' for success,
        // checked after main goes through pause and resume.
        controller.pause().resume();
        assertTrue(PageShadow.SENT.contains("window.returnPayMsg('0')"));

        // A result map with resultStatus 9000 is shown as 付款成功.
        PayResult paid = new PayResult(Collections.singletonMap("resultStatus", "9000"));
        AliPayResultActivity success = Robolectric.buildActivity(AliPayResultActivity.class,
                new Intent().putExtra("PayResult", paid)).setup().get();
        assertEquals("付款成功", shown(success));
        controller.pause().resume();
        assertTrue(PageShadow.SENT.contains("window.returnPayMsg('1')"));
    }

    @Test
    public void wechatPaySendsTheOrderAndItsAnswerReachesThePage() {
        installWeChat();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        configured();
        MainActivity main = controller.setup().get();
        pageLoaded(main);
        // Each field of the order JSON becomes a pay request extra; package is carried as
        // _wxapi_payreq_packagevalue.
        bridge(main).wxPay("{\"appid\":\"wx0361\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
                + "\"timestamp\":\"1586944261\",\"noncestr\":\"n1\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}");
        Bundle order = shadowOf(main).getNextStartedActivity().getExtras();
        assertEquals("pp1", order.getString("_wxapi_payreq_prepayid"));
        assertEquals("p1", order.getString("_wxapi_payreq_partnerid"));
        assertEquals("Sign=WXPay", order.getString("_wxapi_payreq_packagevalue"));
        assertEquals("s1", order.getString("_wxapi_payreq_sign"));

        // The pay entry screen finishes itself on an ERR_OK response, and main then tells the page
        // returnPayMsg('1').
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        controller.pause().resume();
        assertTrue(PageShadow.SENT.contains("window.returnPayMsg('1')"));
    }

    @Test
    public void wechatLogin() {
        MainActivity main = main();
        // Without WeChat installed, login only shows a toast, so the second half builds a new main
        // after installing it.
        bridge(main).wxLogin();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        installWeChat();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge(controller.get()).wxLogin();
        Intent auth = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c0de";
        // The response echoes the state from the auth request; main then loads the login redirect
        // with the code as code and that state as status.
        resp.state = auth.getStringExtra("_wxapi_sendauth_req_state");
        entry.onResp(resp);
        controller.pause().resume();
        assertEquals("https://user.weiqi-app.example/socialite/redirect/361goWXApp?code=c0de&status=" + resp.state,
                loadedUrl(controller.get()));
    }

    @Test
    public void wechatShareToAFriendOrToMoments() {
        installWeChat();
        MainActivity main = main();
        // wxShareWeb and wxShareText ask where to share: the negative button sends to a chat
        // (WXSceneSession), the positive one to Moments (WXSceneTimeline).
        bridge(main).wxShareWeb("https://portal.example/game/1", "对局", "精彩对局", server.base() + "/none.png");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Bundle friend = sent(main);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("对局", friend.getString("_wxobject_title"));

        bridge(main).wxShareText("一起下棋", "邀请");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bundle moments = sent(main);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertEquals("邀请", moments.getString("_wxobject_description"));
    }

    private static Bundle sent(android.app.Activity activity) {
        // The share request can start after posted or background work, so the main looper is
        // drained and the next started activity is polled until it carries a scene extra; it is
        // then popped.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().hasExtra("_wxapi_sendmessagetowx_req_scene"));
        return shadowOf(activity).getNextStartedActivity().getExtras();
    }

    @Test
    public void theTestScreensButtons() {
        // The screen's buttons reuse the WeChat, Alipay and recording paths with fixed test
        // values; external storage must be mounted for recording.
        installWeChat();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.findViewById(R.id.btn_wx).performClick();
        assertEquals("wechat_sdk_demo_test", shadowOf(screen).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_state"));
        screen.findViewById(R.id.btn_share_text).performClick();
        assertEquals("测试内容", shadowOf(screen).getNextStartedActivity().getStringExtra("_wxtextobject_text"));
        screen.findViewById(R.id.btn_share_web).performClick();
        assertEquals("测试内容", sent(screen).getString("_wxobject_description"));
        screen.findViewById(R.id.btn_share_video).performClick();
        assertEquals("视频", sent(screen).getString("_wxobject_title"));
        screen.findViewById(R.id.btn_wx_pay).performClick();
        assertEquals("YOUR_PREPAY_ID", shadowOf(screen).getNextStartedActivity().getStringExtra("_wxapi_payreq_prepayid"));
        screen.findViewById(R.id.btn_zfb_pay).performClick();
        started(screen, AliPayResultActivity.class);

        VideoCameraView camera = screen.findViewById(R.id.camera);
        // No real surface exists under Robolectric, so surfaceCreated is called by hand before
        // recording; the start button toggles, toasting 开始 on start and 结束 on stop.
        camera.surfaceCreated(camera.getHolder());
        screen.findViewById(R.id.btn_start).performClick();
        assertEquals("开始", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_start).performClick();
        assertEquals("结束", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_play).performClick();
        // The play button opens PlayerRecordActivity, whose first content child is a VideoView
        // pointed at test.mp4 in external storage.
        Intent play = started(screen, PlayerRecordActivity.class);
        PlayerRecordActivity player = Robolectric.buildActivity(PlayerRecordActivity.class, play).setup().get();
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "test.mp4").getPath(), shadowOf(video).getVideoPath());
    }

    /** A recorder that fails as a phone's can: prepare when storage can't be written, stop right after start. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        static boolean failPrepare;
        /**
         * Set on each prepare, so it refers to the recorder of the latest tap.
         */
        static FailingRecorder last;

        @Implementation
        protected void prepare() {
            last = this;
            if (failPrepare) {
                throw new IllegalStateException("storage can't be written");
            }
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // Always fails, so any recording that gets as far as stop fails there.
            throw new RuntimeException("stop failed: no data");
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aFailedRecordingReleasesTheRecorderAndTheNextTapStartsAgain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        VideoCameraView camera = screen.findViewById(R.id.camera);
        camera.surfaceCreated(camera.getHolder());
        // First tap: prepare throws, the screen toasts 录制失败 and the recorder is left released.
        FailingRecorder.failPrepare = true;
        screen.findViewById(R.id.btn_start).performClick();
        assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, FailingRecorder.last.getState());

        FailingRecorder.failPrepare = false;
        // With prepare working this tap starts; the next one fails in stop, again releases the
        // recorder and puts the button label back to 开始 so a new start is possible.
        screen.findViewById(R.id.btn_start).performClick();
        assertEquals("开始", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_start).performClick();
        assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, FailingRecorder.last.getState());
        assertEquals("开始", ((TextView) screen.findViewById(R.id.btn_start)).getText().toString());
    }
}
