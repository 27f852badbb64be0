/*
 * Base for the Robolectric tests: one PortalServer is started before each test class and stopped
 * after it, and the list of scripts sent to the page is emptied before each test. Tests reach the
 * app through static helpers. main() waits until the config fetched at start is stored, then
 * builds MainActivity. The other helpers find its web view and bridge, read the last loaded URL,
 * or report page progress. waitFor drives the main looper, so work posted from other threads runs
 * inside the test.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calsavia.xlhybird.helpers.SpHelper;
import com.calsavia.xlhybird.jsInterface.MyJaveScriptInterface;
import com.calsavia.xlhybird.webview.X5WebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.PortalServer;

/**
 * Runs the app under Robolectric against the portal stand-in on stub.port, where config.url
 * points MyApplication.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String TOKEN = "token-361";
    static final String CODE = "361GO";
    static PortalServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The server copies these ids into the config it returns, so a test can match app state
        // against them.
        Map<String, String> ids = new HashMap<>();
        ids.put("appID", "wx0361");
        ids.put("appid", "bugly0361");
        ids.put("xiaomiId", "mi0361");
        ids.put("xiaomikey", "mikey0361");
        ids.put("mch_id", "mch0361");
        // The system property stub.port must be set, since unboxing a null Integer throws
        // NullPointerException.
        server = new PortalServer(Integer.getInteger("stub.port"), ids, TOKEN, CODE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearPage() {
        // SENT is static and shared by all tests, so without this a test's "last script sent"
        // check could see a script from an earlier test.
        PageShadow.SENT.clear();
    }

    static SpHelper sp() {
        return new SpHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper, its clock moving on, until condition holds (at most 15 s).
     */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, while idleFor below moves only the looper's virtual
        // clock.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives other threads, such as an engine's event thread or an
                // HTTP reply, time to post their work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the config that the app fetched at start.
     */
    static void configured() {
        // The base web URL reads as empty until the config has been stored.
        waitFor(() -> !sp().getKeyBaseWebUrl().isEmpty());
    }

    static MainActivity main() {
        configured();
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static X5WebView web(Activity main) {
        return main.findViewById(R.id.web_view);
    }

    static MyJaveScriptInterface bridge(Activity main) {
        return web(main).mMyJaveScriptInterface;
    }

    static String loadedUrl(Activity main) {
        return shadowOf((android.webkit.WebView) web(main).getView()).getLastLoadedUrl();
    }

    /**
     * The page reports loading done, as its web view does at progress 100.
     */
    static void pageLoaded(Activity main) {
        android.webkit.WebView view = (android.webkit.WebView) web(main).getView();
        // Progress 100 is passed straight to the chrome client the web view holds.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
    }
}
