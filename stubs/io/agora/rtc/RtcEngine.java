/* Stand-in for Agora's voice SDK, whose native engine can't load here: see README, "Stand-ins". */
package io.agora.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one engine's voice state (channel, role, mute, speaker) and reports to its handler on an
 * event thread as the engine does: joining succeeds, and a role change while in a channel is told.
 * No audio is sent or played. Methods answer 0 when done, a negative error code otherwise.
 */
public class RtcEngine {
    private static final String TAG = "RtcEngine";
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static RtcEngine sEngine;

    private final IRtcEngineEventHandler mHandler;
    private final ExecutorService mEvents = Executors.newSingleThreadExecutor();
    private String mChannel;
    /** Role 1 speaks (broadcaster), role 2 listens (audience). */
    private int mRole = 2;
    private boolean mMuted;
    private boolean mSpeakerphone;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("no app id");
        }
        destroy();
        sEngine = new RtcEngine(handler);
        return sEngine;
    }

    public static synchronized void destroy() {
        if (sEngine != null) {
            sEngine.leaveChannel();
            sEngine.mEvents.shutdown();
            sEngine = null;
        }
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public synchronized int setClientRole(int role) {
        if (role != 1 && role != 2) {
            return ERR_INVALID_ARGUMENT;
        }
        final int old = mRole;
        mRole = role;
        Log.i(TAG, "role " + role);
        if (mChannel != null && old != role) {
            mEvents.execute(() -> mHandler.onClientRoleChanged(old, role));
        }
        return 0;
    }

    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, final int uid) {
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (mChannel != null) {
            return ERR_NOT_READY;
        }
        mChannel = channelName;
        Log.i(TAG, "join " + channelName + " as " + uid);
        mEvents.execute(() -> mHandler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public synchronized int leaveChannel() {
        Log.i(TAG, "leave " + mChannel);
        mChannel = null;
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        Log.i(TAG, "speakerphone " + enabled);
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        mMuted = muted;
        Log.i(TAG, "mute " + muted);
        return 0;
    }
}
