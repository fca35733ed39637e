/*
 * Static helper for WebView settings; calling it again overwrites any text zoom set in the
 * meantime.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.webkit.WebView;

public class WebViewUtils {

    // 固定文字缩放，避免系统字体大小影响页面
    public static void setSetting(Activity activity, WebView view) {
        view.getSettings().setTextZoom(100);
    }
}
