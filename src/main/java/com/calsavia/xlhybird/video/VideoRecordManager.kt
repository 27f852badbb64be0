package com.calsavia.xlhybird.video

import android.media.MediaRecorder
import android.os.Environment
import com.calsavia.xlhybird.view.VideoRecord
import java.io.File

class VideoRecordManager(private val videoRecord: VideoRecord) {
    private var mRecorder: MediaRecorder? = null

    fun start() {
        if (mRecorder == null) {
            mRecorder = MediaRecorder()
        }
        // MediaRecorder can use the camera only after it is unlocked here.
        videoRecord.camera.unlock()
        mRecorder!!.setCamera(videoRecord.camera)
        // Sources must be set before the output format, encoders after it; MediaRecorder throws
        // otherwise.
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
        mRecorder!!.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP)
        mRecorder!!.setVideoSize(640, 480)
        mRecorder!!.setVideoFrameRate(30)
        mRecorder!!.setVideoEncodingBitRate(3 * 1024 * 1024)
        mRecorder!!.setOrientationHint(270)
        mRecorder!!.setMaxDuration(10 * 1000)
        mRecorder!!.setPreviewDisplay(videoRecord.surfaceHolder.surface)
        mRecorder!!.setOutputFile(getVideoSavePath())
        try {
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: Exception) {
            // A recorder that failed is released and the camera locked again, so the next start
            // begins afresh; the caller still gets the failure.
            mRecorder!!.reset()
            mRecorder!!.release()
            mRecorder = null
            videoRecord.camera.lock()
            throw e
        }
    }

    /**
     * Requires a prior start(); a second call throws since mRecorder is null. A stop right after
     * start throws, as no data was recorded; the recorder is released all the same.
     */
    fun stop() {
        try {
            mRecorder!!.stop()
        } finally {
            mRecorder!!.reset()
            mRecorder!!.release()
            mRecorder = null
        }
    }

    fun getVideoSavePath(): String {
        // Fixed name: each recording overwrites the last.
        return Environment.getExternalStorageDirectory().path + File.separator +
                "test.mp4"
    }
}
