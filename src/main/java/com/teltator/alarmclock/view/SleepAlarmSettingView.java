/*
 * Draws a circular sleep planner: a ring stands for a 12-hour dial, with one draggable handle for
 * bedtime and one for wake time, a gradient arc from bed to wake, and the sleep length written in
 * the middle. setBedTime and setWakeTime store angles and minutes, clear the initialized flag and
 * invalidate, so the next onDraw rebuilds sizes, paints and handle positions from the canvas.
 * onTouchEvent picks a handle on press, moves it on drag through angleOf and updateHandles, and
 * reports the final state to OnDragFinishListener on release. Each draw ends in updateStop and
 * updateTimes, which track crossings of 12 o'clock to choose the half of the day, recompute
 * minutes and the duration text, and notify OnUpAndDownListener.
 */
package com.teltator.alarmclock.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.teltator.alarmclock.R;

import app.alarm.AlarmUtils;

public class SleepAlarmSettingView extends View {

    /**
     * Canvas angles of the drawn arc, set in onDraw: 0 is 3 o'clock and values grow clockwise,
     * unlike the dial angles, which start at 12 o'clock.
     */
    float arcStartAngle;
    float sweepAngle;
    // 绿-黄-红
    private static final int[] sweepColors = {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
    private RectF arcRect;
    private Rect textBounds;
    private Context context;
    private Paint trackPaint;
    private Paint arcPaint;
    // 控件宽高
    private float viewWidth, viewHeight;
    // 半径
    private float radius;
    // 圆心
    private float centerX, centerY;
    // 弧的宽度
    private float strokeWidth;
    // 滑块的触摸半径
    private float handleRadius;
    // 是否初始化了
    private boolean initialized = false;
    private Paint textPaint;
    private String displayRemainTime = "";
    // 两个滑块的位置
    private float[] wakeHandlePos = new float[2];
    private float[] bedHandlePos = new float[0];
    private Paint wakeHandlePaint;
    private Paint bedHandlePaint;
    // 是否正在拖动对应的滑块
    private boolean wakeDragging;
    private boolean bedDragging;
    private OnDragFinishListener mOnDragFinishListener;

    /**
     * Start and end colours of the arc gradient: bedtime colour at the bed handle, wake colour at
     * the end of the sweep.
     */
    int[] gradientColors;
    private Matrix rotateMatrix = new Matrix();
    /**
     * Sweep angle seen on the previous draw, compared with the new one to detect the sweep
     * wrapping past 360 or 0.
     */
    float lastStopDegree = 0.0f; // 上次得停止位置角度
    /**
     * Toggles between 0 and 1 each time the sweep wraps; it is passed on in onDragFinished.
     */
    private int degreeCount = 0; // 转动圈数
    private Bitmap wakeIcon;
    private Bitmap bedIcon;
    
    /**
     * Evaluated at construction, while wakeDegree and bedDegree still hold 0, so both start at 0;
     * later they hold minutes from midnight, one degree being two minutes.
     */
    int wakeMinutes = (int)(this.wakeDegree*12*60 / 360); //将角度转为总分钟钟
    int bedMinutes = (int)(this.bedDegree*12*60 / 360);

    /**
     * Which half of the day a handle is in: 0 adds nothing, 1 adds 720 minutes. Bed starts in the
     * second half.
     */
    private int bedCycle = 1; // 转了几圈
    private int wakeCycle = 0; // 转了几圈
    /**
     * Angles from the previous updateTimes call, used to spot a handle passing 12 o'clock in
     * either direction.
     */
    private float lastWakeDegree = 0; // 上一次的角度
    private float lastBedDegree = 0; // 上一次的角度
    private int dragCount = 0;

    private OnUpAndDownListener upAndDownListener;

    public SleepAlarmSettingView(Context context) {
        this(context, null);
    }

    public SleepAlarmSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepAlarmSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gradientColors = new int[]{getResources().getColor(R.color.sleep_alarm_bed), getResources().getColor(R.color.sleep_alarm_wake)};
        this.context = context;
    }


    /**
     * Handle angles in degrees, clockwise from 12 o'clock, in the 0 to 360 range produced by
     * angleOf.
     */
    private float wakeDegree;
    private float bedDegree;

    /**
     * Needs the canvas, so it runs from onDraw rather than the constructor; it also places both
     * handles from the current angles.
     */
    private void initPaints(Canvas canvas) {
        final float density = getResources().getDisplayMetrics().density;
        // 画布宽高
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        strokeWidth = 40 * density;
        handleRadius = 40 * density;
        // Ring radius is 9/24 of the width: a 1080 px wide view gives a 405 px radius, leaving
        // room for the 40 dp stroke inside the bounds.
        radius = viewWidth * 9 / 24;


        centerX = viewWidth / 2f;
        centerY = viewHeight / 2f;

        wakeHandlePos = new float[]{centerX, centerY - radius};
        bedHandlePos = new float[]{centerX, centerY - radius};

        // 根据当前角度计算两个滑块的位置
        wakeHandlePos[0] = (float) (centerX + radius * Math.sin(Math.toRadians(wakeDegree)));
        wakeHandlePos[1] = (float) (centerY - radius * Math.cos(Math.toRadians(wakeDegree)));

        bedHandlePos[0] = (float) (centerX + radius * Math.sin(Math.toRadians(bedDegree)));
        bedHandlePos[1] = (float) (centerY - radius * Math.cos(Math.toRadians(bedDegree)));

        trackPaint = new Paint();
        textPaint = new Paint();
        wakeHandlePaint = new Paint();
        bedHandlePaint = new Paint();

        AssetManager mgr = getContext().getAssets();

        int color = getResources().getColor(R.color.white_trans10);
        trackPaint.setColor(color);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);

        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.sleep_alarm_bed));
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Typeface tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Regular.ttf");
        textPaint.setTypeface(tf);

        textBounds = new Rect();
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(scale * 35);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        wakeHandlePaint.setAntiAlias(true);
        wakeHandlePaint.setColor(getResources().getColor(R.color.gray_dialog_title_color));
        wakeHandlePaint.setStyle(Paint.Style.FILL);

        bedHandlePaint.setAntiAlias(true);
        bedHandlePaint.setColor(getResources().getColor(R.color.red));
        bedHandlePaint.setStyle(Paint.Style.FILL);

        // 设置弧圈的位置
        arcRect = new RectF(centerX - radius,
                centerY - radius, centerX + radius,
                centerY + radius);

        // 初始化图标
        wakeIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_alarm_clock_select),
                (int) (strokeWidth * 2 / 3), (int) (strokeWidth * 2 / 3), true);
        bedIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_sleep),
                (int) (strokeWidth * 2 / 3), (int) (strokeWidth * 2 / 3), true);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width defaults to 360 dp, and the height defaults to the resolved width, so with no
        // constraints the view is square.
        int width = measureDimension((int) (getResources().getDisplayMetrics().density * 360), widthMeasureSpec);
        int height = measureDimension(width, heightMeasureSpec);
        viewWidth = width;
        viewHeight = height;
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
     * keeps the default. At density 3 the default is 1080 px; an AT_MOST of 900 gives 900.
     */
    private int measureDimension(int defaultSize, int measureSpec) {

        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // wrap_content 时最大为默认尺寸，精确尺寸时直接使用
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            default:
                result = defaultSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultSize, specSize);
                break;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes, paints, icons and handle positions depend on the canvas size, so they are built
        // on the first draw, and again after setBedTime or setWakeTime has moved a handle.
        if (!initialized) {
            initPaints(canvas);
            initialized = true;
        }

        // 画出圆圈
        canvas.drawCircle(centerX, centerY, radius, trackPaint);
        // 计算弧的起点角度和扫过的角度
        if (bedDegree > 180 && bedDegree > wakeDegree){
            arcStartAngle = - Math.abs(bedDegree - 360 ) - 90;//12点是负角度
            sweepAngle = Math.abs(Math.abs(bedDegree - 360) + wakeDegree);
        }else if (bedDegree > wakeDegree){
            arcStartAngle = bedDegree - 90;
            sweepAngle = 360 - (bedDegree - wakeDegree); //画睡的顺时针到醒来的顺时针角度
        }else{
            // Bed at or before wake: sweep is the plain difference. Bed 30, wake 90: start -60,
            // sweep 60.
            arcStartAngle = bedDegree - 90;
            sweepAngle = Math.abs(bedDegree - wakeDegree);
        }

        // Subtracting 360 gives the same direction as a negative angle: 60 becomes -300.
        if (arcStartAngle > 0){ // 起点角度转为负角度
            arcStartAngle = -270 - (90 - arcStartAngle);
        }

        // 渐变shader  0 - 1 (sweepAngle / 360) 区间为渐变区间，其余为不变区间。
        float[] positions = new float[]{0, sweepAngle /360};
        Shader shader = new SweepGradient(centerX, centerY, gradientColors, positions);
        arcPaint.setShader(shader);
        // SweepGradient starts at 3 o'clock, so its matrix is rotated by the arc start to make the
        // blend begin at the bed handle.
        rotateMatrix.setRotate(arcStartAngle, centerX, centerY);
        shader.setLocalMatrix(rotateMatrix);
        // 绘制弧
        canvas.drawArc(arcRect, arcStartAngle, sweepAngle, false, arcPaint);

        // 绘制滑块
        // 起床的滑块
        wakeHandlePaint.setColor(getResources().getColor(R.color.sleep_alarm_wake_circle));
        canvas.drawCircle(wakeHandlePos[0], wakeHandlePos[1], strokeWidth/2 - 8, wakeHandlePaint);
        canvas.drawBitmap(wakeIcon, wakeHandlePos[0] - wakeIcon.getWidth()/2 , wakeHandlePos[1] - wakeIcon.getHeight()/2, wakeHandlePaint);
        
        bedHandlePaint.setColor(getResources().getColor(R.color.sleep_alarm_bed));
        canvas.drawCircle(bedHandlePos[0], bedHandlePos[1], strokeWidth/2, bedHandlePaint);
        
        bedHandlePaint.setColor(getResources().getColor(R.color.sleep_alarm_bed_circle));
        canvas.drawCircle(bedHandlePos[0], bedHandlePos[1], strokeWidth/2 - 8, bedHandlePaint);
        
        canvas.drawBitmap(bedIcon, bedHandlePos[0] - bedIcon.getWidth()/2 , bedHandlePos[1] - bedIcon.getHeight()/2, bedHandlePaint);

        // 更新数据 此处的stop 是 sweepAngle
        updateStop(arcStartAngle, sweepAngle, 0);

        // 画出时间 把它画在中间吧
        // 按文字长度选择测量用的样本文字
        if (displayRemainTime.length() == ("10 h 30 m").length()) {
            textPaint.getTextBounds("10 h 30 m", 0, ("10 h 30 m").length(), textBounds);
        } else {
            textPaint.getTextBounds("10 h 3 m", 0, ("10 h 3 m").length(), textBounds);
        }
        canvas.drawText(displayRemainTime, centerX - textBounds.width() / 2, centerY + textBounds.height() / 2, textPaint);
    }

    /**
     * 根据弧的扫过角度统计跨过0°的圈数，然后更新时间
     */
    private void updateStop(float startAngle, float stop, int arcAngle) {
        // A sweep going from just under 360 to just over 0, or back, within 15 degrees of 12
        // o'clock counts as a wrap; the wraps to 2 and -1 keep the count at 0 or 1.
        if (0 < stop && stop < 15 && 345 < lastStopDegree && lastStopDegree < 360) {
            degreeCount++;
            if (degreeCount == 2) {
                degreeCount = 0;
            }
        } else if (0 < lastStopDegree && lastStopDegree < 15 && 345 < stop && stop < 360) {
            degreeCount--;
            if (degreeCount == -1) {
                degreeCount = 1;
            }
        }
        lastStopDegree = stop;
        updateTimes();

        Log.e("显示时间", "degreeCount = " + degreeCount + "  mDisplayRemainTime = " + displayRemainTime + "  stop = " + stop + "  lastStop = " + lastStopDegree);
    }

    //根据是点击的那条线转动就修改对应的
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asks the parent not to steal the gesture first; the request is dropped when the press
        // misses both handles or a move arrives with no handle held.
        super.onTouchEvent(event);
        //请求父布局不要拦截触摸事件
        getParent().requestDisallowInterceptTouchEvent(true);
        // Before the first draw the handle positions are not yet set, so touches are refused.
        if (!initialized) {
            return false;
        }
        switch (event.getAction()) {
            // A press within handleRadius of a handle center grabs it; the wake handle is tested
            // first, so it wins where both overlap.
            case MotionEvent.ACTION_DOWN:
                // wake
                if (handleRadius >=
                        Math.sqrt(Math.pow(event.getX() - wakeHandlePos[0], 2) + Math.pow(event.getY() - wakeHandlePos[1], 2))) {
                    wakeDragging = true;
                    invalidate();
                    // bed
                } else if (handleRadius >=
                        Math.sqrt(Math.pow(event.getX() - bedHandlePos[0], 2) + Math.pow(event.getY() - bedHandlePos[1], 2))) {
                    bedDragging = true;
                    invalidate();
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (wakeDragging) {
                    wakeDegree = angleOf(event.getX(), event.getY());
                    Log.e("MyTimer", "mCurrentDegree =" + wakeDegree);
                    updateHandles();
                    invalidate();

                } else if (bedDragging) {
                    bedDegree = angleOf(event.getX(), event.getY());
                    Log.e("MyTimer", "mCurrentDegreeEnd =" + bedDegree);
                    updateHandles();
                    invalidate();
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                wakeDragging = false;
                bedDragging = false;
                invalidate();
                if (mOnDragFinishListener != null) {
                    // Times are passed in milliseconds; minutes times 60000 fits an int for any
                    // minute value from a drag.
                    mOnDragFinishListener.onDragFinished(bedDegree, bedMinutes * 60 * 1000, wakeDegree, wakeMinutes * 60 * 1000, degreeCount);
                }
                break;

            default:
                break;
        }
        return true;
    }
    //偏角

    private float angleOf(float xCoord, float yCoord) {
        double deltaX = (xCoord - centerX);
        double deltaY = (yCoord - centerY);
        double radius = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)); // 半径
        double acosa = Math.acos(deltaY / radius);
        float degree = 180 - (float) Math.toDegrees(acosa);
        if (centerX > xCoord) {
            degree = 180 + (float) Math.toDegrees(acosa);
        }

        return degree;
    }

    /**
     * 根据当前角度更新正在拖动的滑块的位置
     */
    private void updateHandles() {
        if (wakeDragging) {
            wakeHandlePos[0] = (float) (centerX + radius * Math.sin(Math.toRadians(wakeDegree)));
            wakeHandlePos[1] = (float) (centerY - radius * Math.cos(Math.toRadians(wakeDegree)));

        } else if (bedDragging) {
            bedHandlePos[0] = (float) (centerX + radius * Math.sin(Math.toRadians(bedDegree)));
            bedHandlePos[1] = (float) (centerY - radius * Math.cos(Math.toRadians(bedDegree)));
        }

    }

    /**
     * 把角度变成分钟，跨过0°时切换上下半天，然后计算并显示睡眠时长
     */
    private synchronized void updateTimes() {
        // 醒来
        if (lastWakeDegree > 345 && lastWakeDegree < 360 && wakeDegree > 0 && wakeDegree < 15) {
            wakeCycle++;
            if (wakeCycle == 2) {
                wakeCycle = 0;
            }
        } else if (lastWakeDegree < 15 && lastWakeDegree > 0 && wakeDegree > 345 && wakeDegree < 360) {
            wakeCycle--;
            if (wakeCycle == -1) {
                wakeCycle = 1;
            }
        }
        lastWakeDegree = wakeDegree;

        if (lastBedDegree > 345 && lastBedDegree < 360 && bedDegree > 0 && bedDegree < 15) {
            bedCycle++;
            if (bedCycle == 2) {
                bedCycle = 0;
            }
        } else if (lastBedDegree < 15 && lastBedDegree > 0 && bedDegree > 345 && bedDegree < 360) {
            bedCycle--;
            if (bedCycle == -1) {
                bedCycle = 1;
            }
        }
        lastBedDegree = bedDegree;

        // Only the dragged handle gets new minutes: degree times 2, plus 720 in the second half.
        // Wake 105 degrees in half 0 gives 210 minutes, 03:30.
        if (bedDragging) {
            if (bedCycle == 0) {
                bedMinutes = (int) ((bedDegree * 12 * 60) / 360);
            } else {
                bedMinutes = (int) ((bedDegree * 12 * 60) / 360) + 12 * 60;
            }
        } else if (wakeDragging) {
            if (wakeCycle == 0) {
                wakeMinutes = (int) ((wakeDegree * 12 * 60) / 360);
            } else {
                wakeMinutes = (int) ((wakeDegree * 12 * 60) / 360) + 12 * 60;
            }
        }

        int remainTime;
        // 剩余 = 醒来时刻 - 睡眠时刻， 如果醒来时刻不大于睡眠时刻，则加上24小时
        if (wakeMinutes > bedMinutes) {
            remainTime = wakeMinutes - bedMinutes;
        } else {
            remainTime = 1440 - bedMinutes + wakeMinutes;
        }
        displayRemainTime = formatDuration(remainTime * 60 * 1000);

        if (upAndDownListener != null){
            // Arguments go wake first, then bed, both in milliseconds.
            upAndDownListener.onTimeChanged(wakeMinutes*60*1000, bedMinutes*60*1000);
        }

        Log.e("分钟数", "wakeTime" + AlarmUtils.formatMillisToHourMinute(wakeMinutes * 60 * 1000) + "bedTime" + AlarmUtils.formatMillisToHourMinute(bedMinutes * 60 * 1000) + "mDisplayRemainTime" + displayRemainTime);
    }

    public void setOnDragFinishListener(OnDragFinishListener l) {
        mOnDragFinishListener = l;
    }

    public interface OnUpAndDownListener{
        void onTimeChanged(int wakeTime, int bedTime);
    }
    public void setOnUpAndDownListener(OnUpAndDownListener listener) {
        upAndDownListener = listener;
    }

    public interface OnDragFinishListener {
        /**
         * 拖拽完毕
         */
        void onDragFinished(float bedDegree, int bedTime, float wakeDegree, int wakeTime, int degreeCount);
    }

    /**
     * Splits milliseconds into whole hours and leftover minutes, dropping seconds: 16,200,000
     * gives 4 h 30 m.
     */
    private String formatDuration(int duration) {
        int h = duration / (60 * 60 * 1000);
        int m = (duration - (h * 60 * 60 * 1000)) / (60 * 1000);
        int s = (duration - (h * 60 * 60 * 1000) - (m * 60 * 1000)) / (1000);

        if (s >= 60) {
            s = s % 60;
            m = m + s / 60;
        }

        if (m >= 60) {
            m = m % 60;
            h = h + m / 60;
        }

        return h + " h " + m + " m";
    }

    /**
     * 设置上床时间
     * @param bedTime       上床时间（毫秒）
     * @param bedDegree     上床角度
     * @param bedCycle      上床滑块所在的半天
     * @param degreeCount   转动圈数
     */
    public void setBedTime(int bedTime, float bedDegree, int bedCycle, int degreeCount) {
        // The caller supplies the angle, time and half separately, so they should describe the
        // same point on the dial; clearing initialized makes the next draw move the handle to the
        // new angle.
        this.bedDegree = bedDegree;
        // Integer division drops any leftover seconds.
        bedMinutes = bedTime / (60*1000);
        this.bedCycle = bedCycle;
        this.degreeCount = degreeCount;
        initialized = false;
        invalidate();
    }
    /**
     * Wake counterpart of setBedTime; both overwrite the shared degreeCount.
     */
    public void setWakeTime(int wakeTime, float wakeDegree, int wakeCycle, int degreeCount) {
        this.wakeDegree = wakeDegree;
        wakeMinutes = wakeTime / (60*1000);
        this.wakeCycle = wakeCycle;
        this.degreeCount = degreeCount;
        initialized = false;
        invalidate();
    }

}
