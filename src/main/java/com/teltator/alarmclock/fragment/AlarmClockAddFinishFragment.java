/*
 * Shows a confirmation screen for an alarm just created. It reads the alarm and an "is_add_finish"
 * flag from the activity's launch intent, shows the time left until the alarm rings over the saved
 * lock-screen wallpaper, and places a banner ad. When the flag is false the check-mark animation
 * starts at once. When it is true an interstitial is requested, and the animation waits for an ad
 * of type 4 or 7 to report loaded. Tapping the OK area finishes the activity with a slide-out
 * animation.
 */
package com.teltator.alarmclock.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.view.AnimationButtonOk;

import app.alarm.AdHelper;
import app.alarm.AdInfo;
import app.alarm.AdListener;
import app.alarm.AlarmUtils;

public class AlarmClockAddFinishFragment extends BaseFragment implements View.OnClickListener,
		AnimationButtonOk.AnimatorFinishListener{
	private AlarmClock alarmClock;
	private boolean animateOnShow = true;
	private boolean isAddFinish = false;

	private ImageView wallpaper;
	private FrameLayout.LayoutParams layoutParams;
	private FrameLayout adContainer;
	private LinearLayout newAlarmInfo;
	private TextView alarmTimeText;
	private AnimationButtonOk okButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		// Both extras come from the launching activity's intent rather than from fragment
		// arguments, so the launcher must put the parcelled alarm under "alarm_clock".
		alarmClock = intent.getParcelableExtra("alarm_clock");
		isAddFinish = getActivity().getIntent().getBooleanExtra("is_add_finish", false);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_alarm_clock_add_finish, container, false);
		setupWallpaper(view);

		wallpaper = (ImageView) view.findViewById(R.id.iv_wallpaper);

		LinearLayout okLayout = (LinearLayout) view.findViewById(R.id.ll_ok);
		okLayout.setOnClickListener(this);
		alarmTimeText = (TextView) view.findViewById(R.id.tv_to_alarm_time);
		alarmTimeText.setText(AlarmUtils.getCountdownTextNoJump(getActivity(), alarmClock));
		newAlarmInfo = (LinearLayout) view.findViewById(R.id.ll_new_alarm_info);
		okButton = (AnimationButtonOk) view.findViewById(R.id.right_smybol);
		okButton.setAnimatorFinishListener(this);

		adContainer = (FrameLayout) view.findViewById(R.id.fl_ad);
		AlarmUtils.showBannerAd(getActivity(), 4, adContainer, layoutParams, "AlarmAddFinish");

		if(isAddFinish){
			AdHelper.getInstance(getActivity()).showInterstitial("AlarmAddFinish");
		}else{
			okButton.startAnimation();
		}

		// Type 4 is the same value passed to showBannerAd above, so a loaded banner can start the
		// check-mark animation as well as an interstitial.
		AdHelper.getInstance(getActivity()).setAdListener(new AdListener() {
			@Override
			public void onAdShown(AdInfo adInfo, int i) {
				super.onAdShown(adInfo,i);

			}

			@Override
			public void onAdLoaded(AdInfo adInfo, int i) {
				super.onAdLoaded(adInfo,i);
				int type = adInfo.getType();
				if(type == 4 ||
						type == 7){
					okButton.startAnimation();
				}
			}

			@Override
			public void onAdClosed(AdInfo adInfo, int i) {
				super.onAdClosed(adInfo,i);

			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 设置透明遮罩和背景
	 * @param view
	 */
	private void setupWallpaper(View view) {
		ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.new_alarm_clock_llyt);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_wallpaper);
		SharedPreferences sp = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
		// The path is null when no wallpaper was saved; it is passed on together with a
		// translucent black colour for the overlay.
		String path = sp.getString("wallpaper_path",null);
		AlarmUtils.loadLockScreenWallpaper(viewGroup, imageView, getActivity(), path, getActivity().getResources().getColor(R.color.black_trans10));
	}

	private void closeWithAnimation() {
		// overridePendingTransition must follow finish directly to take effect; 0 gives the
		// activity underneath no enter animation, while this one slides out toward the bottom.
		getActivity().finish();
		getActivity().overridePendingTransition(0, R.anim.move_out_bottom);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ll_ok:
				closeWithAnimation();
				break;
		}

	}

	@Override
	public void onAnimationFinished() {
		//动画播放结束

	}
}
