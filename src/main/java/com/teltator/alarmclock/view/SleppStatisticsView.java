/*
 * Draws a weekly sleep chart with one gradient bar per sleep span for each day of the current week
 * up to yesterday, or for the whole previous week on Monday. The bars sit against a grid of
 * two-hour labels, and the average nightly sleep is printed above them. onDraw calls
 * getWeekSleepData on every draw, which builds one record list per day from
 * SleepStatisticsRepository and fills empty days with bed/wake pairs taken from the saved
 * settings. onDraw then widens the shared mBedHour/mWakeHour range from those records and derives
 * the grid and the time-to-pixel scale from it. Finally it pairs each day's asleep and awake
 * records into bars and sums their durations; initView has by then stored the install time that
 * decides which empty days get default data.
 */
package com.teltator.alarmclock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.SleepAlarmClockBean;
import com.teltator.alarmclock.bean.SleepStatisticsBean;

import app.alarm.AlarmUtils;
import app.alarm.FirebaseTracker;
import app.alarm.LogUtil;
import app.alarm.PrefsStore;
import app.alarm.SleepStatisticsRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleppStatisticsView extends View {

    private Paint textPaint;
    private Paint barPaint;
    private Paint gridPaint;
    private Paint averagePaint;
    private Paint strokePaint;
    private Rect textBounds;
    private Context context;
    private LinearGradient gradient;
    private int viewWidth;
    private int viewHeight;
    /**
     * Running sum of the clamped sleep spans drawn in the current onDraw pass; it is reset to 0
     * before the bars are walked and divided by dayCount for the average.
     */
    private long totalSleepMillis = 0;
    private SimpleDateFormat dateFormat;
    private List<List<SleepStatisticsBean>> weekSleepLists = new ArrayList<>();
    private List<SleepStatisticsBean> mondayList = new ArrayList<>();
    private List<SleepStatisticsBean> tuesdayList = new ArrayList<>();
    private List<SleepStatisticsBean> wednesdayList = new ArrayList<>();
    private List<SleepStatisticsBean> thursdayList = new ArrayList<>();
    private List<SleepStatisticsBean> fridayList = new ArrayList<>();
    private List<SleepStatisticsBean> saturdayList = new ArrayList<>();
    private List<SleepStatisticsBean> sundayList = new ArrayList<>();
    /**
     * Seeded in initView from the saved alarm settings, then widened in each onDraw from the
     * records; the value carries over between draws.
     */
    private int mWakeHour = 0;
    private int mBedHour = 0;
    private String[] mWeekDayString = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private String[] mHourStrings = new String[]{
            "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00",
            "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
            "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00",
    };
    /**
     * While true, the first record seen replaces the settings-based seed; once cleared they stay
     * false for the view's lifetime, so later draws can only move the hours further out.
     */
    private boolean firstWake = true;
    private boolean firstBed = true;
    /**
     * Per-day totals derived in onDraw: each is totalSleepMillis minus the totals of the earlier
     * days.
     */
    private long mondaySleep;
    private long tuesdaySleep;
    private long wednesdaySleep;
    private long thursdaySleep;
    private long fridaySleep;
    private long saturdaySleep;
    private long sundaySleep;


    /**
     * 表示睡眠一天所占用的时长
     */
    private long dayDurationMillis;

    public SleppStatisticsView(Context context) {
        this(context, null);
    }

    public SleppStatisticsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleppStatisticsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();

    }

    private void initView() {

        // Used only to format the query bounds written to the log in getWeekSleepData.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SharedPreferences mPreferences = context.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        // Stores the first-install time once; getWeekSleepData compares it with each day's query
        // start, so days before install get no default records.
        if (mPreferences.getLong("first_install_millis", 0)==0) {
            mPreferences.edit().putLong("first_install_millis", Calendar.getInstance().getTimeInMillis()).apply();
        }

        // The same asset typeface is applied to the stroke, text and average paints.
        Typeface typeface = Typeface.createFromAsset(
                getContext().getAssets(),
                "fonts/Roboto-Regular.ttf");
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setTypeface(typeface);
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.GREEN);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(40);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textBounds = new Rect();
        final float scale = getResources().getDisplayMetrics().scaledDensity;

        averagePaint = new Paint();
        averagePaint.setTextSize(16 * scale);
        averagePaint.setColor(getResources().getColor(R.color.white));
        averagePaint.setAntiAlias(true);
        // Measures a sample line at 16sp; only the height of textBounds is used later, to place
        // the average text's baseline.
        averagePaint.getTextBounds("Average sleep time:8hrs and 32 mins", 0, "Average sleep time:8hrs and 32 mins".length(), textBounds);
        averagePaint.setTypeface(typeface);
        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.LTGRAY);
        barPaint.setAntiAlias(true);
        // Seeds the bed and wake hours from the saved alarm settings, so the grid has a range
        // before any record is read.
        SleepAlarmClockBean sleepAlarmClockBean = PrefsStore.load(context, SleepAlarmClockBean.class);
        mWakeHour = AlarmUtils.timeToCalendar((int) sleepAlarmClockBean.getWakeTime()).get(Calendar.HOUR_OF_DAY);
        mBedHour = AlarmUtils.timeToCalendar((int) sleepAlarmClockBean.getBedTime()).get(Calendar.HOUR_OF_DAY);
        LogUtil.debug("Hour", "   getWakeTime= " + sleepAlarmClockBean.getWakeTime() + "    getBedTime=  " + sleepAlarmClockBean.getBedTime());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final float scale = getResources().getDisplayMetrics().density;
        // Desired width is 360dp (1080 px at density 3). Desired height equals the resolved width,
        // so the view is square unless the parent's height spec overrides it.
        int width = measureSize((int) (360 * scale), widthMeasureSpec);
        int height = measureSize(width, heightMeasureSpec);
        // viewWidth and viewHeight drive every coordinate in onDraw, so drawing relies on a prior
        // measure pass.
        viewWidth = width;
        viewHeight = height;
        setMeasuredDimension(width, height);
    }


    private int measureSize(int size, int measureSpec) {
        // UNSPECIFIED keeps the desired size, AT_MOST caps it at the spec size (1080 desired with
        // 1000 allowed gives 1000), and EXACTLY takes the spec size.
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(size, MeasureSpec.getSize(measureSpec));
                break;
            case MeasureSpec.EXACTLY:
                size = MeasureSpec.getSize(measureSpec);
                break;
        }
        return size;
    }

    /**
     * Number of listed days that have records; the divisor for the average.
     */
    private int dayCount = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Re-reads the repository on every draw; the result holds one list per day, in order,
        // starting on Monday.
        weekSleepLists = getWeekSleepData();
        dayCount = 0;
        LogUtil.debug("假数据", "=================================================");
        for (int i = 0; i < weekSleepLists.size(); i++) {
            LogUtil.debug("mLists", "mLists.size() = " + weekSleepLists.size() + "   mLists.get(i) = " + weekSleepLists.get(i).size() + "   i == " + i);
            List<SleepStatisticsBean> tempBeen = weekSleepLists.get(i);
            if (tempBeen.size() > 1) { // 如果 tempBeen 里面少于固定数量就表示没有睡眠记录
                dayCount++;
            } else {
                LogUtil.debug("mLists", "continue ");
                continue;
            }
            for (int k = 0; k < tempBeen.size(); k++) { // 找出最小值
                int minHour = AlarmUtils.getHourOfDay(tempBeen.get(k).getTime());
                // Only asleep records count, and the hour only moves earlier. Example: with a
                // current 23 and a record at 1, 11 > 13 is false, so 23 stays; a record at 22
                // gives 11 > 10, so 22 replaces it.
                if (!tempBeen.get(k).isAwaken()) {
                    if (firstBed) {
                        mBedHour = minHour;
                        firstBed = false;
                    }
                    // Hours are compared from noon, so an evening hour comes before a morning one.
                    if ((mBedHour + 12) % 24 > (minHour + 12) % 24) {
                        mBedHour = minHour;
                    }
                }
            }
            long max = 0;
            // Latest record by timestamp; its hour is this day's candidate wake hour.
            for (int k = 0; k < tempBeen.size(); k++) { // 找出最大值
                long temp = tempBeen.get(k).getTime();
                if (max < temp) {
                    max = temp;
                }
            }
            int maxHour = AlarmUtils.getHourOfDay(max);
            if (firstWake) {
                mWakeHour = maxHour;
                firstWake = false;
            }
            // If the stored wake hour sits on the bed side of the day (wake 23, bed 22) and this
            // day ended before the bed hour (maxHour 7), the morning hour replaces it. Otherwise
            // the later hour wins, so wake 7 with maxHour 8 gives 8.
            if (mWakeHour >= mBedHour && maxHour < mBedHour) {
                mWakeHour = maxHour;
            } else if (mWakeHour < maxHour) {
                mWakeHour = maxHour;
            }
            LogUtil.debug("Hour=================", "  mBedHour = " + mBedHour + "   mWakeHour =  " + mWakeHour + "  maxHour = " + maxHour);
        }
        LogUtil.debug("假数据", "=================================================");

        // Labels step by two from index 0 of mHourStrings, so the start rounds down and the end
        // (one past the wake hour) rounds up to an even hour: bed 23 and wake 7 give a 22:00 to
        // 08:00 grid.
        int bedHour = mBedHour;
        int wakeHour = mWakeHour + 1;
        // 数组的开头是0，是偶数
        if (bedHour % 2 == 1) {
            bedHour -= 1;
        }
        if (wakeHour % 2 == 1) {
            wakeHour += 1;
        }

        // If the bed bound falls later than the wake bound, the wake bound moves one day on, so
        // 22:00 to 08:00 spans 10 h in dayDurationMillis.
        Calendar bedCalendar = AlarmUtils.timeToCalendar(bedHour * 60 * 60 * 1000);
        Calendar wakeCalendar = AlarmUtils.timeToCalendar(wakeHour * 60 * 60 * 1000);
        if (bedCalendar.getTimeInMillis() > wakeCalendar.getTimeInMillis()) {
            wakeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayDurationMillis = Math.abs(wakeCalendar.getTimeInMillis() - bedCalendar.getTimeInMillis());

        // Grid line count, both ends included. 22 to 8 wraps midnight and gives (24-22+8)/2+1 = 6
        // lines at 22, 0, 2, 4, 6 and 8; 0 to 8 gives 8/2+1 = 5. Both hours are even, so the count
        // is at least 2 and the division below never divides by zero.
        int awakeAssistLineNumber;// 两个数之差再除2再加1
        if (wakeHour > bedHour) {
            awakeAssistLineNumber = (wakeHour - bedHour) / 2 - 1 + 2;
        } else {
            awakeAssistLineNumber = (24 - bedHour + wakeHour) / 2 - 1 + 2;
        }
        // Spreads the lines over 70% of the height, starting at 3/20 of it; six lines in a 1000 px
        // view are 700/5 = 140 px apart.
        int timeInterval = 7 * viewHeight / 10 / (awakeAssistLineNumber - 1);
        LogUtil.debug("Hour", "  mBedHour = " + mBedHour + "   mWakeHour =  " + mWakeHour);
        LogUtil.debug("Hour", "bedHour = " + bedHour + "wakeHour =  " + wakeHour);
        // 网格区域的总高度
        int intervalLength = (awakeAssistLineNumber - 1) * timeInterval;
        for (int i = 0; i < awakeAssistLineNumber; i++) {
            Paint.FontMetricsInt fontMetrics;
            // Inner lines use white_trans40 at text size 40; the first and last lines use
            // white_trans90 at size 50.
            if (i != 0 && i != awakeAssistLineNumber - 1) {
                textPaint.setTextSize(40);
                fontMetrics = textPaint.getFontMetricsInt();
                gridPaint.setColor(getResources().getColor(R.color.white_trans40));
                textPaint.setColor(getResources().getColor(R.color.white_trans40));
            } else {
                gridPaint.setColor(getResources().getColor(R.color.white_trans90));
                textPaint.setTextSize(50);
                fontMetrics = textPaint.getFontMetricsInt();
                textPaint.setColor(getResources().getColor(R.color.white_trans90));
            }
            canvas.drawLine(
                    viewWidth / 20,
                    viewHeight * 3 / 20 + timeInterval * i,
                    viewWidth * 4 / 5 + viewWidth / 20,
                    viewHeight * 3 / 20 + timeInterval * i,
                    gridPaint);
            // The label sits right of the grid, which ends at 0.85 of the width. fontMetrics.top
            // is negative, so subtracting (top - bottom)/4 moves the baseline down by a quarter of
            // the text height to centre the label on its line.
            canvas.drawText(mHourStrings[bedHour], viewWidth * 9 / 10 + viewWidth / 40,
                    viewHeight * 3 / 20 + timeInterval * i - (fontMetrics.top - fontMetrics.bottom) / 4, textPaint);

            // Steps to the next even label, wrapping 22 to 0 to match the grid's midnight wrap.
            bedHour += 2;
            if (bedHour > 22) {
                bedHour = 0;
            }
        }

        long lineStart = 0;
        long lineEnd;


        textPaint.setTextSize(45);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        textPaint.setColor(getResources().getColor(R.color.white));
        // Day labels share the bar x positions, width*i/10 + width/20, which runs from 0.15 to
        // 0.75 of the width for Mon to Sun.
        for (int i = 1; i < 8; i++) {
            canvas.drawText(mWeekDayString[i - 1], viewWidth * i * 4 / 40 + viewWidth / 20,
                    viewHeight * 9 / 10 - (fontMetrics.top - fontMetrics.bottom) / 2, textPaint);
        }


        totalSleepMillis = 0;
        // Moves the grid bounds back by list size + 1 days. After the +1 at the top of each pass,
        // column i then uses the same day offset that getWeekSleepData used for list i-1.
        bedCalendar.add(Calendar.DATE, -(weekSleepLists.size() + 1));
        wakeCalendar.add(Calendar.DATE, -(weekSleepLists.size() + 1));
        for (int i = 1; i < weekSleepLists.size() + 1; i++) {

            bedCalendar.add(Calendar.DATE, 1);
            wakeCalendar.add(Calendar.DATE, 1);


            List<SleepStatisticsBean> tempBeen = weekSleepLists.get(i - 1);
            for (int k = 0; k < tempBeen.size(); k++) {
                SleepStatisticsBean sleepStatisticsBean = tempBeen.get(k);
                // An asleep record opens a span, clamped so it never starts above the grid top for
                // this day.
                if (!sleepStatisticsBean.isAwaken()) {
                    lineStart = sleepStatisticsBean.getTime();
                    if (lineStart < bedCalendar.getTimeInMillis()) {
                        lineStart = bedCalendar.getTimeInMillis();
                    }
                    LogUtil.debug("开始位置和结束", "lineStart = " + lineStart);
                } else {
                    // An awake record closes the open span, clamped to the grid bottom. A bar is
                    // drawn only if a span was opened and has positive length; lineStart is reset
                    // either way, so a lone awake record draws nothing.
                    lineEnd = sleepStatisticsBean.getTime();
                    if (lineEnd > wakeCalendar.getTimeInMillis()) {
                        lineEnd = wakeCalendar.getTimeInMillis();
                    }
                    if (lineStart > 0 && lineStart < lineEnd) {
                        LogUtil.debug("开始位置和结束", "lineEnd = " + lineEnd + "  bedCal.getTimeInMillis()" + bedCalendar.getTimeInMillis() + "====" + (lineEnd - bedCalendar.getTimeInMillis()));
                        LogUtil.debug("开始位置和结束", "lineStart = " + lineStart + "  bedCal.getTimeInMillis()" + bedCalendar.getTimeInMillis() + "====" + (lineStart - bedCalendar.getTimeInMillis()));
                        // Maps time to pixels below the grid top: with a 10 h window and a 700 px
                        // grid, a start one hour into the window lands 70 px down.
                        long viewStart = (lineStart - bedCalendar.getTimeInMillis()) * intervalLength / dayDurationMillis;
                        long viewEnd = (lineEnd - bedCalendar.getTimeInMillis()) * intervalLength / dayDurationMillis;
                        // The bar is 20 px wide, centred on the day label's x.
                        RectF rectF = new RectF(viewWidth * i * 4 / 40 + viewWidth / 20 - 10,
                                viewHeight * 3 / 20 + viewStart,
                                viewWidth * i * 4 / 40 + viewWidth / 20 + 10,
                                viewHeight * 3 / 20 + viewEnd);
                        // The gradient runs corner to corner across this bar from the bed colour
                        // to the wake colour, so a new shader is built for each bar's bounds.
                        gradient = new LinearGradient(viewWidth * i * 4 / 40 + viewWidth / 20 - 10,
                                viewHeight * 3 / 20 + viewStart,
                                viewWidth * i * 4 / 40 + viewWidth / 20 + 10,
                                viewHeight * 3 / 20 + viewEnd,
                                context.getResources().getColor(R.color.sleep_alarm_bed), context.getResources().getColor(R.color.sleep_alarm_wake),
                                Shader.TileMode.MIRROR);
                        barPaint.setShader(gradient);
                        canvas.drawRoundRect(rectF, 8, 8, barPaint);
                        // Only the clamped part of the span counts toward the average.
                        totalSleepMillis += Math.abs(lineEnd - lineStart);
                        LogUtil.debug("开始位置和结束", "viewStart = " + viewStart + " viewEnd = " + viewEnd);
                    } else {
                        LogUtil.debug("开始位置和结束", "viewEnd > viewStart");
                        LogUtil.debug("开始位置和结束", "lineEnd = " + lineEnd);
                    }
                    lineStart = 0;
                }
                // Runs after every record, so the last pass for column i leaves that day's share
                // of the running total. Columns 1 to 7 are Monday to Sunday because the lists
                // start on Monday, and each pass also logs an event.
                switch (i) {
                    case 1:
                        mondaySleep = totalSleepMillis;
                        FirebaseTracker.getInstance(context).logEvent("睡眠分析页面", "周一", "时长 = " + mondaySleep);
                        break;
                    case 2:
                        tuesdaySleep = totalSleepMillis - mondaySleep;
                        FirebaseTracker.getInstance(context).logEvent("睡眠分析页面", "周二", "时长 = " + tuesdaySleep);
                        break;
                    case 3:
                        wednesdaySleep = totalSleepMillis - mondaySleep - tuesdaySleep;
                        FirebaseTracker.getInstance(context).logEvent("睡眠分析页面", "周三", "时长 = " + wednesdaySleep);
                        break;
                    case 4:
                        thursdaySleep = totalSleepMillis - mondaySleep - tuesdaySleep - wednesdaySleep;
                        FirebaseTracker.getInstance(context).logEvent("睡眠分析页面", "周四", "时长 = " + thursdaySleep);
                        break;
                    case 5:
                        fridaySleep = totalSleepMillis - mondaySleep - tuesdaySleep - thursdaySleep - wednesdaySleep;
                        FirebaseTracker.getInstance(context).logEvent("睡眠分析页面", "周五", "时长 = " + fridaySleep);
                        break;
                    case 6:
                        saturdaySleep = totalSleepMillis - mondaySleep - tuesdaySleep - thursdaySleep - wednesdaySleep - fridaySleep;
                        FirebaseTracker.getInstance(context).logEvent("睡眠分析页面", "周六", "时长 = " + saturdaySleep);
                        break;
                    case 7:
                        sundaySleep = totalSleepMillis - mondaySleep - tuesdaySleep - thursdaySleep - wednesdaySleep - fridaySleep - saturdaySleep;
                        FirebaseTracker.getInstance(context).logEvent("睡眠分析页面", "周日", "时长 = " + sundaySleep);
                        break;
                }

            }
            LogUtil.debug("开始位置和结束", "viewStart = " + i);
        }

        String timeString;
        // dayCount is zero when no listed day has records; this branch avoids dividing by it.
        if (dayCount == 0) {
            timeString = formatDuration(0);
            LogUtil.info("睡眠统计", "统计天数 = " + 0);
        } else {
            // Averages over days with records only; the long quotient is cast to int for
            // formatDuration.
            timeString = formatDuration((int) (totalSleepMillis / dayCount));
            LogUtil.info("睡眠统计", "统计天数 = " + dayCount);
        }

        FirebaseTracker.getInstance(context).logEvent("睡眠分析页面", "平均时长 = " + timeString);

        // Baseline sits at a tenth of the height, raised by half the measured height of the sample
        // text.
        canvas.drawText(
                String.format(getContext().getString(R.string.average_sleep_time), timeString),
                viewWidth / 20, viewHeight / 10 - textBounds.height() / 2, averagePaint);
    }

    /**
     * Splits milliseconds into whole hours and the remaining minutes, dropping seconds: 30,720,000
     * ms gives 8 h with 1,920,000 ms left, which is 32 min, so the result is "8 hrs and 32 mins".
     */
    public static String formatDuration(int durationMillis) {
        int h = 0;
        int min = 0;
        int s = 0;
        h = durationMillis / (60 * 60 * 1000);
        min = (durationMillis - h * 60 * 60 * 1000) / (60 * 1000);
        s = (durationMillis - h * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
        if (s >= 60) {
            min += (s % 60) / 60;
        }
        if (min >= 60) {
            min = min % 60;
            h += min / 60;
        }
        return h + " hrs and " + min + " mins";
    }

    private List<List<SleepStatisticsBean>> getWeekSleepData() {
        SharedPreferences mPreferences = getContext().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        // The defaults of 82,800,000 ms and 25,200,000 ms equal 23 h and 7 h, in the same
        // milliseconds-of-day form that onDraw passes to timeToCalendar.
        int settingsBedTime = mPreferences.getInt("setting_bed_time", 82800000);
        int settingsWakeTime = mPreferences.getInt("setting_wake_time", 25200000);
        Calendar bedCalendar = AlarmUtils.timeToCalendar(settingsBedTime);

        Calendar wakeCalendar = AlarmUtils.timeToCalendar(settingsWakeTime);
        // A wake time earlier than the bed time belongs to the next day.
        if (settingsBedTime > settingsWakeTime) {
            wakeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The query window uses its own pair of stored times, and its wake bound is always pushed
        // one day after its bed bound.
        int daoBedTime = mPreferences.getInt("dao_bed_time", 82800000);
        int daoWakeTime = mPreferences.getInt("dao_wake_time", 25200000);

        List<List<SleepStatisticsBean>> tempLists = new ArrayList<>();
        Calendar queryWakeCalendar = AlarmUtils.timeToCalendar(daoWakeTime);
        Calendar queryBedCalendar = AlarmUtils.timeToCalendar(daoBedTime);
        queryWakeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        Log.e("第一次时间", "bedCalender == " + dateFormat.format(queryBedCalendar.getTimeInMillis()) + "  wakeCalender ==" + dateFormat.format(queryWakeCalendar.getTimeInMillis()));

        // Turns DAY_OF_WEEK into days back from today: Sunday becomes 7, Monday 8, and the other
        // days 2 to 6. The loop runs week-1 times, so Tuesday reads Monday only, Sunday reads
        // Monday to Saturday, and Monday reads the whole previous week.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        LogUtil.debug("week", "week = " + week);
        if (week == 0) {
            week = 7;
        }
        if (week == 1) {
            week = 8;
        }
        queryBedCalendar.add(Calendar.DATE, -week);
        queryWakeCalendar.add(Calendar.DATE, -week);

        bedCalendar.add(Calendar.DATE, -week);
        wakeCalendar.add(Calendar.DATE, -week);


        // Each pass moves all four calendars forward one day, so pass i covers the day i - week
        // days from today.
        for (int i = 1; i < week; i++) {

            List<SleepStatisticsBean> mTempBeen = new ArrayList<>();
            queryBedCalendar.add(Calendar.DATE, 1);
            queryWakeCalendar.add(Calendar.DATE, 1);

            bedCalendar.add(Calendar.DATE, 1);
            wakeCalendar.add(Calendar.DATE, 1);

            List<SleepStatisticsBean> sqlBeans = SleepStatisticsRepository.getInstance().findBetween(queryBedCalendar.getTimeInMillis(), queryWakeCalendar.getTimeInMillis());
            // 补全这天的数据：首条为起床时补一条入睡记录，末条为入睡时补一条起床记录
            if (sqlBeans.size() > 0) {
                for (int j = 0; j < sqlBeans.size(); j++) {
                    // Synthetic records reuse the real record's own bed or wake time. Every
                    // non-empty list therefore starts asleep, ends awake and holds at least two
                    // entries, which is what dayCount relies on.
                    if (sqlBeans.get(j).isAwaken() && j == 0) {
                        mTempBeen.add(
                                new SleepStatisticsBean(sqlBeans.get(j).getBedTime(), false, sqlBeans.get(j).getWakeTime(), sqlBeans.get(j).getBedTime()));
                    }
                    mTempBeen.add(sqlBeans.get(j));
                    if (!sqlBeans.get(j).isAwaken() && j == sqlBeans.size() - 1) {
                        mTempBeen.add(
                                new SleepStatisticsBean(sqlBeans.get(j).getWakeTime(), true, sqlBeans.get(j).getWakeTime(), sqlBeans.get(j).getBedTime()));
                    }
                }
            } else {
                // 没有记录时按设置的睡眠时间生成默认数据并保存
                if (mPreferences.getLong("first_install_millis", 0) < queryBedCalendar.getTimeInMillis()) {
                    // Only days whose query window starts after the install time get default
                    // records, and earlier days stay empty lists. The generated pair is saved to
                    // the repository as well as returned.
                    SleepStatisticsBean bedTime = new SleepStatisticsBean(bedCalendar.getTimeInMillis(), false, wakeCalendar.getTimeInMillis(), bedCalendar.getTimeInMillis());
                    SleepStatisticsBean wakeTime = new SleepStatisticsBean(wakeCalendar.getTimeInMillis(), true, wakeCalendar.getTimeInMillis(), bedCalendar.getTimeInMillis());

                    mTempBeen.add(bedTime);
                    mTempBeen.add(wakeTime);
                    SleepStatisticsRepository.getInstance().save(bedTime);
                    SleepStatisticsRepository.getInstance().save(wakeTime);
                }
            }


            // Every case appends, and i never exceeds 7, so each pass adds exactly one list in day
            // order.
            switch (i) {
                case 1:
                    tempLists.add(mTempBeen);
                    LogUtil.debug("获取到的数据", "tempBeen = " + mTempBeen.size());

                    break;
                case 2:
                    LogUtil.debug("获取到的数据", "tempBeen = " + mTempBeen.size());
                    tempLists.add(mTempBeen);

                    break;
                case 3:
                    tempLists.add(mTempBeen);

                    break;
                case 4:
                    tempLists.add(mTempBeen);

                    break;
                case 5:
                    tempLists.add(mTempBeen);

                    break;
                case 6:
                    tempLists.add(mTempBeen);

                    break;
                case 7:
                    tempLists.add(mTempBeen);

                    break;
            }
            Log.e("数据库查询日期", "bedCalender == " + dateFormat.format(queryBedCalendar.getTimeInMillis()) + "  wakeCalender ==" + dateFormat.format(queryWakeCalendar.getTimeInMillis()));
        }
        return tempLists;
    }

}
