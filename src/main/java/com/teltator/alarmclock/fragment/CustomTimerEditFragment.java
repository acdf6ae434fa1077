/*
 * Lets the user pick a duration in hours and minutes on a 24-hour TimePicker that starts at 0:00,
 * and returns it to the hosting activity. The picker's change listener copies every change into
 * the hour and minute fields. The confirm button puts both into the result intent with RESULT_OK
 * and finishes the activity, while cancel finishes without setting a result.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.teltator.alarmclock.R;

public class CustomTimerEditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both stay 0 until the picker changes, matching the 0:00 it shows, so confirming an untouched
     * picker returns 0 hours and 0 minutes.
     */
    private int minute = 0;
    private int hour = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that a touch outside the activity's window does not close
        // it without a choice.
        getActivity().setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_custom_timer_edit,container,false);
        // Makes the hosting window full width and only as tall as its content.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.findViewById(R.id.cancel_btn).setOnClickListener(this);
        root.findViewById(R.id.sure_btn).setOnClickListener(this);
        setupTimePicker(root);


        return root;
    }

    private void setupTimePicker(View root) {
        TimePicker timePicker = root.findViewById(R.id.tp_custom_timer);
        timePicker.setIs24HourView(true);
        // 设置默认显示时间
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(0);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                getActivity().finish();
                break;
            case R.id.sure_btn:
                Intent intent = new Intent();
                // The receiver must read these exact keys, spelling included.
                intent.putExtra("custom_timer_minues",minute);
                intent.putExtra("custom_timer_hour",hour);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
                break;
        }

    }
}
