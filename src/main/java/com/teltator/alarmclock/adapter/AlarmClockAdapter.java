/*
 * Feeds a RecyclerView with one header row showing a live clock, one row per alarm and one footer
 * row. Positions are laid out as header first, then alarms, then footer; with 3 alarms the count
 * is 5, position 0 is the header, positions 1 to 3 map to list indexes 0 to 2, and position 4 is
 * the footer. Each alarm row's switch writes on or off to AlarmClockRepository and posts
 * AlarmClockUpdateEvent, and a swipe deletes the alarm, posts AlarmClockDeleteEvent and cancels
 * its alarms and notification. The bound header holder is shared with TimeHandler, which redraws
 * the header time every 30 seconds.
 */
package com.teltator.alarmclock.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.SleepTimingActivity;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.Event.AlarmClockDeleteEvent;
import com.teltator.alarmclock.bean.Event.AlarmClockUpdateEvent;
import com.teltator.alarmclock.util.RecyclerItemTouchHelper;

import app.alarm.AlarmAudioPlayer;
import app.alarm.AlarmClockRepository;
import app.alarm.AlarmUtils;
import app.alarm.FirebaseTracker;
import app.alarm.InstanceHolder;
import app.alarm.ItemClickListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmClockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemTouchHelper.OnItemSwipedListener {

    private final Context context;

    private HeaderViewHolder headerHolder;

    //头的数量
    private int headerCount = 1;
    //尾部的数量
    private int footerCount = 1;

    private boolean bottomEnabled = false;

    private List<AlarmClock> alarmClocks;

    /**
     * Full white for enabled rows and a 30 percent white for disabled rows, resolved once in the
     * constructor.
     */
    private int onColor;
    private int offColor;

    private TimeHandler timeHandler;

    private ItemClickListener itemClickListener;

    /**
     * When false, row taps are ignored while the click listeners stay attached.
     */
    private boolean clickable = true;

    public AlarmClockAdapter(Context context, List<AlarmClock> alarmClocks) {
        this.context = context;
        this.alarmClocks = alarmClocks;
        onColor = this.context.getResources().getColor(android.R.color.white);
        offColor = this.context.getResources().getColor(R.color.white_trans30);
        timeHandler = new TimeHandler(this);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * View types 0, 1 and 2 match what getItemViewType returns for header, alarm and footer
     * positions; no other type is produced.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //真正的View 初始化 创建ViewHolder
        //依据类型展开视图
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_header, parent, false));
        } else if (viewType == 1) {
            return new AlarmViewHolder(LayoutInflater.from(context).inflate(R.layout.lv_alarm_clock, parent, false));
        } else if (viewType == 2) {
            return new BottomViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_footer, parent, false));
        }
        return null;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //真正设置View的地方，数据适配
        if (holder instanceof HeaderViewHolder) {
            // Kept so TimeHandler can write the current time into this header's views.
            this.headerHolder = (HeaderViewHolder) holder;
            // Sends the first refresh with no delay so the header shows the time at once;
            // handleMessage then reschedules itself.
            timeHandler.sendEmptyMessageDelayed(1, 0);
            this.headerHolder.bedWatchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SleepTimingActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof BottomViewHolder) {
            //若为底部ViewHolder，无需绑定数据
        } else {
            final AlarmViewHolder viewHolder = (AlarmViewHolder) holder;
            // Adapter positions are shifted by the header row, so position 1 reads list index 0.
            final AlarmClock clock = alarmClocks.get(position - headerCount);
            System.out.println("viewHolder.rippleView=" + viewHolder.rippleView);

            // The listener is only wired if one was set before this row was bound.
            if (itemClickListener != null)
                viewHolder.rippleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list index is taken from the holder's position at tap time, not the
                        // position captured at bind time.
                        if (clickable)
                            itemClickListener.onItemClick(viewHolder.itemView, viewHolder.getLayoutPosition() - headerCount);
                    }
                });
            // Each method string picks its icon and gradient; any value other than the three named
            // ones falls through to the last branch.
            if (clock.isOnOff()) {
                //为打开状态，显示已点亮头像，以及白色字体
                if ("alarm_default".equals(clock.getMethod())) {
                    viewHolder.icon.setImageResource(R.drawable.ic_alarm_clock_select);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.umeng_common_gradient_default);
                } else if ("alarm_shake".equals(clock.getMethod())) {
                    viewHolder.icon.setImageResource(R.drawable.icon_shake);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.umeng_common_gradient_shake);
                } else if ("alarm_math".equals(clock.getMethod())) {
                    viewHolder.icon.setImageResource(R.drawable.calculate);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.umeng_common_gradient_math);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.icon_captch_select);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.umeng_common_gradient_code);
                }
                viewHolder.timeText.setTextColor(onColor);
                viewHolder.repeatText.setTextColor(onColor);
                viewHolder.tagText.setTextColor(onColor);
                viewHolder.amPmText.setTextColor(onColor);
            } else {
                //未打开，显示未打开头像，以及白色淡化字体
                if ("alarm_default".equals(clock.getMethod())) {
                    viewHolder.icon.setImageResource(R.drawable.ic_alarm_clock_unselect);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.umeng_common_gradient_default_off);
                } else if ("alarm_shake".equals(clock.getMethod())) {
                    viewHolder.icon.setImageResource(R.drawable.icon_shake_close);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.umeng_common_gradient_shake_off);
                } else if ("alarm_math".equals(clock.getMethod())) {
                    viewHolder.icon.setImageResource(R.drawable.icon_math_close);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.umeng_common_gradient_math_off);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.icon_captcha_unselecct);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.umeng_common_gradient_code_off);
                }
                viewHolder.timeText.setTextColor(offColor);
                viewHolder.repeatText.setTextColor(offColor);
                viewHolder.tagText.setTextColor(offColor);
                viewHolder.amPmText.setTextColor(offColor);
            }

            //24小时时间
            if (DateFormat.is24HourFormat(context)) {
                viewHolder.amPmText.setVisibility(View.GONE);
                // In 24-hour mode the AM/PM label is hidden and hour and minute are formatted
                // directly.
                String minuteHour = AlarmUtils.formatMinutesSeconds(clock.getHour(), clock.getMinute());
                viewHolder.timeText.setText(minuteHour);
            } else {
                //12小时时间
                viewHolder.amPmText.setVisibility(View.VISIBLE);

                // Only hour and minute are set on today's calendar, which is enough to derive
                // AM_PM and the 12-hour text; for hour 13 this gives PM and 01:00, and for hour 0
                // it gives AM and 12:00.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, clock.getHour());
                cal.set(Calendar.MINUTE, clock.getMinute());
                //上/下午
                if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                    viewHolder.amPmText.setText(R.string.am);
                } else {
                    viewHolder.amPmText.setText(R.string.pm);
                }
                String time = new SimpleDateFormat("hh:mm").format(cal.getTime());
                viewHolder.timeText.setText(time);
            }
            // A repeat value equal to the localized once string hides the repeat label.
            if (clock.getRepeat().equals(context.getString(R.string.repeat_once))) {
                viewHolder.repeatText.setVisibility(View.GONE);
                viewHolder.repeatText.setText(context.getString(R.string.repeat_once));
            } else {
                viewHolder.repeatText.setVisibility(View.VISIBLE);
                viewHolder.repeatText.setText(clock.getRepeat());
            }

            // A tag equal to the localized default alarm name is shown blank, so only custom tags
            // appear.
            if (clock.getTag().equals(context.getString(R.string.alarm_clock))) {
                viewHolder.tagText.setText("");
            } else {
                viewHolder.tagText.setText(clock.getTag());
            }
            // The listener is replaced before setChecked runs, so a recycled holder's old listener
            // cannot react to this row's state.
            viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked) {
                        // Binding calls setChecked with the stored state and fires this listener;
                        // the isOnOff checks keep that from writing an unchanged state back.
                        if(!clock.isOnOff()) updateAlarmState(true);
                        FirebaseTracker.getInstance(context).logEvent("主页面", "闹钟开关", "开启闹钟");
                    }else{ // off
                        FirebaseTracker.getInstance(context).logEvent("主页面", "闹钟开关", "关闭闹钟");
                        if(clock.isOnOff()) {
                            updateAlarmState(false);
                            // Both the clock id and its negative are cancelled, matching the two
                            // alarm ids used per clock, and the notification posted under the
                            // clock id is removed.
                            AlarmUtils.cancelAlarm(context, clock.getId());
                            AlarmUtils.cancelAlarm(context, -clock.getId());

                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(clock.getId());

                            // Stops the shared player too, in case this alarm is ringing when
                            // switched off.
                            AlarmAudioPlayer.getInstance(context).stop();
                        }
                    }
                }

                private void updateAlarmState(boolean state) {
                    AlarmClockRepository.getInstance().setOnOff(state, clock.getId());
                    // Switching off also clears the onJump flag when set, so both flags are stored
                    // as off together.
                    if(!state && clock.isOnJump()) {
                        AlarmClockRepository.getInstance().setOnJump(false, clock.getId());
                    }
                    // Other screens learn of the change through this event rather than through the
                    // adapter.
                    InstanceHolder.getInstance().post(new AlarmClockUpdateEvent());
                }
            });
            viewHolder.toggle.setChecked(clock.isOnOff());
        }
    }

    @Override
    public void onItemSwiped(int position) {
        // The size check avoids reading from an empty list; the list index is the swiped position
        // minus the header row.
        if (alarmClocks.size() != 0) {
            AlarmClock deletedClock = alarmClocks.get(position - headerCount);
            AlarmClockRepository.getInstance().delete(deletedClock);
            // The delete event carries the adapter position and the removed clock, so subscribers
            // can update their own list.
            InstanceHolder.getInstance().post(new AlarmClockDeleteEvent(position, deletedClock));
            // Cancels the same pair of alarm ids and the notification that switching a row off
            // cancels.
            AlarmUtils.cancelAlarm(context, deletedClock.getId());
            AlarmUtils.cancelAlarm(context, -deletedClock.getId());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(deletedClock.getId());

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        //返回数据总数
        return headerCount + alarmClocks.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        //依据位置展开不同的界面
        int listCount = alarmClocks.size();
        // With 2 alarms, position 0 is the header, positions 1 and 2 are alarms, and position 3
        // and above is the footer.
        if (headerCount != 0 && position < headerCount) return 0;
        else if (footerCount != 0 && position >= (listCount + headerCount)) return 2;
        else return 1;

    }

    public void setBottomEnabled(boolean bottomEnabled) {
        this.bottomEnabled = bottomEnabled;
    }

    /**
     * Its private fields are read directly by TimeHandler, which is allowed because both are
     * nested in the adapter.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView weekMonthText;
        private TextView timeText;
        private TextView apmText;
        private FrameLayout bedWatchLayout;
        private TextView bedWatchTimeText;

        public HeaderViewHolder(View convertView) {
            super(convertView);
            weekMonthText = (TextView) convertView.findViewById(R.id.tv_week_month);
            timeText = (TextView) convertView.findViewById(R.id.tv_time);
            apmText = (TextView) convertView.findViewById(R.id.tv_apm);
            bedWatchLayout = (FrameLayout) convertView.findViewById(R.id.iv_bed_watch);
            bedWatchTimeText = (TextView) convertView.findViewById(R.id.tvf_bed_watch_time);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View convertView) {
            super(convertView);
        }
    }

    /**
     * Inner, not static, so it belongs to one adapter instance; onBindViewHolder fills all of its
     * views.
     */
    class AlarmViewHolder extends RecyclerView.ViewHolder {
        FrameLayout rippleView;

        LinearLayout itemLayout;

        ImageView icon;

        TextView timeText;

        TextView amPmText;

        TextView repeatText;

        TextView tagText;

        Switch toggle;

        public AlarmViewHolder(View convertView) {
            super(convertView);
            rippleView = (FrameLayout) convertView.findViewById(R.id.ripple_view);

            itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_itme);

            icon = (ImageView) convertView.findViewById(R.id.iv_itme_alarmclock);

            timeText = (TextView) convertView.findViewById(R.id.tv_time);

            repeatText = (TextView) convertView.findViewById(R.id.tv_repeat);

            tagText = (TextView) convertView.findViewById(R.id.tv_tag);

            toggle = (Switch) convertView.findViewById(R.id.toggle_btn);

            amPmText = (TextView) convertView.findViewById(R.id.tv_am_or_pm);
        }
    }

    /**
     * handleMessage writes through headerHolder, so it must not run before the header is bound.
     * Its first message is only sent from header binding. It holds the adapter weakly and stops
     * once the adapter is gone with its screen.
     */
    static class TimeHandler extends Handler {
        private WeakReference<AlarmClockAdapter> adapterRef = null;

        public TimeHandler(AlarmClockAdapter adapter) {
            adapterRef = new WeakReference<AlarmClockAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlarmClockAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            // Header text is the short week name, month name and day of month joined by spaces.
            HeaderViewHolder headerHolder = adapter.headerHolder;
            Calendar currenttime = Calendar.getInstance();
            String time = AlarmUtils.getShortWeekName(currenttime) + " " + AlarmUtils.getMonthName(currenttime) + " " + currenttime.get(Calendar.DATE);
            headerHolder.weekMonthText.setText(time);
            // The main clock follows the device's 12 or 24 hour setting through AlarmUtils, while
            // the bed-watch text below always uses formatMinutesSeconds.
            AlarmUtils.setTimeText(adapter.context, headerHolder.timeText, headerHolder.apmText, currenttime.get(Calendar.HOUR_OF_DAY), currenttime.get(Calendar.MINUTE));
            headerHolder.bedWatchTimeText.setText(AlarmUtils.formatMinutesSeconds(currenttime.get(Calendar.HOUR_OF_DAY), currenttime.get(Calendar.MINUTE)));
            //每30秒刷新一次头部时间
            sendEmptyMessageDelayed(1, 30 * 1000);
        }
    }
}
