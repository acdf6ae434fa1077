/*
 * Skips the next ring of the alarm passed in "recent_alarm_clock". The skip flag is set on the
 * object and in the repository and the alarm is scheduled again; AlarmClockBroadcast treats an
 * alarm whose isOnJump is true as skipped, clearing the flag and returning without ringing. A
 * one-time alarm is also switched off, the off notice is broadcast and the notification is moved
 * to the next alarm or removed. Every path ends by posting an update event and showing a toast.
 */
package com.teltator.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.Event.AlarmClockUpdateEvent;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmNotifier;
import app.alarm.AlarmUtils;
import app.alarm.InstanceHolder;
import app.alarm.LogUtil;
import app.alarm.ToastUtil;

/**
 * 跳过下一个闹钟的广播接收器
 */
public class JumpNextAlarmClockBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //收起顶部通知栏
        AlarmUtils.collapseStatusBar(context.getApplicationContext());
        LogUtil.debug("CloseAlarmClockBroadcastReceiver","jump next alarm broadcast receiver");
        //确认状态栏上面是哪个闹钟
        AlarmClock recentAlarm = intent.getParcelableExtra("recent_alarm_clock");
        // Set before scheduling so the flag is in place on the object handed to scheduleAlarm.
        recentAlarm.setOnJump(true);
        AlarmClockRepository.getInstance().setOnJump(true,recentAlarm.getId());
        //重新安排该闹钟
        AlarmUtils.scheduleAlarm(context, recentAlarm);
        //如果是一次性闹钟，那么就修改为关掉
        if (recentAlarm.getWeeks() == null) {
            AlarmClockRepository.getInstance().setOnOff(false,recentAlarm.getId());
            Intent offIntent = new Intent("com.teltator.alarmclock.AlarmClockOff");
            //通知闹钟已关闭
            context.sendBroadcast(offIntent);
            // Looked up after this alarm was switched off, so the notification reflects the
            // remaining alarms.
            AlarmClock alarmClock = AlarmUtils.getNextAlarm();//获取下一个闹钟
            if (alarmClock == null) {//没有闹钟就取消掉状态栏提示
                AlarmNotifier.cancelAlarmNotification(context);
            }else { //否则发送这个闹钟的提示
                AlarmNotifier.showAlarmNotification(context,alarmClock);
            }
        }
        //通知闹钟界面更新UI
        InstanceHolder.getInstance().post(new AlarmClockUpdateEvent());
        ToastUtil.showShort(context,context.getString(R.string.skipped_current_alarm));

    }
}
