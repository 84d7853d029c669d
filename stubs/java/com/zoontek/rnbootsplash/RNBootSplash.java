// Stand-in for the boot splash library's RNBootSplash (see README): lays the drawable over the
// activity's content; hiding it is the JS side's.
package com.zoontek.rnbootsplash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class RNBootSplash {
    public static void init(int drawableResId, Activity activity) {
        View splash = new View(activity);
        splash.setBackground(activity.getDrawable(drawableResId));
        activity.addContentView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
