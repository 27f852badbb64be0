package com.calsavia.xlhybird;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page's side of the web view: keeps every script the app sends it, in order.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    static final List<String> SENT = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SENT.add(script);
        super.evaluateJavascript(script, callback);
    }
}
