package com.calsavia.xlhybird.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calsavia.xlhybird.helpers.SpHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a payment, kept in "payResult" (back, and whether it was paid) for
 * MainActivity to tell the page.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, new SpHelper(this).getKEY_WX_id(), false);
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            getSharedPreferences("payResult", MODE_PRIVATE).edit()
                    .putBoolean("back", true)
                    .putBoolean("result", resp.errCode == BaseResp.ErrCode.ERR_OK)
                    .commit();
        }
        finish();
    }
}
