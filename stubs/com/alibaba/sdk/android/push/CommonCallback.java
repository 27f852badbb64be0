/* Stand-in for Alibaba's cloud push SDK, which no registry serves: see README, "Stand-ins". */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
