/*
 * Shows the outcome of a payment passed in as the "PayResult" parcelable extra and records it for
 * other screens in the private "payResult" preferences. onCreate first shows the failure icon and
 * cancel text, then initResult replaces them based on the result's status. Status "9000" counts as
 * success; every other status shows the failure icon with the whole result's text appended.
 */
package com.calsavia.xlhybird.alipay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calsavia.xlhybird.R;
import com.calsavia.xlhybird.alipay.utils.PayResult;

public class AliPayResultActivity extends AppCompatActivity {
    private ImageView mIvIcon;
    private TextView mTvText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_pay_result);
        mIvIcon = findViewById(R.id.iv_icon);
        mTvText = findViewById(R.id.tv_text);
        mIvIcon.setImageResource(R.mipmap.error);
        mTvText.setText("支付失败，用户手动取消");
        initResult();
    }

    private void initResult() {
        PayResult payResult=getIntent().getParcelableExtra("PayResult");
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            mIvIcon.setImageResource(R.mipmap.success);
            mTvText.setText( "付款成功");
            // Both branches write "back" as true; only "result" differs. commit() writes
            // synchronously, so the flags are stored before the screen can be left.
            SharedPreferences.Editor sharedPreferences=getSharedPreferences("payResult",MODE_PRIVATE).edit();
            sharedPreferences.putBoolean("result",true);
            sharedPreferences.putBoolean("back",true);
            sharedPreferences.commit();
        } else {
            mIvIcon.setImageResource(R.mipmap.error);
            mTvText.setText("付款失败，服务器返回错误信息："+payResult);
            SharedPreferences.Editor sharedPreferences=getSharedPreferences("payResult",MODE_PRIVATE).edit();
            sharedPreferences.putBoolean("result",false);
            sharedPreferences.putBoolean("back",true);
            sharedPreferences.commit();
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }
}
