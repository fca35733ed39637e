/*
 * Robolectric tests that drive WebViewMenuFragment inside a real activity. open() shows the menu
 * before each test and keeps its WebView and WebViewClient. Each test then calls client,
 * chrome-client, bridge or dialog entry points directly and checks shadow state. Paths that post
 * to the UI thread need the main looper idled before asserting.
 */
package com.ixtalor.sdk.ui.webmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chna.speed.jiasuqi.JiaSuUtils;
import com.ixtalor.sdk.ui.data.db.Account;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.webmenu.js.MenuJavascript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebViewMenuFragmentTest {
    private static final String URL = "https://menu.example/home";
    private ActivityController<Activity> controller;
    private Activity activity;
    private WebViewMenuFragment menu;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        menu = new WebViewMenuFragment(URL);
        menu.show(activity.getFragmentManager(), "menu");
        // show() only queues a transaction; running it and idling the looper create the dialog and
        // view before they are read.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's root view is the WebView itself, so this cast holds only while that stays
        // true.
        webView = (WebView) menu.getView();
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Read from the live window on every call, so later changes to size or gravity are seen.
     */
    private WindowManager.LayoutParams window() {
        return menu.getDialog().getWindow().getAttributes();
    }

    private WebResourceRequest request(String url) {
        // Every proxied method returns the Uri, not just getUrl, so the client under test may call
        // only getUrl.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void opensMenuBesideScreen() {
        // A non-zero theme means setStyle received a resolved style resource.
        assertNotEquals(0, menu.getTheme());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" __webSdk"));
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The portrait width of 320 is checked against 350 in landscape in rotationWidensMenu.
        assertEquals(320, window().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window().height);
        assertEquals(Gravity.START | Gravity.TOP, window().gravity);
    }

    @Test
    public void menuKeepsAddressWhenRecreated() {
        // Recreation rebuilds the fragment through the framework rather than the URL constructor,
        // so the address must come back from saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        menu = (WebViewMenuFragment) controller.get().getFragmentManager().findFragmentByTag("menu");
        assertEquals(URL, shadowOf((WebView) menu.getView()).getLastLoadedUrl());
    }

    private void pressBack() {
        // A dialog acts on back at key up, after a tracked key down, so both events are sent.
        menu.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyGoesBackInWebViewThenClosesMenu() {
        // With history, back steps the WebView back and keeps the menu open; without history, back
        // closes it.
        shadowOf(webView).setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(menu.getDialog().isShowing());
        shadowOf(webView).setCanGoBack(false);
        pressBack();
        assertFalse(menu.getDialog().isShowing());
    }

    @Test
    public void rotationWidensMenu() {
        // Copies the configuration and changes only the orientation, then passes it straight to
        // the fragment without recreating the activity.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        menu.onConfigurationChanged(landscape);
        assertEquals(350, window().width);
    }

    @Test
    public void keyboardShortensMenuUntilItGoes() {
        View root = activity.getWindow().getDecorView();
        // A 200-pixel keyboard inset makes the window 200 less than the root height. Empty insets
        // then give an inset of 0, a hide transition and full height again.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 200)).build());
        assertEquals(root.getHeight() - 200, window().height);
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window().height);
    }

    @Test
    public void appLinksOpenIntentsAndWebLinksCarryReferer() {
        // A tel: link is not loaded; it becomes an ACTION_VIEW intent, and true stops the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());

        // A web link is also overridden and reloaded by hand, so that a Referer naming the API
        // host can be added.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://menu.example/page"));
        assertEquals("https://menu.example/page", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://api.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void expiredLoginRequestShowsAlert() {
        // An ordinary path gives no alert. The expired path shows TokenExceedAlertDialog through
        // runOnUiThread, which is why the looper is idled first.
        client.shouldInterceptRequest(webView, request("https://menu.example/list"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        client.shouldInterceptRequest(webView, request("https://menu.example/expired"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pageStartSetsTokenCookieOnBaseHostOnly() {
        // The token is sent as the h5_sid cookie for the menu host only.
        AccountManager.with().setAccount(new Account("tok1"));
        client.onPageStarted(webView, "https://menu.example/a", null);
        client.onPageStarted(webView, "https://other.example/a", null);
        assertTrue(CookieManager.getInstance().getCookie("https://menu.example/a").contains("h5_sid=tok1"));
        assertNull(CookieManager.getInstance().getCookie("https://other.example/a"));
    }

    @Test
    public void sslErrorCancelsLoad() {
        SslErrorHandler handler = new SslErrorHandler();
        // A null SslError is enough, because the only check is that the handler was cancelled.
        client.onReceivedSslError(webView, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void pageFinishedFixesTextZoom() {
        // Zoom is set to 150 first, so the assertion proves onPageFinished restores 100.
        webView.getSettings().setTextZoom(150);
        client.onPageFinished(webView, URL);
        assertEquals(100, webView.getSettings().getTextZoom());
    }

    @Test
    public void bridgeCloseDismissesMenu() {
        // The dialog is kept before closing, because dismissal removes the fragment and getDialog
        // may then not return it.
        Dialog dialog = menu.getDialog();
        ((MenuJavascript) shadowOf(webView).getJavascriptInterface("Android")).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mediaRequestGetsOnlyHeldPermissions() {
        MediaRequest request = new MediaRequest();
        // With no permission held, the request is denied. Once CAMERA alone is granted, only video
        // capture passes.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        assertTrue(request.denied);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request = new MediaRequest();
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, request.granted);
    }

    @Test
    public void acceleratorIsInitialisedWithMenu() {
        // Opening the menu hands its activity and WebView to the JiaSuUtils singleton's init, and
        // the stored values are compared by identity.
        assertSame(activity, JiaSuUtils.getInstance().activity);
        assertSame(webView, JiaSuUtils.getInstance().view);
    }

    /**
     * Fake request that always asks for camera and microphone and records the answer instead of
     * reaching a page.
     */
    private static class MediaRequest extends PermissionRequest {
        String[] granted;
        boolean denied;

        @Override
        public Uri getOrigin() {
            return Uri.parse(URL);
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }
}
