/*
 * Lists the .amr recordings found in the record folder on external storage and lets the user
 * select any of them for deletion. Selections come from list taps, the adapter's listener, or the
 * select-all and select-none buttons. Each path keeps selectedUrls in step with the items'
 * selected flags and updates the title count and the delete button. Delete opens
 * RecordDeleteActivity with request code 1. When it returns RESULT_OK, onActivityResult deletes
 * every selected file, shows a toast if all deletions succeeded, and rescans the folder. The page
 * closes once no recordings are left.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.RecordDeleteActivity;
import com.teltator.alarmclock.bean.RecordDeleteItem;

import app.alarm.AlarmUtils;
import app.alarm.RecordDeleteAdapter;
import app.alarm.RecordDeleteItemComparator;
import app.alarm.RecordSelectionListener;
import app.alarm.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 批量删除录音页面
 */

public class RecordDeleteBatchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 不可点击的删除按钮文本颜色
     */
    private int unselectedTextColor;
    /**
     * 可点击的删除按钮文本颜色
     */
    private int selectedTextColor;
    /**
     * 已选择的录音uris
     */
    private List<String> selectedUrls;
    /**
     * 删除的录音列表适配器
     */
    private RecordDeleteAdapter adapter;
    /**
     * 显示录音详情的item list
     */
    private List<RecordDeleteItem> items;

    /**
     * 删除按钮
     */
    private Button deleteButton;
    /**
     * 标题文字显示
     */
    private TextView titleText;
    /**
     * 批量全选按钮
     */
    private TextView selectAllButton;
    /**
     * 批量全部取消按钮
     */
    private TextView selectNoneButton;
    /**
     * A format string with one integer slot, loaded in initData. For example,
     * String.format(selectedFormat, 2) gives the title for two selected items.
     */
    private String selectedFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so that the list and adapter exist before onCreateView attaches the
        // adapter.
        initData();
    }

    /**
     * <p>初始化数据</p>
     */
    private void initData() {
        selectedUrls = new ArrayList<>();
        items = new ArrayList<>();
        // The list is filled before the adapter is built. The adapter receives the same list
        // object, so the clear-and-refill in reloadRecords reaches it after notifyDataSetChanged.
        loadRecords();
        adapter = new RecordDeleteAdapter(getActivity(), items);
        // Selection changes reported by the adapter go through the same selectItem and
        // deselectItem as list taps. This keeps selectedUrls, the title and the button state
        // consistent.
        adapter.setListener(new RecordSelectionListener() {
            @Override
            public void onItemSelected(RecordDeleteItem item) {
                selectItem(item);
            }

            @Override
            public void onItemDeselected(RecordDeleteItem item) {
                deselectItem(item);
            }
        });
        selectedFormat = getString(R.string.selected_xx_item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_record_delete_batch, container, false);
        selectedTextColor = getResources().getColor(R.color.white_trans90);
        unselectedTextColor = getResources().getColor(R.color.white_trans60);

        ListView listView = (ListView) rootView.findViewById(R.id.record_delete_batch_lv);
        // 使用自定义的Adapter提供View
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                RecordDeleteItem item = adapter.getItem(position);
                // Toggles based on the item's current flag, then redraws the list so the checked
                // state shows.
                if (item.isSelected()) {
                    deselectItem(item);
                    adapter.notifyDataSetChanged();
                } else {
                    selectItem(item);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        titleText = (TextView) rootView.findViewById(R.id.title_tv);
        // Starts at 0 because loadRecords creates every item unselected.
        titleText.setText(String.format(selectedFormat, 0));
        ImageView cancelButton = (ImageView) rootView.findViewById(R.id.cancel_btn);
        selectAllButton = (TextView) rootView.findViewById(R.id.select_all_btn);
        selectNoneButton = (TextView) rootView.findViewById(R.id.select_none_btn);
        deleteButton = (Button) rootView.findViewById(R.id.delete_btn);
        cancelButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        selectNoneButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The delete button stays disabled until selectItem enables it at the first selection.
        deleteButton.setClickable(false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                getActivity().finish();
                break;
            case R.id.select_all_btn:
                selectAllButton.setVisibility(View.GONE);
                selectNoneButton.setVisibility(View.VISIBLE);
                deleteButton.setClickable(true);
                deleteButton.setBackgroundResource(R.drawable.bg_btn_sure);
                deleteButton.setTextColor(selectedTextColor);
                // Clearing first avoids counting items twice. With 2 of 5 already selected,
                // select-all ends with 5 paths, not 7.
                selectedUrls.clear();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(true);
                    selectedUrls.add(items.get(i).getRingUrl());
                }
                titleText.setText(String.format(selectedFormat, selectedUrls.size()));
                adapter.notifyDataSetChanged();
                break;
            case R.id.select_none_btn:
                selectNoneButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
                deleteButton.setClickable(false);
                deleteButton.setBackgroundResource(R.drawable.shape_circle_btn_sure_invalidate);
                deleteButton.setTextColor(unselectedTextColor);
                selectedUrls.clear();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }
                titleText.setText(String.format(selectedFormat, 0));
                adapter.notifyDataSetChanged();
                break;
            case R.id.delete_btn:
                // Only opens the confirmation page. The files are deleted in onActivityResult when
                // it returns RESULT_OK for request code 1.
                startActivityForResult(new Intent(getActivity(), RecordDeleteActivity.class), 1);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            boolean success = true;
            for (int i = 0, len = selectedUrls.size(); i < len; i++) {
                File file = new File(selectedUrls.get(i));
                // The &= makes one failed delete turn the flag false while the loop still tries
                // the rest. For example, true & true & false gives false, so no toast is shown.
                success &= file.delete();
            }
            if (success) {
                ToastUtil.showShort(getActivity(), getString(R.string.delete_success));
            }
            selectedUrls.clear();
            reloadRecords();// 删除文件后要重新收集record
            // An empty folder closes the page. Otherwise the title and delete button go back to
            // the no-selection state, since selectedUrls was just cleared.
            if (items.size() == 0) {
                getActivity().finish();
            } else {
                titleText.setText(String.format(selectedFormat, 0));
                deleteButton.setClickable(false);
                deleteButton.setBackgroundResource(R.drawable.shape_circle_btn_sure_invalidate);
                deleteButton.setTextColor(unselectedTextColor);
            }
        }
    }

    /**
     * <p>扫描录音目录，收集录音的文件名以及录音保存地址并存入{@link RecordDeleteItem}对象</p>
     */
    private void loadRecords() {
        // Without mounted external storage, items stays empty and only a toast is shown.
        if (!AlarmUtils.isExternalStorageMounted()) {
            ToastUtil.showShort(getActivity(), getString(R.string.no_sd_card));
            return;
        }
        String pathName = getRecordDirectory();
        File file = new File(pathName);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null when the path cannot be listed as a directory, so that case
            // adds nothing.
            if (files != null) {
                for (File recordFile : files) {
                    String name = recordFile.getName();
                    // Only .amr files are listed. The name without its extension is shown, and the
                    // absolute path is what selection and deletion use.
                    if (name.endsWith(".amr")) {
                        String recordName = AlarmUtils.stripFileExtension(name);
                        String recordUrl = recordFile.getAbsolutePath();
                        RecordDeleteItem item = new RecordDeleteItem(recordUrl, recordName, false);
                        items.add(item);
                    }
                }
            }
            // The sort runs whenever the folder exists, after all matching files have been
            // collected.
            Collections.sort(items, new RecordDeleteItemComparator());
        }
    }

    /**
     * <p>重新加载录音列表,刷新adapter</p>
     */
    private void reloadRecords() {
        items.clear();
        // 重新扫描一遍，收集路径用来显示
        loadRecords();
        // 通知刷新
        adapter.notifyDataSetChanged();
    }

    /**
     * <p>获取录音保存路径</p>
     *
     * @return 录音保存路径
     */
    private String getRecordDirectory() {
        // The record folder is built by appending a fixed relative path to the external storage
        // root.
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdCardRoot + "/WeaAlarmClock/audio/record";
    }

    // ===========两个方法处理list item被选中===================
    private void selectItem(RecordDeleteItem item) {
        // Adds the path with no duplicate check, and the list-tap path only calls it for an
        // unselected item. The delete button is enabled on the step from 0 to 1 selected. When
        // every item is selected, select-all is swapped for select-none.
        item.setSelected(true);
        selectedUrls.add(item.getRingUrl());
        int selectedSize = selectedUrls.size();
        titleText.setText(String.format(selectedFormat, selectedSize));

        if (selectedSize == 1) {
            deleteButton.setClickable(true);
            deleteButton.setBackgroundResource(R.drawable.bg_btn_sure);
            deleteButton.setTextColor(selectedTextColor);
        }
        if (selectedSize == items.size()) {
            selectAllButton.setVisibility(View.GONE);
            selectNoneButton.setVisibility(View.VISIBLE);
        }
    }

    private void deselectItem(RecordDeleteItem item) {
        item.setSelected(false);
        // Removes the first entry equal to the item's path. The delete button is disabled on the
        // step down to 0. If select-all was hidden because everything had been selected, it is
        // shown again because one item is now unselected.
        selectedUrls.remove(item.getRingUrl());
        int selectedSize = selectedUrls.size();
        titleText.setText(String.format(selectedFormat, selectedSize));
        if (selectedSize == 0) {
            deleteButton.setClickable(false);
            deleteButton.setBackgroundResource(R.drawable.shape_circle_btn_sure_invalidate);
            deleteButton.setTextColor(unselectedTextColor);
        }
        if (selectAllButton.getVisibility() == View.GONE) {
            selectAllButton.setVisibility(View.VISIBLE);
            selectNoneButton.setVisibility(View.GONE);
        }
    }
}
