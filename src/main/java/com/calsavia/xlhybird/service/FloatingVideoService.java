/*
 * Adds a 240 by 320 pixel camera preview window at the top end corner of the screen when the
 * service is created, and removes it when the service is destroyed. The static isStarted flag lets
 * other code check whether the window is up.
 */
package com.calsavia.xlhybird.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.calsavia.xlhybird.view.VideoCameraView;

/**
 * A small floating window over other apps with the camera's preview, shown while the service runs.
 */
public class FloatingVideoService extends Service {
    public static boolean isStarted = false;

    private WindowManager mWindowManager;
    private VideoCameraView mCameraView;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // From Android 8.0 on, overlay windows must use TYPE_APPLICATION_OVERLAY, older versions
        // use TYPE_PHONE; the flags let touches outside the window reach what lies below and keep
        // the window from taking key focus.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(240, 320,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.END | Gravity.TOP;
        mCameraView = new VideoCameraView(this);
        mWindowManager.addView(mCameraView, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        mWindowManager.removeView(mCameraView);
        isStarted = false;
        super.onDestroy();
    }
}
