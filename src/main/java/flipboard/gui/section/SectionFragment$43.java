/*
 * Callback for the cover reset request. Failure only logs the message. Success logs the result,
 * and when a FeedActivity hosts the fragment, it schedules a main-thread notice that the section's
 * TOC item changed.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.model.FLObject;
import flipboard.service.FlapCallback;
import flipboard.util.SectionUpdater;

final class SectionFragment$43
  implements FlapCallback
{
  final SectionFragment fragment;
  
  SectionFragment$43(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void notifyFailure(String message)
  {
    SectionUpdater.log.debug("reseting the magazine cover has failed %s", message);
  }
  
  @Override
  public final void notifySuccess(Object o)
  {
    FLObject result = (FLObject)o;
    SectionUpdater.log.debug("successfully reseted the cover - %s", result);
    // This check guards the cast inside the scheduled task, but the activity is not checked again
    // when that task runs.
    if ((fragment.getActivity() instanceof FeedActivity)) {
      fragment.flipboardManager.runOnMainThread(new SectionFragment$43$1(this));
    }
  }
}
