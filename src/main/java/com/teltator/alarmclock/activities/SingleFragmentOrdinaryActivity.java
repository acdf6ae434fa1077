package com.teltator.alarmclock.activities;

/**
 * Single-fragment host for the ordinary full pages (add, edit, finish, timer screens); their
 * fragments draw their own wallpaper.
 */
public abstract class SingleFragmentOrdinaryActivity extends SingleFragmentActivity {
}
