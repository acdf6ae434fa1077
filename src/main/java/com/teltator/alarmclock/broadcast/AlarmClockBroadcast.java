/*
 * Handles an alarm firing. It reads the AlarmClock from the intent; a one-time alarm (no weeks) is
 * switched off and the off notice is broadcast, while a repeating alarm gets its next occurrence
 * scheduled. An alarm flagged as skipped has the flag cleared and returns before ringing.
 * Otherwise a guard built on the static AlarmStatus.startTime and repeatCount drops a repeated
 * first ring inside 3000 ms, and the matching ring screen is started. The repeatCount written at
 * the end is what the guard reads on the next broadcast.
 */
package com.teltator.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.teltator.alarmclock.activities.AlarmRingActivity;
import com.teltator.alarmclock.activities.AlarmUpConfirmActivity;
import com.teltator.alarmclock.bean.AlarmClock;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmStatus;
import app.alarm.AlarmUtils;
import app.alarm.LogUtil;

public class AlarmClockBroadcast extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        //取出对应的alarmclock
        Bundle bundle = intent.getBundleExtra("alarm_clock_bundle");
        // The alarm travels inside a bundle stored under its own extra, not directly as an intent
        // extra.
        AlarmClock alarmClock = (AlarmClock)bundle.get("alarm_clock");
        //判断当前响铃的闹钟是不是一次性的
        if (alarmClock != null) {
            if (alarmClock.getWeeks() == null) {

                //一次性闹钟闹铃响起后就调为没有启动的状态
                AlarmClockRepository.getInstance().setOnOff(false,alarmClock.getId());

                //一次性闹钟继续发送广播，通知其他activity改变自己的状态
                Intent offIntent = new Intent("com.teltator.alarmclock.AlarmClockOff");
                context.sendBroadcast(offIntent);

                // For a skipped one-time alarm the switch-off above still happens; only the ring
                // is suppressed.
                if (alarmClock.isOnJump()) {
                    alarmClock.setOnJump(false);
                    AlarmClockRepository.getInstance().setOnJump(false,alarmClock.getId());
                    return;
                }
                LogUtil.debug("AlarmClockBroadcast",alarmClock.getHour()+"AlarmClockOff"+alarmClock.getMinute());

            }else {
                // A skipped repeating alarm still gets its next occurrence scheduled before
                // returning without ringing.
                if (alarmClock.isOnJump()) {
                    alarmClock.setOnJump(false);
                    AlarmUtils.scheduleAlarm(context,alarmClock);//发送跳过的下一个闹钟
                    AlarmClockRepository.getInstance().setOnJump(false,alarmClock.getId());
                    return;
                }
                //重复闹钟：重新设置下一次提醒
                AlarmUtils.scheduleAlarm(context,alarmClock);
                LogUtil.debug("AlarmClockBroadcast",alarmClock.getHour()+"重复周期闹钟"+alarmClock.getMinute());

            }
        }

        // 0 marks a first ring; a positive count marks a snooze ring and is passed on to the ring
        // screen.
        int napRanTimes = intent.getIntExtra("nap_ran_times",0);
        boolean isUpConfirm = intent.getBooleanExtra("is_up_confirm",false);

        // elapsedRealtime counts from boot and ignores wall-clock changes, so those cannot skew
        // the 3000 ms window.
        long nowElapsedRealTime = SystemClock.elapsedRealtime();
        // 0 means no ring has been recorded yet in this process.
        if(AlarmStatus.startTime == 0 ){
            AlarmStatus.startTime = nowElapsedRealTime;
        }else{
            //进入了中间过程 3秒内再次响铃，用来防止重复响铃

            if(( nowElapsedRealTime - AlarmStatus.startTime)<=3000){

                // Example: a ring recorded at 100000 and this one at 102500 are 2500 ms apart,
                // inside the window.
                LogUtil.info("AlarmClockBroadcast","进入3秒以内再次响铃 小睡次数："+napRanTimes+"距离时间毫秒数："
                        +( nowElapsedRealTime - AlarmStatus.startTime));
                LogUtil.info("AlarmClockBroadcast","WeacStatus.strikerLevel："+AlarmStatus.repeatCount);

                // Drops a first ring arriving within 3000 ms of a previous first ring. Snooze
                // rings (napRanTimes > 0) still go through.
                if((napRanTimes==0)&(AlarmStatus.repeatCount == 1)){
                    return;
                }

            }else{
                // Outside the window this ring starts a new one, e.g. 100000 then 104000 are 4000
                // ms apart.
                AlarmStatus.startTime = nowElapsedRealTime;
            }

        }

        Intent screenIntent ;
        //需要起床确认时进入起床提醒页面，否则进入响铃页面
        if(isUpConfirm){
            LogUtil.debug("响铃页面","打开起床提醒的activity");
            screenIntent = new Intent(context, AlarmUpConfirmActivity.class);
        }else {

            LogUtil.debug("响铃页面","打开其他的activity");
            screenIntent = new Intent(context, AlarmRingActivity.class);
            screenIntent.putExtra("alarm_ring_open_type",0);//用来记录从哪个地方打开的提醒铃声页面
        }

        // A snooze ring leaves repeatCount at 2, so a first ring arriving within 3000 ms after it
        // is not dropped.
        if(napRanTimes == 0){
            AlarmStatus.repeatCount = 1;
        }else{
            AlarmStatus.repeatCount = 2;
            screenIntent.putExtra("nap_ran_times",napRanTimes);
        }
        // alarmClock can be null here, since the null check above only guards the switch-off and
        // rescheduling steps.
        screenIntent.putExtra("alarm_clock",alarmClock);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
        // clears activities above an existing instance of the screen.
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(screenIntent);
    }
}
