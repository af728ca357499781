/*
 * Asks for Android permissions as part of an Observable chain.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;

import rx.Observable;

public final class PermissionRequester {

    /**
     * @return a transformer that passes each value on once the activity holds the permission, and
     * fails the chain when the user refuses it
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable.Transformer<T, T> requestPermission(FlipboardActivity activity, String permission) {
        return new PermissionRequester$1(activity, permission);
    }
}
