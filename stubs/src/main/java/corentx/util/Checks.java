// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.util;

public class Checks {

    /**
     * Throws IllegalArgumentException with the message when the condition is false.
     */
    public static void ensure(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
