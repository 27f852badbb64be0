/* Stand-in for Alibaba's cloud push SDK, which no registry serves: see README, "Stand-ins". */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The screen a tapped system notice opens. The notice comes in the intent as the extras "title",
 * "summary" and "ext" (a JSON object of string values); onCreate, or onNewIntent for a notice that
 * reaches the screen while it is open, hands them to onSysNoticeOpened.
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openNotice(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openNotice(intent);
    }

    private void openNotice(Intent intent) {
        String ext = intent.getStringExtra("ext");
        if (ext == null) {
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(ext);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extraMap.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            return;
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
