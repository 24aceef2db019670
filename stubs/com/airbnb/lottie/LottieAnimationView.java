/*
 * setImageAssetsFolder and loop ignore their arguments here, while the real view uses them for
 * image assets and repeated playback.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Lottie animation renderer. It reads the composition's size from its JSON
 * asset, and while playing fills that box with one solid colour instead of drawing frames.
 */
public class LottieAnimationView extends View {
    private int compositionWidth;
    private int compositionHeight;
    private boolean playing;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public void setImageAssetsFolder(String folder) {
    }

    public void setAnimation(String asset) {
        try (InputStream in = getContext().getAssets().open(asset)) {
            JSONObject composition = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            compositionWidth = composition.getInt("w");
            compositionHeight = composition.getInt("h");
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load composition " + asset, e);
        }
        requestLayout();
    }

    public void loop(boolean loop) {
    }

    public void playAnimation() {
        playing = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(compositionWidth, compositionHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (playing) {
            canvas.drawColor(Color.rgb(33, 150, 243));
        }
    }
}
