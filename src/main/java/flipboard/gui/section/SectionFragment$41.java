/*
 * Flips a link to the fragment's section. It builds a FeedSectionLink with the section's TOC feed
 * type, takes the pair's second value as its source URL, and passes it as a FeedItem to
 * SocialHelper.flipItem with the "layout" context.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.util.SocialHelper;

final class SectionFragment$41
  implements rx.functions.Action1
{
  final SectionFragment fragment;
  final FlipboardActivity activity;
  
  SectionFragment$41(SectionFragment fragment, FlipboardActivity activity)
  {
    this.fragment = fragment;
    this.activity = activity;
  }
  
  @Override
  public final void call(Object o)
  {
    // Only the pair's second value is used, and it must be a String.
    Pair pair = (Pair)o;
    FeedSectionLink link = new FeedSectionLink(fragment.section, fragment.section.tocSection.feedType);
    link.sourceURL = ((String)pair.second);
    SocialHelper.flipItem(activity, activity.getContentView(), fragment.section, new FeedItem(link), "layout");
  }
}
