/*
 * Draws a countdown as a pie wedge that grows clockwise from twelve o'clock, with an mm:ss label
 * centred over it, both read from a GMT calendar that setTimeInMillis updates. Paints, calendars
 * and geometry are built once, on the first onDraw, from the canvas size. After that setup, the
 * start and reset listeners are called if they are set. On each later draw the sweep is recomputed
 * from the calendar unless a drag flag is set, while the label always follows the calendar.
 * saveRemainTime writes a countdown value and its stop flag to shared preferences.
 */
package com.teltator.alarmclock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.model.TimeModel;

import app.alarm.AlarmUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class MyTimerView extends View {
    private RectF arcBounds;
    private Paint touchPaint;
    private Paint arcPaint;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint glowPaint;
    private Paint overlayPaint;
    private float strokeWidth;
    private float handInset;
    private float markerOffset;
    private float sweepAngle;

    /**
     * Holds the x, y point where the wedge's leading edge meets the circle, starting at the top;
     * updateHandPoints rewrites it from sweepAngle.
     */
    private float[] handPoints;
    private String timeText;
    private boolean inDragButton;
    private boolean dragging;
    private OnTimeChangeListener timeChangeListener;
    private TimeChangeCallback timeChangeCallback;
    private float viewWidth;
    private float viewHeight;
    private boolean initialized = false;
    private Rect textBounds;
    private float radius;
    private float centerX;
    private float centerY;
    private boolean started = false;
    private boolean reset;
    private boolean showAnimation;
    private TimeModel model = TimeModel.Timer;


    public MyTimerView(Context context) {
        super(context);
    }

    public MyTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsInDragButton(boolean value) {
        inDragButton = value;
    }

    private Calendar timeCalendar;
    private Calendar tempCalendar;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Setup needs the canvas size, so it runs here once; until then the paints, calendars and
        // bounds are all null.
        if (!initialized) {
            initialize(canvas);
            initialized = true;
        }
        // While either flag is set, sweepAngle keeps its last value, so the wedge stops following
        // the calendar, but the label below still does.
        if (!inDragButton && !dragging) {
            updateSweep();
        }
        // A start angle of -90 is twelve o'clock, a positive sweep turns clockwise, and useCenter
        // true closes the arc into a pie slice.
        canvas.drawArc(arcBounds, -90, sweepAngle, true, arcPaint);
        updateText();
        // The label is centred with bounds measured once for "00:00", not for the text being
        // drawn.
        canvas.drawText(timeText, centerX - textBounds.width() / 2, centerY + textBounds.height() / 2, textPaint);
    }

    private void initialize(Canvas canvas) {
        timeCalendar = Calendar.getInstance();
        tempCalendar = Calendar.getInstance();
        // Clearing the calendars and using GMT lets millis map straight to minutes and seconds:
        // 90000 ms reads as 01:30, with no local offset.
        tempCalendar.clear();
        timeCalendar.clear();
        TimeZone timezone = TimeZone.getTimeZone("GMT");
        tempCalendar.setTimeZone(timezone);
        timeCalendar.setTimeZone(timezone);
        float density = getResources().getDisplayMetrics().density;

        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        strokeWidth = 10 * density;
        handInset = 30 * density;
        markerOffset = 25 * density;
        // The radius is a third of the width, so a view 360 dp wide gets a 120 dp radius and a
        // circle two thirds as wide as the view.
        radius = viewWidth / 3;
        sweepAngle = 0;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        handPoints = new float[]{centerX, centerY - radius};
        touchPaint = new Paint();
        fillPaint = new Paint();
        arcPaint = new Paint();
        textPaint = new Paint();
        glowPaint = new Paint();
        overlayPaint = new Paint();
        int color = getResources().getColor(R.color.white_trans10);
        touchPaint.setColor(color);
        touchPaint.setStrokeWidth(strokeWidth);
        touchPaint.setStyle(Paint.Style.STROKE);
        touchPaint.setAntiAlias(true);

        color = getResources().getColor(R.color.white_trans90);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        arcPaint.setColor(color);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textBounds = new Rect();

        float scaleDensity = getResources().getDisplayMetrics().scaledDensity;

        textPaint.setTextSize(scaleDensity * 60);
        textPaint.setColor(getResources().getColor(R.color.black_5b5b5b));
        textPaint.setAntiAlias(true);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf");
        textPaint.setTypeface(typeface);
        textPaint.setFakeBoldText(true);
        textPaint.getTextBounds("00:00", 0, "00:00".length(), textBounds);

        glowPaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 2 / 3, BlurMaskFilter.Blur.NORMAL));
        glowPaint.setAntiAlias(true);
        glowPaint.setColor(color);
        glowPaint.setStyle(Paint.Style.FILL);
        color = getResources().getColor(R.color.white_trans20);
        overlayPaint.setColor(color);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(Paint.Style.FILL);

        // This is the square around the circle, which drawArc needs to place the wedge.
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // The listeners are called only after every paint and bound exists, on the first draw.
        if (startListener != null)
            startListener.onStart();
        if (resetListener != null)
            resetListener.onReset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (360 * density);

        int width = measureSize(size, widthMeasureSpec);
        // Height falls back to the chosen width, so an unconstrained height gives a square: width
        // EXACTLY 300 px and height UNSPECIFIED give 300 x 300.
        int height = measureSize(width, heightMeasureSpec);

        viewWidth = width;
        viewHeight = height;
        setMeasuredDimension(width, height);
    }

    /**
     * UNSPECIFIED takes the default, AT_MOST takes the smaller of the default and the limit, and
     * EXACTLY takes the given size; a default of 1080 under AT_MOST 900 gives 900.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int finalSize = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                finalSize = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                finalSize = Math.min(defaultSize, size);
                break;
            case MeasureSpec.EXACTLY:
                finalSize = size;
                break;
        }

        return finalSize;
    }

    /**
     * Only the MINUTE and SECOND fields are read, so whole hours drop out: 3,900,000 ms (1 h 5
     * min) shows as 05:00.
     */
    private void updateText() {
        int minutes = timeCalendar.get(Calendar.MINUTE);
        int seconds = timeCalendar.get(Calendar.SECOND);
        timeText = AlarmUtils.formatMinutesSeconds(minutes, seconds);
    }

    // One degree of the arc per ten seconds
    private void updateSweep() {
        int minutes = timeCalendar.get(Calendar.MINUTE);
        int seconds = timeCalendar.get(Calendar.SECOND);
        // For example, 5 min 30 s gives 330 / 10 = 33 degrees, and the largest value, 59:59, gives
        // 359.9 degrees.
        sweepAngle = (float) ((minutes * 60 + seconds) / 10.0);
        updateHandPoints();
    }

    /**
     * x uses sin and y uses minus cos because screen y grows downward, so the angle runs clockwise
     * from the top: at 90 degrees the point is (centerX + radius, centerY).
     */
    private void updateHandPoints() {
        handPoints[0] = (float) (centerX + radius * Math.sin(Math.toRadians(sweepAngle)));
        handPoints[1] = (float) (centerY - (radius) * Math.cos(Math.toRadians(sweepAngle)));
    }

    public void setIsStarted(boolean start) {
        started = start;
    }

    public void setReset(boolean value) {
        reset = value;
    }

    private StartListener startListener;
    private ResetListener resetListener;

    public interface StartListener {
        void onStart();
    }

    public interface ResetListener {
        void onReset();
    }

    private int unusedCounter = 0;
    /**
     * When running, it adds the remaining millis to elapsedRealtime, giving an end moment on the
     * boot-based clock; when stopped, it stores the remaining millis as they are. It reads
     * timeCalendar, which exists only after the first draw.
     */
    private void setRemainTime(boolean isStop) {
        long time = timeCalendar.getTimeInMillis();
        if (!isStop) {
            time += SystemClock.elapsedRealtime();
        }
        saveRemainTime(time, isStop);
    }

    /**
     * Both keys go in one editor, so apply commits them together, and the disk write happens in
     * the background.
     */
    public void saveRemainTime(long countdownTime, boolean isStop) {
        SharedPreferences shared = getContext().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("countdown_time", countdownTime);
        editor.putBoolean("is_stop", isStop);
        editor.apply();
    }

    public interface OnTimeChangeListener {

    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        // A null listener is ignored and the previous one is kept.
        if (listener != null)
            timeChangeListener = listener;
    }

    /**
     * Unlike setOnTimeChangeListener, this accepts null and clears the callback.
     */
    public void setTimeChangListener(TimeChangeCallback callback) {
        timeChangeCallback = callback;
    }

    public interface TimeChangeCallback {

    }

    /**
     * Sets the time left that the wedge and the label show. The calendar is made on the first
     * draw, so a call before then is dropped; the caller sets it again on its next tick.
     */
    public void setTimeInMillis(long millis) {
        if (timeCalendar != null) {
            timeCalendar.setTimeInMillis(millis);
        }
        invalidate();
    }

    public void setShowAnimation(boolean show) {
        showAnimation = show;
    }

    public void setModel(TimeModel model) {
        this.model = model;
    }
}
