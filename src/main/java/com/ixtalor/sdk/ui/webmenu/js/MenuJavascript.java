/*
 * Object the menu page's JavaScript calls into; it keeps the menu fragment and its activity so a
 * page request can close the menu.
 */
package com.ixtalor.sdk.ui.webmenu.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixtalor.sdk.ui.webmenu.WebViewMenuFragment;

public class MenuJavascript {
    private final WebViewMenuFragment fragment;
    private final Activity activity;

    public MenuJavascript(WebViewMenuFragment fragment, Activity activity, WebView webView) {
        this.fragment = fragment;
        this.activity = activity;
    }

    // 页面调用 Android.close() 关闭菜单
    @JavascriptInterface
    public void close() {
        // Bridge methods run on a WebView thread rather than the main thread, and dismiss() must
        // run on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.dismiss();
            }
        });
    }
}
