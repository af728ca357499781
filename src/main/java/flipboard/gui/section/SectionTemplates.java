/*
 * Splits a section's feed items into page groups, each laid out with a SectionPageTemplate.
 * buildGroup chooses a template in one of four ways: the forced template from settings, a fixed
 * template for enumerated sections, the backup template for albums, or a scored pick by
 * pickBestTemplate. It then removes the items it used from the caller's list, so repeated calls
 * drain that list. buildGroups runs this loop over a franchise's items and stamps each group with
 * a GroupHeader holding its index and the total. The other factories build single-item groups on
 * the backup template, the home feed cover, and loading groups.
 */
package flipboard.gui.section;

import android.content.res.Configuration;

import flipboard.activities.SettingsFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.AdAssetPair;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class SectionTemplates {
    /**
     * Debug output in buildGroup runs only while this log is enabled.
     */
    public static final Log log = Log.get("templates");
    /**
     * Cached lazily by getBackupTemplate.
     */
    private static SectionPageTemplate backupTemplate;

    static List<Group> buildGroups(Section section, FeedItem franchiseParent, List<Group> existingGroups, int limitWidth, int limitHeight) {
        List<FeedItem> filteredItems;
        List<Group> groups;

        filteredItems = new ArrayList(franchiseParent.items.size());
        for (FeedItem item: franchiseParent.items) {
            // Muted items are left out of the groups, yet their parentGroup is still set below,
            // like every other item.
            if (!FlipboardManager.instance.currentUser.isItemMuted(item, section.tocSection.remoteid)) {
                // In a "likes" franchise shown on the profile owner's own profile, activity items
                // are unwrapped so that the liked item itself appears.
                if ("likes".equals(franchiseParent.groupType) && item.isActivityItem() &&
                        section.isFlipboardProfile() &&
                            section.isUserId(item.userid)) {
                    filteredItems.add(FeedItemHelper.unwrapActivityItem(item));
                } else {
                    filteredItems.add(item);
                }
            }
            item.parentGroup = franchiseParent;
        }

        int franchiseIndex = 0;
        groups = new ArrayList<Group>();
        // This loop ends only because buildGroup removes the items it uses. A null result, for
        // example when a trailing empty album is dropped, simply goes round again.
        while (!filteredItems.isEmpty()) {
            Group pageGroup;
            if ((pageGroup = buildGroup(section, filteredItems, existingGroups, Collections.<SidebarGroup>emptyList(), limitWidth, limitHeight, true)) == null) {
                continue;
            }

            // Each page gets its own GroupHeader carrying the franchise title and id, plus the
            // remoteid and title of the first section link if one exists.
            GroupHeader groupHeader = new GroupHeader(franchiseParent);
            groupHeader.title = franchiseParent.title;
            groupHeader.franchiseId = franchiseParent.franchiseId;
            if (franchiseParent.sectionLinks != null && franchiseParent.sectionLinks.size() > 0) {
                FeedSectionLink link = franchiseParent.sectionLinks.get(0);
                groupHeader.remoteId = link.remoteid;
                groupHeader.linkTitle = link.title;
            }
            groupHeader.index = franchiseIndex;
            franchiseIndex++;
            pageGroup.franchise = groupHeader;
            groups.add(pageGroup);
        }

        // total can only be set once every group exists. For example, three groups get index 0, 1
        // and 2, and each gets total 3.
        Iterator<Group> iterator = groups.iterator();
        while(iterator.hasNext()) {
            iterator.next().franchise.total = groups.size();
        }

        return groups;
    }

    /**
     * Builds the next page from the front of feedItems and removes the items it used from that
     * same list. Returns null when feedItems is empty, or when it becomes empty after an empty
     * album is dropped.
     */
    public static Group buildGroup(Section section, List<FeedItem> feedItems, List<Group> existingGroups, List<SidebarGroup> unusedSidebarGroups, int limitWidth, int limitHeight, boolean isFirst) {
        if (feedItems.isEmpty()) {
            return null;
        }
        // The action bar height is reserved, so templates are laid out only in the space left
        // below it.
        limitHeight -= FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        Group pageGroup = null;
        boolean firstPageIsPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The forced template is used only when there are at least as many items as it needs. For
        // example, a forced 5-item template with 3 items falls through to normal selection.
        if (SettingsFragment.forcedSectionTemplate == null || SettingsFragment.forcedSectionTemplate.getNumberOfItems() > feedItems.size()) {
            // Enumerated sections get a fixed template instead of a scored one: one for large
            // tablets, one for other tablets, and the backup template on phones.
            if (section.tocSection.enumerated) {
                SectionPageTemplate currentTemplate;
                if (FlipboardApplication.instance.isTabletLayout) {
                    if (FlipboardApplication.instance.getResources().getBoolean(R.bool.is_tablet_large)) {
                        currentTemplate = FlipboardApplication.instance.getTemplateByName("NYTMostEmailed");
                    } else {
                        currentTemplate = FlipboardApplication.instance.getTemplateByName("Double team");
                    }
                } else {
                    currentTemplate = getBackupTemplate();
                }
                pageGroup = new Group(section, currentTemplate, feedItems, null, firstPageIsPortrait, limitWidth, limitHeight, isFirst);
            } else {
                FeedItem firstItem = feedItems.get(0);
                // An album at the front becomes a single-item group on the backup template. An
                // empty album is dropped, and normal picking handles the rest.
                if (firstItem.isAlbum()) {
                    if (firstItem.items != null && !firstItem.items.isEmpty()) {
                        pageGroup = new Group(section, getBackupTemplate(), firstItem, Group.Type.REGULAR);
                    } else {
                        feedItems.remove(firstItem);
                    }
                }
                if (pageGroup == null) {
                    pageGroup = pickBestTemplate(section, feedItems, existingGroups, unusedSidebarGroups, limitWidth, limitHeight, firstPageIsPortrait, 1, isFirst);
                }
            }

            if (pageGroup != null) {
                // Walks back to the most recent group with a positive sizeHint and continues
                // numbering after its items, so hints act as a 1-based item position. For example,
                // a group at 4 with 3 items covers 4 to 6, so the new group gets 7. With no
                // earlier hint, the new group gets 1.
                int lastSizeHint = 0;
                for (int i = existingGroups.size() - 1; i >= 0 && lastSizeHint == 0; i--) {
                    Group oldGroup = existingGroups.get(i);
                    int oldSizeHint = oldGroup.sizeHint;
                    if (oldSizeHint > 0) {
                        lastSizeHint = oldSizeHint + (oldGroup.items.size() > 0 ? oldGroup.items.size() - 1 : 0);
                    }
                }
                pageGroup.sizeHint = lastSizeHint + 1;
            }

            // If no template worked, the first item alone goes onto the backup template, and
            // remove(0) consumes it.
            if (pageGroup == null && !feedItems.isEmpty()) {
                pageGroup = new Group(section, getBackupTemplate(), feedItems.remove(0), Group.Type.REGULAR); // Absolute fallback
            } else {
                if (pageGroup != null && pageGroup.items != null) {
                    for (FeedItem item : pageGroup.items) {
                        // Remove any item which is either a top-level item in a list, or referred to from the
                        // top-level item.
                        if (item.isType("list")) {
                            feedItems.removeAll(item.referredByItems);
                        } else {
                            feedItems.remove(item);
                        }
                    }
                }

                // Each placed item is re-scored against its template area for logging only; this
                // has no effect on the result.
                if (log.enabled && pageGroup != null) {
                    int screenWidth = DisplayUtil.getScreenWidth();
                    int screenHeight = DisplayUtil.getScreenHeight();
                    List<SectionPageTemplate.Area> areas = pageGroup.template.getAreas(firstPageIsPortrait);
                    log.debug("template %s - %s", pageGroup.template.name, pageGroup.template.description);
                    int groupItemCount = pageGroup.items.size();
                    for (int k = 0; k < groupItemCount; k++) {
                        StringBuilder stringBuilder = new StringBuilder();
                        FeedItem item = pageGroup.items.get(k);
                        int score = Group.scoreItem(screenWidth, screenHeight, areas.get(k), section, item, firstPageIsPortrait, stringBuilder);
                        log.debug("item score, 0x%08x, %d, %s, %s, %s, %s",
                                item.hashCode(), score,
                                item.type, item.id, item.title,
                                stringBuilder);
                    }
                    log.debug("group score, %d", pageGroup.score);
                }
            }
        } else {
            // The forced template skips scoring, look-ahead and the sizeHint step, but consumes
            // items the same way.
            pageGroup = new Group(section, SettingsFragment.forcedSectionTemplate, feedItems, null, firstPageIsPortrait, limitWidth, limitHeight, isFirst);

            // Remove any item which is either a top-level item in a list, or referred to from the
            // top-level item.
            for (FeedItem item : pageGroup.items) {
                if (item.isType("list")) {
                    feedItems.removeAll(item.referredByItems);
                } else {
                    feedItems.remove(item);
                }
            }
        }
        return pageGroup;
    }

    /**
     * Scores every eligible template on the current items and, while lookAhead is above 0, adds
     * the best score reachable for the following page by recursing with lookAhead - 1. Returns the
     * highest-scoring group, or null if no template fits. It may also pick one inline sidebar
     * group, which it removes from unusedSidebarGroups.
     */
    private static Group pickBestTemplate(Section section, List<FeedItem> feedItems, List<Group> existingGroups, List<SidebarGroup> unusedSidebarGroups, int limitWidth, int limitHeight, boolean first, int lookAhead, boolean firstPage) {
        /*
         * Score templates for current and next group.
         */
        Group nonSidebarGroup = null;
        List<SectionPageTemplate> candidateTemplates = new ArrayList<SectionPageTemplate>();
        // A section with a null service is treated the same as nytimes or ft.
        boolean isNytOrFt = section.tocSection.service == null || section.tocSection.service.equals("nytimes") || section.tocSection.service.equals("ft");
        boolean nytimesOnTabletSavedMagazine = isNytOrFt && FlipboardApplication.instance.isTabletLayout;

        for (SectionPageTemplate template : FlipboardApplication.instance.validTemplates) {
            // Templates flagged dontUseNormally are never candidates. The first page also requires
            // isAllowedAsFirstPage, and the backup template is excluded for those services on
            // tablets.
            if (!template.dontUseNormally) {
                if (existingGroups.isEmpty() && !template.isAllowedAsFirstPage(isNytOrFt)) {
                } else if (nytimesOnTabletSavedMagazine && template == SectionTemplates.getBackupTemplate()) {
                } else {
                    candidateTemplates.add(template);
                }
            }
        }

        // This is the index of the page being built, compared with each sidebar group's pageIndex
        // hint.
        int currentIndex = existingGroups.size();
        SidebarGroup pickedSidebarGroup = null;
        boolean modulePie = false;

        // Picks the first inline sidebar group whose page-box hint is at or before this page and
        // that has items or is an EDU module. The loop stops as soon as one is picked.
        for (Iterator iterator = unusedSidebarGroups.iterator(); pickedSidebarGroup == null && iterator.hasNext(); ) {
            SidebarGroup sidebarGroup = (SidebarGroup) iterator.next();
            SidebarGroup.RenderHints renderHints = sidebarGroup.getPageboxHints();
            boolean hintsAtOrBeforeCurrent = (renderHints != null && renderHints.pageIndex <= currentIndex);
            if (hintsAtOrBeforeCurrent && sidebarGroup.showInline) {
                modulePie = SidebarGroup.RenderHints.EDU_MODULES.contains(renderHints.type);
                if (sidebarGroup.hasItems() || modulePie) {
                    pickedSidebarGroup = sidebarGroup;
                }
            }
        }

        // An EDU module takes the whole page, and no template is scored.
        if (pickedSidebarGroup != null && modulePie) {
            nonSidebarGroup = new Group(section, pickedSidebarGroup);
        } else {
            // Penalties for a repeated type tag by how far back the earlier page is: index 0 is
            // the previous page. Tablets look back 5 pages and phones 4.
            int[] penaltyUnits = (FlipboardApplication.instance.isTabletLayout) ?
                    new int[]{500, 100, 120, 400, 10} :
                    new int[]{50, 15, 5, 5};
            ListIterator templateIterator = candidateTemplates.listIterator();
            while (templateIterator.hasNext()) {
                SectionPageTemplate template = (SectionPageTemplate) templateIterator.next();

                if (template.getNumberOfItems() <= feedItems.size()) {
                    // recentCount = ceil(1 / maxFrequency), capped at existingGroups.size() + 1,
                    // and the loop checks the last recentCount - 1 groups. For example,
                    // maxFrequency 0.25 gives 4, so the template is skipped if any of the last 3
                    // pages used it.
                    if (template.maxFrequency > 0.0f) {
                        int recentCount = (int) Math.ceil(1.0f / template.maxFrequency);
                        recentCount = Math.min(recentCount, existingGroups.size() + 1);
                        boolean found = false;
                        for (int i = existingGroups.size() - 1; i > existingGroups.size() - recentCount; --i) {
                            Group group = existingGroups.get(i);
                            if (group.template == template) {
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            continue;
                        }
                    }

                    Group candidateGroup = new Group(section, template, feedItems, pickedSidebarGroup, first, limitWidth, limitHeight, firstPage);
                    for (int i = existingGroups.size() - 1; i >= 0; i--) {
                        Group group = existingGroups.get(i);
                        // diff is 1 for the previous page, 2 for the one before, and so on.
                        int diff = existingGroups.size() - i;
                        if (diff > penaltyUnits.length) {
                            break;
                        }

                        for (String tag : template.types) {
                            for (String otherTag : group.template.types) {
                                if (tag.equals(otherTag)) {
                                    // Each shared tag costs the distance penalty divided by the
                                    // template's tag count. For example, on a tablet, a 2-tag
                                    // template sharing one tag with the previous page loses 500 /
                                    // 2 = 250.
                                    int penalty = (penaltyUnits[diff - 1] / template.types.size());
                                    candidateGroup.score -= penalty;
                                }
                            }
                        }
                    }

                    // The look-ahead works on copies: the remaining items, the groups with this
                    // candidate appended, and the sidebar groups minus its pagebox. The caller's
                    // lists stay untouched while the following page is simulated.
                    if (lookAhead > 0) {
                        log.debug("Looking ahead %s groups", lookAhead);
                        List<FeedItem> remainingItems = new ArrayList(feedItems);
                        remainingItems.removeAll(candidateGroup.items);

                        List<Group> modifiedExistingGroups = new ArrayList(existingGroups.size() + 1);
                        modifiedExistingGroups.addAll(existingGroups);
                        modifiedExistingGroups.add(candidateGroup);

                        List<SidebarGroup> passingSidebarGroups = new ArrayList(unusedSidebarGroups);
                        if (candidateGroup.pagebox != null) {
                            passingSidebarGroups.remove(candidateGroup.pagebox);
                        }

                        Group lookAheadGroup = pickBestTemplate(section, remainingItems, modifiedExistingGroups, passingSidebarGroups, limitWidth, limitHeight, first, lookAhead - 1, firstPage);
                        SectionTemplates.log.debug("Score without looking ahead: %s", candidateGroup.score);
                        if (lookAheadGroup != null) {
                            candidateGroup.score += lookAheadGroup.score;
                            SectionTemplates.log.debug("Score after looking ahead: %s", candidateGroup.score);
                        } else {
                            SectionTemplates.log.info("Nothing to look ahead to");
                        }
                    }

                    // The best group so far is kept; on a tie the earlier candidate wins.
                    if (nonSidebarGroup != null && nonSidebarGroup.score >= candidateGroup.score) {
                        candidateGroup = nonSidebarGroup;
                    }
                    nonSidebarGroup = candidateGroup;
                }
            }
        }

        // Once a sidebar group is picked, it is removed from the caller's list whichever candidate
        // wins.
        if (pickedSidebarGroup != null) {
            unusedSidebarGroups.remove(pickedSidebarGroup);
        }

        return nonSidebarGroup;
    }

    static SectionPageTemplate getBackupTemplate() {
        // If the lookup returns null, it is repeated on every call.
        if (backupTemplate == null) {
            backupTemplate = FlipboardApplication.instance.getTemplateByName("Backup");
        }

        return backupTemplate;
    }

    public static Group createProfileCover(Section section, FeedItem item) {
        return new Group(section, getBackupTemplate(), item, Group.Type.PROFILE_COVER);
    }

    public static Group createTypedGroup(Section section, FeedItem item, Group.Type type) {
        Group group = new Group(section, getBackupTemplate(), item, type);
        // Only gift covers can be selected, and only when the current user has a user id.
        group.isSelected = type == Group.Type.GIFT_COVER && FlipboardManager.instance.currentUser.hasUserId();
        return group;
    }

    public static Group.AdGroup createAdGroup(Section section, FeedItem updateInfo, AdAssetPair adAssetPair) {
        return new Group.AdGroup(section, getBackupTemplate(), updateInfo, adAssetPair);
    }

    static Group createHomeFeedCover(Section section, List<FeedItem> theTopStories) {
        final List<FeedItem> topStories = theTopStories;
        String newCoverTemplateName = "Home Feed Cover Side By Side";
        // In debug mode a preference can override the cover template name.
        if (FlipboardManager.instance.isDebug) {
            newCoverTemplateName = FlipboardManager.instance.preferences.getString("pref_high_density_cover_template", newCoverTemplateName);
        }
        final SectionPageTemplate newCoverTemplate = FlipboardApplication.instance.getTemplateByName(newCoverTemplateName);
        // The best item becomes the header, and the excerpt items are chosen from the remaining
        // top stories around it.
        FeedItem headerItem = CoverUtils.findBestItem(section.tocSection.remoteid, topStories);
        FeedItem[] excerptItems = CoverUtils.pickCoverItems(topStories, section, headerItem);

        List<FeedItem> coverGroupItems = new LinkedList<FeedItem>();
        coverGroupItems.add(headerItem);
        coverGroupItems.addAll(Arrays.asList(excerptItems));

        // The cover is sized to the full screen width and the screen height minus the scaled tab
        // bar height.
        int tabHeight = DisplayUtil.scaleDimension(FlipboardApplication.instance.getResources().getDimension(R.dimen.tab_bar_height), FlipboardApplication.instance);
        int coverHeight = DisplayUtil.getScreenHeight();
        coverHeight -= tabHeight;

        Group coverGroup = new Group(section, newCoverTemplate, coverGroupItems, null, true,
                DisplayUtil.getScreenWidth(), coverHeight, true);
        coverGroup.isHomeFeedCover = true;
        return coverGroup;
    }

    public static Group createRefreshGroup(Section section) {
        // The refresh page has no real content, so it carries a synthetic item whose type and id
        // are both "synthetic-action-refresh".
        FeedItem refreshHint = new FeedItem();
        refreshHint.type = "synthetic-action-refresh";
        refreshHint.id = "synthetic-action-refresh";
        return new Group(section, getBackupTemplate(), refreshHint, Group.Type.REFRESH);
    }

    public static Group createLoadingGroup() {
        return new Group(Group.Type.LOADING);
    }
}
