/* Stand-in for Alibaba's cloud push SDK, which no registry serves: see README, "Stand-ins". */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.os.Build;
import android.util.Log;

/**
 * Huawei's push channel exists only on Huawei phones; elsewhere register answers false.
 */
public class HuaWeiRegister {
    public static boolean register(Application application) {
        boolean huawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER);
        Log.i("HuaWeiRegister", "register " + huawei);
        return huawei;
    }
}
