/*
 * Turns a list of Groups into flip pages for a FlipPagerAdapter, one SectionPageView per group.
 * instantiateItem builds the page through createPageForGroup, then adds it to the container,
 * configures its header, applies its items and hooks the toolbar menu listener. createPageForGroup
 * sets page-wide flags from item types, maps each item to a template area, and gets each item view
 * from createItemView or, for pageboxes, from the group's render hints. createItemView picks a
 * view class from the item's own type checks and recurses for activity and native-ad wrappers.
 * Page construction asserts the UI thread; setGroups swaps the list and notifies observers, after
 * which getItemPosition relocates existing pages by their group.
 */
package flipboard.gui.section;

import android.content.res.Configuration;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.flip.FlipPagerAdapter;
import flipboard.gui.section.cover.GiftCover;
import flipboard.gui.section.cover.HomeFeedCoverItem;
import flipboard.gui.section.cover.SectionCover;
import flipboard.gui.section.item.ActivityItemView;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.EducationModuleView;
import flipboard.gui.section.item.GenericSuggestedFollowItemView;
import flipboard.gui.section.item.ImageItemViewPhone;
import flipboard.gui.section.item.ImageItemViewTablet;
import flipboard.gui.section.item.InflatedItemView;
import flipboard.gui.section.item.ListItemView;
import flipboard.gui.section.item.NativeAdItemView;
import flipboard.gui.section.item.PageboxGrid;
import flipboard.gui.section.item.PageboxList;
import flipboard.gui.section.item.PageboxPaginatedCarousel;
import flipboard.gui.section.item.PostItemController;
import flipboard.gui.section.item.PostItemEnumeratedView;
import flipboard.gui.section.item.PostItemHolder;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.ProfileMagazineCarousel;
import flipboard.gui.section.item.RateMeItemView;
import flipboard.gui.section.item.SectionLinkItemView;
import flipboard.gui.section.item.StatusItemView;
import flipboard.gui.section.item.VideoAdItemView;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.ColorUtils;
import flipboard.util.FlipboardUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

public final class SectionViewAdapter extends FlipPagerAdapter {
    private final FlipboardActivity activity;
    private final Section section;
    /**
     * Starts empty, so getCount is 0 and no pages are built until setGroups is called.
     */
    private List<Group> groups = Collections.emptyList();
    /**
     * Shared with every page this adapter builds; each page receives the same instance.
     */
    private final AtomicInteger itemDisplayedCounter;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final Toolbar.OnMenuItemClickListener menuItemClickListener;
    private final View.OnClickListener toolbarClickListener;
    /**
     * Passed to every page, including loading pages.
     */
    private final String sectionTitle;

    public SectionViewAdapter(FlipboardActivity activity,
                              Section section,
                              AtomicInteger itemDisplayedCounter,
                              View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener,
                              Toolbar.OnMenuItemClickListener menuItemClickListener,
                              View.OnClickListener toolbarClickListener,
                              String sectionTitle) {
        this.activity = activity;
        this.section = section;
        this.itemDisplayedCounter = itemDisplayedCounter;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.menuItemClickListener = menuItemClickListener;
        this.toolbarClickListener = toolbarClickListener;
        this.sectionTitle = sectionTitle;
    }

    /**
     * Stores the caller's list as given, without copying it. notifyChanged makes the pager
     * re-query getCount and getItemPosition for pages it already holds.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
        dataSetObservable.notifyChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2: the page no longer exists
        if (object instanceof SectionPageView) {
            SectionPageView page = (SectionPageView) object;
            // Pages are matched by looking up their group with indexOf, so a page whose group
            // moved from index 3 to 1 is kept and reported at 1. Objects that are not
            // SectionPageView are always reported as gone.
            int newPosition = groups.indexOf(page.group);
            return (newPosition >= 0) ? newPosition : -2;
        } else {
            return -2;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must lie within groups; List.get throws otherwise.
        final Group group = groups.get(position);

        SectionPageView page = createPageForGroup(activity, section, group, itemDisplayedCounter, clickListener, longClickListener, sectionTitle);
        // The page is attached to the container before its header is configured and its items are
        // applied.
        container.addView(page);
        page.configureHeader(toolbarClickListener);
        page.applyItems();
        // Pages without a header, or headers without a toolbar, get no menu listener.
        if (page.headerView != null && page.headerView.getToolbar() != null) {
            page.headerView.getToolbar().addMenuItemClickListener(menuItemClickListener);
        }

        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, Object object) {
        // Only objects returned by instantiateItem arrive here; anything that is not a
        // SectionPageView would fail the cast.
        container.removeView((SectionPageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * Static, so it can build a page without an adapter instance. LOADING groups get a
     * LoadingPageView; every other group gets a SectionPageView filled item by item in
     * template-area order.
     */
    public static SectionPageView createPageForGroup(FlipboardActivity activity, Section section, Group group,
                                                     AtomicInteger itemDisplayedCounter, View.OnClickListener clickListener, View.OnLongClickListener longClickListener,
                                                     String sectionTitle) {
        // Creates and inflates views, so it must run on the UI thread.
        FlipboardUtil.assertUiThread("SectionViewAdapter.getPageForGroup");

        if (group.type == Group.Type.LOADING) {
            return new LoadingPageView(activity, section, sectionTitle);
        } else {
            SectionPageView page = new SectionPageView(activity, group, section, sectionTitle);
            page.setItemDisplayedCounter(itemDisplayedCounter);

            // Only an all-image group on a tablet layout requests inversion. setDarkMode returns
            // the final value, and that value feeds params.inverted for every item on the page.
            boolean isInverted = false;
            // The checks run in order and only the first matching one sets a page kind.
            if (group.allItemsOfType("image")) {
                page.setIsImagePage(true);
                isInverted = FlipboardApplication.instance.isTabletLayout;
            } else if (group.allItemsOfType("video")) {
                page.setIsVideoPage(true);
            } else if (group.allItemsOfType("section")) {
                page.setIsSectionTilePage(true);
            } else if (group.allItemsOfType("audio")) {
                page.setIsAudioPage(true);
            }
            isInverted = page.setDarkMode(isInverted);

            // Read once per page; it selects the portrait or landscape area list and the
            // full-bleed flags.
            boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            for (int i = 0; i < group.items.size(); ++i) {
                FeedItem f = group.items.get(i);

                String itemType = f.type;
                // A null type, or one missing from validItemTypes after lowercasing, is reported:
                // as a saved exception carrying the item's JSON in debug builds, otherwise as a
                // usage event. Rendering then continues.
                if (itemType == null || !SectionFragment.validItemTypes.contains(itemType.toLowerCase())) {
                    if (FlipboardManager.instance.isDebug) {
                        ExceptionHandler.saveException(new IllegalStateException("Unknown item in group"),
                                new UnknownItemInfo(f));
                    } else {
                        UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "unknown_item_in_group");
                    }
                    SectionFragment.templateLog.warning("Not sure what kind of item %s is!", f);
                    // createItemView dispatches on the item's own type methods, not on itemType.
                    // So this replacement mainly keeps the pagebox check and the page-flag chain
                    // below from matching. When a referring item exists, the first one is rendered
                    // in place of the unknown item.
                    itemType = "status";
                    if (f.referredByItems != null && f.referredByItems.size() > 0) {
                        f = f.referredByItems.get(0);
                    } else {
                        SectionFragment.templateLog.info("no referred by item: skipping");
                    }
                }

                // Index i must exist in the area list or this
                // throws.
                SectionPageTemplate.Area area = group.template.getAreas(isPortrait).get(i);
                // Full bleed comes from the area's flag for the current orientation.
                boolean fullBleed = (isPortrait && area.fullBleedPortrait) ||
                        (!isPortrait && area.fullBleedLandscape);

                // Franchise groups, cover-stories sections on phones and topic sections never get
                // full-bleed items. For example, a full-bleed area in a plain section with no
                // franchise gives fullBleedItem true.
                boolean isNotFullTemplate = group.franchise != null;
                boolean isCoverStories = section.isCoverStories() && FlipboardApplication.instance.isPhone();
                boolean isTopic = section.isTopic();
                boolean fullBleedItem = fullBleed && !isNotFullTemplate && !isCoverStories && !isTopic;
                // Used to treat a post with no excerpt and no title, but with an image, like an
                // image item.
                boolean hasExcerpt = f.getStrippedExcerptText() != null && f.getStrippedExcerptText().length() > 0;
                boolean hasTitle = f.getTitle() != null && f.getTitle().length() > 0;

                LayoutInflater vi = LayoutInflater.from(activity);

                PostItemHolder itemView = null;
                // Pagebox views are chosen by the group's pagebox render hint type, not by the
                // item. A hint type not listed here leaves itemView null, so the item is skipped;
                // debug builds also report it.
                if (itemType.equals("pagebox")) {
                    SidebarGroup.RenderHints renderHints = group.pagebox.getPageboxHints();
                    final boolean isPhone = FlipboardApplication.instance.isPhone();

                    switch (renderHints.type) {
                        case "pageboxGrid":
                            // Inflated with a null root, so the layout's root params are not
                            // resolved against a parent here.
                            itemView = (PageboxGrid) View.inflate(activity, R.layout.item_pagebox_grid, null /* root */);
                            break;

                        case "pageboxFindFriends":
                        case "pageboxCreateAccount":
                        case "pageboxAddService":
                        case "pageboxCompleteProfile":
                            itemView = new EducationModuleView(activity);
                            break;

                        case "pageboxSuggestedFollows":
                        case "recommendedTopics":
                        case "recommendedMagmakers":
                            itemView = (GenericSuggestedFollowItemView) View.inflate(activity, R.layout.suggested_follow_pagebox_flipping, null /* root */);
                            break;

                        case "pageboxCarousel":
                            itemView = (PageboxPaginatedCarousel) View.inflate(activity, R.layout.item_pagebox_paginated_carousel, null /* root */);
                            // Carousels always make the page draw its first item full bleed. They
                            // are bound to the section with no item.
                            page.firstItemFullBleed = true;
                            ((PageboxPaginatedCarousel) itemView).bind(section, null);
                            break;

                        case "pageboxList":
                            // Phones show list pageboxes as suggested-follow views and draw the
                            // first item full bleed. Only tablets get a PageboxList, whose more
                            // row forwards to the page's title click listener.
                            if (isPhone) {
                                itemView = (GenericSuggestedFollowItemView) View.inflate(activity, R.layout.suggested_follow_pagebox_flipping, null /* root */);
                            } else {
                                itemView = (PageboxList) View.inflate(activity, R.layout.item_pagebox_list, null /* root */);
                                ((PageboxList) itemView).moreRow.setOnClickListener(new PageboxClickForwarder(page));
                            }
                            page.firstItemFullBleed = isPhone;
                            break;
                    }
                } else {
                    PageItemParams params = new PageItemParams();
                    params.area = area;
                    params.inverted = isInverted;
                    // Carries the franchise flag, not the area's full-bleed flag. createItemView
                    // reads it back as isNotFullTemplate to block full-bleed items.
                    params.fullBleed = isNotFullTemplate;
                    // Offsets the index by group.sizeHint and becomes the number shown by
                    // enumerated posts; for example, sizeHint 5 and i 0 give 5.
                    params.itemIndex = i + group.sizeHint;
                    params.numberOfItems = group.template.getNumberOfItems();
                    params.position = i;

                    // Can return null, for example for an album with no sub-items or an unmatched
                    // type.
                    PostItemHolder itemUI = createItemView(vi, page, section, group, f, params, clickListener, longClickListener);

                    // define the first item's behavior on the page: page.firstItemFullBleed makes the
                    // page draw its first item full bleed
                    final boolean isPhone = FlipboardApplication.instance.isPhone();

                    // Mirrors createItemView's image branch, but only to set page flags. On tablet
                    // layouts, image and video items never make the first item full bleed. These
                    // assignments are made per item, so a later item on the same page can
                    // overwrite what an earlier one set.
                    if (itemType.equals("image") || (itemType.equals("post") && !hasExcerpt && !hasTitle && f.getImage() != null) || itemType.equals("video")) {
                        if (!FlipboardApplication.instance.isTabletLayout) {
                            boolean isFullBleed = ImageItemViewPhone.isImageNearViewAspect(f, area.getWidth(isPortrait), area.getHeight(isPortrait)) && fullBleedItem;
                            if (isFullBleed) {
                                page.firstItemFullBleed = true;
                            }
                        }
                    } else if (itemType.equals("post") || itemType.equals("promotedAction")) {
                        // Enumerated TOC sections never make posts full bleed.
                        if (!section.tocSection.enumerated) {
                            // A gallery post has 12 or more images in a one-area template; for
                            // example, 12 images in one area count as a gallery, which blocks full
                            // bleed.
                            boolean isGalleryPost = f.getImageCount() >= 12 && group.template.areas.size() == 1;
                            if (!isGalleryPost && fullBleedItem && f.canShowFullBleedImage(area.getWidth(isPortrait), area.getHeight(isPortrait))) {
                                page.firstItemFullBleed = true;
                            }
                        }
                    } else if (f.isAlbum()) {
                        // leftFlush is set only when a non-empty album is the first and only item
                        // in its group.
                        if (f.items != null && !f.items.isEmpty()) {
                            boolean isFirst = i == 0;
                            boolean isSingle = isFirst && group.items.size() == 1;
                            if (isSingle) {
                                page.leftFlush = true;
                            }
                        }
                    } else if (itemType.equals("audio")) {
                        if (!FlipboardApplication.instance.isTabletLayout && fullBleedItem) {
                            page.firstItemFullBleed = true;
                        }
                    } else if (itemType.equals("section")) {
                        // Assigned rather than only set to true, so a section item can also clear
                        // a value set by an earlier item.
                        page.firstItemFullBleed = isPhone && fullBleedItem;
                    } else if (itemType.equals("sectionCover")) {
                        // Cover pages are marked only in the TAB root screen style. Section covers
                        // always switch the page to dark mode and hide its title.
                        if (FlipboardManager.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
                            page.coverPage = true;
                        }
                        // The returned value is dropped and isInverted is left as it was, so later
                        // items on this page still receive the earlier inversion.
                        page.setDarkMode(true);
                        page.firstItemFullBleed = fullBleedItem;
                        page.hideTitleView();
                    } else if (itemType.equals("gift")) {
                        page.setDarkMode(true);
                        page.firstItemFullBleed = fullBleedItem;
                        // Gift pages hide both the toolbar title and the page title.
                        page.hideToolbarTitle = page.titleHidden = true;
                        page.hideTitleView();
                    } else if (f.isProfileMagazineCarousel()) {
                        // Profile magazine carousels are cover pages without full bleed, in light
                        // mode.
                        page.coverPage = true;
                        page.firstItemFullBleed = false;
                        page.setDarkMode(false);
                        page.hideTitleView();
                    } else if (f.isPromotedVideo()) {
                        // The header background takes the item's hex color only when the template
                        // holds a single item.
                        if (group.template.getNumberOfItems() == 1) {
                            int color = ColorUtils.parseHexColor(f.backgroundColor);
                            page.setHeaderBackground(color);
                        }
                    }
                    itemView = itemUI;
                }

                if (itemView != null) {
                    // Muted items swap in a flagged_item view after the type-specific view was
                    // built; the built view is dropped. Click, long-click and flip listeners then
                    // go on the replacement.
                    if (section.isMuted(f)) {
                        itemView = new InflatedItemView(activity, page, R.layout.flagged_item);
                    }
                    itemView.getView().setOnClickListener(clickListener);
                    itemView.getView().setOnLongClickListener(longClickListener);
                    final View finalItemView = itemView.getView();
                    // add flip button click listener
                    itemView.setButtonClickListener(0, new LayoutTagClickListener(finalItemView, activity, section));
                    page.addItemView(itemView);
                } else if (FlipboardManager.instance.isDebug) {
                    ExceptionHandler.saveException(new IllegalStateException("SectionFragment.getPageForGroup: itemView == null"), new NullItemInfo(f));
                }
            }
            return page;
        }
    }

    /**
     * Recomputes orientation and full-bleed as createPageForGroup does, taking the franchise flag
     * from params.fullBleed. The first matching type branch wins. Returns null when no branch
     * matches or a branch declines, such as an empty album or an activity item without a
     * referenced child.
     */
    private static PostItemHolder createItemView(LayoutInflater vi, ViewGroup container, Section section, Group group, FeedItem f,
                          PageItemParams params, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean fullBleed = (isPortrait && params.area.fullBleedPortrait) ||
                (!isPortrait && params.area.fullBleedLandscape);

        boolean isNotFullTemplate = params.fullBleed;
        boolean isCoverStories = section.isCoverStories() && FlipboardApplication.instance.isPhone();
        boolean isTopic = section.isTopic();
        boolean fullBleedItem = fullBleed && !isNotFullTemplate && !isCoverStories && !isTopic;
        boolean hasExcerpt = f.getStrippedExcerptText() != null && f.getStrippedExcerptText().length() > 0;
        boolean hasTitle = f.getTitle() != null && f.getTitle().length() > 0;

        PostItemHolder itemUI = null;
        // Pixel width-to-height ratio of the area on screen. Values above 1.25 pick the _land
        // layouts for audio and section items; other values pick the _core layouts.
        float aspectRatio = DisplayUtil.getScreenWidth() * params.area.getWidth(isPortrait) / (DisplayUtil.getScreenHeight() * params.area.getHeight(isPortrait));

        // In a home-feed cover group, position 0 becomes the logo cover, bound inverted. Other
        // positions are post views styled by the template name; an unrecognized name keeps the
        // inflated layout.
        if (group.isHomeFeedCover) {
            if (params.position == 0) {
                HomeFeedCoverItem cover = new HomeFeedCoverItem(vi.getContext());
                cover.inverted = true;
                cover.showLogo = true;
                cover.bind(section, f);
                itemUI = cover;
            } else {
                PostItemView postView = (PostItemView) vi.inflate(R.layout.item_post, container, false);
                PostItemController itemLayout = postView.getItemLayout();
                String templateName = group.template.name;
                if ("Home Feed Cover Stacked".equals(templateName)) {
                    itemLayout.reset();
                } else if ("Home Feed Cover Side By Side".equals(templateName)) {
                    itemLayout.setLayout(PostItemView.Layout.IMAGE_TOP);
                    int imagePadding = vi.getContext().getResources().getDimensionPixelSize(R.dimen.item_space);
                    itemLayout.setImagePadding(imagePadding, imagePadding, imagePadding);
                }
                // The tag carries the FeedItem for click handlers such as LayoutTagClickListener.
                postView.getView().setTag(f);
                itemUI = postView;
            }
        } else if (f.isStatus()) {
            itemUI = (StatusItemView) vi.inflate(R.layout.item_status, container, false);
        } else if (f.isImage() || (f.isPost() && !hasExcerpt && !hasTitle && f.getImage() != null) || f.isVideo()) {
            if (FlipboardApplication.instance.isTabletLayout) {
                itemUI = (ImageItemViewTablet) vi.inflate(R.layout.item_image_tablet, container, false);
                ((ImageItemViewTablet) itemUI).findViewById(R.id.attribution).setTag(f);
            } else {
                itemUI = (ImageItemViewPhone) vi.inflate(R.layout.item_image_phone, container, false);
                ((ImageItemViewPhone) itemUI).findViewById(R.id.attribution).setTag(f);
                final ImageItemViewPhone finalItemUI = (ImageItemViewPhone) itemUI;
                finalItemUI.setInverted(params.inverted);
                boolean isFullBleed = ImageItemViewPhone.isImageNearViewAspect(f, params.area.getWidth(isPortrait), params.area.getHeight(isPortrait)) && fullBleedItem;

                finalItemUI.setIsFullBleed(isFullBleed);
            }
        } else if (f.isPost() || f.isType("promotedAction")) {
            // Enumerated TOC sections render numbered posts using params.itemIndex.
            if (section.tocSection.enumerated) {
                PostItemEnumeratedView postItemEnumerated = (PostItemEnumeratedView) vi.inflate(R.layout.item_post_enumerated, container, false);
                postItemEnumerated.setNumber(params.itemIndex);
                postItemEnumerated.getView().setTag(f);
                itemUI = postItemEnumerated;
            } else {
                PostItemView postItem = (PostItemView) vi.inflate(R.layout.item_post, container, false);
                final boolean isGalleryPost = f.getImageCount() >= 12 && params.numberOfItems == 1;
                // Full bleed is possible only for a full-width area at the top, on a page of one
                // item or at least three. For example, two-item templates never allow it.
                postItem.setCanFullBleed(params.area.getY(isPortrait) == 0 && params.area.getWidth(isPortrait) == 1 && (params.numberOfItems == 1 || params.numberOfItems >= 3));
                if (!isGalleryPost && fullBleedItem && f.canShowFullBleedImage(params.area.getWidth(isPortrait), params.area.getHeight(isPortrait))) {
                    postItem.setIsFullBleed(true);
                }
                postItem.setIsGalleryPost(isGalleryPost);
                postItem.getView().setTag(f);
                itemUI = postItem;
            }
        } else if (f.isAlbum()) {
            // An album with no sub-items yields no view.
            if (f.items != null && !f.items.isEmpty()) {
                AlbumItemView albumView = (AlbumItemView) vi.inflate(R.layout.item_album, container, false);
                albumView.findViewById(R.id.attribution).setTag(f);
                itemUI = albumView;
            }
        } else if (f.isAudio()){
            AudioView audioView;
            if (aspectRatio > 1.25) {
                audioView = (AudioView) vi.inflate(R.layout.audio_item_land, container, false);
            } else {
                audioView = (AudioView) vi.inflate(R.layout.audio_item_core, container, false);
            }
            itemUI = audioView;
            audioView.interactive = true;
            final View view = audioView;
            // Phone full-bleed audio items are padded at the top by the action bar height; all
            // other audio items get no top padding.
            int paddingTop = fullBleedItem && FlipboardApplication.instance.isPhone() ? view.getResources().getDimensionPixelSize(R.dimen.action_bar_height) : 0;
            view.setPadding(0, paddingTop, 0, 0);
            view.setTag(f);
        } else if (f.isType("list")) {
            itemUI = (ListItemView) vi.inflate(R.layout.item_list_tablet, container, false);
        } else if (f.isSection()) {
            if (aspectRatio > 1.25) {
                itemUI = (SectionLinkItemView) vi.inflate(R.layout.section_link_item_land, container, false);
            } else {
                itemUI = (SectionLinkItemView) vi.inflate(R.layout.section_link_item_core, container, false);
            }
            ((SectionLinkItemView) itemUI).setIsFullBleed(fullBleedItem);
            itemUI.getView().setTag(f);
        } else if (f.isSectionCover()) {
            SectionCover cover = (SectionCover) vi.inflate(R.layout.section_cover, container, false);
            cover.getView().setTag(f);
            itemUI = cover;
        } else if (f.isGift()) {
            itemUI = new GiftCover(vi.getContext());
        } else if (f.isProfileMagazineCarousel()) {
            itemUI = (ProfileMagazineCarousel) vi.inflate(R.layout.profile_magazine_carousel, container, false);
        } else if (f.isType("synthetic-action-refresh")) {
            itemUI = new InflatedItemView(vi.getContext(), container, R.layout.back_to_top_page);
        } else if (f.isActivityItem()) {
            ActivityItemView itemView = (ActivityItemView) vi.inflate(R.layout.item_activity, container, false);
            // newParams is the same object as params, not a copy, so fullBleed becomes true for
            // the caller's params too. For the child this makes isNotFullTemplate true, which
            // turns off fullBleedItem. The child is built inside the wrapper view.
            PageItemParams newParams = params;
            newParams.fullBleed = true;
            // Without a referenced item, or when no child view is built, itemUI stays null and the
            // activity item is dropped.
            PostItemHolder itemChild = f.refersTo != null ? createItemView(vi, itemView, section, group, f.refersTo, newParams, clickListener, longClickListener) : null;
            if (itemChild != null) {
                itemView.setChildView(itemChild);
                itemView.getView().setTag(f.refersTo);
                View itemChildView = itemChild.getView();
                itemChildView.setTag(f.refersTo);
                itemChildView.setOnLongClickListener(longClickListener);
                itemUI = itemView;
            }
        } else if (f.isNativeAd()) {
            NativeAdItemView itemView = (NativeAdItemView) vi.inflate(R.layout.item_native_ad, container, false);
            PageItemParams newParams = params;
            newParams.fullBleed = true;
            PostItemHolder itemChild = createItemView(vi, itemView, section, group, f.refersTo, newParams, clickListener, longClickListener);
            if (itemChild != null) {
                View itemChildView = itemChild.getView();
                itemChildView.setOnLongClickListener(longClickListener);
                // Only when the referenced item has no facebookNativeAd do the child and the
                // wrapper get the click listener and the referenced item as tag.
                if (f.refersTo.facebookNativeAd == null) {
                    itemChildView.setOnClickListener(clickListener);
                    itemChildView.setTag(f.refersTo);
                    itemView.setTag(f.refersTo);
                }
                itemView.setChildView(itemChild);
                itemUI = itemView;
            }
        } else if (f.isRateMe()) {
            itemUI = (RateMeItemView) vi.inflate(R.layout.item_rate_me, container, false);
        } else if (f.isPromotedVideo()) {
            VideoAdItemView itemView = (VideoAdItemView) vi.inflate(R.layout.item_video_ad, container, false);
            // Video ads blend when the template holds more than one item.
            if (params.numberOfItems > 1) {
                itemView.setBlend(true);
            }
            itemUI = itemView;
        }

        if (itemUI != null) {
            // The selector follows params.inverted. It is applied to every returned view,
            // including wrappers and the children built recursively.
            if (params.inverted) {
                itemUI.getView().setBackgroundResource(R.drawable.rich_item_white_selector);
            } else {
                itemUI.getView().setBackgroundResource(R.drawable.rich_item_grey_selector);
            }
        }

        return itemUI;
    }
}
