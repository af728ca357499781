/*
 * Shares the fragment's section to other apps. The pair's first value becomes the source URL of a
 * new section-type FeedItem titled with the section title. Nothing happens when the fragment has
 * no activity.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.util.SocialHelper;

final class SectionFragment$42
  implements rx.functions.Action1
{
  final SectionFragment fragment;
  
  SectionFragment$42(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void call(Object o)
  {
    // The cast runs before the activity check, so a first value that is not a String fails even
    // when sharing would be skipped.
    String first = (String)((Pair)o).first;
    FlipboardActivity activity = SectionFragment.activityOf(fragment);
    if (activity != null)
    {
      FeedItem item = new FeedItem();
      item.sourceURL = first;
      item.type = "section";
      item.title = fragment.section.getTitle();
      SocialHelper.shareToApps(activity, item, fragment.section, "layout", null);
    }
  }
}
