/*
 * Lists the device's internal audio files as alarm rings, headed by a bundled default ring and a
 * silent choice, and lets the user pick one. The loader started in onViewCreated queries
 * MediaStore, and its cursor flows through populateRings into a RingSelectAdapter that highlights
 * the currently selected name. A click previews the ring and stores its name in
 * RingSelectFragment.selectedRingName, so a later reload keeps it. It also clears the highlight on
 * the neighbouring local-music page, so only one ring looks selected across both pages.
 */
package com.teltator.alarmclock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.RingSelectItem;

import app.alarm.AdHelper;
import app.alarm.RingSelectAdapter;
import app.alarm.AlarmAudioPlayer;
import app.alarm.FirebaseTracker;
import app.alarm.AlarmUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemRingFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks {
    RingSelectAdapter adapter;
    private int selectedIndex = 0;
    private int requestType;
    /**
     * Starts at -1 so that the first click raises it to 0, which the modulo test in
     * onListItemClick counts as a hit.
     */
    private int clickCount = -1;

    /**
     * The request type is stored under "ring_request_type", which onCreateView reads back; a
     * fragment built without these arguments would have null arguments there.
     */
    public static SystemRingFragment newInstance(int requestType) {
        SystemRingFragment fragment = new SystemRingFragment();
        Bundle args = new Bundle();
        args.putInt("ring_request_type", requestType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestType = getArguments().getInt("ring_request_type");
        View view = inflater.inflate(R.layout.fm_ring_system_ring, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Id 1 is the only loader id that populateRings handles. initLoader reuses a loader that
        // already has this id, for example after a configuration change, rather than starting a
        // new one.
        getLoaderManager().initLoader(1, null, SystemRingFragment.this);


    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Each item map holds "ring_name" and "ring_url". The url is either one of the two marker
        // strings set in populateRings or a file path from MediaStore's DATA column.
        Map<String, String> item = adapter.getItem(position);
        String ringName = item.get("ring_name");
        String ringUrl = item.get("ring_url");
        adapter.setSelectedRingName(ringName);
        adapter.notifyDataSetChanged();
        RingSelectFragment.selectedRingName = ringName;
        if (requestType == 0) {
            RingSelectItem.getInstance().setRingPager(0);
        } else {
            RingSelectItem.getInstance().setRingPager(0);
        }
        // The two marker strings select the bundled raw default ring or silence; any other value
        // is played as a path.
        switch (ringUrl) {
            case "default_ring_url":
                AlarmAudioPlayer.getInstance(getActivity()).playRaw(R.raw.ring_weac_alarm_clock_default, false, false);
                break;
            case "no_ring_url":
                AlarmAudioPlayer.getInstance(getActivity()).stop();
                break;
            default:
                AlarmAudioPlayer.getInstance(getActivity()).playUri(ringUrl, false, false);
        }

        // Expects the host activity's pager to hold the local-music page at index 1. Its highlight
        // is blanked so that the pick made here is the only one shown.
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.fragment_ring_select_sort);
        LocalMusicFragment fragment = (LocalMusicFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
        if (fragment.ringAdapter != null) {
            fragment.ringAdapter.setSelectedRingName("");
            fragment.ringAdapter.notifyDataSetChanged();
        }

        // With an interval of 3 the counter runs 0,1,2,3… and the event fires at 0 and 3 through
        // the modulo test, and at 1 through the else branch. So, for any nonzero interval, the
        // first two clicks are tracked. An interval of 0 turns tracking off, and a non-numeric
        // config value makes parseInt throw.
        clickCount += 1;
        String clickIntervalText = AdHelper.getInstance(getActivity()).getConfig("full_open_ring_item_click", "0");
        int clickInterval = Integer.parseInt(clickIntervalText);
        if (clickInterval != 0 && (clickCount % clickInterval) == 0) {

            AdHelper.getInstance(getActivity()).trackEvent("SystemMusicItemClick");
        } else if (clickInterval != 0 && clickCount == 1) {
            AdHelper.getInstance(getActivity()).trackEvent("SystemMusicItemClick");
        }
        FirebaseTracker.getInstance(getActivity()).logEvent("本地音乐选择页面", "System音乐选择", "点击");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the display name and the file path are read, and rows are sorted by display name.
        // The media entries therefore follow the two fixed entries in name order.
        String[] projection = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};

        // The URI of the internal storage.
        Uri internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        return new CursorLoader(getActivity(), internalUri, projection, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The raw LoaderCallbacks type delivers an Object, so the cursor is cast here before it
        // reaches the shared population routine.
        Cursor c = (Cursor) data;
        populateRings(loader, c);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }


    public void populateRings(Loader<Cursor> loader, Cursor data) {

        // Only loader 1 is handled; a result from any other id leaves the adapter as it was.
        switch (loader.getId()) {
            case 1:
                // The ring that is currently selected.
                String selectedRingName;
                // A name picked earlier on this screen wins over the stored preference, so a
                // reload keeps the user's latest choice.
                if (RingSelectFragment.selectedRingName != null) {
                    selectedRingName = RingSelectFragment.selectedRingName;
                } else {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(
                            "extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
                    selectedRingName = sharedPref.getString("ring_name", getString(R.string.default_ring));
                }

                // Seeded with the two fixed names, so a media file whose raw display name equals
                // one of them, or an earlier file's, is skipped. The check uses the raw name,
                // before stripFileExtension runs.
                Set<String> ringNames = new HashSet<String>();
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                Map<String, String> defaultRing = new HashMap<String, String>();
                defaultRing.put("ring_name", getString(R.string.default_ring));
                defaultRing.put("ring_url", "default_ring_url");
                list.add(defaultRing);
                ringNames.add(getString(R.string.default_ring));
                if (getString(R.string.default_ring).equals(selectedRingName)) {
                    selectedIndex = 0;
                    RingSelectItem.getInstance().setRingPager(0);
                }

                Map<String, String> noRing = new HashMap<String, String>();
                noRing.put("ring_name", getString(R.string.no_ring));
                noRing.put("ring_url", "no_ring_url");
                list.add(noRing);
                ringNames.add(getString(R.string.no_ring));
                if (getString(R.string.no_ring).equals(selectedRingName)) {
                    // list.size() - 1 is the index of the entry just added, here 1. A later media
                    // entry with the same name overrides it, because the last match wins.
                    selectedIndex = list.size() - 1;
                    RingSelectItem.getInstance().setRingPager(0);
                }

                // Add the other ringtones.
                if (data != null) {
                    // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body
                    // never runs and only the two fixed entries are listed.
                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        // The ring's name.
                        String rawName = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        // Skip names that are already in the list.
                        if (rawName != null && !ringNames.contains(rawName)) {
                            ringNames.add(rawName);
                            String strippedName = AlarmUtils.stripFileExtension(rawName);

                            // The ring's URL.
                            String ringUrl = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA));
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("ring_name", strippedName);
                            item.put("ring_url", ringUrl);
                            list.add(item);
                            // Compares the stripped name, because that is the form shown in the
                            // list and stored as the selection by onListItemClick.
                            if (strippedName.equals(selectedRingName)) {
                                selectedIndex = list.size() - 1;
                                RingSelectItem.getInstance().setRingPager(0);
                            }
                        }

                        data.moveToNext();
                    }

                }
                // A new adapter is built on every load. onListItemClick reads items back through
                // this same field, so it depends on a load having finished first.
                adapter = new RingSelectAdapter(
                        getActivity(), list, selectedRingName);
                setListAdapter(adapter);
                // Scrolls to the selected ring. When nothing matches in this load, selectedIndex
                // keeps whatever value it already had, 0 at first.
                setSelection(selectedIndex);
                break;
        }

    }


}
