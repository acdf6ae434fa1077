/*
 * The main lock-screen page. It inflates screen_center_layout, starts a shimmer, registers with
 * InstanceHolder, and shows the next upcoming alarm from AlarmUtils with a switch that enables or
 * disables it. Toggling the switch restyles the alarm card by the alarm's method. When the stored
 * on/off state differs, it also saves the new state, cancels schedules when turning off, and posts
 * an AlarmClockUpdateEvent. A "more" button opens a popup whose close action turns the lock screen
 * off and unregisters this view. The shimmer runs only while the view is visible.
 */
package com.teltator.alarmclock.view.screenlock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.Event.AlarmClockUpdateEvent;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmUtils;
import app.alarm.FacebookLogger;
import app.alarm.FirebaseTracker;
import app.alarm.InstanceHolder;
import app.alarm.ScreenLockManager;

public class ScreenCenterView extends FrameLayout  {
    /**
     * Field initialisers run after super(context), so this holds the Context passed to the
     * constructor.
     */
    private Context context=getContext();

    private PopupWindow popupWindow;

    private ViewPager viewPager;

    private ShimmerFrameLayout shimmerLayout;


    private ImageView moreButton;
    private ImageView alarmIcon;
    private TextView timeView;
    private TextView repeatView;
    private TextView amPmView;
    private TextView tagView;
    private LinearLayout alarmLayout;

    private Switch alarmSwitch;
    private AlarmClock alarmClock;

    private int whiteColor;
    private int dimColor;

    public ScreenCenterView(Context context, ViewPager viewPager) {
        super(context);
        this.viewPager = viewPager;
        //解析布局,添加到窗口
        View view = LayoutInflater.from(this.context).inflate(R.layout.screen_center_layout,this);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.sfl);
        shimmerLayout.startShimmerAnimation();
        // The matching unregister is in the popup's close handler.
        InstanceHolder.getInstance().register(this);

        //初始化控件
        initViews(context,view);
    }

    private void initViews(Context context, View view) {
        // Logs a lock-screen-shown event each time this view is built.
        FirebaseTracker.getInstance(context).logEvent("锁屏页面", "锁屏出现");
        moreButton = (ImageView) view.findViewById(R.id.iv_lock_screen_more);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(moreButton);
            }
        });

        // White text marks an enabled alarm; the 30% transparent white marks a disabled one.
        whiteColor = getResources().getColor(android.R.color.white);
        dimColor = getResources().getColor(R.color.white_trans30);

        alarmLayout = (LinearLayout) view.findViewById(R.id.ll_lock_screen_alarm);
        alarmIcon = (ImageView) view.findViewById(R.id.iv_alarmclock);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        repeatView = (TextView) view.findViewById(R.id.tv_repeat);
        tagView = (TextView) view.findViewById(R.id.tv_tag);
        alarmSwitch = (Switch) view.findViewById(R.id.toggle_btn);
        amPmView = (TextView) view.findViewById(R.id.tv_am_or_pm);

        refreshAlarm();
    }

    private void refreshAlarm() {
        // getNextAlarm may return null, and then the whole alarm card is hidden.
        alarmClock = AlarmUtils.getNextAlarm();
        if (alarmClock!=null){
            alarmLayout.setVisibility(View.VISIBLE);

            // The formatted time is set first, then setAlarmTimeText receives both the time view
            // and the AM/PM view to finish the display.
            String alarmTime = AlarmUtils.formatMinutesSeconds(alarmClock.getHour(), alarmClock.getMinute());
            timeView.setText(alarmTime);
            AlarmUtils.setAlarmTimeText(context,alarmClock,timeView,amPmView);
            // A one-time alarm hides the repeat line. Any other repeat string is shown as is.
            if (alarmClock.getRepeat().equals(context.getString(R.string.repeat_once))) {
                repeatView.setVisibility(View.GONE);
                repeatView.setText(context.getString(R.string.repeat_once));
            } else {
                repeatView.setVisibility(View.VISIBLE);
                repeatView.setText(alarmClock.getRepeat());
            }

            // A tag equal to the default alarm_clock string shows as blank, so only custom labels
            // appear.
            if (alarmClock.getTag().equals(context.getString(R.string.alarm_clock))) {
                tagView.setText("");
            } else {
                tagView.setText(alarmClock.getTag());
            }
            // On API 19 and below, the switch gets new wrap-content params with zero margins,
            // replacing those from the layout.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                alarmSwitch.setLayoutParams(params);
            }
            // setChecked below fires this listener only when it changes the switch's state. The
            // isOnOff checks inside keep that first call from writing to the repository.
            alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        FirebaseTracker.getInstance(getContext()).logEvent("锁屏页面", "打开闹钟");

                        // The method picks the card style: default, shake and math each have their
                        // own icon and gradient, and any other method gets the code style.
                        if ("alarm_default".equals(alarmClock.getMethod())) {
                            alarmIcon.setImageResource(R.drawable.ic_alarm_clock_select);
                            alarmLayout.setBackgroundResource(R.drawable.umeng_common_gradient_default);
                        } else if ("alarm_shake".equals(alarmClock.getMethod())) {
                            alarmIcon.setImageResource(R.drawable.icon_shake);
                            alarmLayout.setBackgroundResource(R.drawable.umeng_common_gradient_shake);

                        } else if ("alarm_math".equals(alarmClock.getMethod())){
                            alarmIcon.setImageResource(R.drawable.calculate);
                            alarmLayout.setBackgroundResource(R.drawable.umeng_common_gradient_math);

                        }else {
                            alarmIcon.setImageResource(R.drawable.icon_captch_select);
                            alarmLayout.setBackgroundResource(R.drawable.umeng_common_gradient_code);
                        }
                        timeView.setTextColor(whiteColor);
                        repeatView.setTextColor(whiteColor);
                        tagView.setTextColor(whiteColor);
                        amPmView.setTextColor(whiteColor);

                        // Writes only when the stored state differs, so restyling alone never
                        // reaches the repository.
                        if (!alarmClock.isOnOff()){
                            updateAlarmEnabled(true);
                        }

                    } else {

                        FirebaseTracker.getInstance(getContext()).logEvent("锁屏页面", "关闭闹钟");
                        FacebookLogger.getInstance(getContext()).logEvent("lock screen page", "close alarm clock");

                        // Same method mapping as the on-branch, using the dimmed off-state
                        // drawables.
                        if ("alarm_default".equals(alarmClock.getMethod())) {
                            alarmIcon.setImageResource(R.drawable.ic_alarm_clock_unselect);
                            alarmLayout.setBackgroundResource(R.drawable.umeng_common_gradient_default_off);
                        } else if ("alarm_shake".equals(alarmClock.getMethod())) {
                            alarmIcon.setImageResource(R.drawable.icon_shake_close);
                            alarmLayout.setBackgroundResource(R.drawable.umeng_common_gradient_shake_off);

                        } else if("alarm_math".equals(alarmClock.getMethod())){
                            alarmIcon.setImageResource(R.drawable.icon_math_close);
                            alarmLayout.setBackgroundResource(R.drawable.umeng_common_gradient_math_off);

                        }else {
                            alarmIcon.setImageResource(R.drawable.icon_captcha_unselecct);
                            alarmLayout.setBackgroundResource(R.drawable.umeng_common_gradient_code_off);
                        }
                        timeView.setTextColor(dimColor);
                        repeatView.setTextColor(dimColor);
                        tagView.setTextColor(dimColor);
                        amPmView.setTextColor(dimColor);

                        if (alarmClock.isOnOff()){
                            updateAlarmEnabled(false);
                        }
                    }
                }

                private void updateAlarmEnabled(boolean onOff) {
                    // Persists first, then updates the in-memory AlarmClock so later toggles
                    // compare against the new state.
                    AlarmClockRepository.getInstance().setOnOff(onOff, alarmClock.getId());
                    alarmClock.setOnOff(onOff);
                    // Switched off, its ring and snooze are cancelled as the alarm list does.
                    if (!onOff) {
                        AlarmUtils.cancelAlarm(getContext(), alarmClock.getId());
                        // Both the id and its negation are cancelled; for example, id 7 cancels
                        // entries 7 and -7.
                        AlarmUtils.cancelAlarm(getContext(), -alarmClock.getId());
                    }
                    // The update event is posted only after the state and schedule changes are
                    // done.
                    InstanceHolder.getInstance().post(new AlarmClockUpdateEvent());
                }
            });
            alarmSwitch.setChecked(alarmClock.isOnOff());

        }else {
            alarmLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility other than VISIBLE stops the shimmer.
        if (visibility==View.VISIBLE){
            shimmerLayout.startShimmerAnimation();

        }else {
            shimmerLayout.stopShimmerAnimation();
        }
    }

    private void showPopup(View view) {
        View contentView = View.inflate(context, R.layout.layout_popupwindow, null);
        // Focusable and outside-touchable, with a non-null background drawable, which PopupWindow
        // needs on older Android for an outside touch to dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Anchored below the "more" button.
        popupWindow.showAsDropDown(view);
        TextView closeLockScreen = (TextView) contentView.findViewById(R.id.tv_close_lock_screen);
        closeLockScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ScreenLockManager.refresh();
                SharedPreferences sharedPreferences = context.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean("is_open_lock_screen",false);
                // apply saves asynchronously, so the click handler does not wait on disk.
                edit.apply();
                InstanceHolder.getInstance().unregister(ScreenCenterView.this);
            }
        });
    }
}
