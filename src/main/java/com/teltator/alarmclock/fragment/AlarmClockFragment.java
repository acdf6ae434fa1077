/*
 * Shows the saved alarms on the main screen, with a countdown to the next enabled alarm, screens
 * for adding and editing, and an undo popup after a deletion. Each refresh method reloads every
 * alarm from AlarmClockRepository and refills enabledAlarms in place, enabled alarms first and
 * disabled ones after. It then resets the next-alarm text and starts a RefreshHandler cycle that
 * rewrites the countdown every 30 seconds. Adding and editing use startActivityForResult with
 * request codes 1 and 2, and onActivityResult saves or updates the repository before refreshing.
 * The fragment registers with InstanceHolder in onCreate and unregisters in onDestroy, and its
 * @Subscribe methods react to update, delete and shake-explanation events.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.AddAlarmActivity;
import com.teltator.alarmclock.activities.AlarmClockAddFinishActivity;
import com.teltator.alarmclock.activities.AlarmClockEditActivity;
import com.teltator.alarmclock.adapter.AlarmClockAdapter;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.Event.AlarmClockDeleteEvent;
import com.teltator.alarmclock.bean.Event.AlarmClockUpdateEvent;
import com.teltator.alarmclock.bean.Event.ShakeExplainCloseEvent;
import com.teltator.alarmclock.util.RecyclerItemTouchHelper;
import com.teltator.alarmclock.view.ErrorCatchLinearLayoutManager;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmUtils;
import app.alarm.FirebaseTracker;
import app.alarm.InstanceHolder;
import app.alarm.LogUtil;
import app.alarm.ToastUtil;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.animators.ScaleInLeftAnimator;

public class AlarmClockFragment extends BaseFragment implements View.OnClickListener {
    private TextView nextAlarmText;
    private RecyclerView alarmList;
    private LinearLayout emptyView;
    private LinearLayout addButton;
    private AlarmClockAdapter alarmAdapter;
    /**
     * Backing list given to the adapter; after a refresh it holds the enabled alarms followed by
     * the disabled ones, and ItemClickListener reads it by clicked position.
     */
    private List<AlarmClock> enabledAlarms;
    /**
     * Scratch list rebuilt by each refresh and then appended to enabledAlarms.
     */
    private List<AlarmClock> disabledAlarms;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Read by RefreshHandler on every tick; hasNextAlarm is set true only when a refresh finds at
     * least one enabled alarm.
     */
    private AlarmClock nextAlarm = null;
    private boolean hasNextAlarm = false;
    private RefreshHandler refreshHandler;
    private PopupWindow undoPopup;
    private CountDownTimer undoCountDown;
    /**
     * Alarm from the last delete event, kept so undo can save it again; cleared once the undo
     * succeeds.
     */
    private AlarmClock deletedAlarm;
    /**
     * While false, onPause calls unregisterShake; the shake-explanation close event sets it back
     * to false.
     */
    private boolean shakeExplainClosed;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    private int countdownSeconds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the @Subscribe handlers stay active
        // from creation to destruction.
        InstanceHolder.getInstance().register(this);
        enabledAlarms = new ArrayList<>();
        disabledAlarms = new ArrayList<>();
        // The adapter gets the enabledAlarms list object, so the refresh methods only mutate that
        // list in place and then notify the adapter.
        alarmAdapter = new AlarmClockAdapter(getActivity(), enabledAlarms);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_alarm_clock, container, false);
        nextAlarmText = rootView.findViewById(R.id.tv_next_alarm_time);
        emptyView = rootView.findViewById(R.id.alarm_clock_empty);
        addButton = rootView.findViewById(R.id.fab_add_alarm_clock);
        addButton.setOnClickListener(this);

        alarmList = rootView.findViewById(R.id.list_view);
        alarmList.setHasFixedSize(true);
        ErrorCatchLinearLayoutManager layoutManager = new ErrorCatchLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        alarmList.setLayoutManager(layoutManager);
        alarmList.setItemAnimator(new ScaleInLeftAnimator(new OvershootInterpolator(1f)));
        alarmList.getItemAnimator().setAddDuration(300);
        alarmList.getItemAnimator().setRemoveDuration(300);
        alarmList.getItemAnimator().setMoveDuration(300);
        alarmList.getItemAnimator().setChangeDuration(300);
        alarmList.setAdapter(alarmAdapter);

        // Swipes go through the adapter via RecyclerItemTouchHelper; the edit screen's delete
        // result reuses the same adapter onItemSwiped path.
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(alarmAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(itemTouchHelperCallback);
        helper.attachToRecyclerView(alarmList);

        ItemClickListener itemClickListener = new ItemClickListener();
        alarmAdapter.setOnItemClickListener(itemClickListener);

        // The handler must exist before refreshAlarms, which posts to refreshHandler as soon as
        // any alarm is enabled; with the order reversed that call would hit a null field.
        refreshHandler = new RefreshHandler(this);
        refreshAlarms();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        // Two click sources: the undo row inside the popup and the add button.
        switch (v.getId()) {
            case R.id.ll_alarm_undo:
                undoDeleteAlarm();
                undoPopup.dismiss();
                break;
            case R.id.fab_add_alarm_clock:
                FirebaseTracker.getInstance(getActivity()).logEvent("主页面", "添加按钮", "点击");

                // 防止重复快速点击
                if (!AlarmUtils.isFastClick()) {
                    Intent intent = new Intent(getActivity(), AddAlarmActivity.class);
                    // Request code 1 is handled by the add branch of onActivityResult.
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.zoomin, 0);
                }
                break;
        }
    }

    /**
     * Makes list items clickable again, hides the bottom layout, rebinds every row and stops the
     * shake listener if a sensor manager exists.
     */
    private void unregisterShake() {
        alarmAdapter.setClickable(true); // 设置点击事件可用
        alarmAdapter.setBottomEnabled(false); // 设置底部布局不显示
        alarmAdapter.notifyDataSetChanged();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result is ignored and data is never read, so a cancelled screen that returns
        // no intent does not reach getParcelableExtra.
        if (resultCode == Activity.RESULT_OK) {
            AlarmClock alarmClock = data.getParcelableExtra("alarm_clock");
            switch (requestCode) {
                case 1:
                    // 添加闹钟
                    Intent intent = new Intent(getActivity(), AlarmClockAddFinishActivity.class);
                    intent.putExtra("alarm_clock", alarmClock);
                    intent.putExtra("is_add_finish", true);
                    startActivity(intent);
                    FirebaseTracker.getInstance(getContext()).logEvent("编辑页面", "创建新闹钟");
                    AlarmClockRepository.getInstance().save(alarmClock);
                    refreshAfterUpdate(alarmClock);
                    break;
                case 2:
                    // 编辑闹钟的返回
                    boolean isDelete = data.getBooleanExtra("is_delete_alarm", false);
                    // Falls back to 0 when the edit screen sends no position.
                    int position = data.getIntExtra("edit_alarm_position", 0);
                    if (isDelete) {
                        // Deletion is handed to the adapter's swipe handler with the returned
                        // position plus one, not removed here.
                        alarmAdapter.onItemSwiped(position + 1);
                    } else {
                        Intent finishIntent = new Intent(getActivity(), AlarmClockAddFinishActivity.class);
                        finishIntent.putExtra("alarm_clock", alarmClock);
                        finishIntent.putExtra("is_add_finish", false);
                        startActivity(finishIntent);
                        // The update must reach the repository before refreshAlarms reloads it;
                        // that refresh also reschedules every enabled alarm.
                        AlarmClockRepository.getInstance().update(alarmClock);
                        refreshAlarms();
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onAlarmClockUpdate(AlarmClockUpdateEvent event) {
        refreshAlarms();
    }

    /**
     * 功能描述：闹钟被删除后刷新列表，并显示撤销弹窗。
     *
     * @param event 删除事件
     */
    @Subscribe
    public void onAlarmClockDelete(AlarmClockDeleteEvent event) {
        // The list is rebuilt before the deleted alarm is recorded and the popup shown; the popup
        // ignores its view argument, so null is passed.
        refreshAfterDelete(event);
        deletedAlarm = event.getAlarmClock();
        LogUtil.debug("删除的条目", "id = " + deletedAlarm.getId() + "  event position = " + event.getPosition());
        showUndoPopup(null);
    }

    /**
     * 功能描述：恢复刚刚删除的闹钟。
     */
    private void undoDeleteAlarm() {
        // The guard and the reset below make a second undo do nothing until another delete event
        // arrives.
        if (deletedAlarm != null) {
            LogUtil.debug("数据了条数", "id = " + deletedAlarm.getId());
            AlarmClockRepository.getInstance().save(deletedAlarm);
            AlarmUtils.vibrateDevice(getActivity());
            // Reloads the list, schedules the restored alarm again if it is enabled, and scrolls
            // to it.
            refreshAfterUpdate(deletedAlarm);
            deletedAlarm = null;
            ToastUtil.showLong(getActivity(), getString(R.string.retrieve_alarm_clock_success));
        }
    }

    /**
     * 功能描述：摇一摇说明关闭时重置标记
     */
    @Subscribe
    public void onShakeExplainClose(ShakeExplainCloseEvent event) {
        shakeExplainClosed = false;
    }

    /**
     * Same reload as refreshAlarms, except that only the alarm whose id matches is scheduled, and
     * the list animates and scrolls to it.
     */
    private void refreshAfterUpdate(AlarmClock alarmClock) {
        int updatedPosition = 0;
        enabledAlarms.clear();
        disabledAlarms.clear();
        hasNextAlarm = false;
        int id = alarmClock.getId();
        // Example: loadAll returns A (off), B (on), C (on) and the id is C's; updatedPosition
        // becomes 2, the adapter is notified and scrolled at 3, while C sits at index 1 of the
        // merged enabledAlarms.
        List<AlarmClock> alarms = AlarmClockRepository.getInstance().loadAll();

        if (alarms.size() <= 0) {
            nextAlarmText.setText(getString(R.string.no_upcoming_alarm));
            hasNextAlarm = false;
        }

        int i = 0;
        for (AlarmClock alarm : alarms) {
            LogUtil.debug("数据了条数", "  list = " + alarms.size() + "  id = " + alarm.getId());
            if (alarm.isOnOff()) {
                enabledAlarms.add(alarm);
            } else {
                disabledAlarms.add(alarm);
                // hasNextAlarm stays false throughout this loop, so every disabled alarm resets
                // the text; the block after the loop overwrites it whenever any alarm is enabled.
                if (hasNextAlarm) {
                } else {
                    nextAlarmText.setText(getString(R.string.no_upcoming_alarm));
                    hasNextAlarm = false;
                }
            }
            // If no loaded alarm has the id, updatedPosition stays 0.
            if (id == alarm.getId()) {
                updatedPosition = i;
                if (alarm.isOnOff()) {
                    LogUtil.debug("数据了条数", "  id = 相同");
                    AlarmUtils.scheduleAlarm(getActivity(), alarm);
                }
            }
            i++;
        }


        if (enabledAlarms.size() > 0) {
            // The next alarm comes from AlarmUtils rather than from enabledAlarms.
            nextAlarm = AlarmUtils.getNextAlarm();
            nextAlarmText.setText(AlarmUtils.getCountdownText(getActivity(), nextAlarm));
            hasNextAlarm = true;
            refreshHandler.obtainMessage();
            // Starts the 30-second countdown refresh with message 1.
            refreshHandler.sendEmptyMessageDelayed(1, 30000);
        } else {
            // With no enabled alarm, pending refreshes are removed so the countdown text is not
            // rewritten again.
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
        }

        // Disabled alarms go after the enabled ones in the adapter's list.
        for (int j = 0; j < disabledAlarms.size(); j++) {
            enabledAlarms.add(disabledAlarms.get(j));
        }

        updateEmptyView(alarms);
        alarmAdapter.notifyItemInserted(updatedPosition + 1);
        alarmList.scrollToPosition(updatedPosition + 1);
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * Same reload as refreshAlarms, but it schedules nothing and animates the removal at the
     * event's position, then rebinds the rows from there to the end so the shifted rows show their
     * new data.
     */
    private void refreshAfterDelete(AlarmClockDeleteEvent event) {
        enabledAlarms.clear();
        disabledAlarms.clear();
        hasNextAlarm = false;
        int alarmPosition = event.getPosition();
        List<AlarmClock> alarms = AlarmClockRepository.getInstance().loadAll();

        if (alarms.size() <= 0) {
            nextAlarmText.setText(getString(R.string.no_upcoming_alarm));
            hasNextAlarm = false;
        }

        for (AlarmClock alarm : alarms) {
            if (alarm.isOnOff()) {
                enabledAlarms.add(alarm);
            } else {
                disabledAlarms.add(alarm);
                if (hasNextAlarm) {
                } else {
                    nextAlarmText.setText(getString(R.string.no_upcoming_alarm));
                    hasNextAlarm = false;
                }
            }
        }

        if (enabledAlarms.size() > 0) {
            nextAlarm = AlarmUtils.getNextAlarm();
            nextAlarmText.setText(AlarmUtils.getCountdownText(getActivity(), nextAlarm));
            hasNextAlarm = true;
            refreshHandler.obtainMessage();
            refreshHandler.sendEmptyMessageDelayed(1, 30000);
        } else {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
        }

        for (int j = 0; j < disabledAlarms.size(); j++) {
            enabledAlarms.add(disabledAlarms.get(j));
        }

        // Once no alarm is left, the adapter's bottom layout is hidden.
        if (enabledAlarms.size() == 0) {
            alarmAdapter.setBottomEnabled(false);
        }

        updateEmptyView(alarms);
        alarmAdapter.notifyItemRemoved(alarmPosition);
        alarmAdapter.notifyItemRangeChanged(alarmPosition, alarmAdapter.getItemCount());
    }

    /**
     * 功能描述：刷新闹钟列表
     */
    private void refreshAlarms() {
        enabledAlarms.clear();
        disabledAlarms.clear();
        hasNextAlarm = false;
        List<AlarmClock> tempList = AlarmClockRepository.getInstance().loadAll();

        if (tempList.size() <= 0) {
            nextAlarmText.setText(getString(R.string.no_upcoming_alarm));
            hasNextAlarm = false;
        }

        for (AlarmClock alarm : tempList) {
            if (alarm.isOnOff()) {
                enabledAlarms.add(alarm);
            } else {
                if (hasNextAlarm) {
                } else {
                    nextAlarmText.setText(R.string.no_upcoming_alarm);
                    hasNextAlarm = false;
                }
                disabledAlarms.add(alarm);
            }
            if (alarm.isOnOff()) {
                AlarmUtils.scheduleAlarm(getActivity(), alarm);
            }
        }


        if (enabledAlarms.size() > 0) {
            nextAlarm = AlarmUtils.getNextAlarm();
            nextAlarmText.setText(AlarmUtils.getCountdownText(getActivity(), nextAlarm));
            hasNextAlarm = true;
            refreshHandler.obtainMessage();
            refreshHandler.sendEmptyMessageDelayed(1, 30000);
        } else {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
        }

        for (int i = 0; i < disabledAlarms.size(); i++) {
            enabledAlarms.add(disabledAlarms.get(i));
        }

        updateEmptyView(tempList);
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * 功能描述：判断用户是否有添加过闹钟，如果一个都没有，那就显示Empyview
     */
    private void updateEmptyView(List<AlarmClock> alarmClocks) {
        // Decided by the repository list rather than enabledAlarms, so the empty view shows only
        // when no alarm is saved at all.
        if (alarmClocks.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // With nothing in the list, the shake listener is stopped as well.
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!shakeExplainClosed) {
            unregisterShake();
        }
    }

    private void showUndoPopup(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.find_alarm_popupwindow_layout, null);
        contentView.findViewById(R.id.ll_alarm_undo).setOnClickListener(this);
        // Cancelling the old timer matters because its onFinish dismisses whatever undoPopup
        // holds, which would close the new popup early.
        // A popup already closed by undo or a tap outside still has its timer running.
        if (undoPopup != null) {
            undoPopup.dismiss();
            undoCountDown.cancel();
        }

        // Focusable, with outside touches enabled, so a tap outside closes the popup; the empty
        // BitmapDrawable gives it a background, which older Android versions need before outside
        // touches dismiss a PopupWindow.
        undoPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        undoPopup.setTouchable(true);
        undoPopup.setOutsideTouchable(true);
        undoPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        int heightOfScreen = AlarmUtils.getScreenHeight();
        int widthOfScreen = AlarmUtils.getScreenWidth();
        // Centred horizontally at two thirds of the screen height, in the list's window. For
        // example, a 1920 px screen puts it at 1280 px.
        undoPopup.showAtLocation(alarmList, Gravity.NO_GRAVITY, (widthOfScreen - undoPopup.getContentView().getMeasuredWidth()) / 2, heightOfScreen * 4 / 6);
        countdownSeconds = 5;
        // 撤销弹窗5秒后自动关闭
        undoCountDown = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                undoPopup.dismiss();
            }
        };
        undoCountDown.start();
    }

    @Override
    public void onDestroy() {
        // Removing pending handler messages here ends the 30-second countdown cycle along with the
        // fragment.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        // Logs how many rows the adapter holds at destruction.
        FirebaseTracker.getInstance(getActivity()).logEvent("主页面", "闹钟个数", alarmAdapter.getItemCount());
        InstanceHolder.getInstance().unregister(this);
    }

    /**
     * Self-repeating refresh: each handled message rewrites the countdown from nextAlarm when
     * hasNextAlarm is set, then posts another message 30 seconds later, so the cycle runs until
     * removeCallbacksAndMessages clears the queue.
     */
    class RefreshHandler extends Handler {

        private WeakReference<AlarmClockFragment> fragmentRef = null;

        public RefreshHandler(AlarmClockFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AlarmClockFragment fragment = fragmentRef.get();
            if (hasNextAlarm && nextAlarm != null) {
                fragment.nextAlarmText.setText(AlarmUtils.getCountdownText(getActivity(), nextAlarm));
            }
            // This self-post is what keeps the cycle going.
            refreshHandler.sendEmptyMessageDelayed(1, 30000);
        }
    }

    /**
     * Opens the edit screen for the clicked row. The position indexes enabledAlarms, so it counts
     * enabled alarms first. It travels to the edit screen as edit_alarm_position and comes back
     * with request code 2.
     */
    class ItemClickListener implements app.alarm.ItemClickListener {

        @Override
        public void onItemClick(View v, int position) {
            // 防止重复快速点击
            if (!AlarmUtils.isFastClick()) {
                FirebaseTracker.getInstance(getActivity()).logEvent("主页面", "编辑闹钟", "点击");
                // 获得点击项的数据
                AlarmClock alarmClock = enabledAlarms.get(position);
                // 进入编辑页
                Intent intent = new Intent(getActivity(), AlarmClockEditActivity.class);
                intent.putExtra("alarm_clock", alarmClock);
                intent.putExtra("edit_alarm_position", position);
                startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(R.anim.move_in_bottom, 0);
            }
        }
    }
}
