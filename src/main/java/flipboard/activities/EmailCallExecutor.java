/*
 * Rx mapping step in the email submission pipeline: it takes the prepared retrofit Call, executes
 * it, and hands the Response to the next stage.
 */
package flipboard.activities;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;

final class EmailCallExecutor implements rx.functions.Func1 {
    final EmailSubmitDialogListener dialogListener;

    EmailCallExecutor(EmailSubmitDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final Object call(Object call) {
        return executeCall((Call) call);
    }

    // Runs the call synchronously on the subscribing thread
    private static Response executeCall(Call call) {
        try {
            return call.execute();
        } catch (IOException e) {
            // Func1 cannot throw the checked IOException, so it is wrapped, and Rx delivers the
            // wrapper to the subscriber's onError.
            throw new RuntimeException("IO error", e);
        }
    }
}
