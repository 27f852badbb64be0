package com.calsavia.xlhybird.wxapi.helpers;

import android.content.Context;
import android.util.Log;

import com.calsavia.xlhybird.helpers.SpHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a WeChat pay order; WeChat answers WXPayEntryActivity.
 */
public class WXPayHelper {
    private final Context mContext;
    private IWXAPI mApi;

    public WXPayHelper(Context context) {
        mContext = context;
    }

    /**
     * Registers the app's WeChat id from the config.
     */
    public void initWXPay() {
        String appId = new SpHelper(mContext).getKEY_WX_id();
        mApi = WXAPIFactory.createWXAPI(mContext, appId, false);
        mApi.registerApp(appId);
    }

    /**
     * json: the order as the server signed it (appid, partnerid, prepayid, noncestr, timestamp,
     * package, sign). Returns whether it reached WeChat.
     */
    public boolean pay(String json) {
        try {
            JSONObject order = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.packageValue = order.getString("package");
            req.sign = order.getString("sign");
            return mApi.sendReq(req);
        } catch (JSONException e) {
            Log.e("WXPayHelper", "order " + json, e);
            return false;
        }
    }
}
