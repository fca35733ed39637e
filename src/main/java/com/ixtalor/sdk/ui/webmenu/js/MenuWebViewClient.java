/*
 * Handles the menu WebView's page and navigation events. It cancels loads that fail certificate
 * checks, hands a fixed set of external URL schemes to the system as ACTION_VIEW intents, and
 * loads every other link in the same view with a Referer header. On each request it shows an
 * expired-login alert for certain paths. On page start it sets an h5_sid session cookie for the
 * base host if none exists, and after each page it applies WebViewUtils settings.
 */
package com.ixtalor.sdk.ui.webmenu.js;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.webmenu.utils.WebViewUtils;

import java.util.HashMap;
import java.util.Map;

public class MenuWebViewClient extends WebViewClient {

    /**
     * Used to start the external-scheme intents and as the host for the expired-login alert.
     */
    private Activity activity;
    private final CookieManager cookieManager;
    /**
     * Only its host matters; isBaseHost compares it against page URLs.
     */
    private String base_url;

    public MenuWebViewClient(Activity context, String url) {
        this.activity = context;
        this.base_url = url;
        this.cookieManager = CookieManager.getInstance();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();// 证书校验失败时拒绝加载
        LogHelper.d("onReceivedSslError");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogHelper.d("onReceivedError");
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        LogHelper.d("onReceivedHttpError");
    }

    /**
     * Every path returns true, so the WebView never navigates on its own. Listed schemes go to the
     * system, and if startActivity throws, for example when no app handles the scheme, nothing
     * loads at all.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("Main URL:", url);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://api.example");

        try {
            if (url.startsWith("weixin://")
                    || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")
                    || url.startsWith("mqqwpa://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        // Reloads through loadUrl so the extra Referer header goes with the navigation.
        view.loadUrl(url, extraHeaders);
        return true;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull WebResourceRequest request) {
        LogHelper.d("WebResourceRequest：" + request.getUrl());

        String cookie = cookieManager.getCookie(String.valueOf(request.getUrl()));
        if (cookie != null) {
            LogHelper.d("url:" + request.getUrl() + "\nCookies present");
        }
        // 登录失效的地址弹出提示
        String newUrl = String.valueOf(request.getUrl());
        if (newUrl.contains("/undefined") || newUrl.contains("/expired")) {
            TokenExceedAlertDialog.show(activity);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
        return null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewUtils.setSetting(activity, view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        //获取Cookie 并用于匹配
        String cookie = cookieManager.getCookie(url);
        if (cookie != null) {
            LogHelper.d("url:" + url + "\nCookies present");
        } else if (isBaseHost(url)) {
            cookieManager.setCookie(url, "h5_sid=" + AccountManager.with().getAccount().getToken());
        }
    }

    /**
     * Returns false for a null URL or a null base URL, and also when either has no host, such as
     * an "about:blank" page. Hosts that differ only in case count as equal.
     */
    private boolean isBaseHost(String url) {
        if (url == null || base_url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(base_url).getHost();
        return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
    }

}
