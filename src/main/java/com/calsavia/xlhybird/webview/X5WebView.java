package com.calsavia.xlhybird.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.calsavia.xlhybird.jsInterface.MyJaveScriptInterface;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The portal's web view: JavaScript on, links kept inside it, and the app's bridge added to the
 * page as window.android.
 */
public class X5WebView extends WebView {
    public MyJaveScriptInterface mMyJaveScriptInterface;
    private OnWebViewListener mOnWebViewListener;

    public interface OnWebViewListener {
        void onProgressChanged(WebView webView, int newProgress);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (mOnWebViewListener != null) {
                    mOnWebViewListener.onProgressChanged(webView, newProgress);
                }
            }
        });
        mMyJaveScriptInterface = new MyJaveScriptInterface(context);
        addJavascriptInterface(mMyJaveScriptInterface, "android");
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        mOnWebViewListener = listener;
    }
}
