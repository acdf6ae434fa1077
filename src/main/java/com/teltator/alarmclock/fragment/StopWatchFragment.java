/*
 * Runs a stopwatch screen: touch listeners on the start, stop, lap and reset buttons drive a
 * Stopwatch model, and a Handler tick loop repaints the session and lap times at an interval
 * chosen from the display precision. Preferences are read in onCreate and kept current through the
 * change listener. onCreate must run before onCreateView, which builds the lap adapter over the
 * stopwatch's own lap list and calls refreshDisplay to set the first tick interval. The fields
 * touchInProgress, actionLocked and lastTickTime are shared by the listeners and the tick loop.
 * While timing continues in the background, an ongoing notification shows the time and is
 * refreshed every 500 ticks.
 */
package com.teltator.alarmclock.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.bean.Event.FragmentUserVisibleEvent;
import com.teltator.alarmclock.bean.Event.TimingGoBackgroundEvent;
import com.teltator.alarmclock.bean.model.Lap;

import app.alarm.AlarmUtils;
import app.alarm.FirebaseTracker;
import app.alarm.InstanceHolder;
import app.alarm.LapAdapter;
import app.alarm.LogUtil;
import app.alarm.ShareHelper;
import app.alarm.Stopwatch;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class StopWatchFragment extends LazyLoadFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("dd/MMM/yyyy-HH:mm:ss");
    private ListView lapListView;
    private Animation slideDownAnim;
    private Button lapButton;
    private Button startButton;
    /**
     * Together with sideButtons, this blocks start, stop and lap touches while the stopwatch runs;
     * see isInteractionAllowed.
     */
    private boolean buttonLock = false;
    private Button stopButton;
    private Animation slideRightAnim;
    private Animation slideLeftAnim;
    private ColorStateList whiteTint;
    private ColorStateList grayTint;
    /**
     * Owns the running state and the lap list; lapAdapter wraps timer.getLaps() directly, so a lap
     * change shows up after notifyDataSetChanged.
     */
    private Stopwatch timer = new Stopwatch();
    /**
     * Built in a field initializer, so it posts to the looper of the thread that constructs the
     * fragment; tickRunnable reposts itself here until removeCallbacks is called.
     */
    private Handler tickHandler = new Handler();
    /**
     * Shared by all three touch listeners: set on the first ACTION_DOWN and cleared by the next
     * other event, so one press triggers one action.
     */
    private boolean touchInProgress;
    private AlertDialog confirmDialog;
    private SharedPreferences prefs;
    private LapAdapter lapAdapter;
    /**
     * Number of digits kept after the seconds point by truncateDecimalPlaces; refreshDisplay also
     * uses it to pick refreshInterval.
     */
    private String precision = "2";  // hundredths of a second
    /**
     * Milliseconds between ticks; it stays 0 until refreshDisplay first runs in onCreateView.
     */
    private long refreshInterval;
    /**
     * One timestamp feeds both the stopwatch call and the displayed text, so the shown stop time
     * matches the stored one.
     */
    private long lastTickTime; // System.currentTimeMillis() at last update
    private boolean hapticEnabled = true;
    private Button resetButton;
    /**
     * True once the session text no longer starts with "00:"; tickRunnable uses it to call
     * refreshDisplay only once, when the hour mark is crossed.
     */
    private boolean showingHours;
    private TextView lapTimeDisplay;
    private TextView sessionTimeDisplay;
    /**
     * When true, confirmStop records a lap at the stop instant with no lap beep.
     */
    private boolean lapOnStop = false;
    private final Handler lapHandler = new Handler();
    private boolean startTouched = false;
    private Button shareButton;
    /**
     * Records a lap on the first ACTION_DOWN. Returning true consumes every event, so the button's
     * own touch handling never runs.
     */
    private View.OnTouchListener lapTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isInteractionAllowed()) {
                if (!touchInProgress && event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchInProgress = true;
                    recordLap();
                    FirebaseTracker.getInstance(getActivity()).logEvent("stopwatch页面", "lap", "点击");
                } else {
                    touchInProgress = false;
                }
            }
            return true;
        }
    };
    private SoundPool soundPool;
    private int soundId;
    /**
     * Set by the SoundPool load listener; playBeep stays silent until then.
     */
    boolean soundLoaded = false;
    private FrameLayout lapLayout;
    /**
     * When the lap list gains focus, it jumps to the first row after any header and drops any text
     * filter.
     */
    private View.OnFocusChangeListener lapFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ListView listView = (ListView) v;
                listView.setSelectionAfterHeaderView();
                listView.clearTextFilter();
            }
        }
    };
    private FrameLayout startStopLayout;
    /**
     * While true, recordLap and resumeTiming do nothing; resetAll and every stop-button touch
     * clear it.
     */
    private boolean actionLocked;
    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseTracker.getInstance(getActivity()).logEvent("stopwatch页面", "reset", "点击");
            onResetClicked();
        }
    };
    private boolean sideButtons = true;
    private boolean soundEnabled = true;
    private boolean initialized;
    private NotificationManager mNotificationManager;
    /**
     * Counts ticks since the notification was last updated; reset to 0 at 500.
     */
    private int notifyCounter = 0;
    private Notification notification;
    /** The notification's views with only the title set, copied for each sent time. */
    private RemoteViews notificationViews;
    /**
     * When true, stopTiming shows confirmDialog instead of stopping at once.
     */
    private boolean warnOnStop = false;
    private FrameLayout resetLayout;

    @Override
    protected void loadData() {
        if (!initialized && visible) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSound();
        LogUtil.debug("onCreateView", "stopWatch onCreate");
        prefs = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        // Unregistered in onDestroy; the defaults below match the ones used in
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        lapOnStop = prefs.getBoolean("lap_on_stop", false);
        sideButtons = prefs.getBoolean("side_buttons", true);
        hapticEnabled = prefs.getBoolean("haptic_feedback", true);
        buttonLock = prefs.getBoolean("button_lock", false);
        precision = prefs.getString("display_precision", "2");
        warnOnStop = prefs.getBoolean("warn_on_stop", false);
        soundEnabled = prefs.getBoolean("sound_enabled", true);
        whiteTint = ColorStateList.valueOf(0xffffff);
        grayTint = ColorStateList.valueOf(0x9a9a9a);
        initialized = true;
        InstanceHolder.getInstance().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_stop_wathc, container, false);
        LogUtil.debug("onCreateView", "stopWatch onCreateVewi");
        startStopLayout = (FrameLayout) view.findViewById(R.id.stop_start_buttons);
        resetLayout = (FrameLayout) view.findViewById(R.id.fl_reset);
        lapLayout = (FrameLayout) view.findViewById(R.id.fl_lap);
        slideRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        slideLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        // Because the adapter wraps the timer's list rather than a copy, laps recorded before the
        // view is rebuilt still appear.
        lapAdapter = new LapAdapter(getActivity(), R.layout.lap_cumulative_row, timer.getLaps());
        lapAdapter.setAnimation(slideDownAnim);
        lapListView = (ListView) view.findViewById(R.id.listview);
        lapListView.setAdapter(lapAdapter);
        lapListView.setOnFocusChangeListener(lapFocusListener);
        lapListView.setCacheColorHint(1);
        lapListView.setClickable(false);
        lapListView.setLongClickable(false);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_bottom_footer, null);
        lapListView.addFooterView(footerView);


        startButton = (Button) view.findViewById(R.id.start_button);
        startButton.setOnTouchListener(startTouchListener);
        startButton.setHapticFeedbackEnabled(true);
        startButton.setSoundEffectsEnabled(true);

        stopButton = (Button) view.findViewById(R.id.stop_button);
        stopButton.setOnTouchListener(stopTouchListener);
        stopButton.setSoundEffectsEnabled(true);
        stopButton.setHapticFeedbackEnabled(true);


        resetButton = (Button) view.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(resetClickListener);
        resetButton.setHapticFeedbackEnabled(true);

        lapButton = (Button) view.findViewById(R.id.lap_button);
        lapButton.setHapticFeedbackEnabled(true);
        lapButton.setOnTouchListener(lapTouchListener);
        // Stays disabled until startTiming or resumeTiming enables it; the lap taken while stopped
        // disables it again.
        lapButton.setEnabled(false);

        shareButton = (Button) view.findViewById(R.id.share_button);
        // Shown only after a stop by confirmStop, and hidden again on start, resume and reset.
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(getActivity());

                String shareTime;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                final StringBuilder sb = new StringBuilder();
                LinkedList<Lap> laps = timer.getLaps();
                // Walks from the end of the list down to index 1. With 4 laps stored, i runs 3, 2,
                // 1 and the lines are numbered 1, 2, 3; index 0 is not written.
                for (int i = laps.size() - 1; i > 0; i--) {
                    final Lap lap = laps.get(i);
                    sb.append(getActivity().getString(R.string.lap_name)).
                            append(" ").
                            append(laps.size() - i).
                            append("          ").
                            append(AlarmUtils.truncateDecimalPlaces(lap.getElapsedTotalTimeText(), "2")).append("\n");
                }
                shareTime = sb.toString();
                intent.putExtra(Intent.EXTRA_TEXT, shareTime);
                LogUtil.debug("分享数据", shareTime);
                Intent chooser = Intent.createChooser(intent, "Share screen shot");
                // The chooser starts only if some activity accepts ACTION_SEND text/plain, which
                // avoids an ActivityNotFoundException.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(chooser);
                }
            }
        });

        sessionTimeDisplay = (TextView) view.findViewById(R.id.session_time_display);
        // Shows zero cut to the current precision; for example, precision "2" keeps two digits
        // after the point.
        sessionTimeDisplay.setText(AlarmUtils.truncateDecimalPlaces("00:00:00.000", precision));
        sessionTimeDisplay.setSingleLine(true);

        lapTimeDisplay = (TextView) view.findViewById(R.id.lap_time_display);
        lapTimeDisplay.setText(AlarmUtils.truncateDecimalPlaces("00:00:00.000", precision));
        lapTimeDisplay.setSingleLine(true);


        stopButton.setVisibility(View.INVISIBLE);

        // stopTiming shows this dialog after the tick loop has already been removed. "Yes" applies
        // the stop at the captured instant, and "no" only restarts the ticks, because the timer
        // was never stopped.
        confirmDialog = new AlertDialog.Builder(getActivity()).create();

        confirmDialog.setTitle(getString(R.string.stop));
        confirmDialog.setMessage(getString(R.string.are_you_sure));
        confirmDialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmStop();
            }
        });
        confirmDialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resumeTicking();
            }
        });
        // Back (or a tap outside) cancels the dialog: taken as "no", so the ticks come back.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resumeTicking();
            }
        });
        // Sets refreshInterval before any tick can be posted, and repaints from the timer if it is
        // already running or stopped.
        refreshDisplay();
        return view;
    }

    @Subscribe
    public void fragmentVisible(FragmentUserVisibleEvent event) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Repaints from lastTickTime and recalculates the tick interval, in case the precision
        // changed while paused.
        refreshDisplay();
        System.out.println("Fragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onDestroy() {
        // Removes pending ticks so tickRunnable cannot touch views after the fragment is
        // destroyed.
        if (tickHandler != null) {
            tickHandler.removeCallbacks(tickRunnable);
        }
        InstanceHolder.getInstance().unregister(this);
        if (notification != null) {
            cancelNotification();
            notification = null;
        }
        // Pairs with the register and the SoundPool made in onCreate.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        soundPool.release();
        super.onDestroy();
    }

    private void reportAction(String actionType, int eventValue, Object analyticsParams) {
    }

    /**
     * Acts only from the reset state; resumeTiming handles restarting after a stop.
     */
    private void startTiming() {


        if (timer.isReset()) {
            if (hapticEnabled) {
                startButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            playBeep(1);
            // Removing callbacks before posting keeps a single tick chain, so two chains never
            // repaint at once.
            tickHandler.removeCallbacks(tickRunnable);
            lastTickTime = System.currentTimeMillis();
            timer.start(lastTickTime);
            lapAdapter.notifyDataSetChanged();
            tickHandler.postDelayed(tickRunnable, refreshInterval);
            startButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            lapButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
            lapButton.setEnabled(true);
            // "on_start" defaults to "1", so the action is reported unless that preference says
            // otherwise.
            if ("1".equals(prefs.getString("on_start", "1"))) {
                reportAction("Start", 0, null);
            }
            updateTouchState();
        }


    }

    /**
     * The stop instant is captured before anything else, and the final times are painted from it.
     * If the dialog delays confirmation, the stop still lands at the press time.
     */
    private void stopTiming() {
        if (timer.isRunning()) {
            lastTickTime = System.currentTimeMillis();
            tickHandler.removeCallbacks(tickRunnable);
            // Painted here because the tick loop was just removed and would not show the final
            // value.
            sessionTimeDisplay.setText(AlarmUtils.truncateDecimalPlaces(timer.getTimeText(lastTickTime), precision));
            lapTimeDisplay.setText(
                    AlarmUtils.truncateDecimalPlaces(timer.getCurrentLapText(lastTickTime), precision));
            if (hapticEnabled) {
                stopButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            // With SoundPool, a loop count of 1 plays the beep once and then repeats it once, so
            // stop and start sound twice; a loop count of 0 sounds once.
            playBeep(1);
            if (warnOnStop) {
                confirmDialog.show();
            } else {
                confirmStop();
            }
        }

    }

    /**
     * Only restarts the tick loop. The timer kept running while the dialog was open, so the next
     * tick shows the full elapsed time.
     */
    private void resumeTicking() {
        tickHandler.postDelayed(tickRunnable, refreshInterval);
    }

    /**
     * Uses lastTickTime set by stopTiming, so it must follow that call. It returns without effect
     * if the timer is no longer running.
     */
    private void confirmStop() {
        if (timer.isRunning()) {


            timer.stop(lastTickTime);

            stopButton.setVisibility(View.INVISIBLE);
            // Start and stop share the startStopLayout frame, and the button being shown is raised
            // to the top of the stack.
            startStopLayout.bringChildToFront(startButton);
            startButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            lapButton.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.VISIBLE);

            if (lapOnStop) {
                // The timer is now stopped and lapButton is still enabled, so recordLap takes its
                // stopped branch and laps at the stop time.
                recordLap();
            }
        }


    }

    /**
     * Acts only when the timer is stopped and actionLocked is false; the tick loop was removed
     * earlier by stopTiming.
     */
    private void resumeTiming() {
        if (timer.isStopped()) {
            if (!actionLocked) {



                if (hapticEnabled) {
                    startButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                playBeep(1);

                lastTickTime = System.currentTimeMillis();
                timer.resume(lastTickTime);
                tickHandler.postDelayed(tickRunnable, refreshInterval);

                updateTouchState();
                stopButton.setVisibility(View.VISIBLE);
                // Re-enables the lap button, which the stopped-state lap may have disabled.
                lapButton.setEnabled(true);
                startButton.setVisibility(View.INVISIBLE);
                startStopLayout.bringChildToFront(stopButton);
                stopButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
                lapButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.INVISIBLE);
                if ("1".equals(prefs.getString("on_start", "1"))) {
                    reportAction("Start", 0, null);
                }

            }
        }


    }

    private void onResetClicked() {

        resetAll();

    }


    /**
     * Clears the tick loop and the timer, then zeroes both displays. It ends with refreshDisplay,
     * which sets showingHours back to false and recalculates the tick interval.
     */
    private void resetAll() {
        if (hapticEnabled) {
            resetButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        // A loop count of 0 plays the beep once.
        playBeep(0);
        actionLocked = false;
        tickHandler.removeCallbacks(tickRunnable);
        timer.reset();
        lapAdapter.notifyDataSetChanged();
        sessionTimeDisplay.setText(AlarmUtils.truncateDecimalPlaces("00:00:00.000", precision));
        lapTimeDisplay.setText(
                AlarmUtils.truncateDecimalPlaces("00:00:00.000", precision));

        startButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        lapButton.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the reset button takes no layout space until the next
        // stop.
        resetButton.setVisibility(View.GONE);
        // Reported when "on_reset" is "1", which is the default.
        if ("1".equals(prefs.getString("on_reset", "1"))) {
            reportAction("Reset", 0, null);
        }
        refreshDisplay();
    }

    /**
     * Two cases. While running, the lap ends at the current time. While stopped, one lap may be
     * taken at the stop time; disabling lapButton afterwards limits it to one per stop.
     */
    private void recordLap() {
        if (!actionLocked) {
            // Read before any other work, so the lap ends at the moment of the press.
            long now = System.currentTimeMillis();
            if (timer.isRunning()) {
                if (hapticEnabled) {
                    lapButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                playBeep(0);
                timer.lap(now);

                lapTimeDisplay.setText(
                        AlarmUtils.truncateDecimalPlaces("00:00:00.000", precision));

                // isShown is true only if the list and all its ancestors are visible; the lap is
                // animated only then, and otherwise the list is simply refreshed.
                if (lapListView.isShown()) {
                    lapAdapter.animateLatest();
                } else {
                    lapAdapter.notifyDataSetChanged();
                }

                lapHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            } else if (timer.isStopped()) {
                if (lapButton.isEnabled()) {
                    long lapSplitTime = timer.getStopTime();
                    // When lapOnStop caused this call, the stop beep has already played, so the
                    // lap stays silent.
                    if (!lapOnStop) {
                        if (hapticEnabled) {
                            lapButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                        playBeep(0);
                    }
                    timer.lapWhenStopped(lapSplitTime);
                    lapTimeDisplay.setText(
                            AlarmUtils.truncateDecimalPlaces("00:00:00.000", precision));

                    if (lapListView.isShown()) {
                        lapAdapter.animateLatest();
                    } else {
                        lapAdapter.notifyDataSetChanged();
                    }

                    lapButton.setEnabled(false);
                    // Clears the flag here, since this path can run from confirmStop with no
                    // touch-up event to clear it.
                    touchInProgress = false;

                }
            }
        }
    }

    /**
     * Repaints from lastTickTime, not the current clock, so a stopped timer shows its stop time
     * and a running one shows its last tick.
     */
    private void refreshDisplay() {
        lapAdapter.setTimeFormat(precision);
        lapAdapter.notifyDataSetChanged();


        if (timer.isReset()) { // not running and total elapsed time is 0

            sessionTimeDisplay.setText(AlarmUtils.truncateDecimalPlaces("00:00:00.000", precision));
            lapTimeDisplay.setText(
                    AlarmUtils.truncateDecimalPlaces("00:00:00.000", precision));
            showingHours = false;
        } else {
            sessionTimeDisplay.setText(
                    AlarmUtils.truncateDecimalPlaces(timer.getTimeText(lastTickTime), precision));
            lapTimeDisplay.setText(
                    AlarmUtils.truncateDecimalPlaces(timer.getCurrentLapText(lastTickTime), precision));
            // A text starting with "00:" has a zero hour field. For example, "01:02:03.456" sets
            // showingHours to true and "00:59:59.99" sets it to false.
            if (timer.getTimeText(lastTickTime).startsWith("00:")) {
                showingHours = false;
            } else {
                showingHours = true;
            }
        }
        // set the refresh rate for the activity - just enough to catch any
        // fraction of a second that is being displayed, depending on what
        // resolution (fraction of a second) is being shown.

        if ("0".equals(precision)) {
            refreshInterval = 199;

        } else if ("1".equals(precision)) {
            if (showingHours) {
                refreshInterval = 101;

            } else {
                refreshInterval = 101;

            }
        } else if ("2".equals(precision)) {
            refreshInterval = 61;

        } else {

            refreshInterval = 31;

        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("speech_volume")) {
        } else if (key.equals("display_precision")) {
            precision = sharedPreferences.getString("display_precision", "2");
            refreshDisplay();
        } else if (key.equals("lap_on_stop")) {
            lapOnStop = sharedPreferences.getBoolean("lap_on_stop", false);
        } else if (key.equals("haptic_feedback")) {
            hapticEnabled = sharedPreferences.getBoolean("haptic_feedback", true);
        } else if (key.equals("warn_on_stop")) {
            warnOnStop = sharedPreferences.getBoolean("warn_on_stop", false);
        } else if (key.equals("sound_enabled")) {
            soundEnabled = sharedPreferences.getBoolean("sound_enabled", true);

        } else if (key.equals("side_buttons")) {
            sideButtons = sharedPreferences.getBoolean("side_buttons", true);
            updateTouchState();
        } else if (key.equals("button_lock")) {
            buttonLock = sharedPreferences.getBoolean("button_lock", false);
            updateTouchState();
        }
    }

    // buttons are locked only while timing with side buttons and button lock both enabled
    private boolean isInteractionAllowed() {
        // Example: with sideButtons and buttonLock both true and the timer running, this returns
        // false, and the start, stop and lap touches are ignored.
        return !sideButtons || !buttonLock || !timer.isRunning();
    }

    private void updateTouchState() {
        if (isInteractionAllowed()) {

        }
    }

    /**
     * Chooses between starting fresh and resuming from a stop by the timer's reset state, and
     * consumes every event.
     */
    private View.OnTouchListener startTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isInteractionAllowed()) {
                if (!touchInProgress && event.getAction() == MotionEvent.ACTION_DOWN) {

                    touchInProgress = true;
                    if (timer.isReset()) {
                        startTiming();
                        FirebaseTracker.getInstance(getActivity()).logEvent("stopwatch页面", "开始按钮", "点击");
                    } else {
                        resumeTiming();
                    }
                } else {

                    touchInProgress = false;
                }
                startTouched = true;
            }

            return true;
        }
    };


    private View.OnTouchListener stopTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isInteractionAllowed()) {
                if (!touchInProgress && event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchInProgress = true;
                    stopTiming();
                } else {
                    touchInProgress = false;
                }
            }
            // Runs on every touch event, even when interaction is blocked, so any touch on stop
            // clears the lock that guards lap and resume.
            actionLocked = false;
            return true;
        }

    };

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            // Reposting first keeps the chain going, and it picks up any new refreshInterval for
            // the next tick.
            tickHandler.postDelayed(tickRunnable, refreshInterval);
            lastTickTime = System.currentTimeMillis();
            AlarmUtils.truncateDecimalPlaces(timer.getTimeText(lastTickTime), precision);
            sessionTimeDisplay.setText(
                    AlarmUtils.truncateDecimalPlaces(timer.getTimeText(lastTickTime), precision));
            if (notification != null) {
                // The system sees the time only every 500 ticks, so it is set then. At precision
                // "2" (61 ms) that is 500 × 61 = 30.5 s between visible updates, and at precision
                // "0" (199 ms) it is about 99.5 s.
                notifyCounter++;
                //对秒表通知更新频率进行限制
                if (notifyCounter == 500) {
                    // Each text set adds an action to the views it is made on, so the time goes on
                    // a fresh copy of the title-only views, for the small and the big view.
                    notification.contentView = notification.bigContentView = notificationViews.clone();
                    notification.contentView.setTextViewText(R.id.tv_stop_time,
                            AlarmUtils.truncateDecimalPlaces(timer.getTimeText(lastTickTime), precision));
                    // Reusing id 102 replaces the notification shown by showNotification instead
                    // of adding a new one.
                    mNotificationManager.notify(102, notification);
                    notifyCounter = 0;
                }

            }
            lapTimeDisplay.setText(
                    AlarmUtils.truncateDecimalPlaces(timer.getCurrentLapText(lastTickTime), precision));

            // if the display is not currently showing hours, test if we need
            // to show hours so that the layout gets adjusted.
            if (!showingHours && timer.getElapsedTime(lastTickTime) >= 3600000)
                refreshDisplay();

        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Loads the beep asynchronously; playBeep checks soundLoaded, so presses before loading
     * finishes make no sound.
     */
    private void initSound() {
        // Set volume rocker to music volume
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Allows up to 10 beeps to play at the same time on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                soundLoaded = true;
            }
        });
        soundId = soundPool.load(getActivity(), R.raw.beep1, 1);
    }

    /**
     * The loops value is passed to SoundPool.play as the number of extra repeats.
     */
    private void playBeep(int loops) {
        if (soundLoaded && soundEnabled)
            soundPool.play(soundId, 10.0f, 10.0f, 1, loops, 1.0f);
    }

    @Subscribe
    public void timingGoBackground(TimingGoBackgroundEvent event) {
        // Acts only while the timer runs: going to the background shows the notification, and
        // returning to the foreground cancels it.
        if (timer.isRunning() && event.getIsGoBackground()) {
            showNotification(getActivity());
            LogUtil.info("TimingGoBackgroundEvent", "is timing enter Background");
        } else {
            if (timer.isRunning() && !event.getIsGoBackground()) {
                cancelNotification();
                LogUtil.info("TimingGoBackgroundEvent", "cancel notification");
            }
            LogUtil.info("TimingGoBackgroundEvent", "is enter foreground");
        }
    }

    @SuppressLint("NewApi")
    public void showNotification(Context activity) {
        FirebaseTracker.getInstance(getContext()).logEvent("秒表页面","创建秒表通知");
        mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
        RemoteViews contentView = new RemoteViews(activity.getPackageName(), R.layout.notification_stop_watch);
        contentView.setTextViewText(R.id.tv_title, activity.getString(R.string.stop_watch));
        notificationViews = contentView;
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("go_pager", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 2 and FLAG_UPDATE_CURRENT mean a repeated call updates the same
        // PendingIntent, and its "go_pager" extra of 1 reaches MainActivity.
        PendingIntent appIntent = PendingIntent.getActivity(activity,
                2,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder
                .setContent(contentView)
                .setCustomBigContentView(contentView)
                .setContentIntent(appIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker("Stopwathc is run")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setSmallIcon(R.drawable.icon_stop_watch_bottom);
        notification = builder.build();
        // tickRunnable replaces notification.contentView with copies of contentView.
        notification.contentView = contentView;
        // This assignment replaces all flags built so far, leaving only FLAG_ONGOING_EVENT set.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(102, notification);
    }

    /**
     * Clearing notification stops tickRunnable from sending further updates for id 102.
     */
    public void cancelNotification() {
        FirebaseTracker.getInstance(getContext()).logEvent("秒表页面","取消秒表通知");
        NotificationManager notificationManager = (NotificationManager)
                getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(102);
        notification = null;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
