/*
 * Shows the given dialog under the tag accept_invite, but only while the activity is resumed;
 * otherwise the dialog is dropped.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.SimpleDialogFragment;

final class SectionFragment$5$3
  implements Runnable
{
  final SectionFragment$5 parent;
  final SimpleDialogFragment dialog;
  
  SectionFragment$5$3(SectionFragment$5 parent, SimpleDialogFragment dialog)
  {
    this.parent = parent;
    this.dialog = dialog;
  }
  
  @Override
  public final void run()
  {
    // Checking resumed avoids committing a fragment transaction while the activity is paused,
    // which Android can reject once state has been saved.
    if (parent.activity.resumed) {
      dialog.show(parent.activity.getSupportFragmentManager(), "accept_invite");
    }
  }
}
