/*
 * Tells the hosting FeedActivity on the main thread that the section's TOC item changed. The cast
 * relies on the instanceof check made before this task was scheduled.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;

final class SectionFragment$43$1
  implements Runnable
{
  final SectionFragment$43 parent;
  
  SectionFragment$43$1(SectionFragment$43 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    ((FeedActivity)parent.fragment.getActivity()).onFeedItemChanged(parent.fragment.section.tocItem);
  }
}
