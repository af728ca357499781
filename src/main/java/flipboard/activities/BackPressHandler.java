/*
 * Declares a single back-press hook that returns a boolean to its caller.
 */
package flipboard.activities;

public interface BackPressHandler {
    boolean onBackPressed();
}
