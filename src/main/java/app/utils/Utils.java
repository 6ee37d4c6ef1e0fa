package app.utils;

/**
 * Final with only a private constructor, so it cannot be subclassed.
 */
public final class Utils {
    private Utils() {
        // prevent class instantiation
    }
}
