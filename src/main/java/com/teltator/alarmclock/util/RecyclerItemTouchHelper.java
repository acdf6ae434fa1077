/*
 * Swipe-to-delete callback for a RecyclerView. Rows of view types other than 0 and 2 can be swiped
 * toward the end edge, and the row fades as it moves. A finished swipe reports the row's adapter
 * position to the listener given to the constructor. Dragging is not enabled.
 */
package com.teltator.alarmclock.util;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import app.alarm.LogUtil;

public class RecyclerItemTouchHelper extends ItemTouchHelper.Callback {
    private OnItemSwipedListener listener;


    public RecyclerItemTouchHelper(OnItemSwipedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //item types 0 and 2 cannot be swiped away
        if (viewHolder.getItemViewType() == 0 || viewHolder.getItemViewType() == 2) {
            // Zero flags means neither drag nor swipe for these rows.
            return makeFlag(0, 0);
        }
        // No drag directions, and swipe only toward END, which is rightward in left-to-right
        // layouts.
        return makeMovementFlags(0, ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        //开始滑动删除
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Fades by the swiped fraction: dX = 270 on a 1080-px row gives alpha = 1 - 270/1080 =
        // 0.75.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            //滑出屏幕的透明度变化
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            LogUtil.info("滑动删除透明度","alpha = "+alpha);
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                viewHolder.itemView.setAlpha(alpha);
            }
            // Once the row has moved its full width, opacity is set back to 1 so the view is not
            // left invisible.
            if (alpha <= 0) {
                viewHolder.itemView.setAlpha(1);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public interface OnItemSwipedListener {
        void onItemSwiped(int index);
    }
}
