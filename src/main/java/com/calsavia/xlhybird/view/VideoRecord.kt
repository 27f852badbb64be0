/*
 * Provides the camera and preview surface that video recording draws on.
 */
package com.calsavia.xlhybird.view

import android.hardware.Camera
import android.view.SurfaceHolder

interface VideoRecord {
    /**
     * Start unlocks it for recording and relocks it on failure.
     */
    val camera: Camera
    val surfaceHolder: SurfaceHolder
}
