/*
 * Argument checks; checkFinite rejects NaN and both infinities with an IllegalArgumentException
 * that names the value.
 */
package core;

public final class Checks {
    public static void checkFinite(float value, String name) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException(name + " must be finite, was " + value);
        }
    }
}
