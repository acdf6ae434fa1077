/*
 * Null check that returns its argument for inline use, or throws NullPointerException with "<name>
 * must not be null".
 */
package app.alarm;

public final class Preconditions {
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage + " must not be null");
        }
        return reference;
    }
}
