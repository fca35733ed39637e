// Stand-in for the outside accelerator SDK, which can't be had here: it only keeps what init() was given.
// On the test class path only; the menu loads it by reflection.
package com.chna.speed.jiasuqi;

import android.app.Activity;
import android.view.View;

public class JiaSuUtils {
    private static final JiaSuUtils INSTANCE = new JiaSuUtils();
    public Activity activity;
    public View view;

    public static JiaSuUtils getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
}
