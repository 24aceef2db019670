/*
 * Sets the display-cutout layout mode on the given LayoutParams; the window sees it only once the
 * caller applies lp.
 */
package com.cocos.game;

import android.view.WindowManager;

public class CutoutHelper {
    //刘海屏显示模式，API 28及以上
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
