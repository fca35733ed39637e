/*
 * Shows a one-button alert saying the login has expired. The confirm button has a null listener,
 * so pressing it only closes the dialog.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;

public class TokenExceedAlertDialog {

    // 由 WebView 的后台线程调用，切回 UI 线程弹出
    public static void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("登录已失效，请重新登录")
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
}
