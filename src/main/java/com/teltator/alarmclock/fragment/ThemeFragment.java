/*
 * Shows fifteen bundled wallpapers as selectable themes, together with a lock-screen toggle and a
 * link to the sleep-timing screen. Picking a theme opens a progress dialog driven by a worker
 * thread. The bar climbs to a random point between 90 and 99, then waits on two shared fields:
 * loadState, for the downloaded theme list that supplies image URLs, and glideState, for the
 * wallpaper load. Both fields are set from the network callbacks and from Otto @Subscribe events.
 * When both succeed the bar finishes and the choice is saved; a failure, or a 10-second wait,
 * cancels the dialog with a message.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.SleepTimingActivity;
import com.teltator.alarmclock.bean.Event.GildeLoadFinishEvent;
import com.teltator.alarmclock.bean.Event.TimingGoBackgroundEvent;
import com.teltator.alarmclock.bean.Event.WallpaperEvent;
import com.teltator.alarmclock.bean.ThemeBean;

import app.alarm.AdHelper;
import app.alarm.MessageListener;
import app.alarm.ThemeAdapter;
import app.alarm.FacebookLogger;
import app.alarm.FirebaseTracker;
import app.alarm.NetworkUtil;
import app.alarm.LogUtil;
import app.alarm.AlarmUtils;
import app.alarm.InstanceHolder;
import app.alarm.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFragment extends LazyLoadFragment implements View.OnClickListener {
    private ViewGroup backgroundView;
    private String currentThemeId;
    private ThemeAdapter themeAdapter;
    private SharedPreferences prefs;
    /**
     * While true, the next completed theme change fires the "ThemeSetFinish" event. It is cleared
     * after one report and set again when the timing screen goes to the background.
     */
    private boolean shouldReportSetFinish = true;

    private List<ThemeBean> themeBeans = new ArrayList<>();
    private String wallpaperName;
    /**
     * Wallpaper-load state polled by the worker: 0 not requested, 1000 requested and pending, 1
     * loaded, 2 failed or timed out.
     */
    private int glideState = 0;
    /**
     * Theme-list state polled by the worker: 0 waiting, 1 image URLs known, 2 failed or timed out.
     * It is written by the click handler, the fetchThemeList callbacks and the worker.
     */
    private int loadState = 0;
    /**
     * Counts the worker's 500 ms waits, and reaching 20 (10 seconds) marks a timeout. It is reset
     * only in applyTheme, so the list wait and the wallpaper wait share one 10-second budget.
     */
    private int waitTicks = 0;
    private Switch lockScreenSwitch;


    /**
     * Order matters: theme i (counting from 1) uses element i-1, and entry i-1 of the downloaded
     * list supplies that theme's image URL.
     */
    private int[] wallpaperIds = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3, R.drawable.wallpaper_4
            , R.drawable.wallpaper_5, R.drawable.wallpaper_6, R.drawable.wallpaper_7, R.drawable.wallpaper_8
            , R.drawable.wallpaper_9, R.drawable.wallpaper_10, R.drawable.wallpaper_11, R.drawable.wallpaper_12
            , R.drawable.wallpaper_13, R.drawable.wallpaper_14, R.drawable.wallpaper_15};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the @Subscribe handlers below from onCreate to onDestroy, so events that
        // arrive while no view exists still update the fields.
        InstanceHolder.getInstance().register(this);
        // Built before onCreateView hands this same list to the adapter. fetchThemeList later
        // writes image URLs into these objects in place.
        themeBeans = buildThemes();
        prefs = getContext().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FirebaseTracker.getInstance(getActivity()).logEvent("屏幕浏览", "theme页面");
        }
    }

    private List<ThemeBean> buildThemes() {
        List<ThemeBean> themeBeans = new ArrayList<>();
        // Example: for i = 1 the theme gets id "lock_1" and the first drawable; ids run up to
        // "lock_15". This matches the "lock_1" default read in initAdapter.
        for (int i = 1; i < wallpaperIds.length + 1; i++) {
            ThemeBean theme = new ThemeBean();
            theme.setThemeId("lock_" + i);
            theme.setLoadId(wallpaperIds[i - 1]);
            themeBeans.add(theme);
        }
        return themeBeans;
    }

    @Override
    protected void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fm_skinning, container, false);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_bed_clock);
        linearLayout.setOnClickListener(this);

        lockScreenSwitch = (Switch) rootView.findViewById(R.id.tb_lock_screen);
        // The lock screen counts as on when the preference has never been written.
        boolean lockSwitchState = prefs.getBoolean("is_open_lock_screen", true);
        lockScreenSwitch.setChecked(lockSwitchState);
        lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    FirebaseTracker.getInstance(getActivity()).logEvent("theme页面", "锁屏功能", "开");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_open_lock_screen", true);
                    editor.apply();
                    ToastUtil.showShort(getContext(), getString(R.string.lock_sreen_open_str));
                } else {
                    FirebaseTracker.getInstance(getActivity()).logEvent("theme页面", "锁屏功能", "关");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_open_lock_screen", false);
                    editor.apply();
                    ToastUtil.showShort(getContext(), getString(R.string.lock_sreen_close_str));
                }
            }
        });

        backgroundView = (ViewGroup) rootView.findViewById(R.id.background);
        // initAdapter must run first, because it sets wallpaperName, which currentThemeId copies
        // on the next line.
        initAdapter();
        currentThemeId = wallpaperName;

        GridView gridView = (GridView) rootView.findViewById(R.id.gv_change_theme);
        gridView.setAdapter(themeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes themeBeans directly, because the grid's adapter was built from
                // this same list.
                ThemeBean theme = themeBeans.get(position);
                String themeId = theme.getThemeId();

                FirebaseTracker.getInstance(getActivity()).logEvent("theme页面", "背景图", "" + position);

                FacebookLogger.getInstance(getActivity()).logEvent("theme pager", "wallpaper_click");
                // Tapping the current theme does nothing. A theme with no image URL needs the list
                // fetched first: without a network the tap ends with a toast and no dialog.
                // Otherwise the worker waits for loadState 1. A theme whose URL is already known
                // skips that wait.
                if (!currentThemeId.equals(themeId)) {
                    if (TextUtils.isEmpty(theme.getImageUrl())) {
                        if (!AlarmUtils.isNetworkAvailable(getActivity())) {
                            ToastUtil.showShort(getActivity(), getString(R.string.network_is_unavailable));
                            return;
                        } else {
                            // A timed-out attempt left 2: the wait is for this fetch.
                            loadState = 0;
                            fetchThemeList();
                        }

                    } else {
                        loadState = 1;
                    }
                    LogUtil.debug("ThemeBean", "theme = " + theme.getThemeId() + " ==== " + theme.getImageUrl());
                    applyTheme(theme);
                }
            }

        });
        return rootView;
    }

    @Subscribe
    public void onWallpaperUpdate(WallpaperEvent event) {

        // backgroundView is set only once onCreateView has run, so earlier events are ignored. The
        // activity wallpaper is reloaded with an empty URL, and the grid highlight is cleared
        // unless the event reports the app's own wallpaper.
        if (backgroundView != null) {
            AlarmUtils.loadWallpaperInActivity((ViewGroup) getActivity().findViewById(R.id.llyt_activity_main)
                    , (ImageView) getActivity().findViewById(R.id.iv_wallpaper)
                    , getActivity()
                    , ""
                    , getActivity().getResources().getColor(R.color.black_trans40));
            if (themeAdapter != null && !event.isAppWallpaper()) {
                themeAdapter.setSelectedThemeId("");
                themeAdapter.notifyDataSetChanged();
            }
        }


    }

    private void initAdapter() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        // The default "lock_1" marks the first theme as selected when no wallpaper has been saved.
        wallpaperName = sharedPref.getString("wallpaper_name", "lock_1");
        themeAdapter = new ThemeAdapter(getActivity(), themeBeans, wallpaperName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InstanceHolder.getInstance().unregister(this);
    }

    @Subscribe
    public void timingGoBackground(TimingGoBackgroundEvent event) {

        boolean isTimingGoBackground = event.getIsGoBackground();
        if (isTimingGoBackground) {
            // Re-arms the one-time ThemeSetFinish report for the next applied theme.
            shouldReportSetFinish = true;
            LogUtil.info("TimingGoBackgroundEvent", "is timing enter Background");
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_bed_clock:
                AlarmUtils.openActivity(getActivity(), SleepTimingActivity.class);
                break;
        }
    }


    int targetProgress;

    /**
     * Runs the whole apply sequence on a new thread behind a dialog the user cannot cancel, and
     * routes every UI change through runOnUiThread. glideState, waitTicks and progress are reset
     * here, and the worker reads them as shared fields.
     */
    private void applyTheme(final ThemeBean theme) {
        // The worker uses this, not getActivity(), which is null once the screen has gone.
        final Activity activity = getActivity();
        final AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.dialog);
        dialog.setCancelable(false);
        View dialogView = View.inflate(getActivity(), R.layout.theme_load_dialog, null);
        final TextView progressText = (TextView) dialogView.findViewById(R.id.tv_load_progress);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.pb_theme_loading);
        progressBar.setMax(100);
        dialog.setContentView(dialogView);
        int screenWidth = AlarmUtils.getScreenWidth();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is 80% of the screen in integer arithmetic: for example, 1080 * 8 / 10 = 864
            // px.
            lp.width = screenWidth * 8 / 10;
            lp.gravity = Gravity.CENTER;
        }
        dialog.show();


        glideState = 0;
        waitTicks = 0;

        // nextInt(10) returns 0 to 9, so the bar holds somewhere between 90 and 99. At 10 ms per
        // step it reaches that point in about a second.
        targetProgress = random.nextInt(10) + 90;
        progress = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass adds 1 and sleeps 10 ms. Past the hold point the bar runs on to 100
                // only after the hold loop breaks out on success.
                while (progress != 100) {
                    // The screen has gone (turned or closed): the attempt ends with it.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    progress++;
                    // Hold the progress here until the theme list and the wallpaper have loaded, or
                    // the screen has gone.
                    if (progress == targetProgress) {
                        while (!activity.isDestroyed()) {
                            // First phase: while the list is not ready, poll every 500 ms. A list
                            // failure, or a wallpaper failure such as the network error that
                            // fetchThemeList's onError records, ends the run with a toast.
                            if (loadState != 1) {
                                if (loadState == 2 || glideState == 2) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(activity, activity.getString(R.string.load_theme_failed));
                                            dialog.cancel();
                                        }
                                    });
                                    return;
                                }
                                waitTicks++;
                                SystemClock.sleep(500);
                                if (waitTicks == 20) {
                                    loadState = 2;
                                    LogUtil.debug("线程休眠", "glide=======结束请求");
                                }
                                LogUtil.debug("线程休眠", "glide=======结束请求 500");
                                continue;
                            }
                            // Second phase, list ready: 1 leaves the hold loop, 0 posts the
                            // wallpaper load, and 1000 waits. A timeout sets both states to 2, so
                            // the next pass fails through the branch above.
                            if (glideState == 1) {
                                break;
                            } else {
                                if (glideState == 0) {

                                    // Marks the load as requested before it is posted, which moves
                                    // the loop into the timed wait below and posts it once; a load
                                    // that finishes at once then sets 1 after it.
                                    glideState = 1000;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlarmUtils.loadWallpaperInActivity((ViewGroup) activity.findViewById(R.id.llyt_activity_main)
                                                    , (ImageView) activity.findViewById(R.id.iv_wallpaper)
                                                    , activity, theme.getImageUrl()
                                                    , activity.getResources().getColor(R.color.black_trans40));

                                            LogUtil.debug("线程休眠", "theme.getImageUrl()" + theme.getImageUrl());

                                        }
                                    });
                                    continue;
                                } else {
                                    SystemClock.sleep(500);
                                    waitTicks++;
                                    if (waitTicks == 20) {
                                        glideState = 2;
                                        loadState = 2;
                                        LogUtil.debug("线程休眠", "glide=======结束请求");
                                    }
                                    LogUtil.debug("线程休眠", "glide============");
                                    continue;
                                }

                            }
                        }
                    }
                    // progress is read when the posted runnable runs on the UI thread, so the text
                    // may show a later value than this step's.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText(progress + "%");
                            progressBar.setProgress(progress);

                        }
                    });
                    SystemClock.sleep(10);
                }
                // The selection and the saved wallpaper prefs change only once the bar reaches
                // 100. Updating currentThemeId makes a second tap on this theme a no-op.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentThemeId = theme.getThemeId();
                        themeAdapter.setSelectedThemeId(theme.getThemeId());
                        themeAdapter.notifyDataSetChanged();
                        AlarmUtils.saveWallpaperPrefs(activity, theme.getThemeId(), theme.getImageUrl());
                    }
                });

                dialog.cancel();

                if (shouldReportSetFinish) {
                    shouldReportSetFinish = false;

                    // The config key defaults to "1", which enables the report; any other value
                    // leaves it unsent while still using up this arming.
                    String setFinishConfig = AdHelper.getInstance(activity).getConfig("full_open_setting_theme", "1");
                    if (setFinishConfig.equals("1")) {

                        AdHelper.getInstance(activity).trackEvent("ThemeSetFinish");
                    }
                }

            }
        }).start();
    }

    @Subscribe
    public void glideLoadFinish(GildeLoadFinishEvent event) {
        // Sets the wallpaper state that the worker polls once it has posted the load.
        boolean isFinish = event.isLoadSuccess();
        if (isFinish) {
            glideState = 1;
            LogUtil.info("Glide", "loading success");
        } else {
            glideState = 2;
            LogUtil.info("Glide", "loading failed");
        }
    }

    Random random = new Random();
    int progress = 1;


    public void fetchThemeList() {

        // The "theme_list_url" setting, when stored, replaces the default theme-list address.
        NetworkUtil.fetchAsync(prefs.getString("theme_list_url", "http://themes.example/theme_lockV2/theme_list.json"), new MessageListener() {
            @Override
            public void onMessage(String json) {
                try {
                    LogUtil.debug("response", "response = " + json);
                    JSONArray jsonArray = new JSONArray(json);
                    // Themes and JSON entries are paired by index. Example: 20 entries and 15
                    // themes give 15 updates, while 10 entries leave themes 11 to 15 without URLs.
                    // A missing "imgUrl" becomes an empty string through optString.
                    int count = Math.min(jsonArray.length(), themeBeans.size());
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        themeBeans.get(i).setImageUrl(jsonObject.optString("imgUrl"));
                        LogUtil.debug("mList", "list info = " + themeBeans.get(i).getThemeId() + themeBeans.get(i).getLoadId() + themeBeans.get(i).getImageUrl());
                    }
                    // Set only after every URL has been stored, so the wallpaper load the worker
                    // posts next sees this theme's URL. Malformed JSON leaves loadState at 0 until
                    // the 10-second timeout.
                    loadState = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.debug("ThemeFragment", "JSONException" + e);
                }
            }

            @Override
            public void onError(Exception e) {
                System.out.println("exception");
                LogUtil.debug("ThemeFragment", "e =========" + e);
                // A network failure is recorded in glideState, which the worker's first-phase
                // check treats as failure.
                glideState = 2;
            }
        });
    }
}
