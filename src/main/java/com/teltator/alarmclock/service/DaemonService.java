/*
 * Keeps alarms scheduled in the background: on creation it reschedules every alarm that is
 * switched on, plus the sleep alarm, and listens for screen-off, screen-on and unlock broadcasts
 * through a LockScreenBroadcastReceiver. Scheduling runs on a separate thread, so onCreate returns
 * without waiting on the repository or preferences. When destroyed, it unregisters the receiver
 * and starts itself again. The nested DaemonInnerService enters the foreground and then stops
 * itself in the same call.
 */
package com.teltator.alarmclock.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.SleepAlarmClockBean;
import com.teltator.alarmclock.broadcast.LockScreenBroadcastReceiver;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmUtils;
import app.alarm.LogUtil;
import app.alarm.PrefsStore;

import java.util.List;

public class DaemonService extends Service {

    private BroadcastReceiver lockScreenReceiver;

    {
        // Created per instance before onCreate runs, so onDestroy has the same receiver object to
        // unregister.
        lockScreenReceiver = new LockScreenBroadcastReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info("DaemonService", "onCreate");
        initAlarms();
        registerScreenReceiver();
    }

    private void initAlarms() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Alarms that are switched off are skipped rather than cancelled here; only
                // enabled ones get a schedule.
                AlarmClockRepository repository = AlarmClockRepository.getInstance();
                List<AlarmClock> alarmClocks = repository.loadAll();
                for (AlarmClock alarmClock : alarmClocks) {
                    if (alarmClock.isOnOff()) {
                        AlarmUtils.scheduleAlarm(DaemonService.this, alarmClock);
                    }
                }

                SharedPreferences sp = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE);

                // A missing flag counts as open, so on a fresh install the sleep alarm is
                // scheduled.
                boolean sleepAlarmIsOpen = sp.getBoolean("sleep_alarm_is_open", true);
                SleepAlarmClockBean sleepBean = PrefsStore.load(getApplication(), SleepAlarmClockBean.class);
                if (sleepBean == null) { //原始数据为空,初始化数据
                    // Times are milliseconds from midnight: 23 h × 3,600,000 ms = 82,800,000, and
                    // 7 h gives 25,200,000.
                    sleepBean = new SleepAlarmClockBean();
                    //23:00
                    sleepBean.setBedTime(82800000L);
                    //07:00
                    sleepBean.setWakeTime(25200000L);
                    //轻音乐
                    sleepBean.setRemindRing(getString(R.string.light_music));
                    sleepBean.setRingUrl(AlarmUtils.getResourceUri(getApplication(), R.raw.light_music));
                    sleepBean.setRingPager(2);
                    sleepBean.setVolume(6);
                    sleepBean.setRingPager(0);
                    sleepBean.setBedTimeReminder(0);
                    sleepBean.setWeek("1,2,3,4,5,6,7");
                    sleepBean.setRepeat(getString(R.string.every_day));
                    // Saving here means the next start loads these defaults instead of seeding
                    // them again.
                    PrefsStore.save(getApplication(), sleepBean);
                }
                // The flag decides only between scheduling and cancelling; the bean is loaded or
                // seeded either way.
                if (sleepAlarmIsOpen) {
                    AlarmUtils.scheduleSleepAlarm(getApplication(), sleepBean);
                } else {
                    AlarmUtils.cancelSleepAlarms(getApplication());
                }

            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("DaemonService", "onDestroy");
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(lockScreenReceiver);
        // Asks the system to start a fresh instance as this one goes away, which runs onCreate and
        // reschedules everything again.
        Intent intent = new Intent(this, DaemonService.class);
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info("DaemonService", "onStartCommand");
        return super.onStartCommand(intent, 1, startId);
    }


    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        //屏幕关闭
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //屏幕打开
        filter.addAction(Intent.ACTION_SCREEN_ON);
        //屏幕解锁
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen broadcasts reach only receivers registered at runtime, so registration is done in
        // code and tied to the service's lifetime.
        registerReceiver(lockScreenReceiver, filter);
    }


    public static class DaemonInnerService extends Service {
        @Override
        public void onCreate() {
            LogUtil.warn("DaemonService", "InnerService -> onCreate");
            super.onCreate();
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            LogUtil.warn("DaemonService", "InnerService -> onStartCommand");
            // Posts an empty Notification under id -1001 to enter the foreground, then stops at
            // once, so this service lasts only for this call.
            startForeground(-1001, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            LogUtil.warn("DaemonService", "InnerService -> onDestroy");
            super.onDestroy();
        }
    }


}
