/*
 * Opens SleepTimingActivity when a charger is connected late at night, provided the
 * "is_open_screen_saver_charge" preference (default true) is on. The activity gets enter_type 1 to
 * mark a charging start. A disconnect and the plug-type check lead to no action.
 */
package com.teltator.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.teltator.alarmclock.activities.SleepTimingActivity;

import java.util.Calendar;

public class PowerConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("extra_weac_shared_preferences_file",
				Context.MODE_PRIVATE);
		if(sharedPreferences.getBoolean("is_open_screen_saver_charge",true)){
			// 得到充电系列的状态
			String action = intent.getAction();
			// 充电链接
			if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				Calendar timeNow = Calendar.getInstance();
				//当前时间早于六点或者晚于23点才去启动screen saver
				int hourOfDay = timeNow.get(Calendar.HOUR_OF_DAY);
				// Launches only for hours 23 and 0 to 5; at 22:30 the hour is 22 and nothing
				// starts, at 05:59 it is 5 and the activity opens.
				if(hourOfDay>22||hourOfDay<6){
					//启动记录睡觉时间的内容
					Intent timingIntent = new Intent(context,SleepTimingActivity.class);
					// NEW_TASK is needed because the activity is started from a receiver context.
					timingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					timingIntent.putExtra("enter_type",1);//充电启动
					context.startActivity(timingIntent);


				}
			}
			// 充电断开
			else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			}

			intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			//交流充电
			if(chargePlug == BatteryManager.BATTERY_PLUGGED_AC){
			}
		}
	}
}
