package com.calsavia.xlhybird.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicUtils {
    /**
     * Whether the microphone can be opened and starts recording now, that is no other app holds it.
     */
    public static boolean validateMicAvailability() {
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 44100);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            recorder.startRecording();
            boolean available = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            recorder.stop();
            return available;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }
}
