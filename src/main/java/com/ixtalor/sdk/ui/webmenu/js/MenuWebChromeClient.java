/*
 * Chrome client for the menu WebView that handles only page requests for camera or microphone,
 * passing each one with the activity to WebMediaCompatTools, so what is granted depends on the
 * app's own runtime permissions.
 */
package com.ixtalor.sdk.ui.webmenu.js;

import android.app.Activity;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.ixtalor.sdk.ui.webmenu.utils.WebMediaCompatTools;

public class MenuWebChromeClient extends WebChromeClient {
    private final Activity activity;
    private final WebMediaCompatTools mediaCompat;

    public MenuWebChromeClient(Activity activity, WebMediaCompatTools mediaCompat) {
        this.activity = activity;
        this.mediaCompat = mediaCompat;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        mediaCompat.onPermissionRequest(activity, request);
    }
}
