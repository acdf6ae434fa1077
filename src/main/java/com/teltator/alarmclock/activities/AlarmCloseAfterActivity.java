/*
 * Shown after an alarm is dismissed: it puts the saved lock-screen wallpaper behind a translucent
 * black tint, shows a banner ad and tells the user when the next alarm will ring. onCreate builds
 * the view, then asks AlarmUtils for the next alarm and passes it to formatNextAlarm, which
 * renders it in the device's 12- or 24-hour style. Tapping the back area closes the screen.
 */
package com.teltator.alarmclock.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;

import app.alarm.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmCloseAfterActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout.LayoutParams adLayoutParams;

    private TextView nextAlarmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zoom-in entrance, with no exit animation for the screen beneath.
        overridePendingTransition(R.anim.zoomin, 0);
        setupWindow(false);
        setContentView(R.layout.activity_alarm_close_after);

        // Stays null when the preference was never saved; it is passed to loadLockScreenWallpaper
        // as is.
        String wallpaperUri = getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE).getString("wallpaper_path", null);
        AlarmUtils.loadLockScreenWallpaper((ViewGroup) findViewById(R.id.llyt_activity_alarm_close), (ImageView) findViewById(R.id.iv_wallpaper),this, wallpaperUri, getResources().getColor(R.color.black_trans40));
        findViewById(R.id.ll_back_close).setOnClickListener(this);
        nextAlarmView = (TextView) findViewById(R.id.tv_next_alarm_info);

        //banner
        AlarmUtils.showBannerAd(this, 4, (FrameLayout) findViewById(R.id.fl_ad), adLayoutParams, "AlarmCloseAfter");
        AlarmClock nextAlarmClock = AlarmUtils.getNextAlarm();
        nextAlarmView.setText(formatNextAlarm(nextAlarmClock));
    }

    /**
     * Returns the no-next-alarm text for null; otherwise fills next_alarm_info_str with a time
     * string and the full weekday name of the alarm's next trigger date.
     */
    private String formatNextAlarm(AlarmClock nextAlarmClock) {
        String info;
        if (nextAlarmClock != null) {
            int nextAlarmClockHour = nextAlarmClock.getHour();
            int nextAlarmClockMinute = nextAlarmClock.getMinute();
            String nextAlarmClcokWeeks = nextAlarmClock.getWeeks();
            Calendar nextAlarmCalendar = Calendar.getInstance();
            // The computed trigger time supplies the date, so the weekday shown is the day the
            // alarm will next fire.
            long nextAlarmClockTimeInMillis = AlarmUtils.getNextTriggerTime(nextAlarmClockHour, nextAlarmClockMinute, nextAlarmClcokWeeks);
            nextAlarmCalendar.setTimeInMillis(nextAlarmClockTimeInMillis);

            if (DateFormat.is24HourFormat(this)) {
                String nextAlarmHour = AlarmUtils.formatMinutesSeconds(nextAlarmClock.getHour(), nextAlarmClock.getMinute());
                String nextAlarmWeek = AlarmUtils.getFullWeekName(nextAlarmCalendar);
                info = String.format(getString(R.string.next_alarm_info_str), nextAlarmHour, nextAlarmWeek);
            } else {
                //12 小时制
                nextAlarmCalendar.set(Calendar.HOUR_OF_DAY, nextAlarmClock.getHour());
                nextAlarmCalendar.set(Calendar.MINUTE, nextAlarmClock.getMinute());
                // AM_PM follows the hour just set: hour 14 gives PM and "hh:mm" prints 02:00, so
                // the text reads "02:00 PM"; hour 0 prints "12:00" with AM.
                int apm = nextAlarmCalendar.get(Calendar.AM_PM);
                String apmString = apm == Calendar.AM ? getString(R.string.am) : getString(R.string.pm);
                String timeFormat = "hh:mm";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
                String nextAlarmHour = simpleDateFormat.format(nextAlarmCalendar.getTime()) + " " + apmString;
                String nextAlarmWeek = AlarmUtils.getFullWeekName(nextAlarmCalendar);
                info = String.format(getString(R.string.next_alarm_info_str), nextAlarmHour, nextAlarmWeek);
            }
        } else {
            info = getString(R.string.no_next_alarm);
        }
        return info;
    }

    @Override
    public void onClick(View view) {
        // Only the back area has a handler; clicks on any other id are ignored.
        switch (view.getId()) {
            case R.id.ll_back_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
