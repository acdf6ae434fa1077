package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.RingSelectItem;

import app.alarm.AlarmAudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声选择：a pager of ring lists. For request type 0 the pages are the system rings (0), local
 * music (1) and the bundled sounds (2); for the sleep music (any other type) the bundled sounds
 * (0) and local music (1). These are the page numbers the pages record in RingSelectItem.
 */
public class RingSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The current, unconfirmed pick's name. The pages select it in preference to the stored
     * ring_name.
     */
    public static String selectedRingName;

    private int requestType;
    private int pagerPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        selectedRingName = intent.getStringExtra("ring_name");
        pagerPosition = intent.getIntExtra("ring_pager_position", 0);
        requestType = intent.getIntExtra("ring_request_type", 0);
        // Until a row is picked, the caller's ring is the pick returned on confirm.
        RingSelectItem.getInstance().setName(selectedRingName);
        RingSelectItem.getInstance().setUrl(intent.getStringExtra("ring_url"));
        RingSelectItem.getInstance().setRingPager(pagerPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_ring_select, container, false);
        view.findViewById(R.id.action_back).setOnClickListener(this);
        view.findViewById(R.id.sure_btn).setOnClickListener(this);

        List<Fragment> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Local music is page 1 in both orders: the other pages reach it there.
        if (requestType == 0) {
            pages.add(SystemRingFragment.newInstance(requestType));
            titles.add(getString(R.string.ring_page_system));
            pages.add(new LocalMusicFragment());
            titles.add(getString(R.string.ring_page_local));
            pages.add(SoundFragment.newInstance(requestType));
            titles.add(getString(R.string.ring_page_sound));
        } else {
            pages.add(SoundFragment.newInstance(requestType));
            titles.add(getString(R.string.ring_page_sound));
            pages.add(new LocalMusicFragment());
            titles.add(getString(R.string.ring_page_local));
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.fragment_ring_select_sort);
        // Every page stays alive, so a page whose list is rebuilt off screen does not write its
        // old selection back into RingSelectItem.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(new RingPagerAdapter(getChildFragmentManager(), pages, titles));
        viewPager.setCurrentItem(pagerPosition);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // No result: the caller keeps its ring.
                AlarmAudioPlayer.getInstance(getActivity()).stop();
                getActivity().finish();
                break;
            case R.id.sure_btn:
                AlarmAudioPlayer.getInstance(getActivity()).stop();
                Intent data = new Intent();
                data.putExtra("ring_name", RingSelectItem.getInstance().getName());
                data.putExtra("ring_url", RingSelectItem.getInstance().getUrl());
                data.putExtra("ring_pager_position", RingSelectItem.getInstance().getRingPager());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                break;
        }
    }

    static class RingPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> pages;
        private final List<String> titles;

        RingPagerAdapter(FragmentManager fm, List<Fragment> pages, List<String> titles) {
            super(fm);
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
