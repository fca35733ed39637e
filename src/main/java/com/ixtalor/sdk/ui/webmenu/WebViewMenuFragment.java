/*
 * Shows a web page in a dialog that is pinned to the top-start edge, at a fixed width (320 dp in
 * portrait, 350 dp in landscape) and the full height. The URL arrives through the constructor and
 * is stored in the arguments, and initWebView reads it back from there. initView sets up the
 * window, back-key handling, the WebView and a keyboard listener, and all of these resize the
 * dialog through the two refreshWindowSize overloads. refreshWindowSize also runs on attach, on
 * resume and on configuration change, and onDestroy tears the WebView down.
 */
package com.ixtalor.sdk.ui.webmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.ui.webmenu.js.MenuJavascript;
import com.ixtalor.sdk.ui.webmenu.js.MenuWebChromeClient;
import com.ixtalor.sdk.ui.webmenu.js.MenuWebViewClient;
import com.ixtalor.sdk.ui.webmenu.utils.KeyboardUtils;
import com.ixtalor.sdk.ui.webmenu.utils.WebMediaCompatTools;

import java.lang.reflect.InvocationTargetException;

public class WebViewMenuFragment extends BaseDialogFragment {
    /**
     * Set by the URL constructor, then overwritten from the arguments in initWebView, so a
     * fragment rebuilt through the no-argument constructor still gets its URL.
     */
    private String load_url;
    private WebView webView;
    private WebSettings webSettings;
    private WebMediaCompatTools mediaCompat;

    public WebViewMenuFragment() {
    }

    /**
     * Keeps the URL in the arguments under "load_url" as well as in the field, because only the
     * arguments survive when the framework recreates the fragment.
     */
    public WebViewMenuFragment(String url) {
        LogHelper.d("请求url:" + url);
        load_url = url;
        Bundle args = new Bundle();
        args.putString("load_url", url);
        setArguments(args);
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_webview_menu";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Menu";
    }

    @Override
    protected void initView(View view) {
        // Assumes the dialog already exists at this point, because getDialog() is dereferenced
        // without a null check.
        Window mWindow = getDialog().getWindow();
        if (mWindow != null) {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mWindow.setNavigationBarColor(Color.WHITE);
        }

        // While the page has history, both the down and up events of Back are consumed, but only
        // the up event navigates, so one press moves back one page. With no history, or after
        // onDestroy has nulled webView, false lets the dialog's default Back handling run.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()){
                    if (event.getAction() == KeyEvent.ACTION_UP){
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });

        // Resizing has to wait until the view is attached, because the dialog window must exist
        // before its size can be applied.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        initWebView(view);
        initJiaSuQi(view);

        // When the keyboard shows, the dialog height shrinks by the keyboard height; when it
        // hides, the height goes back to MATCH_PARENT. The getActivity() check and the catch cover
        // callbacks that arrive after the fragment has detached.
        KeyboardUtils.getInstance().setKeyboard(getActivity(), new KeyboardUtils.ViewChange() {
            @Override
            public void keyboardShow(int keyboardHeight) {
                try {
                    if (getActivity() != null) {
                        refreshWindowSize(getResources().getConfiguration(), keyboardHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void keyboardHide() {
                try {
                    if (getActivity() != null) {
                        refreshWindowSize(getActivity().getResources().getConfiguration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the class and its getInstance/init methods by reflection, so the dialog still works
     * when that class is absent. Any of the four caught failures only logs an error.
     */
    private void initJiaSuQi(@NonNull View view) {
        try {
            Class<?> jiasuqiClazz = Class.forName("com.chna.speed.jiasuqi.JiaSuUtils");
            Object jiasuqiInstance = jiasuqiClazz.getMethod("getInstance").invoke(null);
            jiasuqiClazz.getMethod("init", Activity.class, View.class).invoke(jiasuqiInstance, getActivity(), view);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                 IllegalAccessException e) {
            LogHelper.e("加速器相关未找到");
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    private void initWebView(@NonNull View view) {
        if (getArguments() != null) {
            load_url = getArguments().getString("load_url");
        }
        webView = (WebView) findViewById(view, "xt_webview_menu");
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持JS
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存模式
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage 模式
        webSettings.setDatabaseEnabled(true);// 开启 database storage 模式
        // 自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(false); // 不使用内置缩放控件
        webSettings.setDisplayZoomControls(false); // 不显示缩放控件
        webSettings.setAllowFileAccess(false); // 不允许访问文件
        // 支持JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String userAgent = webSettings.getUserAgentString();
        LogHelper.d("开始设置：" + userAgent + " __webSdk");
        webSettings.setUserAgentString(userAgent + " __webSdk"); // 标记请求来源
        LogHelper.d("设置完成：" + userAgent + " __webSdk");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //缓存
        String cacheDirectory = view.getContext().getFilesDir().getAbsolutePath() + "/cache/";
        webSettings.setAppCachePath(cacheDirectory);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);
        // The client receives load_url as its base URL, and it uses that URL's host to decide
        // where to inject the session cookie.
        webView.setWebViewClient(new MenuWebViewClient(getActivity(), load_url));
        mediaCompat = new WebMediaCompatTools();
        webView.setWebChromeClient(new MenuWebChromeClient(getActivity(), mediaCompat));
        // Page scripts can reach MenuJavascript as the global object "Android", and that object
        // holds this fragment and the WebView.
        webView.addJavascriptInterface(new MenuJavascript(this, getActivity(), webView), "Android");
        // Loading starts only after the settings, clients and JS bridge are in place, so the very
        // first request already uses all of them.
        webView.loadUrl(load_url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the size on every resume, since the window layout set before may not have
        // survived the pause.
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * Picks the width from the orientation and converts it from dp to pixels, for example 320 dp
     * in portrait, and uses MATCH_PARENT for the height. START | TOP anchors the dialog to the
     * leading top corner.
     */
    private void refreshWindowSize(@NonNull Configuration newConfig) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = DisplayHelper.dp2px(getActivity(), isPortrait ? 320 : 350);
        setDialogWidthAndHeight(width, ViewGroup.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.START | Gravity.TOP);
    }

    /**
     * The height is the view height that KeyboardUtils reports minus the keyboard height. For
     * example, 2000 px minus an 800 px keyboard gives 1200 px, which keeps the page above the
     * keyboard.
     */
    private void refreshWindowSize(@NonNull Configuration newConfig, int keyboardHeight) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = DisplayHelper.dp2px(getActivity(), isPortrait ? 320 : 350);
        //获取到Dialog View的高度
        int decorHeight = KeyboardUtils.getInstance().getCurViewHeight();
        setDialogWidthAndHeight(width, decorHeight - keyboardHeight);
        setGravity(Gravity.START | Gravity.TOP);
    }

    /**
     * Clears the cache including disk files, then destroys the WebView and nulls it, so the Back
     * listener's null check stops touching it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
