/*
 * Sets the author-blocking flag on the section's TOC entry to the opposite of the section's
 * current blocked state. It then reconfigures the header of every flippable page so the pages show
 * the change.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipChildView;
import flipboard.service.Section;

final class SectionFragment$48
  implements rx.functions.Action0
{
  final SectionFragment fragment;
  
  SectionFragment$48(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void call()
  {
    Section section = fragment.section;
    boolean blocking = !fragment.section.isBlocked();
    section.tocSection.isBlockingAuthor = blocking;
    for (FlipChildView childView : fragment.flipView.getFlippableViews())
    {
      SectionPageView pageView = (SectionPageView)childView.getChild();
      // Flippable views that have no child page are skipped.
      if (pageView != null) {
        pageView.configureHeader(fragment.clickListener);
      }
    }
  }
}
