/*
 * Lists the audio files in external media storage as a ring picker page and previews the one
 * tapped. A CursorLoader queries each file's display name and path, sorted by name. onLoadFinished
 * copies the rows into maps keyed "ring_name" and "ring_url", builds the adapter and scrolls to
 * the row matching the pending pick or, failing that, the stored ring. A tap highlights the row,
 * publishes its name through RingSelectFragment.selectedRingName, records page 1 in RingSelectItem
 * and plays the file.
 */
package com.teltator.alarmclock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.RingSelectItem;

import app.alarm.AlarmAudioPlayer;
import app.alarm.AlarmUtils;
import app.alarm.RingSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地音乐：page 1 of the ring picker, the audio files in external media storage. Loader id 1
 * supplies the rows.
 */
public class LocalMusicFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Null until the first load; the other pages clear its selection when they pick a ring.
     */
    RingSelectAdapter ringAdapter;
    /**
     * Row to scroll to after a load; it stays 0, the top, until a row's name matches the selected
     * ring.
     */
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_ring_system_ring, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the loader on the first view, or reuses the existing one after the view is
        // rebuilt; results arrive in onLoadFinished.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The adapter exists here, because rows only appear once onLoadFinished has set it; the
        // map is one built there.
        Map<String, String> item = ringAdapter.getItem(position);
        ringAdapter.setSelectedRingName(item.get("ring_name"));
        ringAdapter.notifyDataSetChanged();
        // The static pick is what this page's next load, and the other pages, select over the
        // stored ring name.
        RingSelectFragment.selectedRingName = item.get("ring_name");
        // Page 1 is this page's number in both pager orders, so confirming returns
        // ring_pager_position 1.
        RingSelectItem.getInstance().setRingPager(1);
        AlarmAudioPlayer.getInstance(getActivity()).playUri(item.get("ring_url"), false, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only two columns are read: the name to show and DATA, the file path later handed to the
        // player.
        String[] projection = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
        // With no selection arguments every audio row is returned, ordered by display name.
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The ring that is currently selected: the picker's pending pick, else the stored one.
        String selectedRingName;
        if (RingSelectFragment.selectedRingName != null) {
            selectedRingName = RingSelectFragment.selectedRingName;
        } else {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    "extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
            // Used when no pick is pending yet; the default comes back if no ring was ever stored.
            selectedRingName = sharedPref.getString("ring_name", "");
        }

        List<Map<String, String>> list = new ArrayList<>();
        if (data != null) {
            // On an empty cursor isAfterLast is already true, so the loop is skipped and the list
            // stays empty.
            data.moveToFirst();
            while (!data.isAfterLast()) {
                String rawName = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                // Rows without a display name are dropped, so list positions can differ from
                // cursor positions.
                if (rawName != null) {
                    // Shown and matched without the extension, as the system rings are.
                    String ringName = AlarmUtils.stripFileExtension(rawName);
                    Map<String, String> item = new HashMap<>();
                    item.put("ring_name", ringName);
                    item.put("ring_url", data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    list.add(item);
                    // If two files strip to the same name, such as "a.mp3" and "a.wav", the later
                    // row sets the index.
                    if (ringName.equals(selectedRingName)) {
                        selectedIndex = list.size() - 1;
                        // A match means the selected ring lives on this page, so confirming
                        // without a tap still reports page 1.
                        RingSelectItem.getInstance().setRingPager(1);
                    }
                }
                data.moveToNext();
            }
        }
        ringAdapter = new RingSelectAdapter(getActivity(), list, selectedRingName);
        setListAdapter(ringAdapter);
        setSelection(selectedIndex);
    }

    /**
     * Nothing to release: onLoadFinished copied every value out of the cursor into strings.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
