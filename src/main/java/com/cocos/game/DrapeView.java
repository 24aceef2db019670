/*
 * A plain View filled solid black. Once added as the last child of the content layout, it covers
 * everything drawn beneath it.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

//盖住游戏画面的黑色遮罩
public class DrapeView extends View {
    public DrapeView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
