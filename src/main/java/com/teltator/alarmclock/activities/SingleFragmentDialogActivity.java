package com.teltator.alarmclock.activities;

import android.os.Bundle;
import android.view.Window;

/**
 * Single-fragment host shown as a dialog (by its manifest theme). The hosted fragment carries
 * its own title, so the window has none; the fragment sizes the window itself.
 */
public abstract class SingleFragmentDialogActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
