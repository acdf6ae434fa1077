package com.teltator.alarmclock.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.alarm.LogUtil;

/**
 * A LinearLayoutManager that catches the IndexOutOfBoundsException RecyclerView throws
 * ("Inconsistency detected") when the adapter's list changes before a notify call reaches it,
 * instead of crashing the screen.
 */
public class ErrorCatchLinearLayoutManager extends LinearLayoutManager {

    public ErrorCatchLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.warn("ErrorCatchLinearLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}
