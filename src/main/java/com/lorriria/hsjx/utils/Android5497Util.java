/*
 * Keeps the activity's content child sized to the part of the window that is left visible. It
 * works this height out again on each global layout pass, but only acts when the visible height
 * has changed.
 */
package com.lorriria.hsjx.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Resizes the content view to the visible frame so the soft keyboard does not cover it.
 */
public class Android5497Util {

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        int[] previous = {0};
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            child.getWindowVisibleDisplayFrame(r);
            int usable = r.bottom - r.top;
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                usable += r.top;
            }
            if (usable != previous[0]) {
                int full = child.getRootView().getHeight();
                // Root 2000 px and usable 1200: the 800 px gap is more than 2000/4, so the child
                // gets 1200. A gap of 400 leaves it at 2000.
                child.getLayoutParams().height = full - usable > full / 4 ? usable : full;
                child.requestLayout();
                previous[0] = usable;
            }
        });
    }
}
