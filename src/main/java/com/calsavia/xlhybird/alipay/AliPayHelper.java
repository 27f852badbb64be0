package com.calsavia.xlhybird.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.calsavia.xlhybird.alipay.utils.PayResult;

import java.util.Map;

/**
 * Pays a signed order with the Alipay SDK off the main thread, then shows the outcome in
 * AliPayResultActivity.
 */
public class AliPayHelper {
    private final Context mContext;

    public AliPayHelper(Context context) {
        mContext = context;
    }

    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask((Activity) mContext).payV2(orderInfo, true);
                Intent intent = new Intent(mContext, AliPayResultActivity.class);
                intent.putExtra("PayResult", new PayResult(result));
                mContext.startActivity(intent);
            }
        }).start();
    }
}
