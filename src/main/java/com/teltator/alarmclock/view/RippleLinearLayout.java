/*
 * A LinearLayout that shows a press ripple. On touch down it tints the view and grows a
 * translucent circle from the touch point while moving the circle's centre toward the view centre.
 * Each frame adds speed, dx and dy, all fixed in computeRipple. Lifting the finger or cancelling
 * multiplies those steps by five so the ripple ends quickly. The click is passed on 150 ms later.
 */
package com.teltator.alarmclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RippleLinearLayout extends LinearLayout {

    private int touchX;
    private int touchY;

    /**
     * This is the ripple's centre; it starts at the touch point and moves by dx and dy each frame.
     */
    private float circleX;
    private float circleY;

    private float dx;
    private float dy;

    private float maxRadius;

    private float radius;

    private final Rect bounds = new Rect();

    private boolean released = false;

    /**
     * Pixels of radius added per frame; while it is zero, onDraw neither grows the circle nor asks
     * for another frame.
     */
    private float speed;

    /**
     * Radius, dx and dy are divided by this, so the ripple reaches full size in about this many
     * frames: 15 times the density, or 30 at density 2.
     */
    private float rippleStep;

    private final int duration = 150;

    /**
     * When true, onDraw draws normally, with no tint and no circle.
     */
    private boolean idle;

    private final int padding = 10;


    private Paint ripplePaint;


    public RippleLinearLayout(Context context) {
        super(context);
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    private void init(Context context) {
        ripplePaint.setColor(0x25000000);
        rippleStep = 15F;
        rippleStep *= getResources().getDisplayMetrics().density;
        idle = true;
        // A layout without a background is not drawn unless told, and onDraw paints the ripple.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (idle) {
            super.onDraw(canvas);
        } else {
            // The tint and circle are drawn in onDraw, which runs before the children are drawn,
            // so the ripple sits under child views.
            canvas.drawColor(0x15000000);
            super.onDraw(canvas);
            if (speed != 0F) {
                radius += speed;
                circleX += dx;
                circleY += dy;
                // When the circle passes the half-diagonal it resets; one more invalidate clears
                // the tint only if the finger is already up, otherwise the last frame stays until
                // something redraws.
                if (radius > maxRadius) {
                    radius = 0F;
                    idle = true;
                    if (released) {
                        invalidate();
                    }
                } else {
                    canvas.drawCircle(circleX, circleY, radius, ripplePaint);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bounds.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    // Ripple grows from the touch point while its centre moves toward the view centre
    private void computeRipple() {
        // The ripple must reach the farthest corner from the centre: a 200 x 100 px view gives
        // sqrt(100*100 + 50*50) ≈ 111.8, so at step 30 the radius grows about 3.73 px per frame.
        maxRadius = (float) Math.sqrt(bounds.width() / 2 * bounds.width() / 2 + bounds.height() / 2 * bounds.height() / 2);
        speed = maxRadius / rippleStep;
        dx = (bounds.width() / 2 - touchX) / rippleStep;
        dy = (bounds.height() / 2 - touchY) / rippleStep;
        circleX = touchX;
        circleY = touchY;
        radius = 0F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                released = false;
                idle = false;

                final int index = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, index);
                if (pointerId == MotionEvent.INVALID_POINTER_ID) {
                    break;
                }
                touchX = (int) MotionEventCompat.getX(event, index);
                touchY = (int) MotionEventCompat.getY(event, index);
                computeRipple();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The steps become five times larger and are truncated to whole pixels: a speed of
                // 3.73 becomes 18.
                speed = (int) (speed * 5);
                dx = (int) (dx * 5);
                dy = (int) (dy * 5);
                released = true;
                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The click runs 150 ms later on the UI thread so the ripple can show, yet true is
        // returned at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                RippleLinearLayout.super.performClick();
            }
        }, duration);
        return true;
    }
}
