package com.calsavia.xlhybird;

import android.content.Intent;

/**
 * Like PhotoActivity, but the picture goes to the "url" extra, and result 33 carries where it was
 * stored in "img".
 */
public class PhotoWithUrlActivity extends PhotoActivity {

    @Override
    protected String uploadUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void onUploaded(String pictureUrl) {
        setResult(33, new Intent().putExtra("img", pictureUrl));
    }
}
