/*
 * Builds a new alarm from defaults stored in shared preferences and lets the user pick its time on
 * a time picker whose minute spinner moves in five-minute steps. It then hands the alarm back to
 * the calling activity. onCreate fills the AlarmClock before onCreateView runs, so setupTimePicker
 * can read its hour and minute and round them to the picker's steps. The time listener writes to
 * that same AlarmClock, and the confirm button returns it as the "alarm_clock" result extra with
 * RESULT_OK. Cancel finishes without setting a result.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;

import app.alarm.AdHelper;
import app.alarm.AlarmUtils;
import app.alarm.FirebaseTracker;
import app.alarm.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddAlarmFragment extends BaseFragment implements View.OnClickListener{

	private SharedPreferences prefs;

	//保存用户设置的闹钟
	private AlarmClock alarmClock;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Activity activity = getActivity();
		// Keeps the activity window from finishing when the user taps outside it, so a stray tap
		// cannot discard the alarm being set up.
		activity.setFinishOnTouchOutside(false);

		activity.getIntent();

		super.onCreate(savedInstanceState);

		// Must be assigned before initAlarmClock, which reads every default from this file.
		prefs = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
		alarmClock = new AlarmClock();
		initAlarmClock();
	}

	/**
	 * Every field is set from a preference or a constant. When a key is absent the defaults are
	 * volume 8, a nap interval of 10 with 3 repeats, and a shake count of 30.
	 */
	private void initAlarmClock() {
		alarmClock.setMethod("alarm_default");

		//初始化为当前的时间
		Calendar calendar = Calendar.getInstance();
		alarmClock.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		alarmClock.setMinute(calendar.get(Calendar.MINUTE));

		int volume = prefs.getInt("alarm_volume", 8);
		alarmClock.setVolume(volume);

		String weeks = prefs.getString("default_setting_alarm_week", null);
		// Both the "alarm_week_null" marker and an absent key mean a one-time alarm with no repeat
		// days; any other string is stored as it is and turned into repeat text.
		if("alarm_week_null".equals(weeks)){
			alarmClock.setWeeks(null);
			alarmClock.setRepeat(getString(R.string.repeat_once));
		}else if(weeks != null){
			alarmClock.setWeeks(weeks);
			buildRepeatText(alarmClock.getWeeks());
		}else{
			alarmClock.setWeeks(null);
			alarmClock.setRepeat(getString(R.string.repeat_once));
		}


		//默认闹钟
		alarmClock.setTag(getString(R.string.alarm_clock));

		//默认的铃声
		String ringtoneName = prefs.getString("ring_name", getString(R.string.default_ring));
		String ringtonePath = prefs.getString("ring_url", "default_ring_url");
		alarmClock.setRingName(ringtoneName);
		alarmClock.setRingUrl(ringtonePath);

		//预设小睡
		if(prefs.getBoolean("alarm_is_nap", false)){
			alarmClock.setNap(true);
			alarmClock.setNapInterval(prefs.getInt("nap_interval", 10));
			alarmClock.setNapTimes(prefs.getInt("nap_times", 3));
		}else{
			alarmClock.setNap(false);
		}

		//预设震动
		if(prefs.getBoolean("alarm_is_vibration", false)){
			alarmClock.setVibrate(true);
		}else{
			alarmClock.setVibrate(false);
		}

		//取出用户预设的关闭方式
		String method = prefs.getString("alarm_method", "alarm_default");
		// Only the shake, math and code methods are kept; any other stored value falls back to
		// "alarm_default", and only shake reads an extra count.
		if(method.equals("alarm_shake")){

			alarmClock.setMethod(method);
			alarmClock.setShakeCount(prefs.getInt("alram_shake_count", 30));
		}else if (method.equals("alarm_math")) {
			alarmClock.setMethod(method);
		}else if (method.equals("alarm_code")){
			alarmClock.setMethod(method);
		}else{
			alarmClock.setMethod("alarm_default");
		}

		// Math count and level are fixed at 3 whatever method was chosen.
		alarmClock.setMathCount(3);
		alarmClock.setMathLevel(3);

		alarmClock.setOnOff(true);

	}


	/**
	 * Appends one label for each digit 1 to 7 found anywhere in the string, always in that fixed
	 * order and each followed by a comma, so the order of the input and any repeated digits do not
	 * matter; for example "531" gives the labels for 1, 3 and 5.
	 */
	private void buildRepeatText(String weeks) {
		StringBuilder repeatBuilder = new StringBuilder();
		repeatBuilder.setLength(0);
		if(weeks != null){
			if(weeks.contains("1")) {
				repeatBuilder.append(getString(R.string.one_h));
				repeatBuilder.append(",");
			}
			if(weeks.contains("2")){
				repeatBuilder.append(getString(R.string.two_h));
				repeatBuilder.append(",");
			}
			if(weeks.contains("3")){
				repeatBuilder.append(getString(R.string.three_h));
				repeatBuilder.append(",");
			}
			if(weeks.contains("4")){
				repeatBuilder.append(getString(R.string.four_h));
				repeatBuilder.append(",");
			}
			if(weeks.contains("5")){
				repeatBuilder.append(getString(R.string.five_h));
				repeatBuilder.append(",");
			}
			if(weeks.contains("6")){
				repeatBuilder.append(getString(R.string.six_h));
				repeatBuilder.append(",");
			}
			if(weeks.contains("7")){
				repeatBuilder.append(getString(R.string.day));
				repeatBuilder.append(",");
			}
			// Drops the comma left after the last label.
			repeatBuilder.setLength(repeatBuilder.length() - 1);
			alarmClock.setRepeat(repeatBuilder.toString());
		}else{
			alarmClock.setRepeat(getString(R.string.repeat_once));
		}
	}



	/**
	 * Labels for the minute spinner: once remapped, the picker's minute value is an index from 0
	 * to 11 into this array rather than a real minute.
	 */
	private String [] minuteValues = new String[] {"00","05","10","15","20","25","30","35","40","45","50","55"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fm_add_alarm, parent, false);

		getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		setupTimePicker(v);

		Button cancelButton = (Button) v.findViewById(R.id.cancel_btn);
		Button sureButton = (Button) v.findViewById(R.id.sure_btn);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);

		return v;
	}

	private void setupTimePicker(View v) {
		TimePicker picker = (TimePicker) v.findViewById(R.id.add_alarm_time_picker);
		AlarmUtils.setTimePickerColor(picker, getResources().getColor(R.color.white));
		if (DateFormat.is24HourFormat(getActivity())) {
			picker.setIs24HourView(true);  // 以24小时时间制式显示时间
		}
		// Must run before setCurrentMinute so the minute spinner already uses the 0 to 11 index
		// range.
		setupMinutePicker(picker);
		picker.setCurrentHour(alarmClock.getHour());

		int minute = alarmClock.getMinute();
		// Always moves up to the next multiple of five, even from an exact one: 17 becomes 20
		// (index 4), 10 becomes 15 (index 3), and 57 becomes 60 (index 12).
		minute = minute + (5 - (minute % 5));
		int index = (minute / 5);
		// Index 12 only arises from minutes 55 to 59; the alarm then rolls over to the next hour
		// at :00, so 23:57 becomes 0:00.
		if(index == minuteValues.length){
			// 分钟进位到下一小时，23点之后回到0点
			int nextHour = (alarmClock.getHour() + 1) % 24;
			picker.setCurrentHour(nextHour);
			index = 0;
			alarmClock.setHour(nextHour);
		}
		// Writes the rounded minute back so the alarm matches what the picker shows even if the
		// user never touches it.
		alarmClock.setMinute(Integer.parseInt(minuteValues[index]));


		// Passes the index, not the minute, because the spinner's values were remapped.
		picker.setCurrentMinute(index);
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				LogUtil.debug("改变时间", "minute = " + minute);
				// The minute here is the spinner index; the check keeps it inside minuteValues
				// before converting it to real minutes, so index 7 stores minute 35.
				if(minute <= 11){
					FirebaseTracker.getInstance(getActivity()).logEvent("创建闹钟页面", "时间调节", hourOfDay + ":" + minuteValues[minute]);
					alarmClock.setHour(hourOfDay);
					alarmClock.setMinute(Integer.parseInt(minuteValues[minute]));
				}
			}
		});
	}


	/**
	 * 使用深度优先的方法找出所有有用的NumberPickers
	 */
	private List<NumberPicker> findNumberPickers(ViewGroup viewGroup){
		// Direct NumberPicker children are collected. The first LinearLayout child whose subtree
		// yields any picker returns that subtree's list at once, dropping pickers already gathered
		// at this level. A null group gives an empty list.
		List<NumberPicker> npickers = new ArrayList<>();
		if(viewGroup != null){
			for(int i = 0, pc = viewGroup.getChildCount();i < pc;i ++){
				View child = viewGroup.getChildAt(i);
				if(child instanceof NumberPicker){
					npickers.add((NumberPicker) child);
				}else if(child instanceof LinearLayout){
					List<NumberPicker> result = findNumberPickers((ViewGroup)child);
					if(result.size() > 0){
						return result;
					}
				}
			}
		}
		return npickers;
	}

	private void setupMinutePicker(ViewGroup viewGroup) {
		List<NumberPicker> numberPickers = findNumberPickers(viewGroup);
		if(numberPickers != null){
			for (NumberPicker np : numberPickers) {
				// Picks out the minute spinner by its string form, which for a View includes its
				// resource id name; the other pickers are left unchanged.
				if(np.toString().contains("id/minute")){
					np.setMinValue(0);
					np.setMaxValue(minuteValues.length - 1);
					np.setDisplayedValues(minuteValues);
				}
			}
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.cancel_btn://取消按钮
				//统计：取消设置闹钟
				FirebaseTracker.getInstance(getActivity()).logEvent("创建闹钟页面", "取消创建");
				getActivity().finish();
				// The interstitial shows unless the config value "full_open_add_alarm_cancel" is
				// something other than "1"; the default "1" enables it.
				if(AdHelper.getInstance(getActivity()).getConfig("full_open_add_alarm_cancel", "1").equals("1")){
					AdHelper.getInstance(getActivity()).showInterstitial("AddAlarmCancel");
				}
				break;
			case R.id.sure_btn:
				//设置数据，返回到主界面
				Intent intent = new Intent();
				// The whole AlarmClock goes back under "alarm_clock" with RESULT_OK, for the
				// caller to read in its activity-result callback.
				intent.putExtra("alarm_clock", alarmClock);
				getActivity().setResult(Activity.RESULT_OK , intent);

				getActivity().finish();
				FirebaseTracker.getInstance(getActivity()).logEvent("创建闹钟页面", "创建闹钟");
				break;
		}
	}
}
