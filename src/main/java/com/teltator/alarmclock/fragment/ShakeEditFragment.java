package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.SettingBean;

import app.alarm.SettingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇晃次数弹窗
 */

public class ShakeEditFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Labels of the counts 10, 20 ... 100, in that order.
     */
    private static final int[] COUNT_TITLES = {R.string.times_10, R.string.times_20, R.string.times_30,
            R.string.times_40, R.string.times_50, R.string.times_60, R.string.times_70,
            R.string.times_80, R.string.times_90, R.string.times_100};

    /**
     * Replaced in onCreate by the launching intent's "alram_shake_count".
     */
    private int count = 30;
    /**
     * Row 0 is the dialog title; the other rows' ids are the shake counts.
     */
    private List<SettingBean> countBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 点击弹框外的区域关闭弹框 **/
        getActivity().setFinishOnTouchOutside(true);
        count = getActivity().getIntent().getIntExtra("alram_shake_count", 30);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_shake_edit, container, false);
        // A full-width window whose height fits the content, as in MathEditFragment.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countBeans.clear();
        countBeans.add(new SettingBean(0, getString(R.string.shake), false));
        for (int i = 0; i < COUNT_TITLES.length; i++) {
            int shakeCount = (i + 1) * 10;
            countBeans.add(new SettingBean(shakeCount, getString(COUNT_TITLES[i]), shakeCount == count));
        }
        ListView countList = (ListView) view.findViewById(R.id.lv_shake_count);
        countList.setAdapter(new SettingAdapter(getActivity(), countBeans));
        countList.setOnItemClickListener(this);
        return view;
    }

    /**
     * A tap on a count row returns it at once; the title row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {
            returnResult(countBeans.get(position).getId());
        }
    }

    /**
     * Sends the chosen count under the key onCreate reads, then finishes with RESULT_OK.
     */
    public void returnResult(int count) {
        Intent backData = new Intent();
        backData.putExtra("alram_shake_count", count);
        getActivity().setResult(Activity.RESULT_OK, backData);
        getActivity().finish();
    }
}
