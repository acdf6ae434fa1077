package app.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Emits particles from a generator along an EmitterSource into a view it adds over the container,
 * moves and draws them on every animation frame, and removes the view when they are done or on
 * stop().
 * Velocities are px per second and rotation speeds degrees per second, each with a deviation on
 * either side; Particle itself works in ms.
 */
public class ConfettiEmitter {
    private final Random random = new Random();
    private final ParticleGenerator generator;
    private final EmitterSource source;
    private final ViewGroup container;
    private final ParticleView particleView;
    private final List<Particle> particles = new ArrayList<>();

    private float velocityX;
    private float velocityDeviationX;
    private float velocityY;
    private float velocityDeviationY;
    private float rotationSpeed;
    private float rotationSpeedDeviation;
    private boolean touchEnabled;
    private int initialCount;
    /**
     * How long new particles are emitted, in ms; those already out fall on until they leave the
     * bounds.
     */
    private long duration;
    /**
     * Particles per second.
     */
    private float rate;

    private Rect bounds;
    private long startTime;
    private int emittedCount;

    /**
     * Runs once a frame while the emitter is on; particle time is the ms since start.
     */
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            updateParticles(SystemClock.elapsedRealtime() - startTime);
        }
    };

    public ConfettiEmitter(Context context, ParticleGenerator generator, EmitterSource source, ViewGroup container) {
        this.generator = generator;
        this.source = source;
        this.container = container;
        this.particleView = new ParticleView(context);
    }

    public ConfettiEmitter setVelocityX(float velocity, float deviation) {
        this.velocityX = velocity;
        this.velocityDeviationX = deviation;
        return this;
    }

    public ConfettiEmitter setVelocityY(float velocity, float deviation) {
        this.velocityY = velocity;
        this.velocityDeviationY = deviation;
        return this;
    }

    public ConfettiEmitter setRotationSpeed(float speed, float deviation) {
        this.rotationSpeed = speed;
        this.rotationSpeedDeviation = deviation;
        return this;
    }

    public ConfettiEmitter setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    public ConfettiEmitter setInitialCount(int initialCount) {
        this.initialCount = initialCount;
        return this;
    }

    public ConfettiEmitter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ConfettiEmitter setRate(float rate) {
        this.rate = rate;
        return this;
    }

    /**
     * Adds the particle view over the container and starts emitting. The container must already
     * be laid out, since its size is the particles' bounds.
     */
    public ConfettiEmitter start() {
        container.addView(particleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bounds = new Rect(0, 0, container.getWidth(), container.getHeight());
        startTime = SystemClock.elapsedRealtime();
        for (int i = 0; i < initialCount; i++) {
            addParticle(0);
        }

        particleView.postOnAnimation(frameTask);
        return this;
    }

    /**
     * Stops emitting, drops every particle and removes the view.
     */
    public void stop() {
        particleView.removeCallbacks(frameTask);
        particles.clear();
        container.removeView(particleView);
    }

    private void updateParticles(long time) {
        if (time <= duration) {
            // Example: rate 6 at 2500 ms means 15 particles emitted so far.
            int dueCount = initialCount + (int) (time * rate / 1000);
            while (emittedCount < dueCount) {
                addParticle(time);
            }
        }

        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().update(time)) {
                iterator.remove();
            }
        }

        if (time > duration && particles.isEmpty()) {
            stop();
        } else {
            particleView.invalidate();
            particleView.postOnAnimation(frameTask);
        }
    }

    private void addParticle(long time) {
        Particle particle = generator.createParticle(random);
        particle.reset();
        particle.setStartTime(time);
        float fraction = random.nextFloat();
        particle.setPosX(source.getInitialX(fraction));
        particle.setPosY(source.getInitialY(fraction));
        particle.setVelocityX(randomAround(velocityX, velocityDeviationX) / 1000f);
        particle.setVelocityY(randomAround(velocityY, velocityDeviationY) / 1000f);
        particle.setStartRotation(random.nextFloat() * 360f);
        particle.setRotationVelocity(randomAround(rotationSpeed, rotationSpeedDeviation) / 1000f);
        // No time limit: a particle lives until it leaves the bounds. setBounds comes last because
        // it derives the particle's lifetime from the values above.
        particle.setMaxDuration(-1);
        particle.setBounds(bounds);
        particles.add(particle);
        emittedCount++;
    }

    private float randomAround(float value, float deviation) {
        return value + deviation * (random.nextFloat() * 2 - 1);
    }

    /**
     * Draws the particles and, when touch is enabled, lets a finger drag one of them.
     */
    private class ParticleView extends View {
        private Particle draggedParticle;

        ParticleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : particles) {
                particle.draw(canvas);
            }
        }

        /**
         * Touches that hit no particle are not consumed, so they reach the views below.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!touchEnabled) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The particle drawn last is on top, so the search runs backwards.
                    for (int i = particles.size() - 1; i >= 0; i--) {
                        if (particles.get(i).startDrag(event)) {
                            draggedParticle = particles.get(i);
                            return true;
                        }
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (draggedParticle != null) {
                        draggedParticle.moveDrag(event);
                        invalidate();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (draggedParticle != null) {
                        draggedParticle.endDrag(event);
                        draggedParticle = null;
                        invalidate();
                        return true;
                    }
                    break;
            }
            return false;
        }
    }
}
