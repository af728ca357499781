/*
 * If the fragment has an ad manager, tells it to discard the pending ad at the captured index,
 * with true as the second argument.
 */
package flipboard.gui.section;

import flipboard.service.FLAdManager;

final class SectionFragment$50
  implements Runnable
{
  final SectionFragment fragment;
  final int index;
  
  SectionFragment$50(SectionFragment fragment, int index)
  {
    this.fragment = fragment;
    this.index = index;
  }
  
  @Override
  public final void run()
  {
    FLAdManager adManager = fragment.adManager;
    if (adManager != null) {
      adManager.discardPendingAd(index, true);
    }
  }
}
