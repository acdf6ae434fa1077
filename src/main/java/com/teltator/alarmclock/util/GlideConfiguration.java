package com.teltator.alarmclock.util;

import android.content.Context;

import com.bumptech.glide.load.DecodeFormat;

import app.alarm.cu;
import app.alarm.cv;
import app.alarm.ip;

public class GlideConfiguration implements ip {
    @Override
    public void a(Context context, cv builder) {
        // Requests 32-bit ARGB_8888 bitmaps for decoded images; the registry is left unchanged.
        builder.a(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, cu registry) {

    }

}
