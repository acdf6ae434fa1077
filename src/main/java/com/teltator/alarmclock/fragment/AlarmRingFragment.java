/*
 * Runs one alarm ring. onCreate reads the AlarmClock, open type and snooze count from the
 * activity's intent, starts the sound and optional volume ramp, and arms an optional auto-snooze
 * timer. onCreateView builds the dismiss controls for the alarm's method: shake dismissal counts
 * accelerometer peaks, and math or code dismissal shares a key pad that checks typed text against
 * the current answer. The ring ends through nap() or closeRing(), and both finish the activity.
 * onDestroy then undoes what onCreate set up, and AlarmStatus.state, shared with other ring
 * screens, decides whether this screen may stop the player.
 */
package com.teltator.alarmclock.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.AlarmClockNapNotificationActivity;
import com.teltator.alarmclock.activities.AlarmCloseAfterActivity;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.Event.RingVolumeKeyEvent;
import com.teltator.alarmclock.broadcast.AlarmClockBroadcast;

import app.alarm.AlarmAudioPlayer;
import app.alarm.AlarmStatus;
import app.alarm.AlarmUtils;
import app.alarm.CalculatorKeyAdapter;
import app.alarm.InstanceHolder;
import app.alarm.MathProblemCreator;
import app.alarm.ScreenLockManager;
import app.alarm.WakeLockUtil;

import java.util.Calendar;
import java.util.Random;

/**
 * 闹钟响铃界面：播放铃声，按闹钟的关闭方式关闭，或者小睡
 */
public class AlarmRingFragment extends BaseFragment implements View.OnClickListener, SensorEventListener {
    /**
     * An acceleration above this (m/s², gravity included) after being below it counts as one
     * shake.
     */
    private static final float SHAKE_THRESHOLD = 15f;

    /**
     * Unpacked from the intent's "alarm_clock" extra. onCreate, the view and every handler read it
     * directly.
     */
    private AlarmClock alarmClock;
    /**
     * 0 fired, 1 after an unanswered wake-up confirm, 2 preview from the edit screen.
     */
    private int openType;
    /**
     * Snoozes already run for this ring.
     */
    private int napRanTimes;
    /**
     * Assigned in startRing and used again in onDestroy to write savedVolume back, so startRing
     * must run before the fragment is destroyed.
     */
    private AudioManager audioManager;
    // 响铃前的媒体音量，退出时恢复
    private int savedVolume;
    // 渐强音量
    private CountDownTimer graduallyTimer;
    // 自动小睡
    private CountDownTimer autoCloseTimer;
    /**
     * Set only for the shake method, which is why onDestroy unregisters only when it is non-null.
     */
    private SensorManager sensorManager;
    /**
     * Whether the last reading was above the threshold. A shake counts only on the rise from below
     * to above, so one long jolt counts once.
     */
    private boolean shaking;
    /**
     * Starts at the alarm's shake count, and the ring closes when it reaches 0.
     */
    private int shakesLeft;
    /**
     * Math problems, or the one verification code, still to answer.
     */
    private int problemsLeft;
    /**
     * Compared as a whole string with the typed text: for an answer of "42", typing "042" does not
     * match.
     */
    private String answer;
    private TextView methodInfoText, problemText, answerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        alarmClock = intent.getParcelableExtra("alarm_clock");
        openType = intent.getIntExtra("alarm_ring_open_type", 0);
        napRanTimes = intent.getIntExtra("nap_ran_times", 0);
        // Paired with WakeLockUtil.release in onDestroy.
        WakeLockUtil.acquire(getActivity());
        // Counts the ring screens that are open, as SleepAlarmRingActivity does.
        AlarmStatus.state++;
        // Lets onRingVolumeKey receive RingVolumeKeyEvent. onDestroy unregisters so the bus drops
        // this fragment.
        InstanceHolder.getInstance().register(this);
        if (openType != 2) {
            // A snooze that has come round takes its notification away.
            NotificationManagerCompat.from(getActivity()).cancel(alarmClock.getId());
        }
        // Also records savedVolume, which onDestroy writes back.
        startRing();
        int autoClose = alarmClock.getAutoClose();
        // 0 (never set) and 100 mean off.
        if (openType != 2 && autoClose > 0 && autoClose != 100) {
            // The interval equals the total, so only onFinish acts. For example, autoClose 5 gives
            // a single 300000 ms countdown.
            autoCloseTimer = new CountDownTimer(autoClose * 60 * 1000L, autoClose * 60 * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // When the wait runs out, the alarm snoozes if snoozing is still allowed;
                    // otherwise it closes as a dismiss would.
                    if (canNap()) {
                        nap();
                    } else {
                        closeRing();
                    }
                }
            }.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_alarm_ring, container, false);
        AlarmUtils.setTimeText(getActivity(), (TextView) view.findViewById(R.id.tv_ring_time),
                (TextView) view.findViewById(R.id.tv_ring_apm), alarmClock.getHour(), alarmClock.getMinute());
        ((TextView) view.findViewById(R.id.tv_ring_tag)).setText(alarmClock.getTag());
        methodInfoText = (TextView) view.findViewById(R.id.tv_ring_method_info);

        Button napButton = (Button) view.findViewById(R.id.btn_ring_nap);
        napButton.setOnClickListener(this);
        // Hidden when canNap fails, for example in a preview, or when napTimes is 3 and
        // napRanTimes is already 3.
        napButton.setVisibility(canNap() ? View.VISIBLE : View.GONE);
        Button closeButton = (Button) view.findViewById(R.id.btn_ring_close);
        closeButton.setOnClickListener(this);

        String method = alarmClock.getMethod();
        if ("alarm_shake".equals(method)) {
            shakesLeft = alarmClock.getShakeCount();
            methodInfoText.setVisibility(View.VISIBLE);
            methodInfoText.setText(String.format(getString(R.string.ring_shake_left), shakesLeft));
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // SENSOR_DELAY_GAME samples faster than the normal rate, so brief peaks over the
            // threshold are less likely to fall between readings.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        } else if ("alarm_math".equals(method) || "alarm_code".equals(method)) {
            // A verification code counts as one problem, so a single right answer closes the ring.
            problemsLeft = "alarm_math".equals(method) ? alarmClock.getMathCount() : 1;
            view.findViewById(R.id.ll_ring_key_pad).setVisibility(View.VISIBLE);
            problemText = (TextView) view.findViewById(R.id.tv_ring_problem);
            answerText = (TextView) view.findViewById(R.id.tv_ring_answer);
            GridView keyPad = (GridView) view.findViewById(R.id.gv_ring_key_pad);
            keyPad.setAdapter(new CalculatorKeyAdapter(getActivity()));
            keyPad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View key, int position, long id) {
                    onKeyPressed(key);
                }
            });
            // problemText and answerText must be assigned before this call, because
            // showNextProblem writes to both.
            showNextProblem();
        }
        // The default method is closed with the button; a preview can always be closed with it.
        closeButton.setVisibility("alarm_default".equals(method) || openType == 2 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenLockManager.refresh();
    }

    // 开启铃声
    private void startRing() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Read before any change, so onDestroy can restore the user's own media volume.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SharedPreferences prefs = getActivity().getSharedPreferences("extra_weac_shared_preferences_file",
                Context.MODE_PRIVATE);
        // 查看有没有要求外放
        if (prefs.getBoolean("alarm_headest_outside", false)) {
            audioManager.setSpeakerphoneOn(true);
        }
        final int volume = alarmClock.getVolume();
        // The full alarm volume applies at once. When a ramp is on, its first tick runs right
        // after start() and drops the volume back to near 0.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        final int graduallyLength = alarmClock.getGraduallyLength();
        // 0 (never set) and 100 mean off; otherwise the volume climbs to the alarm's over that
        // many seconds.
        if (graduallyLength > 0 && graduallyLength != 100) {
            graduallyTimer = new CountDownTimer(graduallyLength * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Long arithmetic truncates. For example, with volume 7, a 10 s ramp and 4500
                    // ms left: 7*4500/10000 = 3, so the volume is 4.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            (int) (volume - volume * millisUntilFinished / (graduallyLength * 1000L)), 0);
                }

                @Override
                public void onFinish() {
                    // Lands exactly on the alarm's volume, which the last tick can stop short of
                    // because of truncation.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
            }.start();
        }
        String ringUrl = alarmClock.getRingUrl();
        AlarmAudioPlayer player = AlarmAudioPlayer.getInstance(getActivity());
        // A null or empty ringUrl is treated like the default ring.
        if ("default_ring_url".equals(ringUrl) || TextUtils.isEmpty(ringUrl)) {
            player.playRaw(R.raw.ring_weac_alarm_clock_default, true, alarmClock.isVibrate());
        } else if ("no_ring_url".equals(ringUrl)) {
            // Silent alarm: any sound still playing is stopped, and vibration alone runs if it is
            // enabled.
            player.stop();
            if (alarmClock.isVibrate()) {
                player.startVibration();
            }
        } else {
            player.playUri(ringUrl, true, alarmClock.isVibrate());
        }
    }

    /**
     * A volume key silences the ring; the alarm still has to be closed or snoozed.
     */
    @Subscribe
    public void onRingVolumeKey(RingVolumeKeyEvent event) {
        if (graduallyTimer != null) {
            // Cancelled so the ramp stops changing the media volume once the ring is silenced.
            graduallyTimer.cancel();
        }
        AlarmAudioPlayer.getInstance(getActivity()).stop();
    }

    /**
     * Not in a preview; snoozes left, 6 meaning no limit.
     */
    private boolean canNap() {
        // For example, with napTimes 3, snoozing is allowed while napRanTimes is 0, 1 or 2.
        return openType != 2 && alarmClock.isNap()
                && (alarmClock.getNapTimes() == 6 || napRanTimes < alarmClock.getNapTimes());
    }

    /**
     * 小睡：napInterval 分钟后再响，以 -id 为请求码，点击通知可取消
     */
    private void nap() {
        Intent intent = new Intent(getActivity(), AlarmClockBroadcast.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm_clock", alarmClock);
        intent.putExtra("alarm_clock_bundle", bundle);
        // The raised count travels with the broadcast, so later snooze limits count this snooze.
        intent.putExtra("nap_ran_times", napRanTimes + 1);
        // The negated id keeps the snooze apart from the alarm's regular trigger under its id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), -alarmClock.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // For example, napInterval 10 sets the trigger to now plus 600000 ms.
        long triggerTime = System.currentTimeMillis() + alarmClock.getNapInterval() * 60 * 1000L;
        // On API 23 and above, setExactAndAllowWhileIdle lets the alarm fire in Doze; older
        // releases use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }

        // The notification shares the alarm's id, which AlarmClockAdapter cancels with the snooze.
        Intent cancelIntent = new Intent(getActivity(), AlarmClockNapNotificationActivity.class);
        cancelIntent.putExtra("alarm_clock", alarmClock);
        Calendar napCalendar = Calendar.getInstance();
        napCalendar.setTimeInMillis(triggerTime);
        // The content text shows the trigger time's hour and minute, taken from napCalendar.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.icon_alarmclock_bottom)
                .setContentTitle(alarmClock.getTag())
                .setContentText(String.format(getString(R.string.ring_nap_notification), AlarmUtils.formatMinutesSeconds(
                        napCalendar.get(Calendar.HOUR_OF_DAY), napCalendar.get(Calendar.MINUTE))))
                .setContentIntent(PendingIntent.getActivity(getActivity(), -alarmClock.getId(), cancelIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        NotificationManagerCompat.from(getActivity()).notify(alarmClock.getId(), builder.build());
        // Finishing leads to onDestroy, which stops the sound and restores the volume.
        getActivity().finish();
    }

    /**
     * 关闭闹钟；预览时不显示关闭后的界面
     */
    private void closeRing() {
        if (openType != 2) {
            // 设置起床提醒：five minutes on, "Are you up?" asks under the alarm's id.
            AlarmUtils.snoozeAlarm(getActivity(), alarmClock);
            startActivity(new Intent(getActivity(), AlarmCloseAfterActivity.class));
        }
        getActivity().finish();
        // Zero animations make the ring screen close without a transition.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ring_close:
                closeRing();
                break;
            case R.id.btn_ring_nap:
                nap();
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The readings are in m/s² and include gravity, so a phone at rest reads about 9.8, below
        // the threshold of 15.
        float x = event.values[0], y = event.values[1], z = event.values[2];
        boolean strong = Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD;
        // Counts only on a rising edge: readings of 9, 16, 17, 10 and 18 give two shakes.
        if (strong && !shaking && shakesLeft > 0) {
            shakesLeft--;
            methodInfoText.setText(String.format(getString(R.string.ring_shake_left), shakesLeft));
            if (shakesLeft == 0) {
                closeRing();
            }
        }
        shaking = strong;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 数学题，或者验证码（题目和答案都是这串数字）
    private void showNextProblem() {
        String problem;
        if ("alarm_math".equals(alarmClock.getMethod())) {
            problem = MathProblemCreator.createProblem(alarmClock.getMathLevel());
            methodInfoText.setVisibility(View.VISIBLE);
            methodInfoText.setText(String.format(getString(R.string.ring_problems_left), problemsLeft));
        } else {
            // A 4-digit code from 1000 to 9999, written as code##code so it goes through the same
            // split as a math problem.
            String code = String.valueOf(1000 + new Random().nextInt(9000));
            problem = code + "##" + code;
        }
        // Needs the problem##answer form: parts[0] is shown and parts[1] becomes the answer.
        String[] parts = problem.split("##");
        problemText.setText(parts[0]);
        answer = parts[1];
        answerText.setText("");
    }

    /**
     * The key is told by the views CalculatorKeyAdapter shows: the back icon, the equal icon, or a
     * digit.
     */
    private void onKeyPressed(View key) {
        String typed = answerText.getText().toString();
        if (key.findViewById(R.id.iv_clac_back).getVisibility() == View.VISIBLE) {
            if (typed.length() > 0) {
                answerText.setText(typed.substring(0, typed.length() - 1));
            }
        } else if (key.findViewById(R.id.iv_clac_equal).getVisibility() == View.VISIBLE) {
            if (!typed.equals(answer)) {
                // 答错了，清空重新输入
                answerText.setText("");
            } else if (--problemsLeft == 0) {
                // The pre-decrement counts this answer first, so with mathCount 3 the third right
                // answer closes the ring.
                closeRing();
            } else {
                showNextProblem();
            }
        } else {
            // A digit key: its label text is appended to what has been typed.
            answerText.setText(typed + ((TextView) key.findViewById(R.id.tv_calc_number)).getText());
        }
    }

    @Override
    public void onDestroy() {
        if (graduallyTimer != null) {
            graduallyTimer.cancel();
        }
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        InstanceHolder.getInstance().unregister(this);
        // A ring screen opened over this one keeps its sound.
        if (AlarmStatus.state <= 1) {
            AlarmAudioPlayer.getInstance(getActivity()).stop();
        }
        // Decremented after the check, so the comparison above still counts this screen.
        AlarmStatus.state--;
        // Restores the media volume read in startRing, undoing the alarm volume and any ramp.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        WakeLockUtil.release();
        super.onDestroy();
    }
}
