/*
 * Gates entry to MainActivity behind an invitation code. If SpHelper already holds a code, the
 * screen opens MainActivity and finishes at once. Otherwise a button click checks that the field
 * is not empty and builds a Retrofit client on the invitation URL that MyApplication's config
 * request stores. It then sends the app name and trimmed code with a signature. A code-200 reply
 * saves the code and moves on, and any other outcome shows a toast.
 */
package com.calsavia.xlhybird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calsavia.xlhybird.bean.InvitationBean;
import com.calsavia.xlhybird.helpers.SpHelper;
import com.calsavia.xlhybird.requestinterface.InvitationInterface;
import com.calsavia.xlhybird.utils.MD5;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InvitationActivity extends Activity {
    private EditText mEditText;
    private Button mButton;
    private SpHelper mSpHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invita);
        mEditText = findViewById(R.id.ed);
        mButton = findViewById(R.id.button);
        mSpHelper = new SpHelper(this);
        // A code is only ever saved after a code-200 reply, so a stored one counts as already
        // verified and the button is disabled.
        if (!TextUtils.isEmpty(mSpHelper.getInv())) {
            mButton.setEnabled(false);
            Toast.makeText(this,"已有邀请码请稍后。。。",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text passes this check and is then sent trimmed, as an empty
                // code.
                if (TextUtils.isEmpty(mEditText.getText())) {
                    Toast.makeText(InvitationActivity.this, "请先填写邀请码", Toast.LENGTH_SHORT).show();
                } else {
                    // Until the config reply has stored an invitation URL, a click with text does
                    // nothing.
                    if (!TextUtils.isEmpty(mSpHelper.getKeyInvUrl())) {
                        // A fresh client is built on each click; Retrofit rejects a base URL that
                        // does not end in "/".
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(mSpHelper.getKeyInvUrl())
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        InvitationInterface invitationInterface = retrofit.create(InvitationInterface.class);
                        // The signed map holds exactly the two values passed to ver, so the server
                        // can recompute the signature from the request.
                        Map<String, String> map = new HashMap<>();
                        map.put("app_name", "361goApp");
                        // Concatenating with "" turns the Editable into a String before trimming.
                        map.put("code", ("" + mEditText.getText()).trim());
                        String sign = MD5.getSignToken(map);
                        Call<InvitationBean> call = invitationInterface.ver("361goApp", ("" + mEditText.getText()).trim(), sign);
                        // The request runs in the background, and Retrofit on Android delivers
                        // these callbacks on the main thread, where the toasts and activity start
                        // run.
                        call.enqueue(new Callback<InvitationBean>() {
                            @Override
                            public void onResponse(Call<InvitationBean> call, Response<InvitationBean> response) {
                                // Only a body with code 200 counts as accepted. The text saved is
                                // what the field holds when the reply arrives, trimmed as it was
                                // sent.
                                if (response.body() != null && response.body().getCode() == 200) {
                                    Log.i("xxx", "" + response.body().getCode());
                                    mSpHelper.setInv(("" + mEditText.getText()).trim());
                                    Intent intent = new Intent(InvitationActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // A non-2xx HTTP status leaves body() null, so that case also
                                    // falls to the fallback toast.
                                    if (response.body() != null && response.body().getMsg() != null) {
                                        Toast.makeText(InvitationActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(InvitationActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<InvitationBean> call, Throwable t) {
                                // Covers network and parsing errors; nothing is saved and the
                                // button stays usable for another try.
                                Toast.makeText(InvitationActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }
}
