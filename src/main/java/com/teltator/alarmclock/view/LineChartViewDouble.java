/*
 * Draws two six-point line series, day and night temperatures, on one shared vertical scale. The
 * first draw with a nonzero height fixes the column positions and the height. Every draw then
 * rescales both series from their common minimum and maximum. It paints the day series with labels
 * above its points and the night series with labels below. An entry of -1000 marks a missing value
 * and removes that index from both series; the setters only store the arrays, so new data appears
 * on the next redraw.
 */
package com.teltator.alarmclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.teltator.alarmclock.R;

/**
 * 双温度显示曲线
 */

public class LineChartViewDouble extends View {
    private float density;
    private Paint linePaint;

    private Paint circlePaint;
    //白天温度的paint颜色
    private int hotColor;
    //夜晚温度paint颜色
    private int iceColor;
    private float pointRadius;
    private float bigPointRadius;
    private float textSize;
    private float labelOffset;
    private Paint textPaint;
    /**
     * Filled by computeXPositions; the y arrays are filled by computeYPositions, with -1000
     * wherever a point is skipped.
     */
    private float[] pointX=new float[6];
    private  float []pointYDay=new float[6];
    private  float []pointYNight=new float[6];
    /**
     * Stays 0 until the first draw with a nonzero height, and also acts as the flag that the x
     * positions are set.
     */
    private int viewHeight;
    /**
     * Every loop runs over indexes 0 to 5, so any array passed to the setters needs at least six
     * entries.
     */
    private  int tempDay[]=new  int[6];
    private  int tempNight[]=new  int[6];
    private float padding;

    public LineChartViewDouble(Context context) {
        super(context);
        init();
    }

    public LineChartViewDouble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        pointRadius = 3 * density;
        bigPointRadius = 5 * density;
        padding = 3 * density;
        labelOffset = 10 * density;

        float lineWidth = 2 * density;
        hotColor = getResources().getColor(R.color.yellow_hot);
        iceColor = getResources().getColor(R.color.blue_ice);
        int normalColor = getResources().getColor(R.color.white_trans90);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(normalColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed only while viewHeight is 0, so a later resize keeps the size from the first
        // such draw.
        if (viewHeight == 0) {
            computeXPositions();
        }
        computeYPositions();
        drawSeries(canvas,hotColor,tempDay,pointYDay,0);
        drawSeries(canvas,iceColor,tempNight,pointYNight,1);
    }
    /**
     * 计算数据点竖直坐标
     */
    private void computeYPositions() {

        // The minimum and maximum skip -1000 entries and cover both arrays, so the two series
        // share one scale.
        int dataMin = Integer.MAX_VALUE;
        int dataMax = Integer.MIN_VALUE;
        for (int temp : tempDay) {
            if(temp!=-1000) {
                dataMin = temp < dataMin ? temp : dataMin;
                dataMax = temp > dataMax ? temp : dataMax;
            }
        }
        int dataMinNight = Integer.MAX_VALUE;
        int dataMaxNight = Integer.MIN_VALUE;
        for (int temp : tempNight) {
            if(temp!=-1000) {
                dataMinNight = temp < dataMinNight ? temp : dataMinNight;
                dataMaxNight = temp > dataMaxNight ? temp : dataMaxNight;
            }
        }
        dataMin=dataMinNight<dataMin? dataMinNight:dataMin;
        dataMax=dataMaxNight>dataMax? dataMaxNight:dataMax;
        float dataDelta = dataMax - dataMin;
        // The band left for points after a top and bottom margin of padding, text size, label
        // offset and point radius. With density and scaled density both 2 these are 6, 28, 20 and
        // 6, a 60 px margin, so a 300 px view leaves 180 px.
        float drawDelta = viewHeight - (padding + textSize + labelOffset + pointRadius) * 2;

        // Equal values, including the all-zero default arrays, put every point in the middle of
        // the band.
        if (dataDelta == 0) {
            for (int i = 0; i < 6; i++) {
                // An index missing in either array is dropped from both series; if every entry is
                // missing, every point is skipped and nothing is drawn.
                if(tempDay[i]!=-1000&&tempNight[i]!=-1000) {
                    pointYDay[i] = padding + textSize + labelOffset + pointRadius + drawDelta / 2;
                    pointYNight[i] = padding + textSize + labelOffset + pointRadius + drawDelta / 2;
                }else{
                    pointYDay[i]=-1000;
                    pointYNight[i]=-1000;
                }
            }
        } else {
            for (int i = 0; i < 6; i++) {
                if(tempDay[i]!=-1000&&tempNight[i]!=-1000) {
                    // Larger temperatures get smaller y values. With the 180 px band and
                    // temperatures from 10 to 30 the scale is 9 px per degree: 30 maps to 300 -
                    // 180 - 60 = 60, and 10 maps to 240.
                    pointYDay[i] = viewHeight - (drawDelta / dataDelta) * (tempDay[i] - dataMin) - (padding + textSize + labelOffset + pointRadius);
                    pointYNight[i] =viewHeight - (drawDelta / dataDelta) * (tempNight[i] - dataMin) - (padding + textSize + labelOffset + pointRadius);
                }else{
                    pointYDay[i]=-1000;
                    pointYNight[i]=-1000;
                }
            }
        }
    }

    /**
     * 绘制折线和点
     *
     * @param canvas
     * @param color
     * @param temp
     * @param py
     * @param type  0表示白天  1 表示晚上
     */
    private void drawSeries(Canvas canvas, int color, int []temp, float []py,int type) {
        linePaint.setColor(color);
        circlePaint.setColor(color);
        for (int i = 0; i < 6; i++) {
            // A skipped point gets no dot or label, and the previous index draws no segment into
            // it.
            if(py[i]==-1000){
                continue;
            }
            // Each point is joined to the next unless that one is missing. The segment from index 0
            // is dashed and faded like its dot and label, and index 1 gets the larger dot.
            if (i < 5 && py[i + 1] != -1000) {

                if (i == 0) {
                    linePaint.setAlpha(0x66);
                    //绘制虚线
                    linePaint.setPathEffect(new DashPathEffect(new float[]{2 * density, 2 * density}, 0));
                    Path path = new Path();
                    path.moveTo(pointX[i], py[i]);
                    path.lineTo(pointX[i + 1], py[i + 1]);
                    canvas.drawPath(path, linePaint);
                } else {
                    // Alpha and path effect must be reset because the same paint still carries the
                    // dashed, faded state from index 0 and from the other series.
                    linePaint.setAlpha(0xff);
                    linePaint.setPathEffect(null);
                    canvas.drawLine(pointX[i], py[i], pointX[i + 1], py[i + 1], linePaint);
                }

            }
           if(i==1) {
               circlePaint.setAlpha(0xff);
               canvas.drawCircle(pointX[i], py[i], bigPointRadius, circlePaint);
           }else{
               if(i==0){
                   circlePaint.setAlpha(0x66);
                   canvas.drawCircle(pointX[i], py[i], pointRadius, circlePaint);
               }else{
                   circlePaint.setAlpha(0xff);
                   canvas.drawCircle(pointX[i], py[i], pointRadius, circlePaint);
               }
           }
            // Labels follow the dot's alpha: faded at index 0 and opaque everywhere else.
            if (i == 0) {
                textPaint.setAlpha(0x66);
                drawLabel(canvas, textPaint, i,temp,py,type);
            } else {
                textPaint.setAlpha(0xff);
                drawLabel(canvas, textPaint, i,temp,py,type);
            }
        }
    }

    /**
     * Day labels have their baseline labelOffset above the top of the dot, and night labels have
     * theirs labelOffset plus textSize below its centre, so they hang under it; any other type
     * draws nothing.
     */
    private void drawLabel(Canvas canvas, Paint textPaint, int i,int []temp,float []py,int type) {
        switch (type){
            case 0:
                canvas.drawText(temp[i] + "°", pointX[i], py[i] - pointRadius - labelOffset, textPaint);
                break;
            case 1:
                canvas.drawText(temp[i] + "°", pointX[i],py[i]+labelOffset+textSize, textPaint);
                break;
        }
    }

    /**
     * 计算数据点水平坐标
     */

    private void computeXPositions() {
        viewHeight = getHeight();
        int viewWidth = getWidth();
        // The division is done on ints before the float store. The odd multiples 1 to 11 centre
        // each point in one of six equal columns: a 720 px width gives 60, 180 and so on up to
        // 660.
        float avg = viewWidth / 12;
        pointX[0] = avg;
        pointX[1] = 3 * avg;
        pointX[2] = 5 * avg;
        pointX[3] = 7 * avg;
        pointX[4] = 9 * avg;
        pointX[5] = 11*avg;
    }
    /**
     * Keeps a reference to the caller's array and does not redraw; changes show on the next draw.
     */
    public void setTempDay(int[]tempDay){
        this.tempDay=tempDay;
    }
    public void setTempNight(int[]tempNight){
        this.tempNight=tempNight;
    }

}
