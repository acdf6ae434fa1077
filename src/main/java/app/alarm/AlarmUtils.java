/*
 * Static helpers for an alarm clock. They arm and cancel AlarmManager triggers for regular alarms,
 * snoozes, a bedtime/wake pair and a countdown timer; compute trigger times and countdown text;
 * format durations; and style wallpapers, status bars and time pickers. getNextTriggerTime turns
 * an hour, minute and comma-separated weekday list into the next epoch time, and the scheduling,
 * next-alarm and countdown methods all build on it. Each PendingIntent is keyed by its target
 * class plus request code: the alarm id, 10000/10001 for the sleep pair, or 1000 for the timer.
 * Cancelling must rebuild the same class and code. Shared state is the static lastClickTime and
 * the preferences file that the wallpaper and sleep-statistics methods read.
 */
package app.alarm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltator.alarmclock.LeakCanaryApplication;
import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.TimerOnTimeActivity;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.Event.GildeLoadFinishEvent;
import com.teltator.alarmclock.bean.SleepAlarmClockBean;
import com.teltator.alarmclock.bean.SleepStatisticsBean;
import com.teltator.alarmclock.broadcast.AlarmClockBroadcast;
import com.teltator.alarmclock.broadcast.SleepAlarmBroadcast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmUtils {

    /**
     * Elapsed-realtime timestamp of the last click that isFastClick accepted. It starts at 0, so
     * the first call is accepted.
     */
    private static long lastClickTime;

    /**
     * Writes the name and path together. loadLockScreenWallpaper later checks the saved name
     * against "lock_1", which is also its default when nothing was saved. apply() writes in the
     * background, so a read made right away in the same process still sees the new values through
     * the shared in-memory preferences.
     */
    public static void saveWallpaperPrefs(Context context, String name,String path){
        SharedPreferences sharedPreferences = context.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wallpaper_name", name);
        editor.putString("wallpaper_path", path);
        editor.apply();
    }

    /**
     * A non-empty path is loaded through Glide with full disk caching into a SimpleTarget, so the
     * drawable is set by hand. A GildeLoadFinishEvent(true) is then posted, letting listeners wait
     * for the custom image. A null or empty path shows the bundled wallpaper_0 and posts no event.
     * statusBarText is passed on as the status bar background colour.
     */
    public static void loadWallpaperInActivity(final ViewGroup viewGroup, final ImageView wallpaper, final Activity activity, final String imagePath, final int statusBarText){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(imagePath)){
            Glide.with(activity).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    System.out.println("LockScreenActivity.onResourceReady>>>>>>>设置成功");
                    // Runs later, on Glide's callback, after this method has already returned and
                    // the status bar has been styled.
                    wallpaper.setImageDrawable(resource);
                    // 通知图片加载完成
                    InstanceHolder.getInstance().post(new GildeLoadFinishEvent(true));
                    LogUtil.debug("设置成功", "glide success");
                }
            });
        }else {
            // Fallback for a null or empty path. No finish event is posted here, so anything
            // waiting for GildeLoadFinishEvent only hears about custom images.
            Glide.with(activity).load(R.drawable.wallpaper_0).into(wallpaper);
        }
        // Runs at once, before the asynchronous load above can finish.
        setTranslucentStatusBar2(viewGroup, activity, statusBarText);
    }

    /**
     * The branch is picked by the saved wallpaper name, not by imagePath. A stored name of
     * "lock_1", or no stored name at all, shows the bundled image even when imagePath is set. Any
     * other name loads imagePath with disk caching and sets the drawable on the view when ready.
     */
    public static void loadLockScreenWallpaper(ViewGroup viewGroup, final ImageView wallpaper, Context context,final String imagePath, int statusBarText){
        SharedPreferences sharedPreferences = context.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        String wallpaperName = sharedPreferences.getString("wallpaper_name", "lock_1");

        // The default "lock_1" makes a fresh install with no saved wallpaper take this branch.
        if (wallpaperName.equals("lock_1")){
            Glide.with(context).load(R.drawable.wallpaper_0).into(wallpaper);
        }else {
            Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    System.out.println("LockScreenActivity.onResourceReady>>>>>>>设置成功");
                    wallpaper.setImageDrawable(resource);
                }
            });
        }

    }


    /**
     * 添加顶部通知栏高度的paddingtop;
     * @param container 容器指的是最外层容器，用于paddingTop;
     * @param activity 当前界面的Activity
     * @param bgColor 状态栏背景色，若实现沉浸式，为透明色;
     */
    public static void setTranslucentStatusBar2(ViewGroup container, Activity activity, int bgColor) {
        // On Lollipop and later the content is laid out under the status bar, padded down by the
        // bar's height, and the bar is tinted with bgColor; a transparent colour gives the
        // immersive look. setPadding replaces all four paddings, so any left, right or bottom
        // padding the container had is reset to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = getStatusBarHeight(activity);
            // A height of 0 means the system dimension could not be found. Then nothing is
            // changed, which avoids a fullscreen layout with no padding to keep the content clear
            // of the bar.
            if (statusBarHeight > 0) {
                //paddingTop
                container.setPadding(0, statusBarHeight, 0, 0);

                // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets the view draw behind the bar.
                // LAYOUT_STABLE keeps the insets fixed when the system UI is shown or hidden.
                View decorView = activity.getWindow().getDecorView();
                //实现沉浸式透明状态栏
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().setStatusBarColor(bgColor);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat cannot colour the status bar, so bgColor is ignored here. Only the
            // translucent flag is added, after the same height padding.
            int statusBarHeight = getStatusBarHeight(activity);
            if (statusBarHeight > 0) {
                container.setPadding(0, statusBarHeight, 0, 0);
                //4.4透明色
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Only adds the translucent flag, with no padding. The calling layout must keep its own
     * content clear of the status bar.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name. It returns 0 when the
     * resource is missing, and callers use that 0 as the signal to skip their changes.
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The alarm is parcelled into a Bundle under "alarm_clock_bundle" for AlarmClockBroadcast. The
     * request code is the alarm id and FLAG_UPDATE_CURRENT is set, so scheduling the same id again
     * replaces the extras and the trigger instead of adding a second one. Afterwards the
     * notification is refreshed from the stored alarms.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void scheduleAlarm(Context context, AlarmClock alarmClock){
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm_clock", alarmClock);
        intent.putExtra("alarm_clock_bundle", bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmClock.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Each call arms one one-shot trigger at the next matching time; AlarmManager is given no
        // repeat interval.
        long nextTriggerTime = getNextTriggerTime(alarmClock.getHour(), alarmClock.getMinute(), alarmClock.getWeeks());

        // setExactAndAllowWhileIdle still fires in Doze on Marshmallow and later. From KitKat on,
        // plain set() may be batched, so setExact keeps the ring on time. Before KitKat, set() is
        // already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
        }

        // 获取最近的一个闹钟提醒，显示在通知栏
        AlarmClock nextAlarm = getNextAlarm();
        // getNextAlarm reads the repository, so the notification shows the earliest stored alarm
        // that is on. The alarm passed in only counts if it is stored there and switched on.
        if (nextAlarm != null){
            AlarmNotifier.showAlarmNotification(context, nextAlarm);
        }
    }

    /**
     * Uses the same target class and request code as scheduleAlarm. The snooze therefore replaces
     * that alarm's pending trigger and does not add a second one. Extras add is_up_confirm=true
     * and the current nap count under nap_ran_times.
     */
    public static void snoozeAlarm(Context context, AlarmClock alarmClock){
        //设置稍后提醒
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm_clock", alarmClock);
        intent.putExtra("alarm_clock_bundle", bundle);
        intent.putExtra("is_up_confirm", true);
        intent.putExtra("nap_ran_times", alarmClock.getNapTimes());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmClock.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerTime = System.currentTimeMillis();
        // 5 * 60 * 1000 = 300000 ms, so the snooze fires five minutes of wall-clock time after
        // this call.
        triggerTime = triggerTime + 5 * 60 * 1000;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }

        LogUtil.debug("响铃页面", "设置起床提醒" + triggerTime);

    }

    /**
     * 取消指定ID的闹钟
     * @param context
     * @param id 闹钟的ID
     */
    public static void cancelAlarm(Context context, int id) {
        // PendingIntent matching ignores extras, so this bare Intent finds the one scheduleAlarm
        // or snoozeAlarm created, as long as the id equals that request code. FLAG_UPDATE_CURRENT
        // creates a PendingIntent if none exists, and cancelling that is harmless.
        Intent intent = new Intent(context, AlarmClockBroadcast.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // 如果没有闹钟，在通知栏取消提示信息。
        if (getNextAlarm() == null){
            AlarmNotifier.cancelAlarmNotification(context);
        }
    }

    /**
     * 设置睡眠提醒和起床提醒
     * @param context
     * @param sleepAlarmClock
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void scheduleSleepAlarm(Context context, SleepAlarmClockBean sleepAlarmClock){
        //确保在设置闹钟的时候，删除所有以前的智能闹钟
        cancelSleepAlarms(context);
        // Both sleep triggers are cleared first. The loop then arms two: pass 0 is the bedtime
        // reminder with request code 10000, pass 1 is the wake alarm with 10001. Both go to
        // SleepAlarmBroadcast under "sleep_alarm_clock_bundle". The formatter only builds log
        // text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //设置睡眠提醒和起床提醒
        for (int i = 0; i < 2; i++) {
            // The caller's bean itself is changed here: its id becomes 10000 and bedAlarm becomes
            // true.
            if (i == 0){
                //ID值设定为10000
                sleepAlarmClock.setId(10000);
                sleepAlarmClock.setBedAlarm(true);
                Intent intent = new Intent(context, SleepAlarmBroadcast.class);
                Bundle bundle = new Bundle();
                LogUtil.debug("startSleepAlarmClock", "提醒类型 ： "+ sleepAlarmClock.isBedAlarm() + ", bean:" + sleepAlarmClock);
                bundle.putParcelable("sleep_alarm_clock", sleepAlarmClock);
                intent.putExtra("sleep_alarm_clock_bundle", bundle);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // getBedTime holds milliseconds since midnight. timeToCalendar turns it into
                // today's date at that hour and minute.
                Calendar bedTime = timeToCalendar((int) sleepAlarmClock.getBedTime());
                //提醒时间
                if (sleepAlarmClock.getBedTimeReminder() != 0){
                    // The reminder is subtracted in minutes, and Calendar carries the change
                    // across hours and days. Bed 23:00 with a 30-minute reminder gives 22:30. Bed
                    // 00:10 with 30 gives 23:40 of the day before.
                    bedTime.add(Calendar.MINUTE, -sleepAlarmClock.getBedTimeReminder());
                    LogUtil.debug("闹钟设置", "设置了提前提醒"+bedTime.get(Calendar.MINUTE));
                }
                // AlarmStatus.currentIndex is shared static state. Any value other than -1 pushes
                // the reminder back by (index + 1) * 5 minutes: index 0 adds 5, index 2 adds 15.
                if (AlarmStatus.currentIndex != -1){
                    bedTime.add(Calendar.MINUTE, ((AlarmStatus.currentIndex+1)*5));
                    LogUtil.debug("闹钟设置", "设置了稍后提醒"+bedTime.get(Calendar.MINUTE));
                }
                // Only hour and minute are passed on, so any day change from the shifts above is
                // dropped. getNextTriggerTime picks the day from the week list.
                long nextTriggerTime = getNextTriggerTime(bedTime.get(Calendar.HOUR_OF_DAY), bedTime.get(Calendar.MINUTE), sleepAlarmClock.getWeek());
                LogUtil.debug("睡眠提醒的时间","nextTime" + nextTriggerTime +"  睡眠时间 = "+sdf.format(new Date(nextTriggerTime)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
                }


            }else {
                //新建一个SleepAlarmClockBean对象，与原来不同提醒类型，值设定为起床闹钟
                SleepAlarmClockBean bean = new SleepAlarmClockBean();
                // A fresh bean is built so the bedtime PendingIntent's parcel keeps bedAlarm=true
                // while this one carries false. The remaining fields are copied one by one, so a
                // field added to the bean later has to be copied here too.
                bean.setBedAlarm(false);
                bean.setBedTime(sleepAlarmClock.getBedTime());
                bean.setVolume(sleepAlarmClock.getVolume());
                bean.setRemindRing(sleepAlarmClock.getRemindRing());
                bean.setWakeTime(sleepAlarmClock.getWakeTime());
                bean.setBedTimeReminder(sleepAlarmClock.getBedTimeReminder());
                //ID值设定为10001
                bean.setId(10001);
                bean.setRepeat(sleepAlarmClock.getRepeat());
                bean.setWeek(sleepAlarmClock.getWeek());
                bean.setRingPager(sleepAlarmClock.getRingPager());
                bean.setRingUrl(sleepAlarmClock.getRingUrl());

                Intent intent = new Intent(context, SleepAlarmBroadcast.class);
                Bundle bundle = new Bundle();
                LogUtil.debug("startSleepAlarmClock", "提醒类型 ： "+ bean.isBedAlarm() + ", bean:" + bean);
                bundle.putParcelable("sleep_alarm_clock", bean);
                intent.putExtra("sleep_alarm_clock_bundle", bundle);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // The wake time gets neither the reminder offset nor the snooze shift that the
                // bedtime got.
                Calendar wakeTime = timeToCalendar((int) bean.getWakeTime());
                long nextTriggerTime = getNextTriggerTime(wakeTime.get(Calendar.HOUR_OF_DAY), wakeTime.get(Calendar.MINUTE), bean.getWeek());
                LogUtil.debug("睡眠提醒的时间","nextTime" + nextTriggerTime +"  起床时间 = "+sdf.format(new Date(nextTriggerTime)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
                }
            }

        }
    }

    /**
     * 取消所有的智能闹钟
     * @param context
     */
    public static void cancelSleepAlarms(Context context){
        //智能闹钟的ID 值为10000,10001,所以循环取消这两个智能闹钟
        for (int i = 0; i < 2; i++) {
            // Equivalent to two cancel calls, one each for request codes 10000 and 10001 on
            // SleepAlarmBroadcast. These match the PendingIntents from scheduleSleepAlarm,
            // whatever their extras.
            if (i == 1){
                Intent intent = new Intent(context, SleepAlarmBroadcast.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }else {
                Intent intent = new Intent(context, SleepAlarmBroadcast.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * 倒计时闹钟，从开始算起
     * @param context
     * @param timeInMillis will go off
     */
    public static void scheduleTimer(Context context, long timeInMillis){
        // timeInMillis is a duration, not a clock time. The fixed request code 1000 means a new
        // timer replaces the previous one. ELAPSED_REALTIME_WAKEUP counts from boot, so changing
        // the wall clock does not move the timer. For example, 90000 fires TimerOnTimeActivity 90
        // s after the call. There is no allow-while-idle variant here.
        Intent intent = new Intent(context, TimerOnTimeActivity.class);
        int requestCode = 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long nextTriggerTime = SystemClock.elapsedRealtime() + timeInMillis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTriggerTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTriggerTime, pendingIntent);
        }
    }

    /**
     * 获取下次触发的时间
     * @param hour 小时数
     * @param minute 分钟数
     * @param week 重复的星期，以逗号分隔
     * @return 时间（毫秒）
     */
    public static long getNextTriggerTime(int hour, int minute, String week) {
        // Starts from today at hour:minute:00.000. Without repeat days, a time not later than now
        // moves to tomorrow: at 08:00, hour 7 gives tomorrow 07:00, and hour 9 gives today 09:00.
        // With repeat days, every listed weekday is tried and the earliest future one wins.
        long currentTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long nextTriggerTime = c.getTimeInMillis();

        // 如果是重复闹钟，设置星期，时间
        if (week != null && !week.equals("alarm_week_null")) {
            long minTriggerTime = 0;
            String[] weeks = week.split(",");
            for (String weekString : weeks) {
                // Tokens use 1 = Monday through 7 = Sunday. A token that is not an integer throws
                // NumberFormatException, and so does an empty week string, because splitting ""
                // gives one empty token.
                int dayOfWeek = Integer.parseInt(weekString);
                // 转换日期
                if (dayOfWeek == 7) {
                    dayOfWeek = Calendar.SUNDAY;
                } else {
                    dayOfWeek += 1;
                }
                // Setting DAY_OF_WEEK keeps c in its current calendar week. A day that is already
                // past, or exactly now, gets one week added. Example, Wednesday 10:00 with alarm
                // 09:00 on "1,3": this week's Monday and today's 09:00 are past, so they become
                // next Monday and next Wednesday, and next Monday is the minimum.
                c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                long l = c.getTimeInMillis();
                if (l <= currentTime) {
                    l += 7 * 24 * 60 * 60 * 1000;
                }
                // 0 marks "no candidate yet". Every real trigger time is greater than 0, so the
                // first candidate is always taken.
                if (minTriggerTime == 0) {
                    minTriggerTime = l;
                } else {
                    minTriggerTime = Math.min(l, minTriggerTime);
                }
            }
            nextTriggerTime = minTriggerTime;
        } else if (nextTriggerTime <= currentTime){
            // 如果设定的时间不晚于当前时间，那么将这个闹钟设定为明天，时间往后推一天
            c.add(Calendar.DAY_OF_MONTH, 1);
            nextTriggerTime = c.getTimeInMillis();
        }
        return nextTriggerTime;
    }

    public static int getDaysUntilNextRing(AlarmClock alarmClock) {
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // Finds the gap in days from the next ring to the one after it, using the same 1-7
        // Monday-first numbers as the week string. With "1,3,5": a next ring on Monday gives 3-1 =
        // 2, and one on Friday wraps to 7-5+1 = 3. One repeat day gives 7, and a one-time alarm
        // gives 0. The gaps are only positive when the list is in ascending order.
        calendar.setTimeInMillis(getNextTriggerTime(alarmClock.getHour(), alarmClock.getMinute(), alarmClock.getWeeks()));
        // 只有一个重复日时，下次响铃在7天后
        int fanhui = 7;
        String week = alarmClock.getWeeks();
        // DAY_OF_WEEK minus 1 gives Sunday 0 and Monday 1. Sunday is then remapped to 7, so the
        // value matches the week string's numbering.
        int newWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;

        if (newWeek == 0 ){
            newWeek = 7;
        }
        
        LogUtil.debug("返回的天数", "newWeek = " + newWeek);
        
        if (week != null && !week.equals("alarm_week_null")){
            String[] weeks = week.split(",");

            int[] mWeek = new int[weeks.length];
            int num = 0;
            for (String weekString : weeks) {
                int dayOfWeek = Integer.parseInt(weekString);
                LogUtil.debug("返回的天数", "week = " + dayOfWeek);
                mWeek[num] = dayOfWeek;
                num++;
            }
            if ( mWeek.length <= 1){
                LogUtil.debug("返回的天数", "fanhui = 77");
            }else {
                // If the next ring's weekday is not found in the list, index stays 0 and the gap
                // is measured from the first entry. If the weekday appears more than once, the
                // last match wins.
                int index = 0;
                for (int i = 0; i < mWeek.length; i++) {
                    if (newWeek == mWeek[i]){
                        index = i;
                    }
                }

                if (index < mWeek.length-1){
                    fanhui = (mWeek[index+1] - mWeek[index]);
                    LogUtil.debug("返回的天数", "fanhui = " + fanhui +"    index = "+index);
                }else {
                    fanhui = (7-mWeek[index] + mWeek[0]);
                    LogUtil.debug("返回的天数", "返回 = " + fanhui +"   index = "+index);
                    int surplus = 7-mWeek[index];
                    // Same value as the line above: days left in the week after the last entry,
                    // plus the first entry's day number.
                    fanhui = mWeek[0] + surplus;
                }
            }
        } else {
            fanhui = 0;
        }
        return fanhui;
    }


    /**
     * 将字节转换为文件大小（KB或MB）
     * @param fileSize 字节数
     * @param status DecimalFormat 的格式
     * @return
     */
    public static String formatFileSize(long fileSize, String status) {
        // Thresholds are powers of 1024: 1024, 1048576 and 1073741824. Anything under 1024 bytes
        // shows "0KB" whatever the pattern. With pattern "#.0": 1536 gives "1.5KB" and 3145728
        // gives "3.0MB". Sizes of 1024³ and up are given in "G".
        DecimalFormat df = new DecimalFormat(status);
        String fileSizeString;
        if (fileSize < 1024) {
            fileSizeString = "0KB";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 将毫秒数转换为"分:秒"格式不足两位自动补零
     * @param duration 毫秒数
     * @return
     */
    public static String formatDuration(int duration) {
        // 毫秒转换为秒
        int time = duration / 1000;
        // Integer division drops the leftover milliseconds, and minutes are not wrapped into
        // hours. 125000 ms gives 2 min 5 s, "02:05"; 3725000 ms gives "62:05".
        int minutes = time / 60;
        int seconds = time - minutes * 60;
        // 分不满一位，自动补零
        String mString = padTwoDigits(minutes);
        // 秒不满一位，自动补零
        String sString = padTwoDigits(seconds);
        return mString + ":" + sString;
    }

    /**
     * 时间如：23：23
     * @param min
     * @param sec
     * @return
     */
    public static String formatMinutesSeconds(int min, int sec) {

        // Callers also pass hour and minute through here: (7, 5) gives "07:05".
        String mString = padTwoDigits(min);
        String sString = padTwoDigits(sec);
        return mString + ":" + sString;
    }

    /**
     * 时间格式如：23：30：59
     * @param hour
     * @param min
     * @param sec
     * @return
     */
    public static String formatHourMinuteSecond(int hour, int min, int sec){
        // (9, 5, 3) gives "09:05:03". Hours are not wrapped at 24.
        String hString = padTwoDigits(hour);
        String mString = padTwoDigits(min);
        String sString = padTwoDigits(sec);
        return hString+ ":" + mString + ":" + sString;
    }

    /**
     * 格式化显示闹铃定时时间（以小时：分钟：显示）
     * @param time 以毫秒为单位
     */
    public static String formatMillisToHourMinute(int time){
        // Splits milliseconds into hours and minutes by integer division and returns only "HH:mm".
        // 27000000 ms gives 7 h 30 min, "07:30". Hours are not wrapped: 90000000 gives "25:00".
        // Seconds are worked out but left out of the result.
        int hour = time / (60 * 60 * 1000);
        int minute = (time - hour * 60 * 60 * 1000) / (60 * 1000);
        int second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / (1000);
        if (second >= 60) {
            int s = second % 60;
            int e = second / 60;
            second = s;
            minute += e;
        }
        if (minute >= 60) {
            int s = minute % 60;
            int e = minute / 60;
            minute = s;
            hour += e;
        }
        String hourStr;
        String minuteStr;
        String secondStr;
        if (hour < 10) {
            hourStr = "0" + String.valueOf(hour);
        } else {
            hourStr = String.valueOf(hour);
        }
        if (minute < 10) {
            minuteStr = "0" + String.valueOf(minute);
        } else {
            minuteStr = String.valueOf(minute);
        }
        if (second < 10) {
            secondStr = "0" + String.valueOf(second);
        } else {
            secondStr = String.valueOf(second);
        }
        return hourStr + ":" + minuteStr;
    }


    /**
     * 不足两位自动补零
     * @param number 数字
     * @return
     */
    public static String padTwoDigits(int number) {
        // Pads only when the decimal string is one character long. 5 gives "05", 12 stays "12",
        // and -5 stays "-5".
        String string = String.valueOf(number);
        if (string.length() == 1) {
            string = "0" + number;
        }
        return string;
    }

    /**
     * 震动设备
     * @param context
     */
    public static void vibrateDevice(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A single 100 ms buzz. The app needs the VIBRATE permission for this call.
        vib.vibrate(100);
    }

    /**
     * 去掉后缀名
     * @param file
     * @return
     */
    public static String stripFileExtension(String file) {
        // Cuts at the last dot. "ring.mp3" gives "ring", "a.b.c" gives "a.b", ".hidden" gives "".
        // Null, empty or dotless names come back unchanged.
        if (file != null && file.length() > 0) {
            int i = file.lastIndexOf('.');
            if (i > -1 && i < file.length()) {
                return file.substring(0, i);
            }
        }
        return file;
    }

    /**
     * 判断是否为连续的快速点击，若是返回true，否则返回false
     */
    public static boolean isFastClick() {
        // Returns true for a click within 500 ms of the last accepted one. Rejected clicks do not
        // move the timestamp, so a burst of taps stays blocked only until 500 ms after the
        // accepted tap. The static field is shared by every caller in the process.
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime <= 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 是否有外部存储
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. A read-only mount reports a different state and returns
        // false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * dp转px
     */
    public static float dpToPx(Resources resources, float dp) {
        // The +0.5 makes a later int cast round to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, which casts to 5. The float is returned unrounded.
        float density = resources.getDisplayMetrics().density;
        float px = dp * density + 0.5f;
        return px;
    }

    /**
     * sp 转 px
     */
    public static float spToPx(Resources resources, float sp) {
        // scaledDensity includes the user's font-size setting. Unlike dpToPx, no rounding offset
        // is added.
        float density = resources.getDisplayMetrics().scaledDensity;
        float px = sp * density;
        return px;
    }

    /**
     * 启动新的Activity
     * @param context
     * @param c
     */
    public static void openActivity(Context context, Class<?> c) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
        context.startActivity(new Intent(context, c));
    }

    /**
     * 获取应用版本名称
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            // Reads versionName from this app's own PackageInfo. If the package lookup fails, the
            // bundled version string is used instead.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 显示默认版本名称
            LogUtil.debug("MyUtil", "assignViews: " + e.toString());
            versionName = context.getString(R.string.version);
        }
        return versionName;
    }

    /**
     * 截断小数点后一定位数
     * @param str 字符串
     * @param num 小数点后的位数
     * @return
     */
    public static String truncateDecimalPlaces(String str, String num){
        String ss;
        try {
            // Cuts str at its first '.'. "0" keeps no decimals, "1" keeps one, "2" keeps two, and
            // any other value keeps everything; a leading "00:" is then dropped. "00:05.678" with
            // "1" gives "00:05.6", then "05.6". Any exception returns str as given, unstripped:
            // "00:05.6" with "2" asks for more characters than exist.
            int i = str.indexOf(".");
            //保留小数点前
            if ("0".equals(num)){
                ss = str.substring(0, i);
                //去除时间前两位是00的
                ss = stripLeadingZeroHours(ss);
            }else if ("1".equals(num)){
                //保留小数点后一位
                ss = str.substring(0, i + 2);
                //去除时间前两位是00的
                ss = stripLeadingZeroHours(ss);
            }else if ("2".equals(num)){
                // 保留小数点后两位
                ss = str.substring(0, i+3);
                //去除时间前两位是00的
                ss = stripLeadingZeroHours(ss);
            }else {
                ss = str;
                //去除时间前两位是00的
                ss = stripLeadingZeroHours(ss);
            }
        }catch (Exception e){
            ss = str;
        }
        return ss;
    }

    public static String stripLeadingZeroHours(String ss) {
        // Drops a zero hour field: "00:12:30" gives "12:30". "01:00:00" is left as is.
        if (ss.startsWith("00:")){
            ss = ss.substring(3);
        }
        return ss;
    }

    // 获取“周X”
    public static String getShortWeekName(Calendar date) {
        // DAY_OF_WEEK runs from 1 = Sunday, hence index day - 1. The names are fixed English, not
        // localised.
        String[] WEEK_NUM = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        int day = date.get(Calendar.DAY_OF_WEEK);
        if (day < 1 || day > 7) return null;
        return WEEK_NUM[day - 1];
    }

    // 获取月份
    public static String getMonthName(Calendar date) {
        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        // Calendar.MONTH is zero-based, January = 0, so it indexes the array directly.
        int month = date.get(Calendar.MONTH);
        if (month < 0 || month > 12) return null;
        return months[month];
    }

    // 下一个提醒的闹钟。
    public static AlarmClock getNextAlarm() {
        // 加载所有开启了的提醒
        List<AlarmClock> alarmClocks = AlarmClockRepository.getInstance().loadAll();
        // Picks, from the alarms that are switched on, the one with the earliest effective trigger
        // time; null when none is on. For a repeating alarm with isOnJump set, the next ring is
        // skipped and the one after is used, by adding getDaysUntilNextRing days. Example:
        // weekdays "1,2,3,4,5" next firing Monday 07:00 with jump on is counted as Tuesday 07:00.
        List<AlarmClock> list = new ArrayList<>();
        for (int i = 0; i < alarmClocks.size(); i++) {
            if (alarmClocks.get(i).isOnOff()) {
                list.add(alarmClocks.get(i));
            }
        }

        if (list.size() < 1) {
            return null;
        }
        int count = list.size();
        AlarmClock nextRemind = null;

        // Seeded from the first alarm. The loop below starts again at index 0 and its comparison
        // allows ties, so nextRemind is always set once the list is non-empty.
        int hour = list.get(0).getHour();
        int minute = list.get(0).getMinute();
        String week = list.get(0).getWeeks();
        long nextTriggerTime = getNextTriggerTime(hour, minute, week);
        if (list.get(0).isOnJump() && (week != null && !"alarm_week_null".equals(week))){
            int days = getDaysUntilNextRing(list.get(0));
            nextTriggerTime += (long) days * 24 * 60 * 60 * 1000;
            LogUtil.debug("返回的天数","getSecondRingTime = "+getDaysUntilNextRing(list.get(0)));
        }

        for (int i = 0; i < count; i++) {
            int h = list.get(i).getHour();
            int m = list.get(i).getMinute();
            String w = list.get(i).getWeeks();
            long time = getNextTriggerTime(h, m, w);

            if (list.get(i).isOnJump() && (w != null && !"alarm_week_null".equals(w))){
                int days = getDaysUntilNextRing(list.get(i));
                time += (long) days * 24 * 60 * 60 * 1000;
                LogUtil.debug("返回的天数","getSecondRingTime = "+getDaysUntilNextRing(list.get(i)));
            }

            // 取最早的闹钟，时间相同时取靠后的
            if (time <= nextTriggerTime) {
                nextRemind = list.get(i);
                nextTriggerTime = time;
            }
        }
        return nextRemind;
    }

    /**
     * 返回屏幕的宽度
     * @return
     */
    public static int getScreenWidth() {
        // Uses the application instance's resources, so the value follows the current orientation
        // and needs no Activity.
        Resources resource = LeakCanaryApplication.getInstance().getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 返回屏幕高度
     * @return
     */
    public static int getScreenHeight() {
        Resources resource = LeakCanaryApplication.getInstance().getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 显示横幅广告
     *
     * @param activity
     * @param container 根布局
     * @param layoutParams 根布局的布局参数
     */
    public static void showBannerAd(Context activity, int index, FrameLayout container,
                                    FrameLayout.LayoutParams layoutParams, String codeId){
        // The ad for index is requested before the banner is shown. With no layout params, the
        // banner fills the width, wraps its height and is centred. The container is emptied first,
        // so repeated calls leave one banner.
        AdHelper.getInstance(activity).requestAd(index);
        if (layoutParams == null){
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
        }

        container.removeAllViews();
        AdHelper.getInstance(activity).showBanner(index, container, layoutParams, codeId);
    }


    /**
     * 设置NumberPicker控件选择器的颜色
     * @param picker
     */
    public static void tintPickerDivider(NumberPicker picker) {
        // Finds NumberPicker's private "mSelectionDivider" by reflection and swaps in a
        // fixed-colour drawable. If no field has that name, the picker is left as it was. Any
        // failure while setting it is printed, and the loop stops after the first match.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(Color.parseColor("#2196f3"))); //两行分隔线颜色
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    //更改 TimePicker 字体颜色
    public static void setTimePickerColor(TimePicker picker, int txtColor) {
        // Finds the hour, minute and AM/PM spinners inside the TimePicker by their framework id
        // names. Each result is passed straight to setPickerTextColor, so all three child pickers
        // are expected to exist.
        Resources system = Resources.getSystem();
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        int ampmNumberPickerId = system.getIdentifier("amPm", "id", "android");
        NumberPicker hourSpinner = (NumberPicker) picker.findViewById(hourNumberPickerId);
        NumberPicker minuteSpinner = (NumberPicker) picker.findViewById(minuteNumberPickerId);
        NumberPicker amPmSpinner = (NumberPicker) picker.findViewById(ampmNumberPickerId);
        setPickerTextColor(hourSpinner,txtColor);
        setPickerTextColor(minuteSpinner,txtColor);
        setPickerTextColor(amPmSpinner,txtColor);
    }

    public static void setPickerTextColor(NumberPicker picker, int txtColor) {
        // For each child, sets the colour of the private wheel paint, "mSelectorWheelPaint", which
        // draws the numbers above and below the selection. It then casts the child to EditText for
        // the centre value. getDeclaredField only searches picker's exact class, so a NumberPicker
        // subclass fails the lookup. Exceptions, such as a non-EditText child, are logged and the
        // loop goes on.
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            try {
                Field selectorWheelPaintField = picker.getClass().getDeclaredField(
                        "mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(picker)).setColor(txtColor);
                ((EditText) child).setTextColor(txtColor);
                picker.invalidate();
            } catch (Exception e) {
                Log.w("setColor", e);
            }
        }
    }


    // 更改闹钟时间文本样式
    public static void setAlarmTimeText(Context context, AlarmClock alarmClock, TextView timeDisplay, TextView amOrPm) {
        // In 24-hour mode the AM/PM view is GONE, so it takes no space, and the time shows as
        // "HH:mm". Otherwise "hh" gives 12-hour digits with 12 for noon and midnight. Hour 13,
        // minute 5 shows "01:05" with the PM label.
        if (DateFormat.is24HourFormat(context)) {
            amOrPm.setVisibility(View.GONE);
            timeDisplay.setText(AlarmUtils.formatMinutesSeconds(alarmClock.getHour(), alarmClock.getMinute()));
        } else {
            amOrPm.setVisibility(View.VISIBLE);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarmClock.getHour());
            c.set(Calendar.MINUTE, alarmClock.getMinute());
            if (c.get(Calendar.AM_PM) == Calendar.AM) {
                amOrPm.setText(R.string.am);
            } else {
                amOrPm.setText(R.string.pm);
            }
            timeDisplay.setText(new SimpleDateFormat("hh:mm").format(c.getTime()));
        }
    }

    // 按日历时间更改时间文本样式
    public static void setCalendarTimeText(Context context, Calendar calendar, TextView timeDisplay, TextView amOrPm) {
        if (DateFormat.is24HourFormat(context)) {
            // INVISIBLE, unlike GONE in setAlarmTimeText, keeps the AM/PM slot's space so the
            // layout does not shift.
            amOrPm.setVisibility(View.INVISIBLE);
            timeDisplay.setText(AlarmUtils.formatMinutesSeconds(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        } else {
            amOrPm.setVisibility(View.VISIBLE);
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                amOrPm.setText(R.string.am);
            } else {
                amOrPm.setText(R.string.pm);
            }
            timeDisplay.setText(new SimpleDateFormat("hh:mm").format(calendar.getTime()));
        }
    }

    //更改 NumberPicker 字体颜色，成功返回true
    public static boolean setPickerColorSafely(NumberPicker picker, int txtColor) {
        // Only EditText children are touched. The method returns true after the first one is
        // coloured. A missing wheel-paint field moves on to the next child and ends in false. A
        // failed paint access is only printed, and the text colour is still set and true returned.
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField(
                            "mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    try {
                        ((Paint) selectorWheelPaintField.get(picker)).setColor(txtColor);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((EditText)child).setTextColor(txtColor);
                    picker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // 根据资源id返回文件资源路径
    public static String getResourceUri(Context context, int resourceId){
        String uriPath =  "android.resource://" + context.getPackageName() + "/" + resourceId;

        Uri uri = Uri.parse(uriPath);
        return uri.toString();
    }

    /**
     * 用来判断是否有网络连接
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // False for a null context or when there is no active network; otherwise
        // NetworkInfo.isAvailable decides. The app needs the ACCESS_NETWORK_STATE permission for
        // this call.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }


    /**
     * 根据毫秒时间转成日历Calendar
     */
    public static Calendar timeToCalendar(int time){
        Calendar c = Calendar.getInstance();

        // time is milliseconds since midnight: 27000000 gives 07:30. Calendar is lenient, so hour
        // 24 or more rolls into a later day: 90000000 gives hour 25, tomorrow 01:00. The padded
        // strings below are built but only hour and minute reach the Calendar.
        int hour = time / (60 * 60 * 1000);
        int minute = (time - hour * 60 * 60 * 1000) / (60 * 1000);
        int second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / (1000);
        if (second >= 60) {
            int s = second % 60;
            int e = second / 60;
            second = s;
            minute += e;
        }
        if (minute >= 60) {
            int s = minute % 60;
            int e = minute / 60;
            minute = s;
            hour += e;
        }
        String hourStr;
        String minuteStr;
        String secondStr;
        if (hour < 10) {
            hourStr = "0" + String.valueOf(hour);
        } else {
            hourStr = String.valueOf(hour);
        }
        if (minute < 10) {
            minuteStr = "0" + String.valueOf(minute);
        } else {
            minuteStr = String.valueOf(minute);
        }
        if (second < 10) {
            secondStr = "0" + String.valueOf(second);
        } else {
            secondStr = String.valueOf(second);
        }

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // MILLISECOND is not cleared and keeps the current instant's value. Two calls for the same
        // time can therefore differ by under a second.
        c.set(Calendar.SECOND, 0);

        return c;
    }

    // 设置NumberPicker控件选择器的颜色
    public static void setPickerDividerColor(NumberPicker picker, int dividerColor) {
        // Same reflection as tintPickerDivider, but with the caller's colour.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(dividerColor)); //两行分隔线颜色
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    /**
     * 将时间选择器 TimePicker 的 Divider 设为透明
     * @param picker
     */
    public static void clearTimePickerDivider(Context context, TimePicker picker) {
        // Makes the selection divider transparent on the hour, minute and AM/PM spinners. Only
        // reflection and argument exceptions are caught and logged. A spinner id that is not found
        // gives null, and getClass then throws out of this method.
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        Resources system = Resources.getSystem();
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        int ampmNumberPickerId = system.getIdentifier("amPm", "id", "android");

        NumberPicker hourSpinner = (NumberPicker) picker.findViewById(hourNumberPickerId);
        NumberPicker minuteSpinner = (NumberPicker) picker.findViewById(minuteNumberPickerId);
        NumberPicker amPmSpinner = (NumberPicker) picker.findViewById(ampmNumberPickerId);
        npList.add(hourSpinner);
        npList.add(minuteSpinner);
        npList.add(amPmSpinner);

        final int count = npList.size();

        for (int i = 0; i < count; i++) {
            try {
                Field selectionDividerField = npList.get(i).getClass().getDeclaredField("mSelectionDivider");
                selectionDividerField.setAccessible(true);

                ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent));
                selectionDividerField.set(npList.get(i), colorDrawable);

                npList.get(i).invalidate();
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                Log.w("setNumberPickerTxtClr", e);
            }
        }

    }


    public static int getHourOfDay(long timeInMillis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeInMillis);
        // Hour 0-23 in the device's default time zone.
        return instance.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 记录睡眠统计数据
     * @param context
     * @param awaken 是否已经唤醒
     */
    public static void recordSleepStatistics(Context context, boolean awaken){
        // The bed and wake settings are milliseconds since midnight and default to 0. With both
        // unset they are equal, neither shift below applies, and the window is empty, so nothing
        // is saved.
        SharedPreferences sharedPreferences = context.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        //已经设置的睡觉时间 和 起床时间
        int bedTime = sharedPreferences.getInt("setting_bed_time", 0);
        int wakeTime = sharedPreferences.getInt("setting_wake_time", 0);

        Calendar current = Calendar.getInstance();
        Calendar wt = timeToCalendar(wakeTime);
        Calendar bt = timeToCalendar(bedTime);
        // A bedtime later than the wake time means the window crosses midnight. Example: 23:00 to
        // 07:00 runs from last night's 23:00 before today's 07:00, else on to tomorrow's 07:00.
        if (bedTime > wakeTime && current.before(wt)){
            bt.add(Calendar.DATE, -1);
        } else if (bedTime > wakeTime){
            wt.add(Calendar.DATE, 1);
        }

        // Saves only when now lies strictly inside the window. Bed 22:00, wake 07:00, checked at
        // 03:00: bt becomes yesterday 22:00 and wt today 07:00, so a record is saved with the
        // awaken flag and the three times.
        if (current.getTimeInMillis() > bt.getTimeInMillis() && current.getTimeInMillis() < wt.getTimeInMillis()){
            SleepStatisticsBean bean = new SleepStatisticsBean();
            bean.setAwaken(awaken);
            bean.setBedTime(bt.getTimeInMillis());
            bean.setWakeTime(wt.getTimeInMillis());
            bean.setTime(current.getTimeInMillis());

            SleepStatisticsRepository.getInstance().save(bean);

        }

    }

    /**
     * 获得倒计时的文本 - 包含重复的闹钟
     * @param context
     * @param alarmClock
     * @return
     */
    public static String getCountdownText(Context context, AlarmClock alarmClock) {
        // Ring time is worked out as in getNextAlarm, including the skip for repeating alarms with
        // isOnJump set. The result is then split into days, hours and minutes for the "_main"
        // strings.
        long nextTriggerTime = getNextTriggerTime(alarmClock.getHour(), alarmClock.getMinute(), alarmClock.getWeeks());

        if (alarmClock.isOnJump() && (alarmClock.getWeeks() != null && !"alarm_week_null".equals(alarmClock.getWeeks()))){
            int days = getDaysUntilNextRing(alarmClock);
            nextTriggerTime += (long) days * 24 * 60 * 60 * 1000;
        }

        // Adding one minute before the integer divisions rounds the minutes up. 5 h 29 min 30 s
        // away becomes 5 h 30 min 30 s and shows 5 hours 30 minutes.
        long nextTime = nextTriggerTime - System.currentTimeMillis() + 1000 * 60;
        long days = nextTime / (1000 * 60 * 60 * 24);
        long hours = (nextTime - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (nextTime - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);

        // 天数不为0
        if (days > 0) {
            // 小时和分钟都为0
            if (hours == 0 && minutes == 0) {
                return  String.format(context.getString(R.string.countdown_day_main), days);

            }

            // 分钟为0
            if (minutes == 0) {
                return  String.format(context.getString(R.string.countdown_day_hour_main), days, hours);

            }

            // 小时为0
            if (hours == 0 && minutes != 0) {
                return String.format(context.getString(R.string.countdown_day_minute_main), days, minutes);

            }

            return String.format(context.getString(R.string.countdown_day_hour_minute_main), days, hours, minutes);

        } else { // 天为0
            // 小时不为0
            if (hours > 0) {
                // 小时不为0，分钟不为0
                if (minutes != 0) {
                    return String.format(context.getResources().getString(R.string.countdown_hour_minute_main), hours, minutes);

                }
                // 小时不为0，分钟为0
                return String.format(context.getResources().getString(R.string.countdown_hour_main), hours);

            }
            // 小时为0，分钟不为0
            if (minutes != 0) {
                return String.format(context.getString(R.string.countdown_minute_main), minutes);

            } else {
                // 分钟为0，显示天数为1天，最小时间
                return String.format(context.getString(R.string.countdown_day_main), 1);

            }
        }
    }

    public static String getShortWeekNameFromDate(Date date) {
        String[] WEEK_NUM = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int i = c.get(Calendar.DAY_OF_WEEK);
        if (i < 1 || i > 7) {
            return null;
        }
        return WEEK_NUM[i - 1];
    }

    // 获取星期的全称
    public static String getFullWeekName(Calendar date) {
        String[] WEEK_NUM = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        int day = date.get(Calendar.DAY_OF_WEEK);
        if (day < 1 || day > 7) return null;
        return WEEK_NUM[day - 1];
    }

    /**
     * 获得倒计时的文本 - 包含不重复的闹钟
     * @param context
     * @param alarmClock
     * @return
     */
    public static String getCountdownTextNoJump(Context context, AlarmClock alarmClock) {
        long nextTriggerTime = getNextTriggerTime(alarmClock.getHour(), alarmClock.getMinute(), alarmClock.getWeeks());
        // Same split as getCountdownText but without the isOnJump skip, and using the plain
        // strings instead of the "_main" ones.
        long nextTime = nextTriggerTime - System.currentTimeMillis() + 1000 * 60;

        long days = nextTime / (1000 * 60 * 60 * 24);
        long hours = (nextTime - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (nextTime - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);

        // 天数不为0
        if (days > 0) {
            // 小时和分钟都为0
            if (hours == 0 && minutes == 0) {
                return String.format(context.getString(R.string.countdown_day), days);

            }

            // 分钟为0
            if (minutes == 0) {
                return String.format(context.getString(R.string.countdown_day_hour), days, hours);

            }

            // 小时为0
            if (hours == 0 && minutes != 0) {
                // With hours 0, this uses the three-part day/hour/minute string and passes hours
                // as 0, the same as the final return.
                return String.format(context.getString(R.string.countdown_day_hour_minute), days, hours, minutes);

            }

            return String.format(context.getString(R.string.countdown_day_hour_minute), days, hours, minutes);

        } else { // 天为0
            // 小时不为0
            if (hours > 0) {
                // 小时不为0，分钟不为0
                if (minutes != 0) {
                    return String.format(context.getResources().getString(R.string.countdown_hour_minute), hours, minutes);

                }
                // 小时不为0，分钟为0
                return String.format(context.getResources().getString(R.string.countdown_hour), hours);

            }
            // 小时为0，分钟不为0
            if (minutes != 0) {
                return String.format(context.getString(R.string.countdown_minute), minutes);

            } else {
                // 分钟为0，显示天数为1天，最小时间
                return String.format(context.getString(R.string.countdown_day), 1);

            }
        }
    }

    public static void setTimeText(Context context, TextView timeTxt, TextView amPmTxt, int hour, int minutes){
        // Does nothing for a null context. Otherwise it acts like setCalendarTimeText for a bare
        // hour and minute, with the date taken from today.
        if (context != null) {
            if (DateFormat.is24HourFormat(context)) {
                amPmTxt.setVisibility(View.INVISIBLE);
                timeTxt.setText(AlarmUtils.formatMinutesSeconds(hour, minutes));
            } else {
                amPmTxt.setVisibility(View.VISIBLE);
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minutes);
                if (c.get(Calendar.AM_PM) == Calendar.AM) {
                    amPmTxt.setText(R.string.am);
                } else {
                    amPmTxt.setText(R.string.pm);
                }
                timeTxt.setText(new SimpleDateFormat("hh:mm").format(c.getTime()));
            }
        }
    }

    /**
     * 收起通知栏
     * @param context
     */
    public static void collapseStatusBar(Context context) {
        try {
            // The "statusbar" service is reached by name and its collapse method through
            // reflection. Up to Jelly Bean the method is "collapse", and later it is
            // "collapsePanels". Any failure, such as a missing method, is printed and ignored.
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
