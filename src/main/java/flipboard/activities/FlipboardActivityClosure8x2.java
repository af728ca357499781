/*
 * Timer task that writes a heap dump: after a pause of 500 ms, it calls Debug.dumpHprofData for
 * dump.hprof under the given directory, then posts FlipboardActivity$8$2$1 to the main thread to
 * close the progress dialog and show a toast.
 */
package flipboard.activities;

import android.os.Debug;

import flipboard.gui.dialog.FLProgressDialog;

import java.io.IOException;
import java.util.TimerTask;

final class FlipboardActivityClosure8x2 extends TimerTask {
    final FlipboardActivity$8 parent;
    final FLProgressDialog dialog;
    final String dumpDirectory;

    FlipboardActivityClosure8x2(FlipboardActivity$8 parent, String dumpDirectory, FLProgressDialog dialog) {
        super();
        this.parent = parent;
        this.dumpDirectory = dumpDirectory;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // An interrupted sleep is only logged; the dump still runs.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            FlipboardActivity.activitiesLog.error("%-E", e);
        }
        try {
            Debug.dumpHprofData(this.dumpDirectory + "/" + "dump.hprof");
        } catch (IOException e) {
            FlipboardActivity.activitiesLog.error("%-E", e);
        }
        // Work on the dialog and toast is posted to the main thread, because this task runs on the
        // timer's thread.
        this.parent.activity.manager.runOnMainThread(new FlipboardActivity$8$2$1(this));
    }
}
