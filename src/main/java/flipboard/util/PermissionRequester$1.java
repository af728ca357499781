/*
 * Wraps a source Observable so that each value passes on only after the activity has been granted
 * the given permission. A permission request is made for every value, not once for the whole
 * stream.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;

import rx.Observable;
import rx.f_2;

final class PermissionRequester$1 implements f_2 {
    final FlipboardActivity activity;
    final String permission;

    PermissionRequester$1(FlipboardActivity activity, String str) {
        this.activity = activity;
        this.permission = str;
    }

    @Override
    public final Object call(Object source) {
        // Each incoming value is replaced by the permission request's result, which the inner
        // function maps back to the original value.
        return ((Observable) source).c(new rx.b.f() {
            @Override
            public final Object call(final Object value) {
                return activity.requestPermission(permission).d(new rx.b.f() {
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
