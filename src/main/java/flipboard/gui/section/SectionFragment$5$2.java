/*
 * Listener for the invite success dialog. On dismiss it refreshes the flip view, if there is one,
 * when the section has visible items. On the positive button, only while the section still has no
 * visible items, it opens the invite start page with extras that ask for a contributor hint naming
 * the magazine.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;

import flipboard.app.flipping.FlipTarget;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.util.NavigationHelper;

final class SectionFragment$5$2
  extends DialogListenerAdapter
{
  final SectionFragment$5 parent;
  
  SectionFragment$5$2(SectionFragment$5 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void onDismiss(android.support.v4.app.DialogFragment dialog)
  {
    if (parent.fragment.section.hasVisibleItems())
    {
      FlipTarget flipView = parent.fragment.flipView;
      if (flipView != null) {
        flipView.refresh();
      }
    }
  }
  
  @Override
  public final void onPositiveClick(android.support.v4.app.DialogFragment dialog)
  {
    if (!parent.fragment.section.hasVisibleItems())
    {
      // Default positive handling runs only in this branch; when the section has visible items,
      // the click does nothing here.
      super.onPositiveClick(dialog);
      Context context = parent.activity;
      String title = parent.invite.title;
      // The magazine title comes from the invite held by the parent callback.
      Intent intent = NavigationHelper.startPageIntent(context, "invite");
      intent.putExtra("show_contributor_hint", true);
      intent.putExtra("show_contributor_hint_magazine_name", title);
      context.startActivity(intent);
    }
  }
}
