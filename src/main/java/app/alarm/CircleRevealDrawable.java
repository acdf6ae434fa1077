/*
 * Draws a touch reveal. On touch-down, a filled circle grows from the touch point while its centre
 * slides to the middle of the bounds, and a translucent overlay fades in behind it. handleTouch
 * starts a one-second animation whose updates write radius, circle position and background colour,
 * which draw() reads. Bounds must be set before a touch, since they supply the centre and the
 * final radius.
 */
package app.alarm;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

public class CircleRevealDrawable extends Drawable {
    private Paint paint;
    private int color;
    private float centerX;
    private float centerY;
    private float radius = 0;
    /**
     * Extra alpha from 0 to 255, applied on top of the colour's own alpha. It starts at 50, so a
     * colour set before setAlpha is drawn at 50/255 of its alpha.
     */
    private float alpha = 50;
    private float maxRadius;
    private float circleX;
    private float circleY;
    private int overlayColor = 0x30000000;
    private int backgroundColor = 0;

    public CircleRevealDrawable() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
    }

    public void setOverlayColor(int color) {
        this.overlayColor = color;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startReveal(event.getX(), event.getY());
            default:
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.centerX = bounds.centerX();
        this.centerY = bounds.centerY();
        // The final radius is half the larger side: bounds (0,0,400,200) give centre (200,100) and
        // maxRadius 200.
        this.maxRadius = Math.max(this.centerX, this.centerY);
    }

    protected int blendAlpha(int color, int alpha) {
        // Scales only the alpha byte of color by alpha/255 and keeps RGB. For example, overlay
        // 0x30000000 at alpha 128 gives 48 × 128/255 = 24.09, truncated to 24, which is
        // 0x18000000.
        int baseAlpha = color >> 24 & 255;
        baseAlpha = (int) (baseAlpha * (alpha / 255.0F));
        return baseAlpha << 24 | (color >> 16 & 255) << 16 | (color >> 8 & 255) << 8 | color & 255;
    }

    protected void startReveal(final float x, final float y) {
        // The radius resets at once so each touch restarts from a point. Every call starts its own
        // animator.
        this.radius = 0.0F;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setTarget(this);
        animator.setDuration(1000L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The decelerated fraction runs from 0 to 1. It moves the circle linearly from the
                // touch point to the centre, and the overlay alpha from 0 to the overlay's full
                // alpha.
                float value = animation.getAnimatedFraction();
                CircleRevealDrawable.this.radius = CircleRevealDrawable.this.maxRadius * value;
                CircleRevealDrawable.this.circleX = x + (CircleRevealDrawable.this.centerX - x) * value;
                CircleRevealDrawable.this.circleY = y + (CircleRevealDrawable.this.centerY - y) * value;
                CircleRevealDrawable.this.backgroundColor = CircleRevealDrawable.this.blendAlpha(CircleRevealDrawable.this.overlayColor, (int) (value * 255.0F));
                CircleRevealDrawable.this.invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawColor(this.backgroundColor);
        canvas.drawCircle(this.circleX, this.circleY, this.radius, this.paint);
    }

    public void setColor(int color) {
        this.color = color;
        this.updatePaint();
    }

    @Override
    public void setAlpha(@IntRange(from = 0L,to = 255L) int alpha) {
        this.alpha = alpha;
        this.updatePaint();
    }

    protected void updatePaint() {
        this.paint.setColor(this.color);
        // paint.setColor has already applied the colour's own alpha, which is then scaled by the
        // extra alpha: 200 × 128/255 gives 100.
        if (this.alpha != 255.0F) {
            int colorAlpha = this.paint.getAlpha();
            this.paint.setAlpha((int) (colorAlpha * (this.alpha / 255.0F)));
        }

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (this.paint.getColorFilter() != colorFilter) {
            this.paint.setColorFilter(colorFilter);
        }

    }

    @Override
    public int getOpacity() {
        return this.paint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
