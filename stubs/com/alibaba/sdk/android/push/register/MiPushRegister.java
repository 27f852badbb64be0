/* Stand-in for Alibaba's cloud push SDK, which no registry serves: see README, "Stand-ins". */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Registers the Xiaomi push channel with the app's Xiaomi id and key; without both it refuses.
 */
public class MiPushRegister {
    public static boolean register(Context context, String appId, String appKey) {
        boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        Log.i("MiPushRegister", "register " + appId + " " + ok);
        return ok;
    }
}
