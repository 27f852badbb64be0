/*
 * Robolectric tests that drive MainActivity and its JavaScript bridge (MyJaveScriptInterface):
 * which page each kind of starting intent loads, which scripts main sends the page and in what
 * order, how the bridge registers and logs in accounts in shared preferences, and how allowing
 * overlays starts FloatingVideoService. Scripts are read back from PageShadow.SENT, which keeps
 * them in the order main evaluated them, so several checks go by position.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.calsavia.xlhybird.jsInterface.MyJaveScriptInterface;
import com.calsavia.xlhybird.service.FloatingVideoService;
import com.calsavia.xlhybird.view.VideoCameraView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Main screen, account bridge, opened notice, floating video.
 */
public class MainScreenTest extends AppTest {

    @Test
    public void loadsThePortalAndAnswersLoadingDoneAndBack() {
        // The saved auto-login name contains an apostrophe, so the login script sent on load shows
        // how main quotes it.
        sp().setAutoUser("li'lei");
        MainActivity main = main();
        assertEquals(sp().getKeyBaseWebUrl(), loadedUrl(main));
        pageLoaded(main);
        // In JavaScript the apostrophe arrives as \' (the Java literal doubles the backslash), so
        // it cannot close the quoted argument; the login call goes out before the request for the
        // page's string.
        assertEquals("javascript:nativeFunctionUserLogin('li\\'lei')", PageShadow.SENT.get(0));
        assertEquals("window.getsgfString()", PageShadow.SENT.get(1));
        // On the portal, back is passed to the page as window.goback() and the activity stays
        // open.
        main.onBackPressed();
        assertEquals("window.goback()", PageShadow.SENT.get(2));
        assertFalse(main.isFinishing());
    }

    @Test
    public void sgfDataOpensTheRecordPage() {
        configured();
        // An sgf: view intent with the record text in the sgf extra opens the record page instead
        // of the portal, and the bridge hands the page that text.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sgf:1111")).putExtra("sgf", "(;GM[1]B[pd])");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(sp().getKeySgfUrl2() + "?sgfpath=andorid", loadedUrl(main));
        assertEquals("(;GM[1]B[pd])", bridge(main).getString());
        main.onBackPressed();
        // Here back closes the screen, unlike on the portal.
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountBridge() {
        MyJaveScriptInterface bridge = bridge(main());
        // Login answers "0" for a match, "1" for a name never registered and "2" for a known name
        // with the wrong password; only "0" sets the auto-login user.
        assertTrue(bridge.register("{\"username\":\"amy\",\"password\":\"go\"}"));
        assertEquals("2", bridge.login("{\"username\":\"amy\",\"password\":\"stop\"}"));
        assertEquals("1", bridge.login("{\"username\":\"bob\",\"password\":\"go\"}"));
        assertEquals("", sp().getAutoUser());
        assertEquals("0", bridge.login("{\"username\":\"amy\",\"password\":\"go\"}"));
        assertEquals("amy", sp().getAutoUser());
        // only a salted hash is kept; a plain password from an older version still logs in, and is hashed then
        assertNotEquals("go", sp().getUser("amy"));
        // Written straight into the "user" preferences file as plain text; a wrong password is
        // still refused, and the stored value, once rehashed, keeps accepting the same password.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("cai", "old").commit();
        assertEquals("2", bridge.login("{\"username\":\"cai\",\"password\":\"new\"}"));
        assertEquals("0", bridge.login("{\"username\":\"cai\",\"password\":\"old\"}"));
        assertNotEquals("old", sp().getUser("cai"));
        assertEquals("0", bridge.login("{\"username\":\"cai\",\"password\":\"old\"}"));
        assertTrue(bridge.logout());
        assertEquals("", sp().getAutoUser());

        // Token, invitation code and device id come back through the bridge's getters; the device
        // id is expected to be 32 characters long.
        bridge.getToken("t-1", "amy");
        assertEquals("t-1", bridge.sentToken());
        sp().setInv(CODE);
        assertEquals(CODE, bridge.sentInv());
        assertEquals("1", bridge.sentVersion());
        String deviceId = bridge.sentdeviceId();
        assertEquals(32, deviceId.length());
    }

    /**
     * Title and summary extras, plus an ext JSON whose linkurl points at a page on the test
     * server.
     */
    private static Intent notice(String page) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("title", "比赛").putExtra("summary", "今晚开始")
                .putExtra("ext", "{\"linkurl\":\"" + server.base() + page + "\"}");
    }

    @Test
    public void anOpenedNoticeLoadsItsLinkAlsoWhileTheScreenIsOpen() {
        configured();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, notice("/html/match.html")).setup();
        assertEquals(server.base() + "/html/match.html", loadedUrl(controller.get()));
        // A second notice reaches the running screen through onNewIntent and replaces the loaded
        // page.
        controller.newIntent(notice("/html/news.html"));
        assertEquals(server.base() + "/html/news.html", loadedUrl(controller.get()));
    }

    @Test
    public void floatingVideoStartsOnceOverlayIsAllowedAndStops() {
        MainActivity main = main();
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, replaying the result for request code 2 makes main start
        // FloatingVideoService.
        main.onActivityResult(2, Activity.RESULT_OK, null);
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(FloatingVideoService.class.getName(), started.getComponent().getClassName());

        // Creating the service sets the static isStarted flag and adds a VideoCameraView to the
        // window manager; destroying it clears both.
        ServiceController<FloatingVideoService> service = Robolectric.buildService(FloatingVideoService.class, started).create();
        WindowManager windows = (WindowManager) main.getSystemService(Activity.WINDOW_SERVICE);
        assertTrue(FloatingVideoService.isStarted);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().anyMatch(v -> v instanceof VideoCameraView));
        service.destroy();
        assertFalse(FloatingVideoService.isStarted);
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().anyMatch(v -> v instanceof VideoCameraView));
    }
}
