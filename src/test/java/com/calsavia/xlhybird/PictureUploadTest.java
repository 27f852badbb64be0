/*
 * Robolectric tests for picture picking through the bridge: changeHead and uploadFile each make
 * main start a picking screen for a result, which in turn starts a content picker. pick drives
 * that chain with a chosen picture or a cancel and relays the outcome back to main. The content
 * served for the picked uri is PICTURE, so the uploaded bytes can be compared with it.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Avatar change, picture upload to a given URL.
 */
public class PictureUploadTest extends AppTest {
    /**
     * Bytes served for the picked uri and compared byte for byte with the downloaded upload.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Runs the picking screen that main started with request, the user picking a picture (or
     * nothing), and hands its result back to main.
     */
    private static void pick(MainActivity main, Class<? extends Activity> screen, boolean picked) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity photo = Robolectric.buildActivity(screen, started.intent).setup().get();
        // The screen must ask with ACTION_GET_CONTENT; the uri's stream is registered even on
        // cancel, where it goes unused.
        Intent picker = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri uri = Uri.parse("content://com.example.gallery/pictures/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PICTURE));
        shadowOf(photo).receiveResult(picker, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                picked ? new Intent().setData(uri) : null);
        // Waits for the screen to finish, then replays its result code and data to main under the
        // intent main started it with.
        waitFor(photo::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    @Test
    public void aPickedAvatarIsUploadedAndThePageReloadsIt() {
        sp().setToken(TOKEN);
        MainActivity main = main();
        bridge(main).changeHead();
        pick(main, PhotoActivity.class, true);
        assertEquals("window.reloadUserAvator()", PageShadow.SENT.get(PageShadow.SENT.size() - 1));

        // Cleared so the cancelled pick can be shown to send no script at all.
        PageShadow.SENT.clear();
        bridge(main).changeHead();
        pick(main, PhotoActivity.class, false);
        assertTrue(PageShadow.SENT.isEmpty());
    }

    @Test
    public void aPictureGoesToTheGivenUrlAndThePageGetsWhereItIs() throws Exception {
        sp().setToken(TOKEN);
        MainActivity main = main();
        // The upload goes to .../api/pictures/, but the page is told a .../pictures/ address; the
        // text between the callback's first and last quote is downloaded to check it.
        bridge(main).uploadFile(server.base() + "/api/pictures/");
        pick(main, PhotoWithUrlActivity.class, true);
        String sent = PageShadow.SENT.get(PageShadow.SENT.size() - 1);
        assertTrue(sent, sent.startsWith("window.uploadFileCallback('" + server.base() + "/pictures/"));
        String url = sent.substring(sent.indexOf('\'') + 1, sent.lastIndexOf('\''));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(PICTURE, in.readAllBytes());
        }
    }
}
