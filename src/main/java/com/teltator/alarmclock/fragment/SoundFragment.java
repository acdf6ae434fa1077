/*
 * Shows a fixed list of six bundled sounds, sorted by name, and highlights the ring already
 * chosen. That choice comes from RingSelectFragment's static selectedRingName or, if that is null,
 * from the saved "ring_name" preference. onCreate reads the request type, resolves the name, fills
 * the list and builds the adapter that onCreateView binds. onResume rebuilds the list so a pick
 * made on another page shows here. A row click plays the sound, publishes its name through the
 * static field, records this page as the chosen one, clears the mark on the local music page and
 * may fire an ad event.
 */
package com.teltator.alarmclock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.RingSelectItem;

import app.alarm.AdHelper;
import app.alarm.AlarmAudioPlayer;
import app.alarm.AlarmUtils;
import app.alarm.FacebookLogger;
import app.alarm.FirebaseTracker;
import app.alarm.LogUtil;
import app.alarm.RingNameMapComparator;
import app.alarm.RingSelectAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each entry holds a "ring_name" and a "ring_url"; the adapter is given this same list, so it
     * is cleared and refilled in place and never replaced.
     */
    private List<Map<String, String>> ringList;
    RingSelectAdapter adapter;
    /**
     * Row of the matching ring in the sorted list; it keeps its previous value when no name
     * matches, and only onCreateView uses it, to scroll.
     */
    private int selectedIndex = 0;
    //铃声名称
    private String selectedRingName;
    /**
     * Starts at -1 so that the first click brings it to 0, which counts as a multiple of any
     * configured count.
     */
    private int clickCount = -1;

    //铃声请求类型
    private int requestType;

    /**
     * The request type goes into the arguments, which is where onCreate reads it back.
     */
    public static SoundFragment newInstance(int type) {
        final SoundFragment fragment = new SoundFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("ring_request_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ringList = new ArrayList<>();
        // The arguments exist only when the fragment is created through newInstance. Read here,
        // before initRings, which records the page by it.
        requestType = getArguments().getInt("ring_request_type");
        // An in-memory pick from the selection screen wins over the value saved in preferences.
        if (RingSelectFragment.selectedRingName != null){
            selectedRingName = RingSelectFragment.selectedRingName;
        }else {
            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
            selectedRingName = sharedPreferences.getString("ring_name","");
        }

        initRings();
        // Built after initRings so that the adapter starts with the filled list and the resolved
        // name.
        adapter = new RingSelectAdapter(getActivity(), ringList,selectedRingName);
    }

    @Override
    public void onStart() {
        LogUtil.warn("SoundFragment", "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtil.warn("SoundFragment", "onResume()");
        super.onResume();
        // Runs on every resume, including the first, so the list is rebuilt again right after
        // onCreate.
        reloadRings();
    }

    @Override
    public void onPause() {
        LogUtil.warn("SoundFragment", "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtil.warn("SoundFragment", "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtil.warn("SoundFragment", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.warn("SoundFragment", "onCreateView()");
        View view = inflater.inflate(R.layout.fm_ring_recorder, container, false);
        ListView lv = (ListView) view.findViewById(R.id.ring_record_lv);
        TextView emptyView = (TextView) view.findViewById(R.id.ring_record_empty);
        lv.setEmptyView(emptyView);
        lv.setAdapter(adapter);
        // Scrolls to the row that initRings matched during onCreate.
        lv.setSelection(selectedIndex);
        lv.setOnItemClickListener(new MusicItemClickListener());
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }

    /**
     * Adds six name and URI maps for raw resources, sorts them, then scans for selectedRingName.
     * On a match it stores the index and marks this page as the ring pager. It appends without
     * clearing, so a second call must be preceded by a clear, as reloadRings does.
     */
    private void initRings() {
        Map<String, String> map = new HashMap<>();
        map.put("ring_name", getString(R.string.rain));
        map.put("ring_url", AlarmUtils.getResourceUri(getActivity(), R.raw.rain));
        ringList.add(map);
        map = new HashMap<>();
        map.put("ring_name", getString(R.string.campfire));
        map.put("ring_url", AlarmUtils.getResourceUri(getActivity(), R.raw.bon_fire));
        ringList.add(map);
        map = new HashMap<>();
        map.put("ring_name", getString(R.string.cat_purr));
        map.put("ring_url", AlarmUtils.getResourceUri(getActivity(), R.raw.snoring_cat));
        ringList.add(map);
        map = new HashMap<>();
        map.put("ring_name", getString(R.string.summer_night));
        map.put("ring_url", AlarmUtils.getResourceUri(getActivity(), R.raw.summer_night));
        ringList.add(map);
        map = new HashMap<>();
        map.put("ring_name", getString(R.string.fallen_leaves));
        map.put("ring_url", AlarmUtils.getResourceUri(getActivity(), R.raw.fallen_leaves));
        ringList.add(map);
        map = new HashMap<>();
        map.put("ring_name", getString(R.string.light_music));
        map.put("ring_url", AlarmUtils.getResourceUri(getActivity(), R.raw.light_music));
        ringList.add(map);
        // Sorting comes before the scan so that selectedIndex matches the order the adapter shows.
        Collections.sort(ringList, new RingNameMapComparator());
        for (int i = 0; i < ringList.size(); ++i) {
            if (ringList.get(i).get("ring_name").equals(selectedRingName)) {
                selectedIndex = i;
                // This page's place: 2 after the system and local pages for request type 0, else 0.
                RingSelectItem.getInstance().setRingPager(requestType == 0 ? 2 : 0);
            }
        }

    }
    private void reloadRings() {
        // Without this clear, initRings would append a second set of six rows.
        ringList.clear();
        // A pick made on another page since onCreate is the one to match, as the other pages do.
        if (RingSelectFragment.selectedRingName != null) {
            selectedRingName = RingSelectFragment.selectedRingName;
            // The adapter keeps its own copy of the name for highlighting, so it has to be told
            // separately.
            adapter.setSelectedRingName(selectedRingName);
        }
        initRings();
        adapter.notifyDataSetChanged();
    }

    class MusicItemClickListener implements AdapterView.OnItemClickListener {

        private MusicItemClickListener() {}

        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         * <p>
         * Implementers can call getItemAtPosition(position) if they need to access
         * the data associated with the selected item.
         *
         *
         * @param parent   The AdapterView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FirebaseTracker.getInstance(getActivity()).logEvent("铃声选择", "选择除默认之外音乐");
            FacebookLogger.getInstance(getContext()).logEvent("alarm clock ring select page", "Choose music in addition to default");
            // The item is the map from ringList at the clicked row.
            Map<String, String> music = adapter.getItem(position);
            String musicName = music.get("ring_name");
            String musicUri = music.get("ring_url");
            adapter.setSelectedRingName(musicName);
            adapter.notifyDataSetChanged();
            // Through the static field, the other pages and this page's reloadRings pick up the
            // choice.
            RingSelectFragment.selectedRingName = musicName;
            (AlarmAudioPlayer.getInstance(getActivity())).playUri(musicUri, false, false);
            // Same page numbering as in initRings: 2 for request type 0, otherwise 0.
            if (requestType == 0) {
                RingSelectItem.getInstance().setRingPager(2);
            }else {
                RingSelectItem.getInstance().setRingPager(0);
            }
            // Fetches page 1 of the activity's ViewPager; the cast requires that page to be a
            // LocalMusicFragment.
            ViewPager pager = (ViewPager) getActivity().findViewById(R.id.fragment_ring_select_sort);
            LocalMusicFragment fragment = (LocalMusicFragment) pager.getAdapter().instantiateItem(pager,1);
            // Clearing that page's selected name leaves this page's ring as the only one marked;
            // it is skipped when that page has no adapter.
            if (fragment.ringAdapter != null){
                fragment.ringAdapter.setSelectedRingName("");
                fragment.ringAdapter.notifyDataSetChanged();
            }
            clickCount++;
            // The click interval comes from AdHelper's config, with "0" as the default; parseInt
            // throws if the value is not a number.
            String txt = AdHelper.getInstance(getActivity()).getConfig("full_open_ring_item_click", "0");
            int count = Integer.parseInt(txt);
            // A count of 0 turns both events off and also keeps the modulo from dividing by zero.
            // With a count of 3, clickCount runs 0, 1, 2, 3 on clicks one to four, so events fire
            // on clicks 1 and 2 (the clickCount == 1 branch), then on 4, 7, 10 and so on.
            if (count!=0&&clickCount % count == 0) {
                AdHelper.getInstance(getActivity()).trackEvent("SoundMusicItemClick");
            } else if (count!=0&&clickCount == 1) {
                AdHelper.getInstance(getActivity()).trackEvent("SoundMusicItemClick");
            }
            FirebaseTracker.getInstance(getActivity()).logEvent("本地音乐选择页面","Sound音乐选择","点击");
        }
    }
}
