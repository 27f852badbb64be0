/*
 * Callback set for chat room events: audio mixing state, per-user volume, new message count, and
 * member list, seat, gift and online status changes.
 */
package com.calsavia.xlhybird.chart.manager;

public interface ChatRoomEventListener {

    void onAudioMixingStateChanged(boolean isPlaying);

    void onAudioVolumeIndication(String uid, int volume);

    void onMessageAdded(int messageCount);

    void onMemberListUpdated(String uid);

    void onSeatUpdated(int position);

    void onUserGivingGift(String uid);

    void onUserStatusChanged(String uid, Boolean online);

}
