/*
 * Feeds a batch of new items to the fragment as a refresh and clears the section's in-progress
 * flag. It then shows a short "Refreshed" toast if an activity is still attached.
 */
package flipboard.gui.section;

import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.ProgressToast;

import java.util.List;

final class SectionFragment$44
  implements Runnable
{
  final SectionFragment fragment;
  final List items;
  
  SectionFragment$44(SectionFragment fragment, List items)
  {
    this.fragment = fragment;
    this.items = items;
  }
  
  @Override
  public final void run()
  {
    fragment.processNewItems(items, true);
    // The flag is cleared only after the items are processed, so the section stays marked in
    // progress while they are added.
    fragment.section.setInProgress(false);
    FlipboardActivity activity = SectionFragment.activityOf(fragment);
    if (activity != null) {
      ProgressToast.makeText(activity, "Refreshed", Toast.LENGTH_SHORT).show();
    }
  }
}
