/*
 * Shows a dialog with four quick timer presets and cancel and confirm buttons. A row tap clears
 * all four icons, marks the tapped one and stores its position in selectedIndex. Confirm sends
 * that index back under "custom_timer_second" as RESULT_OK and finishes. Cancel finishes without
 * setting a result.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltator.alarmclock.R;

/**
 * 快速设置定时器页面
 */

public class QuickTimerEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Position of the chosen row, in the order nap 0, mash 1, noodles 2, running 3. The default of
     * 0 matches the nap icon that bindViews marks at start, and this index is the value sent back
     * on confirm.
     */
    private int selectedIndex = 0;
    private LinearLayout napLayout;
    private LinearLayout mashLayout;
    private LinearLayout noodlesLayout;
    private LinearLayout runningLayout;
    private ImageView napImage;
    private ImageView mashImage;
    private ImageView noodlesImage;
    private ImageView runningImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A tap outside the dialog does not close it, so only the two buttons end the page.
        getActivity().setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_quick_timer_edit, container, false);
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.sure_btn).setOnClickListener(this);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        napLayout = (LinearLayout) view.findViewById(R.id.quick_ll_nap);
        napLayout.setOnClickListener(this);

        mashLayout = (LinearLayout) view.findViewById(R.id.quick_ll_mash);
        mashLayout.setOnClickListener(this);

        noodlesLayout = (LinearLayout) view.findViewById(R.id.quick_ll_noodles);
        noodlesLayout.setOnClickListener(this);

        runningLayout = (LinearLayout) view.findViewById(R.id.quick_ll_runing);
        runningLayout.setOnClickListener(this);

        napImage = (ImageView) view.findViewById(R.id.iv_quick_nap);
        mashImage = (ImageView) view.findViewById(R.id.iv_quick_mash);
        noodlesImage = (ImageView) view.findViewById(R.id.iv_quick_noodles);
        runningImage = (ImageView) view.findViewById(R.id.iv_quick_runing);
        // The icons are reset and nap is marked so that the screen agrees with the default
        // selectedIndex of 0.
        clearSelection();
        napImage.setImageResource(R.drawable.iv_quick_select);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // No setResult is called, so the caller receives the platform default,
                // RESULT_CANCELED.
                getActivity().finish();
                break;
            case R.id.sure_btn:
                Intent intent = new Intent();
                intent.putExtra("custom_timer_second", selectedIndex);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
            case R.id.quick_ll_nap:
                // Each row case clears all icons, marks its own and records its index. The page
                // stays open until confirm or cancel.
                clearSelection();
                napImage.setImageResource(R.drawable.iv_quick_select);
                selectedIndex = 0;
                break;
            case R.id.quick_ll_mash:
                clearSelection();
                mashImage.setImageResource(R.drawable.iv_quick_select);
                selectedIndex = 1;
                break;
            case R.id.quick_ll_noodles:
                clearSelection();
                noodlesImage.setImageResource(R.drawable.iv_quick_select);
                selectedIndex = 2;
                break;
            case R.id.quick_ll_runing:
                clearSelection();
                runningImage.setImageResource(R.drawable.iv_quick_select);
                selectedIndex = 3;
                break;
        }
    }


    private void clearSelection() {
        napImage.setImageResource(R.drawable.iv_quick_unselect);
        mashImage.setImageResource(R.drawable.iv_quick_unselect);
        noodlesImage.setImageResource(R.drawable.iv_quick_unselect);
        runningImage.setImageResource(R.drawable.iv_quick_unselect);
    }
}
