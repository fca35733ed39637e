/*
 * Singleton that watches the activity's decor view for changes in the keyboard inset and reports
 * only shown/hidden transitions to one listener. getCurViewHeight reads the same decor view, so it
 * throws NullPointerException until setKeyboard has run. A later setKeyboard call replaces the
 * listener and resets the state to hidden.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

public class KeyboardUtils {
    private static final KeyboardUtils INSTANCE = new KeyboardUtils();
    private View rootView;
    private boolean keyboardShown;

    public interface ViewChange {
        void keyboardShow(int keyboardHeight);

        void keyboardHide();
    }

    public static KeyboardUtils getInstance() {
        return INSTANCE;
    }

    // 监听 Activity 根布局的输入法 insets，键盘状态变化时回调
    public void setKeyboard(Activity activity, final ViewChange listener) {
        rootView = activity.getWindow().getDecorView();
        keyboardShown = false;
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int keyboardHeight = insets.getInsets(WindowInsets.Type.ime()).bottom;
                boolean shown = keyboardHeight > 0;
                // Only changes are reported: heights 200 then 210 give a single keyboardShow, and
                // 0 afterwards gives keyboardHide.
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (shown) {
                        listener.keyboardShow(keyboardHeight);
                    } else {
                        listener.keyboardHide();
                    }
                }
                // Setting a listener replaces the view's own inset handling, so calling it here
                // keeps the default behaviour.
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    public int getCurViewHeight() {
        return rootView.getHeight();
    }
}
