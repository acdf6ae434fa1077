package app.alarm;

/**
 * A simple check with boolean result based on some conditions.
 * Useful when we could get condition result by a function
 */
public interface BooleanCheck {
    boolean check();

    /**
     * This is a shared constant that always returns false. Interface fields are implicitly public
     * static final.
     */
    BooleanCheck falseCheck = new BooleanCheck() {
        @Override
        public boolean check() {
            return false;
        }
    };
}
