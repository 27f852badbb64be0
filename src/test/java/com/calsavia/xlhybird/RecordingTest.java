/*
 * Robolectric tests for screen recording and for uploading saved clips. Shadowed
 * MediaProjectionManager and MediaProjection replace capture, so a granted request yields a
 * projection whose display and stop do nothing. upload places clip files in the 361 folder, asks
 * the bridge to save the record and runs the UploadService main starts, while uploaded checks what
 * the test server kept; the server's video store is cleared before each test.
 */
package com.calsavia.xlhybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.view.Surface;

import com.calsavia.xlhybird.bean.UploadBean;
import com.calsavia.xlhybird.requestinterface.AssetAddInterface;
import com.calsavia.xlhybird.service.UploadService;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen recording, record upload.
 */
@Config(shadows = {RecordingTest.ProjectionManager.class, RecordingTest.Projection.class})
public class RecordingTest extends AppTest {

    /** Android's screen capture, which Robolectric lacks: a granted capture gives a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Creates the projection without its real constructor, which the shadow below replaces
            // with an empty one.
            return ReflectionHelpers.newInstance(MediaProjection.class);
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, android.os.Handler handler) {
            // No virtual display is returned, yet the recording test still expects isRecording to
            // be true.
            return null;
        }

        @Implementation
        protected void stop() {
        }
    }

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.videos().clear();
    }

    @Test
    public void recordingStartsOnceCaptureIsGrantedAndEndsSaved() {
        MainActivity main = main();
        bridge(main).startRecord();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // main must ask with the platform's screen capture intent, matched by component.
        assertEquals(new MediaProjectionManager(main).createScreenCaptureIntent().getComponent(), ask.getComponent());
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent());
        // Exactly one script is sent once capture is granted, and one clip file appears in the 361
        // folder.
        assertEquals(Collections.singletonList("window.showGrayTip('开始录制')"), PageShadow.SENT);
        assertEquals(1, clips().list().length);
        assertTrue(bridge(main).getScreenRecordHelper().isRecording());

        bridge(main).stopRecord();
        // Stopping completes asynchronously, so the test polls until the page is told the video
        // was saved.
        waitFor(() -> PageShadow.SENT.contains("window.location.videostatus='saved'"));
        assertEquals(1, clips().list().length);
    }

    private static File clips() {
        return new File(Environment.getExternalStorageDirectory(), "361");
    }

    private static void upload(boolean withClips, String accessToken, String... toasts) throws IOException {
        // Toasts are reset so ones from an earlier call cannot satisfy the waits below; each
        // expected toast must appear, though showedToast does not check their order.
        ShadowToast.reset();
        if (withClips) {
            clips().mkdirs();
            for (String clip : new String[]{"a.mp4", "b.mp4"}) {
                try (InputStream in = RecordingTest.class.getResourceAsStream("/clips/" + clip)) {
                    // Each clip from the test resources under /clips/ is copied with a 17000
                    // prefix.
                    Files.copy(in, new File(clips(), "17000" + clip).toPath());
                }
            }
        }
        MainActivity main = main();
        bridge(main).saveRecord(accessToken, "对局", "vod", "361goApp");
        // Runs the service main started as an IntentService: create, then one start command.
        Robolectric.buildIntentService(UploadService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        for (String toast : toasts) {
            waitFor(() -> ShadowToast.showedToast(toast));
        }
    }

    /** The one video the server keeps: the two clips of 10 frames each, joined. */
    private static void uploaded(String videoId) throws Exception {
        // Besides the sample count, a finished upload deletes the clip folder and clears the
        // stored video id.
        assertEquals(Collections.singleton(videoId), server.videos().keySet());
        File merged = File.createTempFile("merged", ".mp4");
        Files.write(merged.toPath(), server.videos().get(videoId));
        assertEquals(20, MovieCreator.build(merged.getPath()).getTracks().get(0).getSamples().size());
        assertFalse(clips().exists());
        assertEquals("", sp().getKeyVideoid());
    }

    @Test
    public void clipsAreMergedAndUploaded() throws Exception {
        upload(true, TOKEN, "开始合成", "合成成功", "开始上传", "上传成功");
        uploaded(server.videos().keySet().iterator().next());
    }

    // Calls the asset-add endpoint directly and stores the returned id, upload auth and address,
    // so the next upload starts with them already in preferences.
    private static UploadBean.DataBean assetAdd() throws IOException {
        configured();
        UploadBean.DataBean data = new Retrofit.Builder().baseUrl(sp().getKeyAssetAddUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(AssetAddInterface.class)
                .ver(TOKEN, "对局", "vod", "361goApp", "merge.mp4").execute().body().getData();
        sp().setKeyVideoid(data.getVideoId());
        sp().setKeyAuth(data.getUploadAuth());
        sp().setKeyAddress(data.getUploadAddress());
        return data;
    }

    @Test
    public void aStoredVideoIdIsReusedAndAnExpiredAuthRenewed() throws Exception {
        UploadBean.DataBean stored = assetAdd();
        upload(true, TOKEN, "上传成功");
        uploaded(stored.getVideoId());

        server.videos().clear();
        // With a zero lifetime the stored auth is already expired when the upload uses it, and the
        // finally restores the lifetime for later calls; the upload still lands under the stored
        // id and logs onExpired under tag xxx.
        long lifetime = server.authLifetimeMillis;
        server.authLifetimeMillis = 0;
        try {
            stored = assetAdd();
        } finally {
            server.authLifetimeMillis = lifetime;
        }
        upload(true, TOKEN, "上传成功");
        uploaded(stored.getVideoId());
        assertTrue(ShadowLog.getLogsForTag("xxx").stream().anyMatch(log -> log.msg.equals("onExpired")));
    }

    @Test
    public void noClipsOrARefusedTokenAreTold() throws Exception {
        // No clips gives 合成失败; a token the server refuses gives its access_token message; nothing
        // is stored either time.
        upload(false, TOKEN, "合成失败");
        upload(true, "wrong", "access_token 无效");
        assertTrue(server.videos().isEmpty());
    }
}
