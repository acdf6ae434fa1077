/*
 * Robolectric test, run with native graphics, of the confetti effect on the main screen. Tapping
 * the box image must add a particle view to the box container. That view must draw something,
 * change from frame to frame, and be removed again. The helper renders a view into a bitmap so
 * frames can be compared pixel by pixel. Pausing the Choreographer makes animation time advance
 * only when the test idles the looper.
 */
package com.teltator.alarmclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.teltator.alarmclock.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfettiTest {

    /**
     * Renders the view at its current laid-out size into an ARGB_8888 bitmap and returns the
     * pixels row by row. A view of zero width or height makes createBitmap throw.
     */
    private static int[] pixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void boxTapRunsConfettiOverContainerUntilStop() {
        MainActivity main = TestApp.startMain().get();
        // Frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        FrameLayout box = main.findViewById(R.id.box_container);
        int children = box.getChildCount();
        main.findViewById(R.id.ad_box_bounce_image).performClick();
        // The tap must append exactly one child after the existing ones, so the new view sits at
        // the old child count.
        assertEquals(children + 1, box.getChildCount());
        View particles = box.getChildAt(children);

        // At 1500 ms the effect is still running, and matching widths show the particle layer
        // spans the whole container.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(box.getWidth(), particles.getWidth());
        int[] frame = pixels(particles);
        // In ARGB_8888 a fully transparent pixel is 0, so any non-zero value means particles were
        // drawn.
        assertTrue(Arrays.stream(frame).anyMatch(p -> p != 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A frame 100 ms later must differ, which shows the particles move rather than stand
        // still.
        assertFalse(Arrays.equals(frame, pixels(particles)));

        // At 5100 ms after the tap the particle view must have removed itself, restoring the
        // original child count.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(children, box.getChildCount());
    }
}
