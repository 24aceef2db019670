/*
 * The launch asserts nothing. It passes whenever building the activity does not throw, and the
 * printed log and child list are its only output.
 */
package com.cocos.game;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches MAppActivity as Android does from the launcher, printing the app's log, then
 * the content view's children with their visibility. Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        // Set before the activity is built, so log lines from onCreate onward are printed too.
        ShadowLog.stream = System.out;
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class)
                .create().start().resume().visible().windowFocusChanged(true).get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // A child that is INVISIBLE or GONE prints as hidden in both cases.
            System.out.println("content view " + i + ": " + child.getClass().getSimpleName() + " "
                    + (child.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
    }
}
