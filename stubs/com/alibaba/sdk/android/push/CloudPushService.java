/* Stand-in for Alibaba's cloud push SDK, which no registry serves: see README, "Stand-ins". */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers this device for push. Its device id is made once and kept in the app's preferences.
 */
public class CloudPushService {
    private final SharedPreferences mPrefs;

    public CloudPushService(Context context) {
        mPrefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
    }

    public void register(Context context, CommonCallback callback) {
        if (getDeviceId().isEmpty()) {
            mPrefs.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        callback.onSuccess("success");
    }

    /**
     * The device id, or "" before register.
     */
    public String getDeviceId() {
        return mPrefs.getString("deviceId", "");
    }
}
