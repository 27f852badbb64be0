/*
 * Records the screen through MediaProjection into MP4 clip files under the save folder. It runs in
 * two steps: startRecord opens the system capture consent screen, and the owning activity must
 * forward its onActivityResult here, where the projection, MediaRecorder and a virtual display
 * mirroring the screen into the recorder's surface are set up and started. stopRecord stops the
 * recorder, frees everything and keeps or deletes the clip by its length; clearAll drops any
 * recording. mRecording guards both ends, and release() clears it along with each resource.
 */
package com.calsavia.xlhybird.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calsavia.xlhybird.MainActivity;
import com.calsavia.xlhybird.jsInterface.MyJaveScriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the screen into clip files in one folder: startRecord asks Android for screen capture,
 * the activity hands the answer to onActivityResult, and recording into a new clip starts there.
 */
public class ScreenRecordHelper {
    private static final String TAG = "ScreenRecordHelper";
    /**
     * Request code for the capture consent screen; onActivityResult ignores results with any other
     * code.
     */
    public static final int REQUEST_CODE = 1024;

    /**
     * Told when a recording starts and when a clip is kept.
     */
    public interface OnRecordListener {
        void onStartRecord();

        void onEndRecord(String clipPath);
    }

    private final Activity mActivity;
    private final OnRecordListener mListener;
    private final String mSavePath;
    private final MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;
    private FileOutputStream mClipStream;
    private File mClip;
    private long mStartTime;
    /**
     * Read only while a recording is being set up, so a change applies from the next clip on.
     */
    private boolean mRecordAudio = false;
    private boolean mRecording = false;

    public ScreenRecordHelper(Activity activity, OnRecordListener listener, String savePath) {
        mActivity = activity;
        mListener = listener;
        mSavePath = savePath;
        mProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void setRecordAudio(boolean recordAudio) {
        mRecordAudio = recordAudio;
    }

    public void startRecord() {
        mActivity.startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A denied consent, a result for another request or a recording already running leaves the
        // current state untouched.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || mRecording) {
            return;
        }
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        // Integer division then doubling rounds each size down to an even number, e.g. 2341 pixels
        // becomes 2340, so the recording size is even in both directions.
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels) / 2 * 2;
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels) / 2 * 2;
        // port chooses a portrait recording, else a landscape one
        int width = MyJaveScriptInterface.port ? shorter : longer;
        int height = MyJaveScriptInterface.port ? longer : shorter;
        try {
            File dir = new File(mSavePath);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("can't make " + mSavePath);
            }
            // Each recording gets a new file named by the current time in milliseconds, so the
            // file names sort in recording order.
            mClip = new File(dir, System.currentTimeMillis() + ".mp4");
            mClipStream = new FileOutputStream(mClip);
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs sources set before the output format and encoders after it,
            // which is why the audio steps are split around setOutputFormat.
            if (mRecordAudio) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(mClipStream.getFD());
            mMediaRecorder.setVideoSize(width, height);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mRecordAudio) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // The bit rate grows with the frame area: 1080 by 2340 gives 5 × 1080 × 2340 =
            // 12,636,000 bits per second.
            mMediaRecorder.setVideoEncodingBitRate(5 * width * height);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.prepare();
            // The virtual display is made after prepare() because the recorder's surface is only
            // valid once it is prepared; the display mirrors the screen into that surface.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start", e);
            release();
            if (mClip != null) {
                mClip.delete();
            }
            return;
        }
        // The start time is taken only once the recorder runs; stopRecord measures the clip's
        // length from it.
        mStartTime = System.currentTimeMillis();
        mRecording = true;
        MainActivity.showRecordStartTip();
        if (mListener != null) {
            mListener.onStartRecord();
        }
    }

    /**
     * Ends the recording. The clip is kept when it lasted at least minDuration and at most
     * maxDuration milliseconds (0: no bound), else deleted; listener, or the helper's own, hears
     * of a kept clip, and so does the page.
     */
    public void stopRecord(long minDuration, long maxDuration, OnRecordListener listener) {
        if (!mRecording) {
            return;
        }
        // Wall-clock milliseconds since recording began: a start at 10,000 and a stop at 13,500
        // give 3,500, which is dropped when minDuration is 5,000.
        long duration = System.currentTimeMillis() - mStartTime;
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded; the clip is then unusable
            stopped = false;
        }
        // release() runs before the clip is judged, so recorder, display, projection and stream
        // are freed whether the clip is kept or not.
        release();
        final String clip = mClip.getAbsolutePath();
        // With minDuration and maxDuration both 0, any clip whose recorder stopped cleanly is
        // kept.
        if (!stopped || (minDuration > 0 && duration < minDuration) || (maxDuration > 0 && duration > maxDuration)) {
            mClip.delete();
            return;
        }
        // A listener passed to this call takes precedence over the one given to the constructor.
        final OnRecordListener told = listener != null ? listener : mListener;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.isLoad();
                if (told != null) {
                    told.onEndRecord(clip);
                }
            }
        });
    }

    /**
     * Stops any recording, dropping its clip, and lets go of the recorder and the screen capture.
     */
    public void clearAll() {
        // Only a running recording has a clip to drop; otherwise release() just frees whatever is
        // still held.
        if (mRecording) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop", e);
            }
            mClip.delete();
        }
        release();
    }

    /**
     * Also clears mRecording, and stops the projection, so each new clip needs a fresh consent
     * through startRecord.
     */
    private void release() {
        mRecording = false;
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mClipStream != null) {
            try {
                mClipStream.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            mClipStream = null;
        }
    }
}
