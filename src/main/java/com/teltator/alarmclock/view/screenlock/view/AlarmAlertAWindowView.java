/*
 * An empty FrameLayout built from a Context alone, with null attributes and no children.
 */
package com.teltator.alarmclock.view.screenlock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public class AlarmAlertAWindowView extends FrameLayout {
    public AlarmAlertAWindowView(@NonNull Context context) {
        super(context,null);


    }
}
