/*
 * Text view that replaces its typeface with a font file loaded from the app's assets. Every
 * constructor loads the file, so each instance creates its own Typeface, and construction throws
 * if the asset is absent.
 */
package com.teltator.alarmclock.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.io.File;

/**
 * LED字体 TextView
 */

public class LedTextView  extends AppCompatTextView {
    /**
     * The path is relative to the assets root; File.separator is a forward slash on Android.
     */
    private static final String fontPath = "fonts"+ File.separator+"dahot.digital-7(mono).ttf";

    public LedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    public LedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public LedTextView(Context context) {
        super(context);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontPath);
        setTypeface(font);
    }
}
