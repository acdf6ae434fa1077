package com.teltator.alarmclock.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that set up their own window (ring, confirm and dialog screens).
 */
public class BaseActivitySimple extends AppCompatActivity {
}
