/*
 * Drives the hint overlay from flip events. A flip starting hides the overlay. When flipping goes
 * idle the overlay is shown again, after a page-swipe hint action is recorded if the idle page is
 * past the first.
 */
package flipboard.gui.section;

import flipboard.app.flipping.FlipEvent;
import flipboard.app.flipping.FlipUtil;
import flipboard.service.HintStateStore;
import flipboard.toolbox.rx.SimpleSubscriber;

final class SectionFragment$45
  extends SimpleSubscriber
{
  final SectionFragment fragment;
  
  SectionFragment$45(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onNext(Object o)
  {
    FlipEvent event = (FlipEvent)o;
    // The overlay is gone once the view is destroyed.
    if (fragment.hintOverlay == null) {
      return;
    }
    if (event.message == FlipUtil.Message.FLIP_STARTED)
    {
      fragment.hintOverlay.hide();
    }
    else if (event.message == FlipUtil.Message.FLIPS_IDLE)
    {
      // Page index 0 is the first page, so resting there is not recorded as a swipe.
      if (event.pageIndex > 0) {
        HintStateStore.getInstance().recordHintAction("hint_state_page_swipes");
      }
      fragment.hintOverlay.show(fragment);
    }
  }
}
