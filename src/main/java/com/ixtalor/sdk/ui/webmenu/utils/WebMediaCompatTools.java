/*
 * Answers a page's media permission request by granting only the camera and microphone resources
 * whose runtime permission the app already holds, and denies the whole request when none qualify.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public class WebMediaCompatTools {

    // 只授予应用自身已获得运行时权限的摄像头/麦克风资源
    public void onPermissionRequest(Activity activity, PermissionRequest request) {
        List<String> granted = new ArrayList<>();
        for (String resource : request.getResources()) {
            // Resources other than video and audio capture are always left out.
            if ((PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) && hasPermission(activity, Manifest.permission.CAMERA))
                    || (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) && hasPermission(activity, Manifest.permission.RECORD_AUDIO))) {
                granted.add(resource);
            }
        }
        // Example: video and audio are asked and only CAMERA is held, so just video capture is
        // granted; with neither permission held the request is denied.
        if (granted.isEmpty()) {
            request.deny();
        } else {
            request.grant(granted.toArray(new String[0]));
        }
    }

    private boolean hasPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
