/*
 * A vertical clock widget: a row of four flipping digit views with a colon, then a weekday line
 * and a month/day/year line. Construction builds the children and shows the current time. While
 * the view is attached, a receiver for time-tick, time-change, timezone-change and screen-on
 * broadcasts calls updateTime. updateTime splits the 24-hour time into digits and hands each to
 * its own digit view. lastUpdateTime decides whether those digits animate or jump, and the
 * screen-on broadcast resets it.
 */
package com.teltator.alarmclock.view.screenlock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.alarmclock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NumClockView extends LinearLayout {
    /** 设计版图宽 **/
    private final double designWidth=720;
    /** 设计版图高 **/
    private final double designHeight=1280;
    /** 星期显示控件 **/
    private TextView weekView=null;
    /** 日期显示控件 **/
    private TextView dateView=null;
    private TextView colonView;
    private int textColor=Color.BLACK;
    /** 时间的尺寸 **/
    private float timeTextSize=20.0f;
    /** 星期的尺寸 **/
    private float weekTextSize=15.0f;
    /** 日期的尺寸 **/
    private float dateTextSize=15.0f;

    private NumClockTextView hourTensView;
    private NumClockTextView hourUnitsView;
    private NumClockTextView minuteTensView;
    private NumClockTextView minuteUnitsView;

    private Context context=null;
    private Calendar calendar=null;
    private IntentFilter intentFilter=null;
    private final String tag=getClass().getSimpleName();
    private long lastUpdateTime=0;
    /**
     * xRatio and yRatio are fractions of this view's own width and height, used as its anchor
     * point in onSizeChanged.
     */
    private double xRatio=0;
    private double yRatio=0;
    /**
     * x and y are in the 720×1280 design space and are scaled to screenWidth and screenHeight in
     * onSizeChanged.
     */
    private int x=0;
    private int y=0;
    private int screenWidth=0;
    private int screenHeight=0;
    private boolean followPosition=false;





    public NumClockView(Context context) {
        super(context);
        this.context=context;
        initViews();

    }

    /**
     * Reads the text colour and three pixel text sizes from NumClockView attributes. Both the week
     * and the date size fall back to the week_text_size dimension.
     */
    public NumClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        TypedArray typedArr=context.obtainStyledAttributes(attrs,R.styleable.NumClockView);
        textColor=typedArr.getColor(R.styleable.NumClockView_numClockTextColor,Color.BLACK);
        timeTextSize=typedArr.getDimension(R.styleable.NumClockView_numClockTimeSize,getResources().getDimension(R.dimen.time_text_size));
        weekTextSize=typedArr.getDimension(R.styleable.NumClockView_numClockWeekSize,getResources().getDimension(R.dimen.week_text_size));
        dateTextSize=typedArr.getDimension(R.styleable.NumClockView_numClockDateSize,getResources().getDimension(R.dimen.week_text_size));
        typedArr.recycle();
        initViews();
    }

    /**
     * 初始化各个控件
     */
    private void initViews(){
        // Clears any earlier children so the whole layout is rebuilt from scratch.
        removeAllViews();
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);

        LinearLayout linearLayout=new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams =new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        // One thin typeface asset is shared by the four digits and the colon. The week and date
        // lines keep the default face.
        Typeface typeface=Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");

        // Each digit has its own view so that only the digits that change flip.
        hourTensView=new NumClockTextView(context);
        hourTensView.setTypeface(typeface);
        hourTensView.setTextColor(textColor);
        hourTensView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);

        hourUnitsView=new NumClockTextView(context);
        hourUnitsView.setTypeface(typeface);
        hourUnitsView.setTextColor(textColor);
        hourUnitsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);

        minuteTensView=new NumClockTextView(context);
        minuteTensView.setTypeface(typeface);
        minuteTensView.setTextColor(textColor);
        minuteTensView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);

        minuteUnitsView=new NumClockTextView(context);
        minuteUnitsView.setTypeface(typeface);
        minuteUnitsView.setTextColor(textColor);
        minuteUnitsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);

        colonView=new TextView(context);
        colonView.setTypeface(typeface);
        colonView.setTextColor(textColor);
        colonView.setText(":");
        colonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        // MATCH_PARENT height lets the colon centre vertically against the digits; the week and
        // date lines wrap their text, so a fixed-height clock still leaves room for both.
        LinearLayout.LayoutParams layoutParams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity=Gravity.CENTER;

        linearLayout.addView(hourTensView);
        linearLayout.addView(hourUnitsView);
        colonView.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(colonView,layoutParams);
        linearLayout.addView(minuteTensView);
        linearLayout.addView(minuteUnitsView);
        addView(linearLayout);

        weekView=new TextView(context);
        weekView.setTextColor(textColor);
        weekView.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekTextSize);

        dateView=new TextView(context);
        dateView.setTextColor(textColor);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);

        addView(weekView,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(dateView,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        updateTime();
    }

    /**
     * 更新时间
     */
    private void updateTime(){
        calendar=Calendar.getInstance(TimeZone.getDefault());
        int hour=calendar.get(Calendar.HOUR);

        // HOUR_OF_DAY gives 0–23, so the display is 24-hour. For example, 21:07 splits into hour
        // tens 2, hour units 1, minute tens 0 and minute units 7.
        hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        int hourTens=hour/10;
        int hourUnits=hour-hourTens*10;
        int minuteTens=minute/10;
        int minuteUnits=minute-minuteTens*10;
        Log.e(tag,"time:"+(System.currentTimeMillis()-lastUpdateTime));
        // lastUpdateTime starts at 0, so the first call after construction sees a gap far above
        // 90000 ms and sets the digits without animation. The same happens after a screen-on
        // reset. A regular one-minute tick is about 60000 ms and animates.
        if(System.currentTimeMillis()-lastUpdateTime>90000){ //如果与上次更新时间相差超过90秒，则不需要动画效果
            hourTensView.setNumber(hourTens,true);
            hourUnitsView.setNumber(hourUnits,true);
            minuteTensView.setNumber(minuteTens,true);
            minuteUnitsView.setNumber(minuteUnits, true);

        }else{
            hourTensView.setNumber(hourTens,false);
            hourUnitsView.setNumber(hourUnits,false);
            minuteTensView.setNumber(minuteTens,false);
            minuteUnitsView.setNumber(minuteUnits, false);
        }

        // Gives the full English weekday name, then the full English month name, a slash, the
        // two-digit day, a slash and the four-digit year.
        weekView.setText(formatDate("EEEE"));

        dateView.setText(formatDate("MMMM/dd/yyyy"));


        // Stamped after the digits are set, so the next call measures its gap from this update.
        lastUpdateTime=System.currentTimeMillis();
        Log.e(tag,"hour:minute"+hour+":"+minute);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so the receiver is live only while the
        // view is in a window. ACTION_TIME_TICK reaches only receivers registered in code, which
        // is why this is done at runtime.
        intentFilter=new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.setPriority(1000);
        context.registerReceiver(timeReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Must balance the register call in onAttachedToWindow. Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(timeReceiver);
    }

    /** 时间的广播接收器 **/
    private BroadcastReceiver timeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        // Zeroing lastUpdateTime makes the next update jump straight to the current time instead
        // of flipping the digits that changed while the screen was dark.
        if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
        lastUpdateTime = 0;
        }
        updateTime();
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When followPosition is set, the parent must be a FrameLayout. The view is pinned
        // top-left and offset so that its anchor point lands on the scaled design point. For
        // example, x=360 on a 1080-wide screen with xRatio 0.5 and w=400 gives leftMargin 540−200
        // = 340.
        if(followPosition){
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)getLayoutParams();
            layoutParams.gravity= Gravity.TOP|Gravity.LEFT;
            layoutParams.leftMargin=(int)(x/designWidth*screenWidth-xRatio*w);
            layoutParams.topMargin=(int)(y/designHeight*screenHeight-yRatio*h);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Formats the present moment with a new SimpleDateFormat in Locale.US, so names are English
     * whatever the device language.
     */
    public String formatDate(String formatter) {
        Date date = new Date();
        SimpleDateFormat dateFormat=new SimpleDateFormat(formatter, Locale.US);
        return dateFormat.format(date);
    }

}
