/*
 * Wraps an Agora RtcEngine for a voice room: initAgoraEngineAndJoinChannel creates and configures
 * the engine, then joins with the given token, channel and uid. Engine callbacks log and show
 * toasts, posted to the UI thread through showLongToast. The speaker and mic toggles, the role
 * switches and destroy all act on the single engine field. initAgoraEngineAndJoinChannel must
 * therefore run first, because the toggles use the engine with no null check.
 */
package com.calsavia.xlhybird.chart.my;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.calsavia.xlhybird.MyApplication;
import com.calsavia.xlhybird.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Locale;

public class MyRtcHelper {
    private static final String LOG_TAG = "MyRtcHelper";
    private Context mContext;
    private RtcEngine mRtcEngine;
    /**
     * Both toggle flags start true and flip after each use, so the first tap turns the speaker on
     * and mutes the mic.
     */
    private boolean switchSpeakerphone = true;
    private boolean audioMute = true;
    public MyRtcHelper(Context context) {
        mContext = context;
    }

    public void initAgoraEngineAndJoinChannel(String token,String channelName,int user_id,int tag) {
        initializeAgoraEngine(tag);
        joinChannel(token,channelName,user_id);
    }

    private void initializeAgoraEngine(int tag) {
        try {
            mRtcEngine = RtcEngine.create(mContext, StringUtils.getString(R.string.app_id), mRtcEventHandler);
            mRtcEngine.setChannelProfile(1);
            mRtcEngine.setAudioProfile(4, 1);
            // Asks for volume reports every 500 ms.
            mRtcEngine.enableAudioVolumeIndication(500, 3, false);

            // always joins as broadcaster
            mRtcEngine.setClientRole(1);


        } catch (Exception e) {
            // Any creation or setup exception is logged and rethrown as a RuntimeException, so
            // joinChannel is never reached with a half-set engine.
            Log.e(LOG_TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel(String token,String channelName,int user_id) {
        Log.e("xxx",channelName+"    "+user_id);
        mRtcEngine.joinChannel(token, channelName, "Extra Optional Data", user_id);
    }

    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Agora uids use all 32 bits, so masking to long shows a negative int as
                    // unsigned; for example, -1 becomes 4294967295.
                    Log.i(LOG_TAG, "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                    showLongToast("加入直播间成功");
                }
            });

        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.e(LOG_TAG,"error"+err);
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            Log.e(LOG_TAG,"改成角色"+newRole);
            // Role 1 is the one set by changeBroadcast and by the initial setup, and role 2 the
            // one set by changeAud; other values show no toast.
            if(newRole==1){
                showLongToast("上麦");
            }else if(newRole==2){
                showLongToast("下麦");
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Log.e(LOG_TAG,"加入");
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(LOG_TAG, "User offline, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    private void onRemoteUserLeft(int uid, int reason) {
        showLongToast(String.format(Locale.US, "user %d left %d", (uid & 0xFFFFFFFFL), reason));
    }

    private void onRemoteUserVoiceMuted(int uid, boolean muted) {
        showLongToast(String.format(Locale.US, "user %d muted or unmuted %b", (uid & 0xFFFFFFFFL), muted));
    }

    /**
     * Does nothing before init or after destroy, since the engine is then null.
     */
    private void setClientRole(int role) {
        if (mRtcEngine != null) {
            mRtcEngine.setClientRole(role);
        }
    }

    /**
     * Applies the current flag, then flips it: true enables the speakerphone and leaves false for
     * the next tap.
     */
    public void onSwitchSpeakerphoneClicked() {

        if (switchSpeakerphone) {
            showLongToast("打开扬声器");
        } else {
            showLongToast("关闭扬声器");
        }
        mRtcEngine.setEnableSpeakerphone(switchSpeakerphone);

        switchSpeakerphone = !switchSpeakerphone;
    }

    public void onLocalAudioMuteClicked() {
        if (audioMute) {
            showLongToast("关闭麦克风");
        } else {
            showLongToast("打开麦克风");
        }
        // true mutes the local stream; the toast text is chosen from the same flag before it
        // flips.
        mRtcEngine.muteLocalAudioStream(audioMute);
        audioMute = !audioMute;
    }

    public void changeBroadcast() {
        setClientRole(1);
    }

    public void changeAud() {
        setClientRole(2);
    }


    /**
     * Posts to the UI thread so engine callback threads can show toasts, using the application
     * instance as the context.
     */
    public final void showLongToast(final String msg) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.instance, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void destroy() {
        leaveChannel();
        // Leaves the channel before destroying the shared engine. Nulling the field afterwards
        // turns leaveChannel and role changes into no-ops.
        RtcEngine.destroy();
        mRtcEngine = null;
    }
}
