/*
 * Runs one debug action picked from a list dialog: the clicked index selects a label from the same
 * array the dialog shows, and the label text decides what runs. Most actions log state or call the
 * current user, the manager or the network layer at once, while the search, memory dump and GL
 * dump hand work to separate callbacks.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;

import flipboard.gui.dialog.FLProgressDialog;
import flipboard.io.NetworkManager;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.PickTocItemRunnable;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.File;
import java.util.Map;

final class FlipboardActivity$8 implements DialogInterface.OnClickListener {
   /**
    * Labels in dialog order, so the clicked index maps straight to one; a label matching no branch
    * does nothing.
    */
   final CharSequence[] sequences;
   final FlipboardActivity activity;

   FlipboardActivity$8(FlipboardActivity activity, CharSequence[] sequences) {
      this.activity = activity;
      this.sequences = sequences;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      CharSequence label = this.sequences[which];
      if ("Dump Views".equals(label)) {
         // The first child of android.R.id.content is the activity's root layout, which
         // is what gets logged.
         FlipboardUtil.logViewHierarchy(((ViewGroup)this.activity.findViewById(android.R.id.content)).getChildAt(0));
      } else if ("Fake New TOC Items".equals(label)) {
         User user = FlipboardManager.instance.currentUser;
         for (Section section : user.sections) {
            // Only sections with more than two items lose their first item, so at least two
            // remain. Each then gets a PickTocItemRunnable posted after 1000 to 1999 ms, since
            // (int)(random * 1000) is 0 to 999.
            if (section.getItems().size() > 2) {
               section.items.remove(0);
               user.flipboardManager.postDelayedToMain((int)(Math.random() * 1000.0D) + 1000, new PickTocItemRunnable(user, section));
            }
         }
      } else if ("Sync Down User State".equals(label)) {
         FlipboardManager.instance.currentUser.addListener(null);
      } else if ("Clear Watched Files".equals(label)) {
         File file = FlipboardManager.instance.getSharedDirectory();
         for (String fileName : file.list()) {
            // Logs each entry name of the shared directory with whether its delete returned true.
            Log.main.debug("remove file %s => %s", fileName, Boolean.valueOf((new File(file, fileName)).delete()));
         }
      } else if ("Dump SharedPrefs".equals(label)) {
         for (Map.Entry<String, ?> entry : this.activity.preferences.getAll().entrySet()) {
            Log.main.debug("%s=%s", entry.getKey(), entry.getValue());
         }
      } else if ("Delete All Section Items".equals(label)) {
         FlipboardManager.instance.currentUser.clearSectionItems();
      } else if ("Refresh One Section".equals(label)) {
         FlipboardManager.instance.currentUser.refreshFirstEmptySection();
      } else if ("Debugger Breakpoint".equals(label)) {
         FlipboardManager.logBreakpoint();
      } else if ("Dump Network".equals(label)) {
         NetworkManager.instance.logStatus("network info");
      } else if ("Test Search".equals(label)) {
         // A full search for the fixed query "cars" as the current user, with results going to
         // FlipboardActivityClosure8x1.
         this.activity.manager.getFlap().search(this.activity.manager.currentUser, "cars", Flap.SearchType.FULL, new FlipboardActivityClosure8x1(this), null, -1);
      } else if ("Dump Sections".equals(label)) {
         this.activity.manager.currentUser.logSections();
      } else if ("Dump memory to sd".equals(label)) {
         String dirPath = Environment.getExternalStorageDirectory().getPath();
         FLProgressDialog progressDialog = new FLProgressDialog(this.activity, "Dumping memory to " + dirPath + "/dump.hprof");
         this.activity.showDialogSafely(progressDialog);
         // The dialog is shown first, then FlipboardActivityClosure8x2 gets the path and dialog
         // 500 ms later on the manager's timer.
         this.activity.manager.timer.schedule(new FlipboardActivityClosure8x2(this, dirPath, progressDialog), 500L);
      } else if (label.equals("Dump gl")) {
         Log.main.info("Getting ready to dump gl");
         // FlipboardActivityClosure8x3 runs 5000 ms later on the manager's timer.
         this.activity.manager.timer.schedule(new FlipboardActivityClosure8x3(this), 5000L);
      }
   }
}
