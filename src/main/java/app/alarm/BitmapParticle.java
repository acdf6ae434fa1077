/*
 * Draws a particle as a fixed bitmap and reports the bitmap's own size as the particle's size, so
 * the base class's bound and hit-test maths match what is drawn.
 */
package app.alarm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapParticle extends Particle {
    private final float halfWidth;
    private final float halfHeight;
    private final Bitmap bitmap;

    public BitmapParticle(Bitmap bitmap) {
        this.bitmap = bitmap;
        halfWidth = bitmap.getWidth() / 2f;
        halfHeight = bitmap.getHeight() / 2f;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawParticle(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float rotation, float progress) {
        // Both calls pre-concatenate onto the matrix the caller has just reset, so the bitmap is
        // first rotated about its own centre (the cached half sizes) and then moved to (x, y).
        matrix.preTranslate(x, y);
        matrix.preRotate(rotation, halfWidth, halfHeight);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
