/*
 * Builds the next batch of page groups while the fragment still has an activity. It takes items
 * from the front of the shared pending list and adds each new group to both the shared groups list
 * and the returned batch. On the first batch it can put a cover first. The loop stops at count
 * groups, or runs until the items are used up when fillRemaining is set.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.toolbox.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SectionFragment$35
  implements rx.functions.Func1
{
  final SectionFragment fragment;
  final int count;
  final List groups;
  final ArrayList items;
  final boolean fillRemaining;
  final ArrayList tempGroups;
  
  SectionFragment$35(SectionFragment fragment, int count, List groups, ArrayList items, boolean fillRemaining, ArrayList tempGroups)
  {
    this.fragment = fragment;
    this.count = count;
    this.groups = groups;
    this.items = items;
    this.fillRemaining = fillRemaining;
    this.tempGroups = tempGroups;
  }
  
  // Builds the next page groups from the pending items; the first page gets a cover when available.
  @Override
  public final Object call(Object o)
  {
    Object cover = null;
    if (SectionFragment.activityOf(fragment) != null)
    {
      List result = new ArrayList<>(count);
      // A cover is tried only while no group exists yet. The choices are checked in order: gift
      // cover from the first item, section cover, home-feed cover when opened from tabs, then a
      // profile cover.
      if (groups.isEmpty())
      {
        if (fragment.section.firstItem != null)
        {
          cover = SectionTemplates.createTypedGroup(fragment.section, fragment.section.firstItem, Group.Type.GIFT_COVER);
        }
        else if (fragment.section.hasSectionCover())
        {
          fragment.coverItem = fragment.section.sectionCoverItem;
          cover = SectionTemplates.createTypedGroup(fragment.section, fragment.coverItem, Group.Type.SECTION_COVER);
          // The cover item is removed from the pending items, so it is not laid out again as a
          // normal page.
          items.remove(fragment.coverItem);
        }
        else if (fragment.openedFromTabs)
        {
          cover = SectionTemplates.createHomeFeedCover(fragment.section, fragment.section.items);
        }
        else if (fragment.section.hasProfileSidebar())
        {
          if (fragment.section.hasCarouselItem())
          {
            fragment.lastCoverItem = fragment.section.profileCarouselItem;
            cover = SectionTemplates.createProfileCover(fragment.section, fragment.lastCoverItem);
            items.remove(fragment.lastCoverItem);
          }
          else
          {
            // With no carousel item, the first page is a normal group whose height is reduced by
            // 280 dp converted to pixels.
            cover = SectionTemplates.buildGroup(fragment.section, items, groups, Collections.emptyList(), fragment.getFlipWidth(),
                fragment.getFlipHeight() - DisplayUtil.dpToPx(280.0F, fragment.getActivity()), false);
          }
        }
        if (cover != null)
        {
          result.add(cover);
          groups.add(cover);
        }
      }
      // The cover is not counted against count. Example: with count 3 and i = 0, an item that
      // yields 2 groups sets i to 2, and the increment makes it 3, which ends the loop.
      for (int i = 0; ((i < count) || (fillRemaining)) && (!items.isEmpty()); i++)
      {
        if ((items.get(0) != null) && (((FeedItem)items.get(0)).isGroup()))
        {
          List<Group> itemGroups = SectionTemplates.buildGroups(fragment.section, (FeedItem)items.get(0), groups, fragment.getFlipWidth(), fragment.getFlipHeight());
          if (!itemGroups.isEmpty())
          {
            groups.addAll(itemGroups);
            result.addAll(itemGroups);
            i += itemGroups.size();
          }
          // The group item is removed even when it built no groups, so an empty one cannot stall
          // the loop.
          items.remove(0);
        }
        else
        {
          Group group = SectionTemplates.buildGroup(fragment.section, items, groups, tempGroups, fragment.getFlipWidth(), fragment.getFlipHeight(), false);
          // When buildGroup returns null, the batch ends early and returns the groups built so
          // far.
          if (group == null) {
            return result;
          }
          result.add(group);
          groups.add(group);
        }
      }
      return result;
    }
    // With no activity the batch is abandoned: addingPages is cleared and null is returned,
    // because cover is still null here.
    fragment.addingPages.set(false);
    return cover;
  }
}
