/*
 * Runs a dialog-styled screen that picks the snooze interval and the number of snoozes. onCreate
 * reads both starting values from the launching intent. onCreateView builds two option lists, each
 * headed by a non-selectable title row, and marks the rows whose ids equal those values. A tap on
 * a row makes it the only marked row in its list and stores its id in the matching field. The sure
 * button returns both fields with RESULT_OK; cancel finishes without setting a result, so the
 * caller sees RESULT_CANCELED.
 */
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
 * 小睡弹窗：小睡间隔和小睡次数
 */

public class NapEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both are replaced in onCreate by the launching intent's extras and sent back by the sure
     * button under the same keys.
     */
    private int napInterval = 10;
    private int napTimes = 3;
    /**
     * Row 0 of each list is its title; the other rows' ids are the values, as in the settings
     * screen's snooze dialogs (6 times means unlimited).
     */
    private List<SettingBean> intervalBeans = new ArrayList<>();
    private List<SettingBean> timesBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 点击弹框外的区域关闭弹框 **/
        getActivity().setFinishOnTouchOutside(true);
        Intent intent = getActivity().getIntent();
        // Missing extras fall back to the field defaults of 10 minutes and 3 times.
        napInterval = intent.getIntExtra("nap_interval", 10);
        napTimes = intent.getIntExtra("nap_times", 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_nap_edit, container, false);
        // A full-width window whose height fits the content, as in MathEditFragment.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Cleared first because onCreateView can run again on the same fragment instance; without
        // it the rows would be added twice.
        intervalBeans.clear();
        // Title rows use id 0, and setupList and the click handler both start at row 1, so they
        // are never marked or picked.
        intervalBeans.add(new SettingBean(0, getString(R.string.snooze_length), false));
        intervalBeans.add(new SettingBean(1, getString(R.string._1_minutes), false));
        intervalBeans.add(new SettingBean(5, getString(R.string._5_minutes), false));
        intervalBeans.add(new SettingBean(10, getString(R.string._10_minutes), false));
        intervalBeans.add(new SettingBean(15, getString(R.string._15_minutes), false));

        timesBeans.clear();
        timesBeans.add(new SettingBean(0, getString(R.string.max_snooze), false));
        timesBeans.add(new SettingBean(1, getString(R.string._1_times), false));
        timesBeans.add(new SettingBean(2, getString(R.string._2_times), false));
        timesBeans.add(new SettingBean(3, getString(R.string._3_times), false));
        timesBeans.add(new SettingBean(4, getString(R.string._4_times), false));
        timesBeans.add(new SettingBean(5, getString(R.string._5_times), false));
        timesBeans.add(new SettingBean(6, getString(R.string.unlimited), false));

        // If the intent's value matches no id, for example 7 minutes, no row is marked, but the
        // field keeps 7 and is returned unless a row is tapped.
        setupList((ListView) view.findViewById(R.id.lv_nap_interval), intervalBeans, napInterval);
        setupList((ListView) view.findViewById(R.id.lv_nap_times), timesBeans, napTimes);

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.sure_btn).setOnClickListener(this);
        return view;
    }

    /**
     * Marks the row whose id is value; a tap on another row (not the title) selects that row
     * instead.
     */
    private void setupList(ListView listView, final List<SettingBean> beans, int value) {
        // Starts at 1 to leave the title row alone.
        for (int i = 1; i < beans.size(); i++) {
            beans.get(i).setSelect(beans.get(i).getId() == value);
        }
        final SettingAdapter adapter = new SettingAdapter(getActivity(), beans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the title, so a tap on it changes nothing.
                if (position != 0) {
                    for (int i = 1; i < beans.size(); i++) {
                        // Single choice: every row is cleared except the tapped one. Tapping
                        // position 3 in the interval list marks the 10-minute row.
                        beans.get(i).setSelect(i == position);
                    }
                    // An identity check that tells the two lists apart: beans is the same object
                    // as one of the two fields.
                    if (beans == intervalBeans) {
                        napInterval = beans.get(position).getId();
                    } else {
                        napTimes = beans.get(position).getId();
                    }
                    // Redraws the list so the moved mark shows.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // No setResult before finish, so the caller keeps its values.
                getActivity().finish();
                break;
            case R.id.sure_btn:
                Intent backData = new Intent();
                // The same keys onCreate reads, so the caller can pass the result straight back in
                // on the next launch.
                backData.putExtra("nap_interval", napInterval);
                backData.putExtra("nap_times", napTimes);
                getActivity().setResult(Activity.RESULT_OK, backData);
                getActivity().finish();
                break;
        }
    }
}
