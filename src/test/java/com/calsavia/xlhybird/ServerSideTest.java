/*
 * Checks that starting the app fetches the portal's signed config and stores its URLs and ids,
 * that a config answer refused for its sign stores nothing, and how the invitation screen handles
 * accepted, empty, refused and unreachable codes. Each test starts from configured(), reads stored
 * values through sp(), and checks answers that come back asynchronously through waitFor
 * conditions.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * App start and invitation, against the portal stand-in.
 */
public class ServerSideTest extends AppTest {

    @Test
    public void startStoresTheConfigThenSetsUpBuglyAndXiaomi() {
        configured();
        String base = server.base();
        // The config answer builds these URLs from the server's own base, so matching them shows
        // the values came from the fetched config.
        assertEquals(base + "/html/demo2.html", sp().getKeySgfUrl2());
        assertEquals(base + "/api/outer/go/codes/", sp().getKeyInvUrl());
        assertEquals(base + "/api/outer/go/users/avatar/", sp().getKeyPicUrl());
        assertEquals(base + "/api/asset/add/", sp().getKeyAssetAddUrl());
        assertEquals(base + "/api/asset/readd/", sp().getKeyAssetReaddUrl());
        // These ids are the ones the server was started with, passed through the config unchanged.
        assertEquals("wx0361", sp().getKEY_WX_id());
        assertEquals("bugly0361", sp().getKeyBugId());
        assertEquals("mch0361", sp().getKeyMchId());
        // The push registration logs "register <appId> <ok>", so this line shows the Xiaomi
        // channel got a non-empty id and key from the stored config.
        waitFor(() -> ShadowLog.getLogsForTag("MiPushRegister").stream()
                .anyMatch(log -> log.msg.equals("register mi0361 true")));
    }

    @Test
    public void aRefusedSignStoresNothing() {
        configured();
        // Clears what configured() stored, so the empty values asserted below can only come from
        // this start.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
        // the invitation check signs other fields, so it refuses the config request's sign
        System.setProperty("config.url", server.base() + "/api/outer/go/codes/");
        try {
            ShadowLog.clear();
            RuntimeEnvironment.getApplication().onCreate();
            // the answer is logged on OkHttp's thread before its callback reaches the main looper
            waitFor(() -> ShadowLog.getLogsForTag("xxx").stream().anyMatch(log -> log.msg.equals("签名错误")));
        } finally {
            // Restored in finally so later tests fetch the real config even when the wait above
            // times out.
            System.setProperty("config.url", server.base() + "/api/outer/go/");
        }
        assertEquals("", sp().getKeyBaseWebUrl());
        assertEquals("", sp().getKEY_WX_id());
    }

    /**
     * Configures, opens the invitation screen, types the code and taps the button; the caller
     * waits for whatever follows.
     */
    private static InvitationActivity enter(String code) {
        configured();
        InvitationActivity activity = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed)).setText(code);
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    @Test
    public void anAcceptedCodeIsKeptAndOpensTheMainScreen() {
        // a phone keyboard's spaces around the code: the code sent is the one signed
        InvitationActivity activity = enter(" " + CODE + " ");
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CODE, sp().getInv());

        // With the code already stored, a fresh screen finishes at once and goes straight to the
        // main screen.
        InvitationActivity again = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyRefusedAndFailedCodesStayOnTheScreen() {
        InvitationActivity activity = enter("");
        // The empty-code toast is checked without waiting, since no request is sent for it.
        assertEquals("请先填写邀请码", ShadowToast.getTextOfLatestToast());

        // "WRONG" is not among the server's accepted codes, so the check answers 404 with this
        // message.
        enter("WRONG");
        waitFor(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));

        // Nothing listens on port 1 of the loopback address, so the connection is refused and the
        // request fails.
        sp().setKeyInvUrl("http://127.0.0.1:1/");
        InvitationActivity failed = enter(CODE);
        waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // No code is stored by any of the three attempts.
        assertEquals("", sp().getInv());
        Intent next = shadowOf(failed).getNextStartedActivity();
        assertNull(next);
    }
}
