/*
 * Asks the user to confirm deleting recordings. Cancel finishes without a result. Confirm sets
 * RESULT_OK, with the launching Intent as its data, and finishes, so whoever started the page for
 * a result can act on it.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltator.alarmclock.R;

/**
 * 删除录音页面
 */

public class RecordDeleteFragment extends BaseFragment implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the dialog does not close it, so only the two buttons end the page.
        getActivity().setFinishOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_record_delete, container, false);
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // No setResult is called here, so the caller gets RESULT_CANCELED and deletes
                // nothing.
                getActivity().finish();
                break;
            case R.id.sure_btn:
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                getActivity().finish();
                break;
        }
    }
}
