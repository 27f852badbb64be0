package com.calsavia.xlhybird.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's answer to a payment, kept in "payResult" (back, and whether it was paid) for
 * MainActivity to tell the page.
 */
public class WXPayEntryActivity extends WXEntryActivity {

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
