/*
 * Animates a two-segment stroke being drawn in, and passes clicks on to a listener. Each size
 * change places the stroke inside a height-by-height square centred in the view. It then measures
 * the stroke and builds a fresh animator, whose updates move a dash pattern so that the visible
 * part grows from the start of the path. onDraw paints nothing until the first update.
 * startAnimation may be called before or after layout: the started flag lets a later size change
 * start the new animator, so each size change after starting replays it. The finish listener fires
 * when an animator ends.
 */
package com.teltator.alarmclock.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * 确定按钮的动画
 */

public class AnimationButtonOk extends View {
    private int defaultColor = 0xffbc7d53;
    private Paint paint;
    private int width, height;
    private int animationDuration=1000;
    private ValueAnimator animator;
    /**
     * Stays false until the first animator update, so the stroke is never shown at full length
     * before the animation begins.
     */
    private boolean pathReady = false;
    private PathMeasure pathMeasure;
    private PathEffect pathEffect;
    private Path path;
    /**
     * Horizontal inset that centres a height-by-height square; it is negative when the view is
     * taller than it is wide.
     */
    private int offset;
    private AnimatorFinishListener animatorFinishListener;
    private boolean started=false;
    private AnimationButtonListener animationButtonListener;
    public interface AnimatorFinishListener {
         void onAnimationFinished();
    }
    public interface  AnimationButtonListener{
        void  onButtonClick();
    }

    public void setAnimationButtonListener(AnimationButtonListener animationButtonListener) {
        this.animationButtonListener = animationButtonListener;
    }

    public AnimationButtonOk(Context context) {
        this(context, null);
    }

    public AnimationButtonOk(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationButtonOk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path = new Path();
        initPaint();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(animationButtonListener!=null){
                    animationButtonListener.onButtonClick();
                }
            }
        });
    }

    public void setAnimatorFinishListener(AnimatorFinishListener animatorFinishListener) {
        this.animatorFinishListener = animatorFinishListener;
    }

    /**
     * 准备动画
     */
    private void prepareAnimation() {
        initAnimator();
        animator.setStartDelay(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorFinishListener != null) {
                    animatorFinishListener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Covers startAnimation having been called before the view had a size, when no animator
        // existed yet.
        if(started==true){
            animator.start();
        }
    }

    /**
     * 设置动画
     */
    private void initAnimator() {
        // Runs from 1 down to 0; the value scales the dash phase, so 1 hides the whole path and 0
        // shows all of it.
        animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pathReady = true;
                float animatedValue = (float) animation.getAnimatedValue();
                // With the on and off intervals both equal to the path length L, a phase of p
                // leaves the first L minus p drawn, so a value of 0.5 shows the first half of the
                // stroke.
                pathEffect = new DashPathEffect(new float[]{pathMeasure.getLength(), pathMeasure.getLength()}, animatedValue * pathMeasure.getLength());
                paint.setPathEffect(pathEffect);
                invalidate();
            }
        });
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        offset = (width - height) / 2;
        initPath();
        prepareAnimation();
    }



    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (pathReady) {
            canvas.drawPath(path, paint);
        }
    }

    private void initPath() {
        path.reset();
        // Uses integer division: for a height of 100 and a width of 300, offset is 100 and the
        // points are (136, 50), (150, 60) and (166, 40).
        path.moveTo(offset + (height / 8) * 3, height / 2);
        path.lineTo(offset + height / 2, (height / 5) * 3);
        path.lineTo(offset + (height / 3) * 2, (height / 5) * 2);
        // Rebuilt on each size change; the update listener reads its length on every frame, so it
        // must exist before any animator runs.
        pathMeasure = new PathMeasure(path, false);
    }
    public void startAnimation(){
        started=true;
        // Before the first size change no animator exists; prepareAnimation starts one then,
        // because started is already true.
        if(animator!=null){
            animator.start();
        }
    }
}
