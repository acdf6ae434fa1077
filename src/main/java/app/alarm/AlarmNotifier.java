/*
 * Builds and posts a persistent notification that shows when an alarm will next ring, using one
 * custom RemoteViews layout as both the normal and the expanded view. The ring time comes from
 * AlarmUtils. When the alarm skips and repeats, it is pushed out by extra days, and it is shown as
 * a weekday plus 24-hour or 12-hour time to match the device setting. The layout's buttons fire a
 * broadcast to skip the next ring, or open MainActivity on its timer or stopwatch page. Posting
 * and cancelling share notification id 100.
 */
package app.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.bean.AlarmClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 闹钟通知工具类
 */
public class AlarmNotifier {

    /**
     * 弹出闹钟通知
     */
    @SuppressLint("NewApi")
    public static void showAlarmNotification(Context context, AlarmClock record) {
        //上报事件：闹钟页面-创建闹钟通知
        FirebaseTracker.getInstance(context).logEvent("闹钟页面", "创建闹钟通知");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        final RemoteViews mContentViewBig = new RemoteViews(context.getPackageName(), R.layout.notification_alarm);
        // Base trigger time in milliseconds, from the record's hour, minute and repeat days. In
        // the skip branch, whole days are added: a result of 2 adds 2 × DAY_IN_MILLIS =
        // 172,800,000 ms.
        long time = AlarmUtils.getNextTriggerTime(record.getHour(), record.getMinute(), record.getWeeks());
        //是否跳闹并且有重复。
        if (record.isOnJump() && (record.getWeeks() != null && !"alarm_week_null".equals(record.getWeeks()))) {
            //第一次响铃的时间加上相隔的天数
            time += (DateUtils.DAY_IN_MILLIS * AlarmUtils.getDaysUntilNextRing(record));
            LogUtil.debug("返回的天数", "getSecondRingTime = " + AlarmUtils.getDaysUntilNextRing(record));
        }
        // In 24-hour mode the hour and minute come straight from the record and only the weekday
        // comes from the computed time. The 12-hour branch takes all of them from the computed
        // time.
        if (DateFormat.is24HourFormat(context)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            mContentViewBig.setTextViewText(R.id.tv_alarm_date, AlarmUtils.getShortWeekName(c) + "  " + AlarmUtils.formatMinutesSeconds(record.getHour(), record.getMinute()));
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            String amOrPm = c.get(Calendar.AM_PM) == Calendar.AM ? context.getString(R.string.am) : context.getString(R.string.pm);
            // hh yields 01 to 12, so 13:05 shows as 01:05 followed by the localized PM string.
            SimpleDateFormat simple = new SimpleDateFormat("hh:mm");
            String time12 = simple.format(c.getTime());
            Calendar cBegin = Calendar.getInstance();
            cBegin.setTimeInMillis(time);
            mContentViewBig.setTextViewText(R.id.tv_alarm_date, AlarmUtils.getShortWeekName(cBegin) + "  " + time12 + " " + amOrPm);
        }

        //闹铃通知栏 点击跳闹事件
        Intent intent = new Intent();
        intent.setAction("com.teltator.alarmclock.jump_next_alarm");
        // This putExtra overload needs AlarmClock to be Serializable or Parcelable.
        intent.putExtra("recent_alarm_clock", record);
        // Request codes 0, 1, 2 and 5 keep the four PendingIntents apart. With
        // FLAG_UPDATE_CURRENT, a repeat call with the same code only replaces the extras, so the
        // broadcast carries the latest record.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentViewBig.setOnClickPendingIntent(R.id.iv_jump_next_alarm, pendingIntent);
        //闹铃通知栏 点击计时界面
        Intent timeIntent = new Intent(context, MainActivity.class);
        // go_pager picks the MainActivity page: 2 here for the timer, 1 for the stopwatch, 5 for
        // the notification body.
        timeIntent.putExtra("go_pager", 2);
        timeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContentViewBig.setOnClickPendingIntent(R.id.iv_notif_timer, PendingIntent.getActivity(context, 1, timeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        //闹铃通知栏 点击秒表界面
        Intent stopwatchIntent = new Intent(context, MainActivity.class);
        stopwatchIntent.putExtra("go_pager", 1);
        stopwatchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContentViewBig.setOnClickPendingIntent(R.id.iv_notif_stop_watch, PendingIntent.getActivity(context, 2, stopwatchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        mBuilder.setContent(mContentViewBig).setCustomBigContentView(mContentViewBig)
                .setContentIntent(createContentIntent(2, context))
                .setWhen(System.currentTimeMillis())
                .setTicker("alarm is start")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setSmallIcon(R.drawable.icon_alarmclock_bottom);
        // The built Notification is then changed directly. contentView is set again, and the flags
        // assignment replaces every flag build() set, keeping only FLAG_ONGOING_EVENT.
        Notification mNotification = mBuilder.build();
        //通过api设置remoteView
        mNotification.contentView = mContentViewBig;
        //常驻通知栏
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        // Posting again with id 100 replaces the existing notification. cancelAlarmNotification
        // removes it by the same id.
        mNotificationManager.notify(100, mNotification);
    }

    //创建点击跳转
    public static PendingIntent createContentIntent(int type, Context mContext) {
        Intent contentIntent = new Intent(mContext, MainActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.putExtra("go_pager", 5);
        return PendingIntent.getActivity(mContext, 5,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 取消闹钟通知
     */
    public static void cancelAlarmNotification(Context context) {
        //上报事件：闹钟页面-取消闹钟通知
        FirebaseTracker.getInstance(context).logEvent("闹钟页面", "取消闹钟通知");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
    }


}
