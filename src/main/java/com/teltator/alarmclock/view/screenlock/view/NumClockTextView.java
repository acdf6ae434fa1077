/*
 * A one-digit TextView that changes its text with a two-stage flip about the Y axis. The old text
 * turns from 0 to 90 degrees while fading out. Then the new text is set and turns from 270 to 360
 * while fading in. setNumber stores the target in currentText, which the out-animation's end
 * listener reads. The flip is skipped when the caller asks, when the view is empty, when the
 * screen is off, or when the digit is unchanged.
 */
package com.teltator.alarmclock.view.screenlock.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

public class NumClockTextView extends TextView {

    private ValueAnimator flipInAnimator;
    private ValueAnimator flipOutAnimator;
    private Context context=null;
    private String currentText="";
    private PowerManager powerManager=null;


    public NumClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        powerManager=(PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
        initAnimators();
    }

    public NumClockTextView(Context context) {
        super(context);
        this.context=context;
        powerManager=(PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
        initAnimators();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Builds a fresh pair of animators with new listeners on each attach, replacing the ones
        // made in the constructor.
        initAnimators();
    }

    /**
     * 初始化动画
     */
    private void initAnimators(){
        // At 90 and 270 degrees the view is edge-on, so the text swap at the hand-over is not
        // seen. Each half lasts 1000 ms on an accelerating curve.
        flipOutAnimator= ValueAnimator.ofFloat(0,90);
        flipInAnimator=ValueAnimator.ofFloat(270,360);
        flipOutAnimator.setDuration(1000);
        flipInAnimator.setDuration(1000);
        flipOutAnimator.setInterpolator(new AccelerateInterpolator());
        flipInAnimator.setInterpolator(new AccelerateInterpolator());
        flipOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The in-half and the new text start together. The text is read from currentText
                // at this moment, so a setNumber call made during the out-half decides which digit
                // appears.
                flipInAnimator.start();
                setText(currentText);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        flipOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Alpha falls from 1 to 0 with the animated fraction while the rotation follows
                // the 0–90 value. The in-half below raises alpha from 0 to 1 instead.
                setAlpha(1.0f-valueAnimator.getAnimatedFraction());
                setRotationY((float)valueAnimator.getAnimatedValue());
            }
        });
        flipInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setAlpha(valueAnimator.getAnimatedFraction());
                setRotationY((float)valueAnimator.getAnimatedValue());
            }
        });
    }

    public void setNumber(int num,boolean noAnimation){
        // Recorded before any branch, so an animation already running ends on the latest number.
        currentText=""+num;

        if (noAnimation){
            setText(currentText);
            return;
        }

        // A view with no text yet, such as on first display, shows the digit directly because
        // there is nothing to flip out.
        if (TextUtils.isEmpty(getText().toString())){
            setText(currentText);
            return;
        }

        //判断屏幕是否点亮
        if(!powerManager.isScreenOn()){
            // With the screen dark the flip would not be seen, so the text is set at once.
            setText(currentText);
            return;
        }

        // Only a changed digit flips. For example, going from 12:39 to 12:40 flips both minute
        // digits and leaves the hour digits alone.
        if(!getText().toString().equals(currentText)){
            flipOutAnimator.start();
        }
    }
}
