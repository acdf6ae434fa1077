package app.alarm;

/**
 * The line, in the emitting view's pixels, that particles start from: (x0, y0) to (x1, y1).
 */
public class EmitterSource {
    private final int x0;
    private final int y0;
    private final int x1;
    private final int y1;

    public EmitterSource(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    /**
     * A fraction of 0 gives the line's start and 1 its end.
     */
    public float getInitialX(float fraction) {
        return x0 + (x1 - x0) * fraction;
    }

    public float getInitialY(float fraction) {
        return y0 + (y1 - y0) * fraction;
    }
}
