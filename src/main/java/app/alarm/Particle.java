package app.alarm;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;

/**
 * Represents any particle with some movement that can be used to visualize physics-based movements.
 */
public abstract class Particle {
    /**
     * Shared by every draw of this particle; drawAt resets it each time.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean dragging;
    private float touchX;
    private float touchY;
    private float grabOffsetX;
    private float grabOffsetY;
    /**
     * Obtained in startDrag and recycled in endDrag. moveDrag and endDrag therefore only work
     * between a startDrag that returned true and its endDrag.
     */
    private VelocityTracker velocityTracker;

    private Rect bounds;
    /**
     * -1 means the next update call takes its time as the start; endDrag sets it.
     */
    private long startTime; // ms
    private float posX; // px
    private float posY; // px
    private float velocityX; // px / ms
    private float velocityY; // px / ms
    private float accelerationX; // px / ms^2
    private float accelerationY; // px / ms^2
    /**
     * The override velocities are null when that axis has no speed cap.
     */
    private Float xOverrideVelocity; // px / ms
    private Float yOverrideVelocity; // px / ms
    private Long xStopTime; //ms
    private Long yStopTime; //ms
    private float startRotation; // deg
    private float rotationVelocity; // deg / ms
    private float rotationAcceleration; // deg / ms^2
    private Float rotationOverrideVelocity; // deg / ms
    private Long rotationStopTime; //ms
    /**
     * A negative value means no time limit, so only the bounds end the particle.
     */
    private long maxDuration; // ms
    /**
     * Derived in setBounds as the earlier of maxDuration and the time to leave the bounds.
     */
    private float duration; // ms
    private float progress; // [0, 1]
    private Interpolator interpolator;

    private float currentX;
    private float currentY;
    private float currentRotation;
    private int alpha;
    private boolean started;
    private boolean finished;

    public Particle() {}

    /**
     * Sets the bounds on the particle. This restricts the visibility and lifetime of the particle
     * to when it is within the bounds.
     * @param bounds The bounds to constrain the particle to.
     */
    public void setBounds(Rect bounds) {
        // Call this after all motion setters. Stop times and duration are derived here from the
        // current values, and changing a setter afterwards leaves them stale. draw also needs
        // bounds for its clip.
        this.bounds = bounds;

        xStopTime = computeStopTime(xOverrideVelocity, velocityX, accelerationX);
        yStopTime = computeStopTime(yOverrideVelocity, velocityY, accelerationY);
        rotationStopTime = computeStopTime(rotationOverrideVelocity, rotationVelocity, rotationAcceleration);

        duration = maxDuration >= 0 ? maxDuration : Long.MAX_VALUE;
        // The lower bound is moved back by the particle's size, so the particle counts as out only
        // once it is fully past the left or top edge. Example: with width 20 and left 0, x exits
        // at -20.
        duration = Math.min(computeTimeToBound(posX, velocityX, accelerationX, xStopTime, xOverrideVelocity, bounds.left - getWidth(), bounds.right), duration);
        duration = Math.min(computeTimeToBound(posY, velocityY, accelerationY, yStopTime, yOverrideVelocity, bounds.top - getHeight(), bounds.bottom), duration);

        // The paint alpha follows the current alpha each time the bounds are set.
        applyPaint(paint);
    }

    /**
     * The edges are inclusive. The test uses the last computed position, not the drag position.
     */
    private boolean containsPoint(float x, float y) {
        return currentX <= x && x <= currentX + getWidth() &&
                currentY <= y && y <= currentY + getHeight();
    }

    /**
     * Starts dragging the particle manually. This will only drag the particle if the down event
     * falls within this particle's bounds. When dragging is started, the particle will move with
     * the pointer.
     * @param downEvent The down event to start dragging with.
     * @return True if the particle will be dragged for the rest of the gesture, false otherwise.
     */
    public boolean startDrag(MotionEvent downEvent) {
        float x = downEvent.getX();
        float y = downEvent.getY();

        if (containsPoint(x, y)) {
            dragging = true;

            // Save the touch info for later
            touchX = x;
            touchY = y;
            // This offset from the pointer to the top-left corner stops the particle jumping to
            // the pointer. Example: particle at 100 and touch at 110 give -10.
            grabOffsetX = currentX - x;
            grabOffsetY = currentY - y;

            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(downEvent);

            return true;
        }

        return false;
    }

    /**
     * Drags the particle this call corresponds to the move event.
     * @param moveEvent The move event to update the particle's location with.
     */
    public void moveDrag(MotionEvent moveEvent) {
        // Update the particle's location
        touchX = moveEvent.getX();
        touchY = moveEvent.getY();
        velocityTracker.addMovement(moveEvent);
    }

    /**
     * Concludes dragging the particle, restarting its motion from the release point with the
     * tracked velocity.
     * @param upEvent The action up event to finish dragging the particle.
     */
    public void endDrag(MotionEvent upEvent) {
        velocityTracker.addMovement(upEvent);
        // A unit of 1 ms yields px/ms, the same unit as velocityX/Y.
        velocityTracker.computeCurrentVelocity(1);

        // Reset the particle basis
        startTime = -1;
        posX = upEvent.getX() + grabOffsetX;
        posY = upEvent.getY() + grabOffsetY;
        velocityX = velocityTracker.getXVelocity();
        velocityY = velocityTracker.getYVelocity();
        // Rotation carries on from the angle shown at release.
        startRotation = currentRotation;

        velocityTracker.recycle();

        // Update the particle's bounds
        setBounds(bounds);
        // This is cleared last. While dragging, update never marks the particle finished.
        dragging = false;
    }

    /**
     * Computes the stop time along an axis based on provided parameters. The returned time is
     * ms, and is a time at which the velocity in said axis may have to start being overridden.
     * @param overrideVelocity The speed to bound velocity to. Bounded vel = min(speed, overrideVel).
     * @param speed The initial speed before acceleration bounds it to overrideVel.
     * @param acceleration The acceleration of the object.
     * @return Null if the object does not need to stop, otherwise the time it stops.
     */
    protected static Long computeStopTime(Float overrideVelocity, float speed, float acceleration) {
        // Ensure the object has an override velocity
        if (overrideVelocity == null) {
            return null;
        }

        // With acceleration, compute when the speed reaches the override velocity
        if (acceleration != 0) {
            // Example: override 0.5, speed 0.1 and acceleration 0.002 give (0.5 - 0.1) / 0.002 =
            // 200 ms. A result at or below 0 is clamped to 0, so the cap applies from the start.
            long stopTime = (long) ((overrideVelocity - speed) / acceleration);
            return (stopTime <= 0) ? 0 : stopTime;
        }

        // The object moves at a constant velocity and doesn't stop
        return (overrideVelocity < speed) ? 0L : null;
    }

    /**
     * Computes the time until this particle crosses a specific boundary. Then the particle time
     * begins at zero, this will return the time, in ms, that the particle will first cross the
     * boundary assuming that the particle's physics don't change (no colliding into other
     * particles). If the particle will never cross the boundary, the result will be
     * {@link Long#MAX_VALUE}.
     * @param initialPos The initial position of the particle for this axis,
     * @param initialSpeed The initial velocity of the particle for this axis,
     * @param acceleration The acceleration of the particle for this axis,
     * @param stopTime The time to stop maximum velocity and start using override velocity,
     * @param overrideVelocity The max velocity of the particle for this axis,
     * @param lowerBound The lower bound for the given axis,
     * @param upperBound The upper bound for the given axis. Must be more than the lower bound.
     * @return The time, in ms, that the particle will first cross the boundary, or
     * {@link Long#MAX_VALUE} if it never will.
     */
    protected static long computeTimeToBound(float initialPos, float initialSpeed, float acceleration, Long stopTime, Float overrideVelocity, int lowerBound, int upperBound) {
        // With acceleration, the bound on the side the acceleration points to is used: a positive
        // value picks upperBound, otherwise lowerBound.
        if (acceleration != 0) {
            // xf= x0 + v* t + .5 * a * t^2
            int boundDelta = (acceleration > 0) ? upperBound : lowerBound;

            // The caller supplies stopTime, so a value of 0 means the override velocity governs
            // the whole motion.
            if (stopTime != null && stopTime >= 0) {
                // Split the motion into two phases: accelerating until stopTime, then constant override velocity
                // from stopTime to desiredY: desiredY = y0 + (n*speed) + (.5 * a * n^2) + ((t - n) * beta)
                // from stopTime to desiredY (algebra): t = (desiredY - y0 - (n*speed) - (.5 * a * n^2) + (beta * n)) / beta
                double timeToBoundFromStop = (boundDelta - initialPos - (stopTime * initialSpeed) - (.5 * acceleration * stopTime * stopTime) + (overrideVelocity * stopTime)) / overrideVelocity;
                // A non-positive time means the bound is never ahead, so MAX_VALUE is returned.
                // The cast drops fractional milliseconds.
                return (timeToBoundFromStop > 0) ? (long) timeToBoundFromStop : Long.MAX_VALUE;
            } else {
                // Compute both roots and pick the first positive one
                // desiredY = y0 + v * t + .5 * acceleration * t^2
                double sqrt = Math.sqrt(2 * acceleration * boundDelta - 2*acceleration*initialPos + initialSpeed*initialSpeed);
                // A negative discriminant makes sqrt NaN. Every comparison with NaN is false, so
                // MAX_VALUE results. Example: x0 0, v 0, a 0.002 and bound 100 give first ≈ -316
                // and second ≈ 316 ms.
                double first = (-sqrt - initialSpeed) / acceleration;
                if (first > 0) {
                    return (long) first;
                }
                double second = (sqrt - initialSpeed) / acceleration;
                return (second > 0) ? (long) second : Long.MAX_VALUE;
            }
        } else {
            // If there's a stop time, the override velocity applies.
            if (stopTime != null) {
                // Without acceleration, computeStopTime only yields 0 or null, so a stop time
                // means the cap holds throughout. overrideVelocity must be non-null here.
                initialSpeed = overrideVelocity;
            }
            int boundDelta = (initialSpeed > 0) ? upperBound : lowerBound;

            if (initialSpeed != 0) {
                // Example: x0 50, speed -0.5 and lower bound -20 give (-20 - 50) / -0.5 = 140 ms.
                double time = (boundDelta - initialPos) / initialSpeed;
                return (time > 0) ? (long) time : Long.MAX_VALUE;
            } else {
                // This object will never reach the bound
                return Long.MAX_VALUE;
            }
        }
    }

    /**
     * Resets this particle to ready it for future use. Properties like stopTime and duration are
     * recycled variables and are overwritten in setBounds.
     */
    public void reset() {
        // The start time goes back to 0, not -1, so a reused particle needs setStartTime if it
        // should start later. setBounds must run again before the next use.
        startTime = 0;
        posX = 0;
        posY = 0;
        velocityX = 0;
        velocityY = 0;
        accelerationX = 0;
        accelerationY = 0;
        xOverrideVelocity = null;
        yOverrideVelocity = null;
        xStopTime = null;
        yStopTime = null;
        startRotation = 0;
        rotationVelocity = 0;
        rotationAcceleration = 0;
        rotationOverrideVelocity = null;
        rotationStopTime = null;
        maxDuration = 0;
        duration = 0;
        progress = 0;
        interpolator = null;
        currentX = 0;
        currentY = 0;
        currentRotation = 0;
        // 255 means fully opaque until an interpolator changes it.
        alpha = 255;
        started = false;
        finished = false;
    }

    /**
     * Called after a bound is set to update the paint appropriately.
     * @param paint The paint to modify.
     */
    protected void applyPaint(Paint paint) {
        paint.setAlpha(alpha);
    }

    /**
     * Updates this particle based on the current time
     * @param time The current time in ms.
     * @return false if this particle has finished, true otherwise.
     */
    public boolean update(long time) {
        // This is the deferred start set by endDrag.
        if (startTime == -1) {
            startTime = time;
        }

        long timeSinceStart = time - startTime;
        // Before startTime the particle is neither moved nor drawn.
        started = timeSinceStart >= 0;

        if (started && !finished) {
            currentX = computePosition(timeSinceStart, posX, velocityX, accelerationX, xStopTime, xOverrideVelocity);
            currentY = computePosition(timeSinceStart, posY, velocityY, accelerationY, yStopTime, yOverrideVelocity);
            currentRotation = computePosition(timeSinceStart, startRotation, rotationVelocity, rotationAcceleration, rotationStopTime, rotationOverrideVelocity);
            // The interpolator maps life fraction to opacity and should return values in [0, 1].
            // Example: fraction 0.5 mapped to 0.4 gives alpha 102.
            alpha = (interpolator != null) ?
                    (int) (interpolator.getInterpolation(timeSinceStart/duration) * 255) :
                    255;

            // If the timeSinceStart >= duration, finished = true
            finished = !dragging && timeSinceStart >= duration;

            // Progress is capped at 1 because time keeps running past duration while dragging or
            // between frames.
            progress = Math.min(1, timeSinceStart / duration);
        }

        // Once finished, later calls skip the update block, so the particle stays finished until
        // reset.
        return !finished;
    }

    /**
     * Computes the position based on a set of parameters.
     * @param timeSinceStart The time elapsed since the particle was created (in ms).
     * @param initialPosition The initial position of the particle.
     * @param initialSpeed The initial speed of the particle.
     * @param acceleration The acceleration of the particle.
     * @param stopTime null if the particle doesn't stop, otherwise the time to switch to override.
     * @param overrideVelocity null if the particle doesn't stop, otherwise the speed to cap at.
     * @return The position of the particle with the given parameters.
     */
    private float computePosition(long timeSinceStart, float initialPosition, float initialSpeed, float acceleration, Long stopTime, Float overrideVelocity) {
        // After stopTime, the position continues linearly at the override velocity from where
        // acceleration left it. Example: a 0.002, stop 200 ms, override 0.4, t 300 gives 40 + 100
        // * 0.4 = 80 px.
        if (stopTime != null && timeSinceStart >= stopTime) {
            return initialPosition + initialSpeed * stopTime + .5f * acceleration * stopTime * stopTime + ((timeSinceStart - stopTime) * overrideVelocity);
        } else {
            return initialPosition + initialSpeed * timeSinceStart + .5f * acceleration * timeSinceStart * timeSinceStart;
        }
    }

    /**
     * Draws the particle at its current state.
     * @param canvas The canvas to draw the particle on.
     */
    public void draw(Canvas canvas) {
        // While dragging, the particle is drawn under the pointer even if not started or already
        // finished.
        if (dragging) {
            drawAt(canvas, touchX + grabOffsetX, touchY + grabOffsetY, currentRotation, progress);
        } else if (started && !finished) {
            drawAt(canvas, currentX, currentY, currentRotation, progress);
        }
    }

    /**
     * Draws the particle on a canvas at a specific location and rotation.
     * @param canvas The canvas to draw the particle on.
     * @param posX The position to draw the particle at.
     * @param posY The position to draw the particle at.
     * @param degRotation The rotation to draw the particle at, in degrees.
     */
    private void drawAt(Canvas canvas, float posX, float posY, float degRotation, float progress) {
        canvas.save();
        // Clipping to bounds hides anything outside them. save/restore keeps the clip from
        // reaching later draws. bounds must be set before the first draw.
        canvas.clipRect(bounds);

        // Update matrix and alpha
        matrix.reset();
        // Alpha is re-applied on every draw because update changes it each frame.
        paint.setAlpha(alpha);

        // Draw the particle
        drawParticle(canvas, matrix, paint, posX, posY, degRotation, progress);

        canvas.restore();
    }

    /**
     * The width of the particle.
     * @return The width of the particle.
     */
    public abstract int getWidth();

    /**
     * The height of the particle.
     * @return The height of the particle.
     */
    public abstract int getHeight();

    /**
     * Abstract method to be implemented by callers to draw the particle at the given angle and
     * location.
     * @param canvas The canvas to draw the particle on.
     * @param matrix A matrix to use for transforms. This is already reset before it's passed in.
     * @param paint The paint to draw for this particle.
     * @param posX The x position of the particle on the canvas.
     * @param posY The y position of the particle on the canvas.
     * @param degRotation The rotation of the particle, in degrees.
     * @param progress The progress from 0 to 1 of the particle's life.
     */
    protected abstract void drawParticle(Canvas canvas, Matrix matrix, Paint paint, float posX, float posY, float degRotation, float progress);

    /**
     * These setters only store values. setBounds must follow so that the derived stop times and
     * duration match.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setAccelerationX(float accelerationX) {
        this.accelerationX = accelerationX;
    }

    public void setAccelerationY(float accelerationY) {
        this.accelerationY = accelerationY;
    }

    public void setXOverrideVelocity(Float xOverrideVelocity) {
        this.xOverrideVelocity = xOverrideVelocity;
    }

    public void setYOverrideVelocity(Float yOverrideVelocity) {
        this.yOverrideVelocity = yOverrideVelocity;
    }

    public void setStartRotation(float startRotation) {
        this.startRotation = startRotation;
    }

    public void setRotationVelocity(float rotationVelocity) {
        this.rotationVelocity = rotationVelocity;
    }

    public void setRotationAcceleration(float rotationAcceleration) {
        this.rotationAcceleration = rotationAcceleration;
    }

    public void setRotationOverrideVelocity(Float rotationOverrideVelocity) {
        this.rotationOverrideVelocity = rotationOverrideVelocity;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
