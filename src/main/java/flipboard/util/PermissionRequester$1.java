/*
 * Wraps a source Observable so that each value passes on only after the activity has been granted
 * the given permission. A permission request is made for every value, not once for the whole
 * stream.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;

import rx.Observable;

final class PermissionRequester$1 implements Observable.Transformer {
    final FlipboardActivity activity;
    final String permission;

    PermissionRequester$1(FlipboardActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final Object call(Object source) {
        // Each incoming value is replaced by the permission request's result, which the inner
        // function maps back to the original value.
        return ((Observable) source).flatMap(new rx.functions.Func1() {
            @Override
            public final Object call(final Object value) {
                return activity.requestPermission(permission).map(new rx.functions.Func1() {
                    @Override
                    public final Object call(Object granted) {
                        if (((Boolean) granted).booleanValue()) {
                            return value;
                        }
                        // A denial throws instead of returning a value, and the message names the
                        // permission that was refused.
                        throw new RuntimeException("Permission not granted: " + permission);
                    }
                });
            }
        });
    }
}
