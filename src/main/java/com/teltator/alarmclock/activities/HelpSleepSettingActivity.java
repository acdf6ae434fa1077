/*
 * Shows and edits the sleep-helper settings (a ring, a sleep-timer duration and a volume) and
 * keeps them in a private SharedPreferences file. onCreate reads an optional countdown length from
 * the launching intent, builds the views in initViews and then fills them in loadPreferences, so
 * the views must exist before the stored values are applied. Tapping the ring row opens
 * RingSelectActivity for a result, and onActivityResult stores the pick and resets the countdown
 * state when the ring changes. The timer row opens a list dialog that writes the chosen minutes
 * straight to preferences. The start row hands the ring and the startSleep flag back to the caller
 * and closes the screen.
 */
package com.teltator.alarmclock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.SettingBean;

import app.alarm.SettingAdapter;
import app.alarm.FirebaseTracker;
import app.alarm.AlarmUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpSleepSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView ringNameText;
    private SharedPreferences preferences;
    private SeekBar volumeBar;
    private String ringName;
    private String ringUrl;
    private int ringPagerPosition;
    private TextView sleepTimerText;
    private AppCompatDialog dialog;
    private List<SettingBean> settingBeans = new ArrayList<>();
    private SettingAdapter settingAdapter;
    /**
     * Milliseconds left on the running countdown, lowered by one second on each tick rather than
     * read from the timer.
     */
    private int remainingTime;
    private TextView startStopText;
    /**
     * Starts true and stays true unless a nonzero countdown was passed in. The countdown finishing
     * or a different ring being picked sets it back to true.
     */
    private boolean startSleep = true;
    /**
     * Null when no countdown was passed in, which is why onActivityResult and onDestroy check it
     * before cancelling.
     */
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds taken from the SLEEP_TIME extra; 0 means none is running.
     */
    private int sleepTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseTracker.getInstance(this).logEvent("\u52a9\u7720\u4fbf\u7f16\u8f91\u9875\u9762", "\u9875\u9762\u6d4f\u89c8");

        overridePendingTransition(R.anim.zoomin, 0);

        // Read before initViews, which decides from this value whether to start a countdown.
        sleepTime = getIntent().getIntExtra("SLEEP_TIME", 0);

        setupWindow(false);

        setContentView(R.layout.activity_help_sleep_setting);

        ViewGroup defaultBackground = (ViewGroup) findViewById(R.id.fl_default_setting);

        preferences = getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);

        String wallpaperPath = preferences.getString("wallpaper_path", null);

        ImageView wallpaperView = (ImageView) findViewById(R.id.iv_wallpaper);

        AlarmUtils.loadWallpaperInActivity(defaultBackground, wallpaperView, this, wallpaperPath,
                getResources().getColor(R.color.black_trans40));

        initViews();

        loadPreferences();
    }

    /**
     * Must run after initViews, because it writes into ringNameText, sleepTimerText and volumeBar.
     */
    private void loadPreferences(){
        ringName = preferences.getString("sleep_ring_name", getString(R.string.campfire));

        ringUrl = preferences.getString("sleep_ring_url", AlarmUtils.getResourceUri(getApplication(), R.raw.bon_fire));

        ringPagerPosition = preferences.getInt("sleep_ring_pager_position", 0);

        ringNameText.setText(ringName);

        // Stored in minutes, defaulting to 20. A value outside the six listed ones leaves the
        // label with whatever text the layout gave it.
        int sleepTimer = preferences.getInt("sleep_timer",20);

        if(sleepTimer == 10){
            sleepTimerText.setText(getString(R.string._10_minutes));

        }else if(sleepTimer == 20){
            sleepTimerText.setText(getString(R.string._20_minutes));
        }else if(sleepTimer == 30){
            sleepTimerText.setText(getString(R.string._30_minutes));
        }else if(sleepTimer == 60){
            sleepTimerText.setText(getString(R.string.one_hour));
        }else if(sleepTimer == 300){
            sleepTimerText.setText(getString(R.string.five_hour));
        }else if(sleepTimer == 480){
            sleepTimerText.setText(getString(R.string.eight_hour));
        }

        // volumeBar's max was already set to the music stream's maximum in initViews, so a stored
        // value above it is clamped by SeekBar.setProgress.
        int volume = preferences.getInt("alarm_volume", 6);

        volumeBar.setProgress(volume);

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the finger is lifted, so dragging writes the preference once
                // rather than on every progress change.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("alarm_volume", seekBar.getProgress());
                editor.apply();

                FirebaseTracker.getInstance(getApplication()).logEvent("\u52a9\u7720\u4fbf\u7f16\u8f91\u9875\u9762", "\u97f3\u91cf\u8c03\u8282", seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    private void initViews(){
        findViewById(R.id.action_back).setOnClickListener(this);

        FrameLayout timerLayout = (FrameLayout) findViewById(R.id.bg_ripple_sleep_setting_timer);

        timerLayout.setOnClickListener(this);

        sleepTimerText = (TextView) findViewById(R.id.tv_sleep_timer);

        FrameLayout ringLayout = (FrameLayout) findViewById(R.id.ripple_view_ring);

        ringLayout.setOnClickListener(this);

        ringNameText = (TextView) findViewById(R.id.tv_ring);

        LinearLayout volumeLayout = (LinearLayout) findViewById(R.id.view_volume);

        volumeBar = (SeekBar) findViewById(R.id.sb_volumn);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Bounds the bar by the device's music-stream volume range, so stored volumes are steps of
        // that stream.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        findViewById(R.id.ll_sleep_music_start).setOnClickListener(this);

        startStopText = (TextView) findViewById(R.id.tv_start_or_stop);

        // A zero SLEEP_TIME means nothing is playing, so the button will ask the caller to start.
        if(sleepTime == 0){
            startSleep = true;

            startStopText.setText(getString(R.string.start));
        }else{
            startSleep = false;

            // The label shows start until the first tick replaces it with stop plus the remaining
            // time.
            startStopText.setText(getString(R.string.start));

            remainingTime = sleepTime;

            // Interprets sleepTime as milliseconds with one-second ticks. For example, 1,200,000
            // becomes 1,199,000 after the first tick and is shown through
            // formatMillisToHourMinute.
            countDownTimer = new CountDownTimer(sleepTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    remainingTime = remainingTime - 1000;

                    startStopText.setText(getString(R.string.stop)+"  "+AlarmUtils.formatMillisToHourMinute(remainingTime));
                }

                @Override
                public void onFinish() {
                    // Once the countdown ends, the next confirm is reported as a new start.
                    startSleep = true;
                    startStopText.setText(getString(R.string.start));
                }
            }.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_back:
                finish();

                break;

            case R.id.ripple_view_ring:
                // The selector opens only when AlarmUtils.isFastClick returns false, so a quick
                // repeat tap does not launch it twice.
                if(!AlarmUtils.isFastClick()){
                    Intent intent = new Intent(this, RingSelectActivity.class);

                    // Passes the current ring so the selector can open on it.
                    intent.putExtra("ring_name",ringName);
                    intent.putExtra("ring_url",ringUrl);
                    intent.putExtra("ring_pager_position",ringPagerPosition);
                    intent.putExtra("ring_request_type",2);

                    FirebaseTracker.getInstance(getApplication()).logEvent("\u52a9\u7720\u4fbf\u7f16\u8f91\u9875\u9762", "\u94c3\u58f0\u9009\u62e9", "\u70b9\u51fb");

                    FirebaseTracker.getInstance(getApplication()).logEvent("\u52a9\u7720\u97f3\u4e50\u9875\u9762", "\u8fdb\u5165\u9875\u9762");

                    // Request code 1 is the case onActivityResult handles.
                    startActivityForResult(intent,1);
                }

                break;

            case R.id.bg_ripple_sleep_setting_timer:
                // Type 0 is the only dialog layout showOptionDialog builds.
                showOptionDialog(this, 0);

                break;

            case R.id.ll_sleep_music_start:
                FirebaseTracker.getInstance(getApplication()).logEvent("\u52a9\u7720\u4fbf\u7f16\u8f91\u9875\u9762", "\u5f00\u59cb\u64ad\u653e", "\u70b9\u51fb");

                // An empty intent used only to carry the result values back to the caller.
                Intent intent = new Intent();

                intent.putExtra("sleep_ring_name",ringName);
                intent.putExtra("sleep_ring_url",ringUrl);
                intent.putExtra("sleep_ring_pager_position",ringPagerPosition);
                // True when the caller should begin playback anew: no countdown was passed in, it
                // has run out, or the ring was changed.
                intent.putExtra("sleep_is_start",startSleep);

                // RESULT_OK is the code the caller reads for a confirmed choice.
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed selections leave the stored ring and the countdown untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String name = data.getStringExtra("ring_name");

                    String url = data.getStringExtra("ring_url");

                    // Falls back to page 0 if the selector returned no position.
                    int pagerPosition = data.getIntExtra("ring_pager_position",0);

                    FirebaseTracker.getInstance(getApplication()).logEvent("\u52a9\u7720\u4fbf\u7f16\u8f91\u9875\u9762", "\u9009\u4e2d\u97f3\u4e50\u79cd\u7c7b", pagerPosition);

                    // Each key is written in its own editor, and each write is applied without
                    // blocking.
                    preferences.edit().putString("sleep_ring_name",name).apply();

                    preferences.edit().putString("sleep_ring_url",url).apply();

                    preferences.edit().putInt("sleep_ring_pager_position", pagerPosition).apply();

                    ringNameText.setText(name);

                    // ringName still holds the ring shown before this pick. A different ring drops
                    // the running countdown and reports a fresh start.
                    if(!ringName.equals(name)){
                        startSleep = true;

                        startStopText.setText(getString(R.string.start));

                        if(countDownTimer != null){
                            countDownTimer.cancel();
                        }
                    }

                    // Updated only after the comparison above, so that the comparison sees the
                    // previous ring.
                    ringName = name;
                    ringUrl = url;
                    ringPagerPosition = pagerPosition;

                    break;

                default:break;
            }
        }
    }

    private void showOptionDialog(Context context, int type) {
        // A new dialog is created on every call, and the field keeps the latest one so that the
        // item listener can dismiss it.
        dialog = new AppCompatDialog(context, R.style.dialog);

        switch (type) {
            case 0:
                View view = View.inflate(context, R.layout.setting_dialog_layout, null);

                ListView listView = (ListView) view.findViewById(R.id.lv_setting_dialog);

                // The list is rebuilt from scratch each time, so earlier selections never carry
                // over.
                settingBeans.clear();

                settingAdapter = null;

                // Each id is the duration in minutes and matches the values stored under
                // sleep_timer. The title row gets id 0.
                settingBeans.add(new SettingBean(0, getString(R.string.sleep_timer), false));

                settingBeans.add(new SettingBean(10, getString(R.string._10_minutes), false));

                settingBeans.add(new SettingBean(20, getString(R.string._20_minutes), false));

                settingBeans.add(new SettingBean(30, getString(R.string._30_minutes), false));

                settingBeans.add(new SettingBean(60, getString(R.string.one_hour), false));

                settingBeans.add(new SettingBean(300, getString(R.string.five_hour), false));

                settingBeans.add(new SettingBean(480, getString(R.string.eight_hour), false));

                // Maps the stored minutes to the list index (10 to 1, 20 to 2, up to 480 to 6) so
                // that the current choice is marked.
                int sleepTimer = preferences.getInt("sleep_timer",20);

                if(sleepTimer == 10){
                    settingBeans.get(1).setSelect(true);
                }else if(sleepTimer == 20){
                    settingBeans.get(2).setSelect(true);
                }else if(sleepTimer == 30){
                    settingBeans.get(3).setSelect(true);
                }else if(sleepTimer == 60){
                    settingBeans.get(4).setSelect(true);
                }else if(sleepTimer == 300){
                    settingBeans.get(5).setSelect(true);
                }else if(sleepTimer == 480){
                    settingBeans.get(6).setSelect(true);
                }

                settingAdapter = new SettingAdapter(this, settingBeans);

                listView.setAdapter(settingAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position 0 is the title row
                        if (position != 0) {
                            // Item positions equal list indexes because the title row is item 0.
                            // For example, tapping position 3 stores 30, shows the 30-minute title
                            // and clears the other marks.
                            for (int i = 0; i < settingBeans.size(); i++) {
                                if (i == position) {
                                    settingBeans.get(i).setSelect(true);

                                    // The new duration only goes to preferences and the label. It
                                    // does not change a countdown that is already running.
                                    preferences.edit().putInt("sleep_timer", settingBeans.get(position).getId()).apply();

                                    FirebaseTracker.getInstance(getApplication()).logEvent("\u52a9\u7720\u4fbf\u7f16\u8f91\u9875\u9762", "\u9009\u62e9\u65f6\u957f", settingBeans.get(position).getId());

                                    sleepTimerText.setText(settingBeans.get(position).getTitle());
                                } else {
                                    settingBeans.get(i).setSelect(false);
                                }
                            }

                            settingAdapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }
                    }
                });

                dialog.setContentView(view);

                int width = AlarmUtils.getScreenWidth();

                AlarmUtils.getScreenHeight();

                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // The multiply happens before the divide, so on a 1080-pixel-wide screen this
                    // gives 7560 / 10 = 756 pixels.
                    params.width = width * 7/10;
                    params.gravity = Gravity.CENTER;
                }

                break;

            default:break;
        }

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the ticks so that they do not keep updating views after the activity is destroyed.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }
}
