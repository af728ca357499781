/*
 * Handles an error from an observable by showing a failure toast with the upload-failed title on
 * the fragment's activity. The error value itself is ignored.
 */
package flipboard.gui.section;

import flipboard.app.R;
import flipboard.gui.ProgressToast;

final class SectionFragment$47
  implements rx.functions.Action1
{
  final SectionFragment fragment;
  
  SectionFragment$47(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void call(Object o)
  {
    ProgressToast.showFailure(SectionFragment.activityOf(fragment), fragment.getString(R.string.compose_upload_failed_title));
  }
}
