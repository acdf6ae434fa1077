/*
 * Glide module that asks Glide to decode images as 32-bit ARGB_8888 bitmaps, keeping alpha and
 * full colour, and registers no extra components.
 */
package com.teltator.alarmclock.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {

    }

}
