/*
 * Builds one page of a section: a template plus the feed items chosen to fill its areas, with a
 * running score that rates how well the page turned out. The main constructor goes through the
 * template's areas in order and fills each one greedily with the best-scoring unused candidate
 * from the front of the feed. It can first collapse a run of status items into one list item, and
 * it lets a sidebar pagebox compete for an area. scoreItem rates one item in one area by its type,
 * using text-length, image-shape and target-size estimates, and scoreBySize supplies the size-only
 * rule for media, section and rate-me items. The group is parcelled as ids and names, and
 * restoring it looks the section and items up again through the current user, so they must still
 * be loaded at that point.
 */
package flipboard.gui.section;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;
import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import flipboard.service.AdAssetPair;

/**
 * Most fields are public and set once by a constructor, while score, isSelected, franchise and
 * isHomeFeedCover stay writable. Only the template-filling constructor and the parcel constructor
 * leave items as a list whose size can differ from the template's item count.
 */
public class Group implements Parcelable {
    public final SectionPageTemplate template;
    public final Section section;
    public final SidebarGroup pagebox;
    public final List<FeedItem> items;
    public boolean isSelected;
    /**
     * Sum of the per-area best scores from the filling constructor, plus tweet-list bonuses, or
     * -100000 once an area could not be filled.
     */
    public int score;
    public final Group.Type type;
    public boolean isHomeFeedCover = false;
    public GroupHeader franchise = null;
    /**
     * Set once a pagebox item has been placed, so the filling loop offers the pagebox to at most
     * one area.
     */
    boolean pageboxUsed;
    int sizeHint;

    transient boolean transientFlag;

    /**
     * Placeholder group with the backup template and no section, pagebox or items. Because items
     * is null, code that iterates items (isComplete, allItemsOfType, toString, writeToParcel)
     * needs a group built by another constructor.
     */
    Group(Group.Type type) {
        this.type = type;
        this.template = SectionTemplates.getBackupTemplate();
        this.section = null;
        this.pagebox = null;
        this.items = null;
    }

    /**
     * Wraps a single item in an immutable list. Score starts at 0 and gains 10 per child item, so
     * an item with 3 children scores 30.
     */
    Group(Section section, SectionPageTemplate template, FeedItem item, Group.Type type) {
        this.template = template;
        this.items = Collections.singletonList(item);
        if (item.items != null) {
            this.score += 10 * item.items.size();
        }
        this.section = section;
        this.pagebox = null;
        this.type = type;
        this.franchise = null;
    }

    /**
     * Page that shows only the pagebox: a synthetic item of type "pagebox" takes the sidebar
     * group's id as both id and groupId. getPageboxHints() is dereferenced here, so it must not
     * return null. pageboxUsed is true from the start.
     */
    Group(Section section, SidebarGroup sidebarGroup) {
        this.template = SectionTemplates.getBackupTemplate();
        this.section = section;
        this.pagebox = sidebarGroup;
        this.pageboxUsed = true;
        this.type = Group.Type.REGULAR;
        FeedItem pageboxItem = new FeedItem();
        pageboxItem.type = "pagebox";
        pageboxItem.id = sidebarGroup.groupId;
        pageboxItem.groupId = sidebarGroup.groupId;
        pageboxItem.sidebarType = sidebarGroup.getPageboxHints().type;
        this.items = new ArrayList<FeedItem>(CommonUtils.listOf(pageboxItem));
    }

    /**
     * Greedy filler: each area, in template order, takes the highest-scoring candidate that is not
     * yet used. Candidates are the first areas.size() items, widened when a tweet list is built.
     * With canDuplicate, area i may only take candidate i.
     */
    public Group(Section section, SectionPageTemplate template, List<FeedItem> items, SidebarGroup pagebox, boolean isLandscape, int viewWidth, int viewHeight, boolean canDuplicate) {
        this.template = template;
        this.section = section;
        // A pagebox whose hint type is not listed in SectionFragment.pageboxTypes is dropped, so
        // it never competes for an area.
        if (pagebox != null && pagebox.getPageboxHints() != null && !SectionFragment.pageboxTypes.contains(pagebox.getPageboxHints().type)) {
            pagebox = null;
        }
        this.pagebox = pagebox;
        this.type = Group.Type.REGULAR;
        this.franchise = null;

        // fill in areas of the template with items
        List<FeedItem> bestItems = new ArrayList<FeedItem>(20);
        Set<String> itemIdsInGroup = new HashSet<String>(bestItems.size());
        // The areas are copied for the current orientation, and their count also sets how many
        // feed items are looked at.
        List<SectionPageTemplate.Area> areas = new ArrayList<SectionPageTemplate.Area>(template.getAreas(isLandscape));
        int maxLookahead = areas.size();

        // pre-chose a handful of tweet items and add them to one highlighted group
        int skip = 0;
        // Tweet-list templates try to put several status items into one list item in the first
        // area.
        if (template.tweetlist) {
            DisplayMetrics displayMetrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
            // The count shrinks as the font scale grows. With density 2 and scaledDensity 2 it is
            // 6, and with scaledDensity 2.6 it becomes (int) 4.6 = 4.
            int statusMaxScalable = (int) (6 * displayMetrics.density / displayMetrics.scaledDensity);
            int statusCount = statusMaxScalable;
            List<FeedItem> statusItems = new ArrayList<FeedItem>(statusCount);
            int originalSize = items.size();
            int searchIndex = 0;
            // At most three times the wanted count is scanned from the front, so with a count of 6
            // only items 0 to 17 are checked.
            while (statusItems.size() < statusCount && searchIndex < statusCount * 3 && searchIndex < originalSize) {
                FeedItem candidate = items.get(searchIndex);
                if (candidate != null && candidate.isStatus()) {
                    statusItems.add(candidate);
                }
                searchIndex++;
            }
            // The list is built only when enough statuses were found. Otherwise skip stays 0 and
            // statuses compete one by one like other items.
            if (statusItems.size() >= statusCount) {
                for (FeedItem item : statusItems) {
                    // Listed statuses are marked as used, so no later area can place them a second
                    // time.
                    itemIdsInGroup.add(item.id);
                }
                // A heavy bonus, for example 6 statuses add 6000, so a full tweet-list page
                // outranks normal pages.
                score += statusItems.size() * 1000;
                // The statuses use up slots in the candidate window while the list fills only one
                // area, so the window grows by count - 1. For example, 3 areas and 6 statuses give
                // a window of 8.
                maxLookahead += statusItems.size() - 1;

                FeedItem statusList = new FeedItem();
                statusList.type = "list";
                statusList.referredByItems = statusItems;
                bestItems.add(statusList);
                // Area 0 now belongs to the list, so the filling loop starts at area 1.
                skip = 1;
            }
        }

        // subList is a view of the caller's list and is only read here.
        int maxIndex = Math.min(maxLookahead, items.size());
        List<FeedItem> candidateItems = items.subList(0, maxIndex);
        int bestItemScoreYet;
        List<FeedItem> thisItems = candidateItems;
        for (int i = skip; i < areas.size(); i++) {
            bestItemScoreYet = Integer.MIN_VALUE;
            FeedItem bestItem = null;
            SectionPageTemplate.Area area = areas.get(i);

            // try to fill area with best item from section
            int lastIndex = thisItems.size();
            int firstIndex = 0;
            // Duplicating mode pins area i to candidate i, so no search across the window takes
            // place.
            if (canDuplicate) {
                firstIndex = i;
                lastIndex = i + 1;
            }

            // decide which item is the highest scoring
            int currentIndex = 0;
            for (int j = firstIndex; j < lastIndex; j++) {
                FeedItem item = thisItems.get(j);
                // Nulls, albums, groups and ids already placed are skipped. currentIndex still
                // advances, so it keeps matching the candidate's position.
                if (item == null || item.isAlbum() || item.isGroup() || itemIdsInGroup.contains(item.id)) {
                    currentIndex++;
                    continue;
                }

                // check to see how well item scores
                int itemScore = 0;
                // In a one-area template, pinned notifications are pushed far down, so almost
                // anything else is preferred.
                if (areas.size() == 1 && item.pinnedNotification) {
                    itemScore = -50000;
                }
                // The -10000 penalty for any candidate whose position differs from the area index
                // nearly forces candidate k into area k. In non-duplicating mode currentIndex
                // equals the candidate's position.
                if (section.tocSection.enumerated || (section.tocSection.service != null && section.tocSection.service.equals("nytimes"))) {
                    // keep items of enumerated and nytimes sections in their original order
                    if (i != currentIndex) {
                        itemScore -= 10000;
                    }
                }
                // Enumerated sections get no content score, so their order penalty alone decides.
                if (!section.tocSection.enumerated) {
                    itemScore += scoreItem(viewWidth, viewHeight, area, section, item, isLandscape, null);
                }

                // don't completely fill the home page with full-bleed items
                if (areas.size() > 1 && FlipboardApplication.instance.isPhone()) {
                    // True if this item is visually equivalent to a fullbleed cover item because it
                    // fills a whole home feed portion of the screen
                    boolean isFullBleedLike = false;

                    // Media items fill their area like a cover, so they always count as
                    // full-bleed-like.
                    if (item.isImage() || item.isVideo() || item.isAudio()) {
                        isFullBleedLike = true;
                    } else if (item.isPost()) {
                        // Predicts the layout PostItemPhone would use. Full bleed is allowed when
                        // the area is portrait full-bleed or the item wants a full page, and the
                        // image can show that way. The top-slot flag is set for an area at y 0
                        // spanning the full width in a template with 3 or more areas.
                        int itemWidth = (int) (viewWidth * area.width);
                        int itemHeight = (int) (viewHeight * area.height);
                        boolean mayExpandAsFullbleed = area.fullBleedPortrait || item.wantsFullPage;
                        PostItemView.Layout layoutToFinallyUse = PostItemPhone.chooseLayout(itemWidth, itemHeight, item, mayExpandAsFullbleed && item.canShowFullBleedImage(area.width, area.height), area.getY(isLandscape) == 0f && area.getWidth(isLandscape) == 1f && areas.size() >= 3, false, false);
                        isFullBleedLike = (layoutToFinallyUse == PostItemView.Layout.FULL_BLEED || layoutToFinallyUse == PostItemView.Layout.IMAGE_TOP);
                    }

                    if (isFullBleedLike) {
                        // With 4 or more areas, several full-bleed items are allowed at a small
                        // cost of 500.
                        if (areas.size() >= 4) {
                            // Large layouts will have multiple items in each home feed portion, so
                            // it's okay to allow multiple full bleed items.
                            itemScore -= 500;
                        } else if (i == 1 && area.height < 0.33f) {
                            // In 2- or 3-area layouts, a full-bleed-like item is kept out of a
                            // short second area (under a third of the height) and out of every
                            // later area. This pushes it to area 0 or a tall area 1.
                            itemScore -= 10000;
                        } else if (i > 1) {
                            itemScore -= 10000;
                        }

                        // always put a full bleed or image top item in the first column
                        if (areas.size() < 4 && i == 0) {
                            // The +100 makes area 0 prefer a full-bleed-like item over a text post
                            // that scores the same.
                            itemScore += 100;
                        }
                    }
                }


                // The comparison is strictly greater, so on a tie the earliest candidate in the
                // window wins.
                if (bestItem == null || bestItemScoreYet < itemScore) {
                    bestItemScoreYet = itemScore;
                    bestItem = item;
                }

                currentIndex++;
            }

            // The unused pagebox competes against the best item found for this area.
            if (pagebox != null && !pageboxUsed) {
                // Left-edge areas get -10000 instead of 20000, and areas reaching past 95% of the
                // width gain 20000. For example, x 0.5 with width 0.5 scores 40000, while x 0 with
                // width 1 scores 10000.
                int pageboxScore = 20000;
                if (area.x == 0f) {
                    pageboxScore = -10000;
                }
                if (area.x + area.width > 0.95) {
                    pageboxScore += 20000;
                }
                Resources resources = FlipboardApplication.instance.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                // The area size is converted to dp, so the thresholds below do not depend on
                // screen density.
                int widthInDp = (int) (viewWidth * area.width / displayMetrics.density);
                int heightInDp = (int) (viewHeight * area.height / displayMetrics.density);
                // A pagebox list fits best in an area 300 to 500 dp wide and 500 to 900 dp tall. A
                // height below 500 costs the most.
                if (pagebox.getPageboxHints().type.equals("pageboxList")) {
                    // penalize areas whose size is far from what a pagebox list needs
                    if (widthInDp < 300) pageboxScore -= 30000;
                    if (widthInDp > 500) pageboxScore -= 30000;
                    if (heightInDp < 500) pageboxScore -= 60000;
                    if (heightInDp > 900) pageboxScore -= 10000;
                } else {
                    // Other pagebox types need between 150000 and 450000 square dp. For example,
                    // 400x500 = 200000 has no penalty, while 300x400 = 120000 costs 50000.
                    int numPixels = heightInDp * widthInDp;
                    if (numPixels < 150000) pageboxScore = pageboxScore - 50000;
                    if (numPixels > 450000) pageboxScore = pageboxScore - 50000;
                }
                // When no item qualified, bestItemScoreYet is still Integer.MIN_VALUE, so any
                // pagebox score takes the area.
                if (pageboxScore > bestItemScoreYet) {
                    FeedItem pageboxItem = new FeedItem();
                    pageboxItem.type = "pagebox";
                    pageboxItem.id = pagebox.groupId;
                    pageboxItem.groupId = pagebox.groupId;
                    pageboxItem.sidebarType = pagebox.getPageboxHints().type;
                    bestItem = pageboxItem; // only fill in item if pagebox scores best
                    pageboxUsed = true;
                    bestItemScoreYet = pageboxScore;
                }
            }

            // An area with nothing to place stops filling. The item list is then shorter than the
            // template, so isComplete returns false.
            if (bestItem == null) {
                score = -100000;
                break;
            } else {
                // The penalty any one area adds is capped at -100000. The chosen id, including a
                // pagebox's group id, is marked as used.
                score += Math.max(-100000, bestItemScoreYet);
                bestItems.add(bestItem);
                itemIdsInGroup.add(bestItem.id);
            }
        }

        this.items = bestItems;
    }

    /**
     * False when an item is null (as a failed lookup after parcel restore can leave), when there
     * is no template, or when the item count differs from what the template needs.
     */
    final boolean isComplete() {
        for (FeedItem item : items) {
            if (item == null) {
                return false;
            }
        }
        if (template == null) {
            return false;
        }

        return items.size() == template.getNumberOfItems();
    }

    /**
     * Rates how well an item fits an area, where higher is better. Bad fits get large negatives
     * such as -50000 for an empty area or -10000 for an unknown type. stringBuilder is only passed
     * on to the recursive call for native ads.
     */
    static int scoreItem(int viewWidth, int viewHeight, SectionPageTemplate.Area area, Section section, FeedItem item, boolean isLandscape, StringBuilder stringBuilder) {
        float prominence = item.prominence;
        float scoreMultiplier = 1f;
        String prominenceOverrideType = section.getProminenceOverrideType();

        // Only plain content items are affected by prominence. Ads, video, sections and audio keep
        // a multiplier of 1.
        if (!item.isNativeAd() && !item.isVideo() && !item.isSection() && !item.isAudio()) {
            // ads aren't a part of the prominence system, don't alter them
            if (prominenceOverrideType != null) {
                // A density override replaces the item's own prominence: high density uses .3 and
                // low density uses .6.
                if (prominenceOverrideType.equals(Section.highDensityMode)) {
                    prominence = .3f;
                } else if (prominenceOverrideType.equals(Section.lowDensityMode)) {
                    prominence = .6f;
                }
            }

            // Lower prominence gives a larger multiplier, so the area looks bigger to the
            // estimates below. Prominence 1 gives 0.5, .6 gives 0.9, .3 gives 1.4 and 0 gives 2.0.
            if (prominence > .5f) {
                scoreMultiplier = 1.5f - prominence;
            } else {
                scoreMultiplier = 2.0f - (2.0f * prominence);
            }
        }

        float areaWidth = area.getWidth(isLandscape);
        float areaHeight = area.getHeight(isLandscape);

        float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;

        // the full view size is used again when scoring the item an ad refers to
        int fullViewWidth = viewWidth;
        int fullViewHeight = viewHeight;

        // The area's pixel size is scaled by the multiplier. For example, a 1080x1920 view, a
        // half-by-half area and multiplier 1.4 give 756x1344.
        viewWidth = (int) (viewWidth * areaWidth);
        viewWidth = (int) (viewWidth * scoreMultiplier);

        viewHeight = (int) (viewHeight * areaHeight);
        viewHeight = (int) (viewHeight * scoreMultiplier);

        // Pixel sizes are kept for the image checks, and the dp sizes below are used for the text
        // and size checks.
        int viewWidthInPixels = viewWidth;
        int viewHeightInPixels = viewHeight;

        viewWidth = (int) (viewWidth / density);
        viewHeight = (int) (viewHeight / density);

        int outputScore = 0;
        // An area that rounds to zero dp cannot hold anything. This early return also protects the
        // divisions below.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return -50000;
        }

        float aspectRatio = ((float) viewWidthInPixels / (float) viewHeightInPixels);

        // check to see if area is full-bleed (not larger than our screen space)
        boolean isFullbleed =
                (isLandscape && area.fullBleedLandscape) || (!isLandscape && area.fullBleedPortrait);
        DisplayMetrics displayMetrics = FlipboardApplication.instance.getResources().getDisplayMetrics();

        // Status text reads better in wide areas, so wide areas get +200 and tall ones -200.
        if (item.isStatus()) {
            if (aspectRatio > 1.2f) {
                outputScore += 200;
            }
            if (aspectRatio < .8f) {
                outputScore -= 200;
            }

            // The text comes from the original item, for example the item a retweet points to. A
            // status with no text falls back to its first URL.
            FeedItem source = item.getOriginal();
            String text = source.getPlainText();
            if (text == null || text.length() == 0) {
                if (source.urls != null && !source.urls.isEmpty()) {
                    text = source.urls.get(0);
                }
            }
            if (text != null) {
                // count letters
                final float fudgeWidth = 0.8F; // in average status item, you can only fit 80% the normal number of chars per line
                int textLength = text.length();
                // text sizes in dp
                int textSizeStatusHeadline = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_status_text_large) / density);
                int textSizeStatusBody = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_status_text_small) / density);

                // Estimates the text area in dp² as chars per line = width / textSize / 0.8, lines
                // = ceil(length / chars per line) with at least 1, and area = textSize × lines ×
                // width, scaled by the font scale. For example, width 300 and size 20 give 18
                // chars per line, and 90 chars give 5 lines and 30000.
                int pixelLengthHeadline = (int) (textSizeStatusHeadline * (Math.max((int) Math.ceil((float) textLength / ((int) (viewWidth / (float) textSizeStatusHeadline / fudgeWidth))), 1)) * viewWidth * displayMetrics.scaledDensity / density);
                int pixelLengthBody = (int) (textSizeStatusBody * (Math.max((int) Math.ceil((float) textLength / ((int) (viewWidth / (float) textSizeStatusBody / fudgeWidth))), 1) * viewWidth) * displayMetrics.scaledDensity / density);

                // The usable height is the area height minus fixed chrome: 50, 15 more for retweet
                // attribution, 60, 90 more for double-chin attribution, and two item spacings. It
                // is floored at 1.
                float spaceUseableForText = viewHeight;

                spaceUseableForText -= 50;

                if (source.hasRetweetAttribution()) {
                    spaceUseableForText -= 15;
                }

                spaceUseableForText -= 60;

                // if double-chin, set aside space for that too
                if (item.hasDoubleChinAttribution()) {
                    spaceUseableForText -= 90;
                }

                // reserve some space for the separator bars
                spaceUseableForText -= FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.item_space) / density * 2.0f;
                int fontCount = (int) spaceUseableForText;
                fontCount = Math.max(fontCount, 1);

                // The division is done on ints before it becomes a float. When the box is 4 or
                // more times the headline text area the text looks lost, so a penalty of about -10
                // × ratio^1.1 applies. A ratio of 4 gives about -45, and the cap at 100 gives
                // about -1585.
                int boxFontSpace = viewWidth * fontCount;
                float letterPCT = boxFontSpace / pixelLengthHeadline;
                if (letterPCT >= 4) {
                    float amtTooLarge = Math.min(letterPCT, 100);
                    int impactOfLetterDisproportionality = (int) (-10f * Math.pow(amtTooLarge, 1.1)); // aggressive algorithm
                    outputScore += impactOfLetterDisproportionality;
                }

                // Body text filling over 80% of the box risks overflow. The penalty is 1500 per
                // unit of fill, so 1.0 gives -1500.
                float linePCT = (float) pixelLengthBody / (float) (fontCount * viewWidth);
                if (linePCT > .8) {
                    int adjust = (int) (linePCT * -1500);
                    outputScore += adjust;
                }
            } else {
                // A status with neither text nor URL is nearly unusable.
                outputScore -= 10000;
            }
        } else if (item.isImage()) {
            // remove adjustment for double chin area
            if (item.hasDoubleChinAttribution()) {
                // The 90 dp attribution space is removed in pixels here because this branch works
                // in pixels.
                viewHeightInPixels = (int) (viewHeightInPixels - (90.0f * density));
            }

            // The height is reduced by the estimated title lines. For example, a width of 540 px
            // with a text size of 40 px allows 24 chars per line, so 50 chars take 3 lines, or 120
            // px.
            if (item.getStrippedTitle() != null) {
                int fontSizeForTitle = FlipboardApplication.instance.isTabletLayout ? R.dimen.section_item_text_normal : R.dimen.section_status_text_small;
                int imageTitleTextLength = FlipboardApplication.instance.getResources().getDimensionPixelSize(fontSizeForTitle);

                // estimate the number of lines assuming ~1.8 chars per text size of width
                viewHeightInPixels -= imageTitleTextLength * (int) Math.ceil((float) item.getStrippedTitle().length() / (int) ((1.8 * viewWidthInPixels) / imageTitleTextLength));
            }

            if (item.getPrimaryItem().getPlainText() != null) {
                // estimate the number of lines assuming ~1.8 chars per text size of width
                int attributionBodyTextLength = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.attribution_status_body);
                viewHeightInPixels -= attributionBodyTextLength * (int) Math.ceil((float) item.getPrimaryItem().getPlainText().length() / (int) ((1.8 * viewWidthInPixels) / attributionBodyTextLength));
            }

            // add score if full bleed image is best option
            int fullBleedBonus = 0;
            // A full-bleed image gets back 54 dp of height and a 250 bonus.
            if (isFullbleed && item.canShowFullBleedImage(areaWidth, areaHeight)) {
                int descriptionBoxHeight = 54;
                viewHeightInPixels = (int) (viewHeightInPixels + descriptionBoxHeight * density);
                fullBleedBonus = 250;
            }

            // score how well image is balanced
            Image i = item.getImage();
            float viewRatio = (float) viewWidthInPixels / viewHeightInPixels;
            float imageWidth = 0;
            float imageHeight = 0;

            if (i != null) {
                imageWidth = i.original_width;
                imageHeight = i.original_height;
            }
            // anticipate this image will have standard dimensions, to avoid scaling value of item
            if (i != null && (i.original_width == 0 || i.original_height == 0)) {
                imageWidth = 480;
                imageHeight = 320;
            }

            int imageBalancePoints = 0;
            if (imageWidth > 0 && imageHeight > 0) {
                float imageRatio = imageWidth / imageHeight;
                if (i == null) {
                    imageRatio = 0;
                }

                // how similar is width:height with image?
                float balance = (imageRatio - viewRatio);
                // A much wider image costs 50/(1 - balance), with a floor of 0.07 on the divisor.
                // Balance 0.5 costs 100, and 0.93 or more costs about 714.
                if (balance > .2) {
                    // penalize large amounts of imbalance
                    int penalty = (int) (-50 / Math.max(0.07, (1.0f - balance)));
                    imageBalancePoints += penalty;
                }
                // image is taller
                if (balance < -0.07) {
                    // A taller image costs 600/(balance + 1), with a floor of 0.01. Balance -0.5
                    // costs 1200, and -0.99 or lower costs 60000. Otherwise, a close or wider
                    // match earns 100/balance, up to about 1428.
                    int penalty = (int) (-600 / Math.max(0.01, (balance + 1.0f)));
                    imageBalancePoints += penalty;
                } else {
                    // image is wider
                    int points = (int) (100 / Math.max(0.07, balance));
                    imageBalancePoints += points;
                }

                // how reasonable is it to downscale image?
                float hPct = viewWidthInPixels / imageWidth;
                float vPct = viewHeightInPixels / imageHeight;

                if (hPct > 3 && hPct > vPct) {
                    float penalty = -100 * hPct;
                    imageBalancePoints += penalty;
                } else if (vPct > 3) {
                    float penalty = -100 * vPct;
                    imageBalancePoints += penalty;
                }
            } else {
                // Without usable dimensions, the item loses 2 points per pixel of the area's
                // longer side.
                int pointsBySize = -(2 * Math.max(viewWidthInPixels, viewHeightInPixels));
                imageBalancePoints += pointsBySize;
            }

            outputScore += imageBalancePoints + fullBleedBonus;
        } else if (item.isPost()) {
            int sizeImpact = 0;

            Image i = item.getImage();
            // Posts always get a base bonus: 250 when full bleed is possible, otherwise 150.
            if (isFullbleed && item.canShowFullBleedImage(areaWidth, areaHeight)) {
                // +++ try to shoot for full bleed if possible +++
                sizeImpact = 250;
            } else {
                // +++ if full bleed is impossible, try to rank highly for magazine nonetheless +++
                sizeImpact = 150;
            }
            outputScore += sizeImpact;

            // subtract area for headline
            int headlineExtraLengthBy = 0;
            int titleLengthLarge = 0;
            int titleLengthSmall = 0;
            if (item.getStrippedTitle() != null) {
                // initial sizes are in dps
                titleLengthLarge = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_post_title_large) / density);
                if (FlipboardApplication.instance.isTabletLayout) {
                    titleLengthSmall = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_post_title_small) / density);
                } else {
                    // make small text as small as self-magazines run
                    titleLengthSmall = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_post_title_tiny) / density);
                }
                // Both values are estimated title areas in dp², using the large and small sizes
                // with 1.8 chars per text-size of width. titleLengthSmall is reused to hold the
                // small-size area.
                headlineExtraLengthBy = (int) (titleLengthLarge * ((int) Math.ceil((float) item.getStrippedTitle().length() / (int) (1.8 * viewWidth / (float) titleLengthLarge)) * viewWidth) * displayMetrics.scaledDensity / density);
                titleLengthSmall = (int) (titleLengthSmall * ((int) Math.ceil((float) item.getStrippedTitle().length() / (int) (1.8 * viewWidth / (float) titleLengthSmall)) * viewWidth) * displayMetrics.scaledDensity / density);
            }

            int excerptLengthLargeInPixels = 0;
            int excerptLengthSmallInPixels = 0;

            // prefer the stripped excerpt text, fall back to the primary item's text
            String excerptText = item.getStrippedExcerptText();
            if (excerptText == null) {
                excerptText = item.getPrimaryItem().getPlainText();
            }
            if (excerptText != null) {
                int excerptLengthLarge = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_item_text_excerpt_large) / density);

                // estimate the number of lines assuming ~1.8 chars per text size of width
                excerptLengthLargeInPixels = (int) (excerptLengthLarge * (int) Math.ceil((float) excerptText.length() / (int) ((1.8 * viewWidth) / excerptLengthLarge)) * viewWidth * displayMetrics.scaledDensity / density);


                excerptLengthSmallInPixels = FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_item_text_excerpt);
                excerptLengthSmallInPixels = (int) (excerptLengthSmallInPixels / density);

                // The small layout shows at most 5 excerpt rows, or 2 on phones when the post has
                // an image.
                int rowsExcerpt = 5;
                if (!FlipboardApplication.instance.isTabletLayout && i != null) {
                    // when there is a small image on phone, excerpts are cut at 2 rows
                    rowsExcerpt = 2;
                }

                // The smaller of the row limit and the chars-per-line figure is multiplied by text
                // size and width. For example, width 300 and size 15 give min(5, 36) × 15 × 300 =
                // 22500.
                excerptLengthSmallInPixels = (int) (Math.min(rowsExcerpt, (int) (1.8 * viewWidth / excerptLengthSmallInPixels)) * excerptLengthSmallInPixels * viewWidth * displayMetrics.scaledDensity / density);
            }

            // The blank space needed is the large headline plus the large excerpt, and the image
            // is added only when it is shown big.
            int estimatedBlankSpace = headlineExtraLengthBy + excerptLengthLargeInPixels;
            boolean additionalSpaceDueToMostlyImageLayout = (i != null && i.hasValidDimensions() && prominence > .25f);
            if (additionalSpaceDueToMostlyImageLayout) {
                // The shown image width is capped at twice its original width. The division is
                // done on ints, so the scale is truncated. For example, 700 px over an original
                // 400x300 gives scale 1 and a height of 300.
                int imageWidthResized = viewWidthInPixels;
                if (imageWidthResized > i.original_width * 2) {
                    imageWidthResized = i.original_width * 2;
                }

                int imageHeight = imageWidthResized / i.original_width;
                imageHeight = imageHeight * i.original_height;

                double pixelHeight = (double) imageHeight * imageWidthResized;
                pixelHeight = pixelHeight / density;
                pixelHeight = pixelHeight / density;

                estimatedBlankSpace += (int) pixelHeight;
            }

            // Items that wrap a different primary item and have prominence of .5 or more get the
            // larger attribution padding.
            boolean largerWidgetPadding = (prominence >= .5f && item.getPrimaryItem() != item) ? true : false;
            if (item.hasDoubleChinAttribution() || largerWidgetPadding) {
                // On phones the height loses 100 dp of padding, 80 more with double-chin
                // attribution, and 140 more when a service item has non-blank primary text.
                if (FlipboardApplication.instance.isPhone()) {
                    // this is the base simple attribution padding
                    viewHeight -= 100;

                    if (item.hasDoubleChinAttribution()) {
                        viewHeight -= 80;
                    }
                    if (item.hasServiceItem()) {
                        if (!CommonUtils.isBlank(item.getPrimaryItem().getPlainText())) {
                            viewHeight -= 140;
                        }
                    }
                }
            }

            // if below, the item just won't fit unless reqs are changed
            float score = (viewWidth) * (viewHeight);
            // A ratio of 1 or more means the area holds the estimated text and image. Extra room
            // costs 500 per unit, capped at 18 (-9000). A post with nothing counted divides by
            // zero, gives infinity and so gets the full -9000.
            float percentOfScoreNeededForTextStuff = score / (estimatedBlankSpace);

            // Padding that uses up the whole height makes the post unplaceable.
            if (viewHeight <= 0) {
                outputScore -= 100000;
            } else {
                if (percentOfScoreNeededForTextStuff >= 1f) {
                    // just reduce score for big images
                    float velocityImpact = Math.min(percentOfScoreNeededForTextStuff - 1f, 18f);
                    int impactAmt = (int) (-500f * velocityImpact);

                    // the more the image is forced to defer to the size of the text, the lower score it gets
                    outputScore += impactAmt;
                } else {
                    // When space is short, the small-layout text plus a fixed image allowance
                    // (350x250 on tablets, 220x250 on phones) is compared to the area. At half the
                    // area or more the penalty is 100/(1.5 - 1.2 × length), so 0.5 gives -111, and
                    // 1.24 or more gives -10000.
                    float spaceThatCouldUsedForText = ((titleLengthSmall + excerptLengthSmallInPixels) + ((item.getImageUrl() != null && prominence > .25f) ? (FlipboardApplication.instance.isTabletLayout ? 350 * 250 : 220 * 250) : 0));
                    float length = spaceThatCouldUsedForText / (viewWidth * viewHeight);

                    if (length >= .5f) {
                        double impactAmt = Math.max(1.5 - (length * 1.2), 0.01);
                        outputScore += (int) (-100 / impactAmt);

                        new StringBuilder("tooSmall(").append(length).append(")");
                    }
                }
            }
        } else if (item.isVideo()) {
            // Video needs at least 300x450 dp and loses a little above 450x600, as scored by
            // scoreBySize.
            ItemCounts video = new ItemCounts();
            video.columnCount = 300;
            video.rowCount = 450;
            video.width = 450;
            video.height = 600;

            outputScore += scoreBySize(viewWidth, viewHeight, video, item.type);

        } else if (item.isAudio()) {
            ItemCounts video = new ItemCounts();
            video.columnCount = 300;
            video.rowCount = 450;
            video.width = 450;
            video.height = 600;

            outputScore += scoreBySize(viewWidth, viewHeight, video, item.type);

        } else if (item.isSection()) {
            ItemCounts sectionCounts = new ItemCounts();
            sectionCounts.columnCount = 300;
            // Section items need a taller area on tablets (500 dp) than on phones (450 dp).
            sectionCounts.rowCount = FlipboardApplication.instance.isTabletLayout ? 500 : 450;
            sectionCounts.width = 450;
            sectionCounts.height = 600;

            outputScore += scoreBySize(viewWidth, viewHeight, sectionCounts, item.type);
        } else if (item.isProfileMagazineCarousel()) {
            // Carousels go only in the top-left area. The score is set here, not added.
            if (area.x == 0 && area.y == 0) {
                outputScore = 10000;
            } else {
                outputScore = -10000;
            }
        } else if (item.isNativeAd()) {
            // it's a little more attractive to use these ads than normal posts!
            outputScore = scoreItem(fullViewWidth, fullViewHeight, area, section, item.refersTo, isLandscape, stringBuilder) + 100;

            // below 290dp, penalize 50 points per dp
            if (viewHeight < 290) {
                int pointsPenalty = 50 * (viewHeight - 290);
                outputScore += pointsPenalty;
            }
        } else if (item.isRateMe()) {
            ItemCounts rateMe = new ItemCounts();
            rateMe.columnCount = 360;
            rateMe.rowCount = 310;
            rateMe.width = 600;
            rateMe.height = 380;

            outputScore += scoreBySize(viewWidth, viewHeight, rateMe, item.type);
        } else if (item.isPromotedVideo()) {
            ItemCounts video = new ItemCounts();
            video.columnCount = 300;
            video.rowCount = 450;
            video.width = 450;
            video.height = 600;

            outputScore += scoreBySize(viewWidth, viewHeight, video, item.type);
        } else {
            // Types not handled above are strongly discouraged but can still be placed.
            outputScore -= 10000;
        }
        return outputScore;
    }

    /**
     * Starts at 150 and applies dp thresholds on each axis. Below the minimum (columnCount or
     * rowCount) it loses 500 per dp, and above the maximum (width or height) it loses 50 per dp.
     * For example, video at 280x500 dp gives 150 - 10000 = -9850.
     */
    private static int scoreBySize(int viewWidth, int viewHeight, ItemCounts size, String itemType) {
        int points = 150;

        new StringBuilder().append(itemType).append("-base");

        // if smaller than column, heavily penalize
        int amtSmaller = viewWidth - size.columnCount;
        if (viewWidth < size.columnCount) {
            points = (amtSmaller * 500) + points;
        } else {
            // if bigger than width, dock
            if (viewWidth > size.width) {
                amtSmaller = size.width - viewWidth;
                points = (amtSmaller * 50) + points;
            }
        }

        amtSmaller = viewHeight - size.rowCount;
        if (viewHeight < size.rowCount) {
            points = (amtSmaller * 500) + points;
        } else {
            // if bigger than height, dock
            if (viewHeight > size.height) {
                amtSmaller = size.height - viewHeight;
                points = (amtSmaller * 50) + points;
            }
        }

        return points;
    }

    /**
     * Returns true for an empty list, since nothing fails the check.
     */
    public final boolean allItemsOfType(String type) {
        for (FeedItem item : items) {
            if (!item.isType(type)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(template.name);
        out.append("franchise: ").append(franchise != null ? franchise.parentItem.id : "none");
        int i = 0;
        for (FeedItem item : items) {
            i++;
            out.append("\tItem ").append(i).append(": ");
            out.append(item.type);
            out.append(", ");
            out.append(CoverUtils.getItemTitle(item));
            out.append(", ");
            out.append(item.id);
        }
        return out.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Everything goes into one Bundle. Items are stored only as ids, and items that are null or
     * have no type are left out, so the id array can end with nulls. Only the last pagebox item's
     * text is kept.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("template", template.name);

        String[] itemIds = new String[items.size()];
        int i = 0;
        for (FeedItem item : items) {
            if (item != null && item.type != null) {
                itemIds[i] = item.id;
                i++;

                if (item.isPagebox()) {
                    // The pagebox item has no entry in the section, so it is stored as text. The
                    // restore reads it with JsonUtils.fromJson, so the text must parse as a
                    // FeedItem.
                    bundle.putString("pageboxItem", item.toString());
                }
            }
        }
        bundle.putStringArray("itemIds", itemIds);
        bundle.putInt("score", score);

        // only write out section ID, the section is looked up again when reading
        if (section != null) {
            bundle.putString("sectionId", section.tocSection.remoteid);
        }

        if (pagebox != null) {
            bundle.putString("pagebox", pagebox.toString());
        }

        // Only the franchise parent's id and section id are stored, and the restore looks the
        // parent item up again.
        if (franchise != null) {
            Bundle franchiseBundle = new Bundle();
            franchiseBundle.putString("franchiseGroupItemId", franchise.parentItem.id);
            franchiseBundle.putString("franchiseGroupItemSectionId", franchise.parentItem.sectionID);
            franchiseBundle.putString("title", franchise.title);
            franchiseBundle.putString("footerTitle", franchise.linkTitle);
            franchiseBundle.putString("remoteid", franchise.remoteId);
            franchiseBundle.putInt("pageInFranchise", franchise.index);
            franchiseBundle.putInt("totalPagesInFranchise", franchise.total);
            bundle.putBundle("franchiseMeta", franchiseBundle);
        }
        // The key is read back by the parcel constructor under the same name.
        bundle.putBoolean("key_is_home_feed_cover", isHomeFeedCover);
        out.writeBundle(bundle);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * Every restored group is REGULAR, so an AdGroup or other type comes back as a plain group.
     * With no matching section the items stay empty, and ids that cannot be found stay null, so
     * isComplete then returns false.
     */
    private Group(Parcel in) {
        this.type = Group.Type.REGULAR;
        Bundle bundle = in.readBundle();
        // The template is looked up by name through the application, and the parcel holds only
        // that name.
        template = FlipboardApplication.instance.getTemplateByName(bundle.getString("template"));
        String[] itemIds = bundle.getStringArray("itemIds");
        items = new ArrayList<FeedItem>(itemIds.length);
        String sectionId = bundle.getString("sectionId");
        section = FlipboardManager.instance.currentUser.findSection(sectionId);
        if (section != null) {
            int n = itemIds.length;
            for (int i = 0; i < n; i++) {
                FeedItem item = section.findItem(itemIds[i]);
                if (item == null) {
                  // The first id that cannot be found is resolved from the stored pagebox JSON.
                  // The key is then removed, so any later unfound ids stay null.
                  String pageboxItemJson = bundle.getString("pageboxItem");
                  if (pageboxItemJson != null) {
                    item = JsonUtils.fromJson(pageboxItemJson, FeedItem.class);
                  }
                  bundle.remove("pageboxItem");
                }
                items.add(item);
            }
        }
        score = bundle.getInt("score");
        String pagebox = bundle.getString("pagebox");
        // The pagebox is rebuilt from its stored JSON text and stays null when none was written.
        this.pagebox = pagebox != null ? JsonUtils.fromJson(pagebox, SidebarGroup.class) : null;
        Bundle franchiseBundle = bundle.getBundle("franchiseMeta");

        // The franchise header is restored only when both its section and its parent item can be
        // found. Otherwise franchise stays null.
        if (franchiseBundle != null) {
            GroupHeader franchiseHeader = null;
            String franchiseSectionId = franchiseBundle.getString("franchiseGroupItemSectionId");
            Section franchiseSection = FlipboardManager.instance.currentUser.findSection(franchiseSectionId);
            if (franchiseSection != null) {
                String franchiseItemId = franchiseBundle.getString("franchiseGroupItemId");
                FeedItem franchiseItem = franchiseSection.findItem(franchiseItemId);
                if (franchiseItem != null) {
                    franchiseHeader = new GroupHeader(franchiseItem);
                    franchiseHeader.index = franchiseBundle.getInt("pageInFranchise");
                    franchiseHeader.total = franchiseBundle.getInt("totalPagesInFranchise");
                    franchiseHeader.remoteId = franchiseBundle.getString("remoteid");
                    franchiseHeader.title = franchiseBundle.getString("title");
                    franchiseHeader.linkTitle = franchiseBundle.getString("footerTitle");
                }
            }
            this.franchise = franchiseHeader;
        }
        this.isHomeFeedCover = bundle.getBoolean("key_is_home_feed_cover");
    }

    /**
     * An AD-typed single-item group that also carries the ad's asset pair. Its score starts at 10
     * per child item of the ad.
     */
    public static class AdGroup extends Group {
        public final AdAssetPair adAssets;

        public AdGroup(Section section, SectionPageTemplate sectionPageTemplate, FeedItem ad, AdAssetPair adAssetPair) {
            super(section, sectionPageTemplate, ad, Group.Type.AD);
            adAssets = adAssetPair;
        }
    }

    public enum Type {
        REGULAR,
        SECTION_COVER,
        GIFT_COVER,
        LOADING,
        PROFILE_COVER,
        APP_COVER,
        REFRESH,
        AD;
    }
}
