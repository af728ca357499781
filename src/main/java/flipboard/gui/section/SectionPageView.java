/*
 * Lays out one flippable page of a section feed: an optional header with a toolbar, a list of item
 * views placed by the fractional areas of a page template, and a divider view laid over them.
 * Callers set the page's mode flags (image, video, profile, topic, dark) and call configureHeader,
 * which reads those flags. They then call addItemView until the template is full and applyItems to
 * bind feed items and set padding. onMeasure and onLayout divide the space left below the header
 * and above the scrubber among the items by each template area's x, y, width and height fractions.
 * When the page becomes active in its flip container it logs timing and pagebox usage and
 * prefetches item content, and drawPage paints the page plus its scrubber onto a given canvas.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.util.SparseArrayCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.FlipboardBrowserActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.Flippable;
import flipboard.app.flipping.FlipTarget;
import flipboard.gui.TextHost;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.hints.HintTargetProvider;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.PageboxItemView;
import flipboard.gui.section.item.PostItemHolder;
import flipboard.gui.section.item.PostItemView;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.UserService;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.ColorUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.IntentFactory;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

import rx.Observable;
import rx.functions.Func1;

/**
 * Groups one page of feed items under a shared header; as a Flippable its page hooks are inert:
 * getPageCount and getCurrentPage return 0 and the two setters do nothing.
 */
public class SectionPageView extends ViewGroup implements Flippable, FlipPage, HintTargetProvider {
    /**
     * Log for debugging information regarding layouts.
     */
    Log layoutLog = Log.get("layouts");

    /**
     * Captured once from the singleton when the view is built; most logic reads current user,
     * preferences and debug state through it.
     */
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Source of the template, items, franchise, pagebox and the transient flag that limits
     * first-activation work to one run per group.
     */
    public final Group group;
    final SectionPageTemplate template;
    /**
     * Same list reference as the group's items; index i pairs with itemViews index i and template
     * area i in every loop below.
     */
    List<FeedItem> items;
    final Section section;
    /**
     * Null when the constructor skipped the header, so every use checks for null first.
     */
    SectionHeaderView headerView;
    private String sectionLabel;
    SectionScrubber scrubber;
    OnClickListener titleClickListener;
    /**
     * Added to the franchise title container's left padding when onMeasure shifts it right.
     */
    private final int containerMargin;

    /**
     * Filled by addItemView, capped at the template's item count; order must match the template
     * areas.
     */
    List<PostItemHolder> itemViews;
    /**
     * Created only when the last item view is added and the page is not a section tile page.
     */
    private SectionPageItemDividerView itemDivider;
    /**
     * When set, the item in the top template area reaches under the header: it is measured taller
     * by the header height and laid out at y 0.
     */
    boolean firstItemFullBleed;
    /**
     * Cleared by setDarkMode and setHeaderBackground; only while it is still set can
     * configureHeader give the header its gradient background.
     */
    boolean defaultBackground = true;
    /**
     * When set, configureHeader switches the toolbar and title to their white variants.
     */
    private boolean blackBackground;
    public boolean titleHidden;
    /**
     * Set by hideTitleView even before a toolbar exists, so a later configureHeader skips
     * installing the custom title view.
     */
    private boolean titleViewHidden;
    boolean imagePage;
    boolean videoPage;
    boolean audioPage;
    boolean sectionTilePage;
    boolean profilePage;
    boolean topicPage;
    /**
     * Derived in onMeasure from width below content height rather than from device orientation,
     * and reused by onLayout and drawScores to pick the template areas.
     */
    boolean portrait;
    boolean hideToolbarTitle;
    boolean openedFromThirdParty;
    boolean coverPage;
    /**
     * Keeps the header title in sync with the section
     */
    private Observer<Section, Section.Message, Object> magazineSubscription;

    /**
     * On non-phone layouts, strips the first item's left, right and bottom padding while keeping
     * its top padding.
     */
    boolean leftFlush;

    AtomicInteger itemDisplayedCounter;
    /**
     * Created only in debug builds; drawScores relies on it and is reached only under the same
     * debug check.
     */
    private Paint debugPaint;

    /**
     * The header is built only for an unselected group, and even then it is left out for cover
     * stories under the tab root style when the group has no franchise.
     */
    public SectionPageView(Context context, Group group, Section section, String sectionLabel) {
        super(context);
        this.template = group.template;
        this.items = group.items;
        this.group = group;
        this.section = section;
        this.sectionLabel = sectionLabel;
        this.itemViews = new ArrayList<>();
        this.containerMargin = getResources().getDimensionPixelSize(R.dimen.container_margin);
        // ViewGroup defaults to skipping its own drawing; this turns that default off for the
        // page.
        setWillNotDraw(false);
        if (!group.isSelected && (FlipboardManager.getRootScreenStyle() != FlipboardManager.RootScreenStyle.TAB
                || !section.isCoverStories()
                || group.franchise != null)) {
            headerView = (SectionHeaderView) inflate(getContext(), R.layout.section_header, null);
            addView(headerView);
        }

        // Text size scales with screen density, so 10 at a density of 2 gives 20 pixels.
        if (FlipboardManager.instance.isDebug) {
            debugPaint = new Paint();
            debugPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
            debugPaint.setColor(Color.CYAN);
            debugPaint.setShadowLayer(5, 3, 3, Color.BLACK);
        }
    }

    /**
     * Shows the magazine owner and contributor actions for the current user
     */
    private void updateMagazineActions(Section section) {
        // Runs only when magazines are enabled, the user is online, the header has a toolbar and
        // the section is a magazine; otherwise both menu items keep their current visibility.
        if (!FlipboardManager.isMagazineDisabled() && User.isNotOfflineMode()
                && headerView != null && headerView.getToolbar() != null && section.isMagazine()) {
            boolean isOwner = section.isOwnedBy(flipboardManager.currentUser);
            boolean isContributor = false;
            // Owners skip the contributor scan, so an owner sees the edit item and never the
            // remove-self item.
            if (!isOwner) {
                User user = flipboardManager.currentUser;
                if (user.contributorMagazines != null) {
                    String remoteId = section.tocSection.remoteid;
                    // Contributor magazine ids are compared with the auth/ prefix, so a remote id
                    // of abc is matched as auth/abc while an already prefixed id is used as is.
                    String magazineId = !remoteId.startsWith("auth/") ? "auth/" + remoteId : remoteId;
                    for (Magazine magazine : user.contributorMagazines) {
                        // Stops at the first matching magazine; duplicates in the contributor list
                        // change nothing.
                        if (magazine.remoteid.equals(magazineId)) {
                            isContributor = true;
                            break;
                        }
                    }
                }
            }
            headerView.getToolbar().setMenuItemVisible(R.id.section_edit_magazine, isOwner);
            headerView.getToolbar().setMenuItemVisible(R.id.section_remove_self_as_contributor, isContributor);
        }
    }

    /** Hides or shows the section header of the page, when it has one. */
    final void setHeaderVisible(boolean visible) {
        if (headerView != null) {
            headerView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Reads the mode flags set earlier (topic, profile, dark, full-bleed, title hidden), so those
     * setters must run before this; it picks one header variant, then builds and fills the toolbar
     * unless the page is tab-style cover stories.
     */
    final void configureHeader(final OnClickListener onTitleClickListener) {
        titleClickListener = onTitleClickListener;
        if (headerView != null) {
            // A bottom line is wanted for hidden titles, non-full-bleed image pages or when the
            // user preference asks; it is later passed inverted to the toolbar divider.
            boolean showBottomLine = titleHidden || (!firstItemFullBleed && imagePage)
                    || flipboardManager.preferences.getBoolean("pref_key_hide_fullbleed_dividers", false);
            // Null when there is no franchise or it has no title, which also rules out the
            // franchise branch below.
            String franchiseTitle = group.franchise == null || group.franchise.title == null ? null : group.franchise.title.toUpperCase();
            // White icons are used on a dark background or when a full-bleed item sits behind the
            // header, except on cover pages.
            boolean whiteIcons = blackBackground || (firstItemFullBleed && !coverPage);
            // The variants are exclusive and checked in order, so a topic page never also gets a
            // profile or franchise header.
            if (topicPage) {
                View topicHeader = headerView.topicHeader(section);
                headerView.addView(topicHeader);
                headerView.bottomLineView.setVisibility(View.VISIBLE);
                headerView.headerView = topicHeader;
            } else if (profilePage) {
                View profileHeader = headerView.profileHeader(section);
                headerView.addView(profileHeader);
                headerView.overlay = true;
                // A profile with a carousel item keeps the bottom line hidden.
                if (!section.hasCarouselItem()) {
                    headerView.bottomLineView.setVisibility(View.VISIBLE);
                }
                headerView.headerView = profileHeader;
            } else if (!CommonUtils.isEmpty(franchiseTitle)) {
                GroupHeader franchise = group.franchise;
                String promotedBy;
                // The promoted-by text comes from the franchise parent's reason and stays null
                // when there is no reason.
                if (franchise.parentItem.reason != null) {
                    promotedBy = franchise.parentItem.reason.text;
                } else {
                    promotedBy = null;
                }
                View franchiseHeader = headerView.franchiseHeaderActionBar(franchiseTitle, promotedBy, franchise.title, franchise.remoteId, franchise.parentItem, franchise.parentItem.groupRenderHints);
                headerView.addView(franchiseHeader);
                headerView.headerView = franchiseHeader;
                whiteIcons = true;
                showBottomLine = false;
            } else if (whiteIcons && !coverPage && defaultBackground) {
                headerView.setBackgroundResource(R.drawable.top_text_gradient);
            }

            // Tab-style cover stories get no toolbar at all, so none of the menu setup below runs
            // for them.
            boolean isCoverStories = FlipboardManager.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB
                    && section.isCoverStories();

            if (!isCoverStories) {
                // Inflated with this view as the layout parent for its layout params but not
                // attached here; the header takes it through setToolbar.
                int toolbarId = whiteIcons ? R.layout.toolbar_inverted : R.layout.toolbar_regular;
                FLToolbar toolbar = (FLToolbar) LayoutInflater.from(getContext()).inflate(toolbarId, this, false);
                headerView.setToolbar(toolbar);
                // The section menu is inflated only when online, so all menu item rules inside
                // this block apply to online pages only.
                if (User.isNotOfflineMode()) {
                    toolbar.inflateMenu(R.menu.section_screen);
                    toolbar.addDebugMenuListener();
                    // Search shows on every tablet layout and, on phones, only for magazines in
                    // debug builds, where it is pushed into the overflow menu.
                    boolean canSearch = (flipboardManager.isDebug && section.isMagazine());
                    boolean isTabletLayout = FlipboardApplication.instance.isTabletLayout;
                    toolbar.setMenuItemVisible(R.id.section_open_search, isTabletLayout || canSearch);
                    if (canSearch && !isTabletLayout) {
                        MenuItem searchItem = toolbar.getMenu().findItem(R.id.section_open_search);
                        if (searchItem != null) {
                            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        }
                    }
                    // Reflects the audio service state at the moment of configuration; nothing
                    // here refreshes it later.
                    boolean showPlayer = FLAudioManager.instance != null && FLAudioManager.instance.isServicePlaying();
                    toolbar.setMenuItemVisible(R.id.audio_controls, showPlayer);
                    toolbar.setMenuItemVisible(R.id.section_open_content_drawer, FlipboardManager.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TOC);
                    toolbar.setMenuItemVisible(R.id.section_share_section, false);
                    toolbar.setMenuItemVisible(R.id.section_reset_cover_magazine, false);

                    if (FlipboardManager.instance.isDebug) {
                        toolbar.addMenuItem("Layout: " + template.name);
                    }

                    // Each web link for the section's service becomes a menu item, and the title's
                    // hash code keys its URL; two links with the same title keep only the later
                    // URL for both items.
                    String authIssuerId = section.tocSection.service;
                    final SparseArrayCompat<String> links = new SparseArrayCompat<>();
                    for (UserService.WebLink weblink : FlipboardManager.instance.currentUser.getWebLinks(authIssuerId)) {
                        toolbar.addMenuItem(weblink.title);
                        links.put(weblink.title.hashCode(), weblink.url);
                    }
                    if (!links.isEmpty()) {
                        toolbar.addMenuItemClickListener(new FLToolbar.MenuItemClickListener() {
                            @Override
                            public boolean onOptionsItemSelected(MenuItem menuItem) {
                                // Items whose title hash has no URL return false, so this listener
                                // leaves them unhandled.
                                String weblink = links.get(menuItem.getTitle().hashCode());
                                if (weblink != null) {
                                    Intent intent = new Intent(getContext(), FlipboardBrowserActivity.class);
                                    Uri uri = Uri.parse(weblink);
                                    // Relative link values are appended as a path segment to a
                                    // fixed base URL; absolute URIs are passed through unchanged.
                                    if (uri.isRelative()) {
                                        uri = Uri.parse("http://links.example/").buildUpon().appendPath(weblink).build();
                                    }
                                    intent.putExtra(IntentFactory.EXTRA_URL, uri.toString());
                                    intent.putExtra(IntentFactory.EXTRA_SERVICE_ID, section.tocSection.service);
                                    getContext().startActivity(intent);
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                }
                // Skipped when hideTitleView ran earlier, which leaves the toolbar without the
                // custom title view and makes the title block below find no title view.
                if (!titleViewHidden) {
                    toolbar.setCustomTitleView(R.layout.section_title_view);
                }
                toolbar.inflateDebugMenu();

                // Share and owner or contributor actions appear only on a section cover group; on
                // any other group type the two magazine actions are hidden.
                if (group.type == Group.Type.SECTION_COVER) {
                    if (section.isPublicMagazine() && headerView != null
                            && headerView.getToolbar() != null && User.isNotOfflineMode()) {
                        headerView.getToolbar().setMenuItemVisible(R.id.section_share_section, true);
                    }
                    updateMagazineActions(section);
                } else {
                    toolbar.setMenuItemVisible(R.id.section_edit_magazine, false);
                    toolbar.setMenuItemVisible(R.id.section_remove_self_as_contributor, false);
                }
                boolean showMuteUser = false;

                // Mute is offered only on a profile cover whose meta has a profile section link; a
                // missing link is logged as an unwanted performance event instead.
                if (group.type == Group.Type.PROFILE_COVER) {
                    if (section.getMeta().profileSectionLink != null) {
                        showMuteUser = true;
                    } else {
                        UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "profile_has_null_profile_section_link");
                    }
                }

                toolbar.setMenuItemVisible(R.id.section_mute_user, showMuteUser);

                // The block toggle shows for other users' profiles, and its title flips between
                // block and unblock by the current blocked state, with the section title as format
                // argument.
                toolbar.setMenuItemVisible(R.id.section_block_user_toggle, section.isFlipboardProfile() && !section.isOwnProfile());
                toolbar.setMenuItemTitle(R.id.section_block_user_toggle,
                        getContext().getString(section.isBlocked() ?
                                R.string.unblock_user_with_name :
                                R.string.block_user_with_name, section.getTitle()));

                // The follow button needs a section the user neither owns nor has among their
                // magazines, that is followable, not a private profile and not blocked; only the
                // owned branch shows the compose item.
                boolean privateProfile = section.matchesKey("privateProfile");
                if (!section.isOwnedBy(FlipboardManager.instance.currentUser)
                        && (!section.isMagazine() || FlipboardManager.instance.currentUser.getMagazineByRemoteId(section.tocSection.remoteid) == null)) {
                    if (section.isFollowable() && !section.isOwnedBy(FlipboardManager.instance.currentUser)
                            && !privateProfile && !section.isBlocked()) {
                        toolbar.bindFollowButton(new FeedSectionLink(section, section.tocSection.feedType), sectionLabel);
                        toolbar.setMenuItemVisible(R.id.menu_flip_compose, false);
                    } else {
                        toolbar.setFollowButtonVisibility(View.GONE);
                        toolbar.setMenuItemVisible(R.id.menu_flip_compose, false);
                    }
                } else {
                    toolbar.setFollowButtonVisibility(View.GONE);
                    toolbar.setMenuItemVisible(R.id.menu_flip_compose, true);
                }

                int textColor = whiteIcons ? getResources().getColor(R.color.text_white) : getResources().getColor(R.color.text_black);

                // The home feed cover hides the title view, though it still gets its listener and
                // drop arrow below.
                if (group.isHomeFeedCover) {
                    View titleView = toolbar.getTitleView();
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                }
                View titleView = toolbar.getTitleView();
                if (titleView != null) {
                    titleView.setOnClickListener(onTitleClickListener);
                    // The masthead logo replaces the text title only when the partner config came
                    // from the server and the logo for the chosen icon color has a valid URL.
                    ConfigService partner = FlipboardManager.instance.getConfigService(section.tocSection.service);
                    // Looked up across this page's whole view tree, so it finds the title inside
                    // the toolbar just installed.
                    final TextHost textView = (TextHost) findViewById(R.id.header_title);
                    Image logoImage = whiteIcons ? section.getMeta().mastheadLogoLight : section.getMeta().mastheadLogoDark;

                    if (partner.fromServer && logoImage != null && logoImage.hasValidUrl()) {
                        ImageView image = (ImageView) findViewById(R.id.header_title_image);
                        ImageLoader.with(getContext()).load(logoImage).into(image);

                        image.setVisibility(VISIBLE);
                        textView.setVisibility(GONE);
                    } else {
                        textView.setText(section.getTitle());
                        // Created once per page and removed in onDetachedFromWindow; it updates
                        // the title only on magazine content info or count messages and ignores
                        // empty titles.
                        if (magazineSubscription == null) {
                            magazineSubscription = new Observer<Section, Section.Message, Object>() {
                                @Override
                                public void onNotify(Section target, Section.Message arg, Object value) {
                                    if (section != null && (arg == Section.Message.MAGAZINE_CONTENT_INFO || arg == Section.Message.MAGAZINE_COUNT_UPDATED)) {
                                        String title = section.getTitle();
                                        if (!CommonUtils.isEmpty(title)) {
                                            textView.setText(title);
                                        }
                                    }
                                }
                            };
                        }
                        section.addObserver(magazineSubscription);
                        textView.setTextColor(textColor);
                    }
                    final ImageView dropArrow = (ImageView) titleView.findViewById(R.id.header_drop_arrow);
                    // Subscribes to the section sidebar, which later decides whether the arrow and
                    // scroll hint are visible.
                    bindDropArrow();
                    // The platform spinner arrow is tinted white or black to match the icon color
                    // chosen above.
                    Drawable drawable = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.abc_spinner_mtrl_am_alpha, null);
                    int alphaColor = whiteIcons ? Color.WHITE : Color.BLACK;
                    drawable = ColorUtils.tintDrawable(drawable, alphaColor);
                    dropArrow.setImageDrawable(drawable);
                    if (whiteIcons) {
                        titleView.setTag("use_white_icons");
                    }
                }
                // Inverse of the bottom-line decision, so the toolbar divider and the header's
                // bottom line are never both requested.
                toolbar.setDividerEnabled(!showBottomLine);
                toolbar.setNavigationOptions(!hideToolbarTitle, openedFromThirdParty);

                // Offline pages skip this, and online pages hide the cart whenever the section has
                // no checkout URL.
                if (User.isNotOfflineMode() && section.getMeta().ecommerceCheckoutURL == null) {
                    toolbar.setMenuItemVisible(R.id.section_shopping_cart, false);
                }

                // The menu title is built as the localized density label, a colon, then the name
                // of the section's current prominence override.
                String densityName = SettingsDensityActivity.getDensityLabel(section.getProminenceOverrideType(), true);
                String densityTitleText = flipboardManager.context.getResources().getString(R.string.prominence_override_density_display);
                String menuTitle = densityTitleText + ": " + densityName;
                toolbar.setMenuItemTitle(R.id.section_item_prominence_override, menuTitle);

                // Release builds drop the two debug-only menu items that the menu resource
                // inflates.
                if (!flipboardManager.isDebug) {
                    toolbar.removeMenuItem(R.id.section_fake_refresh_new_items);
                    toolbar.removeMenuItem(R.id.section_insert_native_ad);
                }
            }
        }
    }

    /**
     * Sets each item view's padding by its template area; phones and larger screens follow
     * separate rules, and the orientation here comes from the device configuration rather than the
     * measured portrait field.
     */
    private void applyItemPadding(int space, int outsidePadding) {
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int count = itemViews.size();
        if (FlipboardApplication.instance.isPhone()) {
            // Phones change padding only when the page has more than one item.
            if (items != null && items.size() > 1) {
                for (int i = 0; i < count; i++) {
                    FeedItem firstItem = items.get(0);
                    // The test reads only the first item, so on a phone either every item gets
                    // edge padding or none does.
                    if (!firstItemFullBleed && !firstItem.isImage() && !firstItem.isVideo()) {
                        continue;
                    }
                    SectionPageTemplate.Area area = template.getAreas(portrait).get(i);
                    View v = itemViews.get(i).getView();
                    int left = v.getPaddingLeft();
                    int top = v.getPaddingTop();
                    int right = v.getPaddingRight();
                    int bottom = v.getPaddingBottom();

                    int padding = getResources().getDimensionPixelSize(R.dimen.item_space);
                    // Only sides away from the screen edge get padding; the right edge counts as
                    // reached from 0.99 up, so an area at x 0.5 with width 0.5 gets left padding
                    // and keeps its right padding.
                    if (area.getX(portrait) > 0f) {
                        left = padding;
                    }
                    if (area.getX(portrait) + area.getWidth(portrait) < 0.99) {
                        right = padding;
                    }
                    v.setPadding(left, top, right, bottom);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                View v = itemViews.get(i).getView();
                SectionPageTemplate.Area area = template.getAreas(portrait).get(i);
                FeedItem item = items.get(i);
                if (FlipboardApplication.instance.isPhone() && (item.type == null || item.isImage())) {
                    v.setPadding(0, 0, 0, 0);
                } else if (area.fullBleedLandscape || area.fullBleedPortrait) {
                    if (item.type == null || item.isImage()) {
                        v.setPadding(0, 0, 0, 0);
                    }
                } else if (item.isProfileMagazineCarousel() || item.isVideo() || item.isSection() || item.isAudio()) {
                    v.setPadding(0, 0, 0, 0);
                } else {
                    // Other items get the between-item space on every side, swapped for the
                    // outside padding where the area touches the page edge: an area at x 0 with
                    // width 0.5 gets outside padding on the left and space on the right.
                    int left = space;
                    int right = space;
                    int top = space;
                    int bottom = space;
                    if (area.getX(portrait) == 0f) {
                        left = outsidePadding;
                    }
                    // Exact float comparison, so an area whose x plus width only rounds to 1 keeps
                    // the inner spacing on its right.
                    if (area.getX(portrait) + area.getWidth(portrait) == 1f) {
                        right = outsidePadding;
                    }
                    v.setPadding(left, top, right, bottom);
                }
            }
            // A full-bleed first item of a known non-post type overrides the rules above with zero
            // padding.
            if (firstItemFullBleed && items != null && items.size() > 0 && items.get(0).type != null
                    && !items.get(0).isPost()) {
                itemViews.get(0).getView().setPadding(0, 0, 0, 0);
            }
            if (leftFlush) {
                View view = itemViews.get(0).getView();
                view.setPadding(0, view.getPaddingTop(), 0, 0);
            }
        }

    }

    /**
     * Extra holders beyond the template's item count are dropped with a warning and never added as
     * children.
     */
    public final void addItemView(final PostItemHolder itemHolder) {
        if (itemViews.size() >= template.getNumberOfItems()) {
            Log.main.warn("Too many items added to page, max allowed: %s", template.getNumberOfItems());
        } else {
            itemViews.add(itemHolder);
            addView(itemHolder.getView());

            // Filling the last slot adds the divider after the items so it draws above them, then
            // brings the header to the front so it draws above both.
            if (itemViews.size() == template.getNumberOfItems()) {
                // Ended populating the page
                if (!sectionTilePage) {
                    itemDivider = new SectionPageItemDividerView(getContext());
                    SectionPageItemDividerView view = itemDivider;
                    SectionPageTemplate template = this.template;
                    List<FeedItem> items = this.items;

                    // The divider receives the page's own list references, so later additions or
                    // binding are seen by the divider without copying.
                    List<PostItemHolder> itemViews = this.itemViews;
                    boolean compact = firstItemFullBleed;
                    view.template = template;
                    view.items = items;
                    view.itemViews = itemViews;
                    view.compact = compact;

                    view.invalidate();
                    addView(itemDivider);
                }

                if (headerView != null) {
                    bringChildToFront(headerView);
                }
            }
        }
    }

    public void setItemDisplayedCounter(AtomicInteger itemDisplayedCounter) {
        this.itemDisplayedCounter = itemDisplayedCounter;
    }

    public void setScrubber(SectionScrubber scrubber) {
        this.scrubber = scrubber;
    }

    /**
     * Offers each hint in turn; the header hints need a toolbar, and the page hint uses the first
     * item with a matching kind.
     */
    public void applyViewTags() {
        // if this is a topic section, highlight the follow button if necessary
        if (headerView != null && headerView.getToolbar() != null && section.isTopic() && !section.isFollowing()) {
            FLToolbar toolbar = headerView.getToolbar();
            if (toolbar.hasFollowButton()) {
                HintManager.instance.tryShowHint(toolbar.getFollowButton(), "followTopicFeedInlineActionHint");
            }
        }
        // highlight elements that show a hint bar
        if (items != null) {
            for (FeedItem item : items) {
                String tag = null;
                if (item.isStatus()) {
                    tag = "timelineItemView-status";
                } else if (item.isPost()) {
                    tag = "timelineItemView-post";
                } else if (item.isImage()) {
                    tag = "timelineItemView-image";
                } else if (item.isAlbum()) {
                    tag = "timelineItemView-album";
                }
                // Only one page hint is tried, for the first status, post, image or album item;
                // later items are not checked.
                if (tag != null) {
                    HintManager.instance.tryShowHint(this, tag);
                    break;
                }
            }
        }
        // highlight the toolbar title if we're showing an arrow
        if (headerView != null && headerView.getToolbar() != null) {
            View titleView = headerView.getToolbar().getTitleView();
            if (titleView != null) {
                ImageView dropArrow = (ImageView) titleView.findViewById(R.id.header_drop_arrow);
                // The title hint is offered only when the drop arrow is currently visible, which
                // depends on the sidebar result received by bindDropArrow.
                if (dropArrow != null && dropArrow.getVisibility() == VISIBLE) {
                    HintManager.instance.tryShowHint(titleView, "timelineSectionTitleButton");
                }
            }
        }

        // Post template
        int count = itemViews.size();
        // Only the first post item view schedules tracking.
        for (int i = 0; i < count; i++) {
            if (itemViews.get(i).getView() instanceof PostItemView) {
                ((PostItemView) itemViews.get(i).getView()).itemLayout.scheduleTracking();
                break;
            }
        }
    }

    @Override
    public View getTapHintTargetView() {
        if (items != null) {
            for (PostItemHolder itemHolder : itemViews) {
                FeedItem item = itemHolder.getItem();
                if (item != null && item.isPost()) {
                    return itemHolder.getView();
                }
            }
        }
        return null;
    }

    @Override
    public View getFlipHintTargetView() {
        if (items != null) {
            for (PostItemHolder itemViewHolder : itemViews) {
                View button = itemViewHolder.getButtonView(0);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void setCurrentPage(int page) {
    }

    @Override
    public void setNextViewIndex(int nextViewIndex) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int contentHeight = height;
        // The scrubber is measured here only if it has no height yet; its child height is taken
        // off the content height either way.
        if (scrubber != null) {
            if (scrubber.getMeasuredHeight() == 0) {
                scrubber.measure(widthSpec, heightSpec);
            }
            int scrubberHeight = scrubber.getMeasuredChildHeight();
            contentHeight -= scrubberHeight;
        }
        int count;

        int headerHeight = 0;
        if (headerView != null && headerView.getVisibility() != GONE) {
            // The header gets the exact page width and an unspecified height, so its height comes
            // from its content.
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            headerHeight = headerView.getMeasuredHeight();
            // Edge case: if the franchise title label is wider than the space left beside the title container, shift the container right by that space
            View titleContainer = headerView.findViewById(R.id.actionbar_franchise_label_container);
            View moreButtonContainer = headerView.findViewById(R.id.actionbar_franchise_more_container);
            if (titleContainer != null && titleContainer.getVisibility() != GONE && moreButtonContainer.getVisibility() == VISIBLE) {
                int titleContainerWidth = titleContainer.getMeasuredWidth();
                int availableWidth = headerView.getMeasuredWidth() - titleContainerWidth;
                int titleLabelWidth = titleContainerWidth - titleContainer.findViewById(R.id.actionbar_franchise_title_autofit_container).getMeasuredWidth();
                // With a header 1000 wide and a title container 700 wide, 300 is available; if the
                // autofit part is 300, the label is 400, so the container is padded by
                // containerMargin plus 300 and the header measured again.
                if (titleLabelWidth > availableWidth) {
                    titleContainer.setPadding(containerMargin + availableWidth, titleContainer.getPaddingTop(), titleContainer.getPaddingRight(), titleContainer.getPaddingBottom());
                    headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
                }
            }
        }
        contentHeight -= headerHeight;

        // Portrait means narrower than the content area, so a tall scrubber or header can change
        // the choice on the same screen.
        portrait = width < contentHeight;

        measureItems(width, contentHeight, itemViews, 0);
        count = itemViews.size();
        int area = 0;
        int itemCount = 0;
        for (int i = 0; i < count; i++) {
            View v = itemViews.get(i).getView();
            SectionPageTemplate.Area tArea = template.getAreas(portrait).get(i);
            if (isImageRightItem(items.get(i), tArea, v)) {
                area += ((PostItemView) v).getItemLayout().getImageHeight();
                itemCount++;
            }
        }

        // Integer average: image heights 200 and 300 give 250, and only the image-right items are
        // measured again with it.
        if (itemCount > 1) {
            int avergageHeight = area / itemCount;
            measureItems(width, contentHeight, itemViews, avergageHeight);
        }

        if (itemDivider != null) {
            itemDivider.setSubViewsOrientation(portrait);
            itemDivider.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            itemDivider.invalidate();
        }

        // The page reports the full given size, including the header and scrubber space removed
        // from the items.
        setMeasuredDimension(width, height);
    }

    private boolean isImageRightItem(FeedItem item, SectionPageTemplate.Area tArea, View view) {
        // Checks the area's width field for exactly 1, needs more than one item on the page and a
        // non-enumerated section.
        if (item != null && view instanceof PostItemView && tArea.width == 1 && items.size() > 1 && !section.tocSection.enumerated) {
            PostItemView postItem = ((PostItemView) view);
            PostItemView.Layout layout = postItem.getItemLayout().getLayout();
            if (layout != null && (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT || layout == PostItemView.Layout.IMAGE_RIGHT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With averageHeight 0 every item is measured; any other value measures only image-right items
     * and first sets their image height to it.
     */
    private void measureItems(int width, int height, List<PostItemHolder> itemViews, int averageHeight) {
        int i;
        View v;
        SectionPageTemplate.Area area;

        boolean isResize = (averageHeight != 0);

        int count = itemViews.size();
        for (i = 0; i < count; i++) {
            v = itemViews.get(i).getView();
            area = template.getAreas(portrait).get(i);
            FeedItem item = items.get(i);

            if (!isResize || isImageRightItem(item, area, v)) {
                // Sizes are fractions of the content area truncated to ints: width 1080 and area
                // width 0.6 give 648.
                int w = (int) (area.getWidth(portrait) * width);
                int h = (int) (area.getHeight(portrait) * height);
                int maxHeight = height;

                // A full-bleed item in the top area also covers the header, so both its height and
                // its height cap grow by the header height.
                if (firstItemFullBleed && area.getY(portrait) == 0 && headerView != null && headerView.getVisibility() != GONE) {
                    h += headerView.getMeasuredHeight();
                    maxHeight += headerView.getMeasuredHeight();
                }

                int x = (int) (area.getX(portrait) * width);
                int y = (int) (area.getY(portrait) * height);

                // Clamps to the space left after the offset: area x 0.5 with width 0.6 on 1080
                // gives x 540, so width 648 is cut to 540.
                int realW = Math.min(width - x, w);
                int realH = Math.min(maxHeight - y, h);

                if (isResize) {
                    ((PostItemView) v).getItemLayout().setImageHeight(averageHeight);
                }
                // Both dimensions are exact, so item views always take the clamped area size.
                v.measure(MeasureSpec.makeMeasureSpec(realW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(realH, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (scrubber != null) {
            int scrubberHeight = scrubber.getMeasuredChildHeight();
            height -= scrubberHeight;
        }
        int i, count, x, y;
        View v;

        SectionPageTemplate.Area area;
        int headerHeight = 0;
        if (headerView != null && headerView.getVisibility() != GONE) {
            headerHeight = headerView.getMeasuredHeight();
        }
        height -= headerHeight;

        count = itemViews.size();
        for (i = 0; i < count; i++) {
            v = itemViews.get(i).getView();
            area = template.getAreas(portrait).get(i);
            x = (int) (area.getX(portrait) * width);
            // The full-bleed top item starts at the page top under the header instead of below it.
            if (firstItemFullBleed && area.getY(portrait) == 0) {
                y = 0;
            } else {
                y = (int) (area.getY(portrait) * height) + headerHeight;
            }
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }

        if (headerView != null && headerView.getVisibility() != GONE) {
            // The header spans the full width at the top and is placed after the items.
            headerView.layout(0, 0, r - l, headerView.getMeasuredHeight());
        }
        if (itemDivider != null) {
            // The divider is placed at the page origin with its measured size, the page width by
            // the content height.
            itemDivider.layout(0, 0, itemDivider.getMeasuredWidth(), itemDivider.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Score labels draw over the children only in debug builds with the layouts log enabled.
        if (FlipboardManager.instance.isDebug && layoutLog.enabled) {
            drawScores(canvas);
        }
    }

    void setIsImagePage(boolean isImagePage) {
        imagePage = isImagePage;
    }

    void setIsVideoPage(boolean isVideoPage) {
        videoPage = isVideoPage;
    }

    void setIsAudioPage(boolean isAudioPage) {
        audioPage = isAudioPage;
    }

    void setIsSectionTilePage(boolean sectionTilePage) {
        this.sectionTilePage = sectionTilePage;
    }

    /**
     * Hides the title view, marks the page as a cover and profile page, turns off full bleed and
     * clears the background; all of this must happen before configureHeader reads the flags.
     */
    final void setProfileMode() {
        hideTitleView();
        coverPage = true;
        profilePage = true;
        titleHidden = true;
        firstItemFullBleed = false;
        // Clearing dark mode still clears defaultBackground, so profile and topic pages never get
        // the header gradient.
        setDarkMode(false);
    }

    final void setTopicMode() {
        hideTitleView();
        coverPage = true;
        topicPage = true;
        firstItemFullBleed = false;
        setDarkMode(false);
    }

    /**
     * Dark mode sets a black background, otherwise clears the background resource; either way the
     * default background flag is cleared, and the new dark state is returned.
     */
    final boolean setDarkMode(boolean darkMode) {
        blackBackground = darkMode;
        defaultBackground = false;
        setBackgroundResource(darkMode ? R.color.true_black : 0);
        return blackBackground;
    }

    /**
     * A custom color is treated as dark, so the header then uses white icons.
     */
    void setHeaderBackground(int color) {
        defaultBackground = false;
        blackBackground = true;
        setBackgroundColor(color);
    }

    /**
     * Before a toolbar exists this only records the flag, and titleHidden is set only when a
     * toolbar is present.
     */
    public final void hideTitleView() {
        titleViewHidden = true;
        if (headerView != null && headerView.getToolbar() != null) {
            View titleView = headerView.getToolbar().getTitleView();
            if (titleView != null) {
                titleView.setVisibility(GONE);
            }
            titleHidden = true;
        }
    }

    void setIsOpenedFromThirdParty(boolean openedThirdParty) {
        openedFromThirdParty = openedThirdParty;
    }

    /**
     * Binds item i to holder i; items without a holder are reported to the crash handler with both
     * counts instead of throwing, and holders without an item stay unbound.
     */
    public final void applyItems() {
        if (section == null) {
            throw new IllegalStateException("Section must be set before applying items");
        }
        final int itemsCount = items.size();
        final int itemViewsCount = itemViews.size();
        for (int i = 0; i < itemsCount; i++) {
            FeedItem item = items.get(i);
            if (i < itemViewsCount) {
                PostItemHolder itemHolder = itemViews.get(i);
                itemHolder.bind(section, item);
                // Pagebox holders also receive the group's pagebox.
                if (itemHolder instanceof PageboxItemView) {
                    ((PageboxItemView) itemHolder).setPagebox(group.pagebox);
                }
            } else {
                Throwable throwable = new IllegalStateException("SectionPage: number of itemViewHolders mismatch with number of items");
                ExceptionHandler.saveException(throwable, new CrashManagerListener() {
                    @Override
                    public String getDescription() {
                        return "items: " + itemsCount + ", itemViews: " + itemViewsCount;
                    }
                });
            }
        }

        FLAudioManager audioManager = FLAudioManager.instance;
        // Audio views are brought in line with playback already under way when the items are
        // bound.
        if (audioManager != null && (audioManager.isPlaying() || audioManager.isBuffering())) {
            updateAudioState(audioManager.isPlaying() ? FLAudioManager.AudioState.PLAYING : FLAudioManager.AudioState.BUFFERING, audioManager.getCurrentFeedItem());
        }

        // Image, video and audio pages use the image-page margin both between items and at the
        // edges; others use separate between and outside values.
        if (imagePage || videoPage || audioPage) {
            applyItemPadding(getResources().getDimensionPixelSize(R.dimen.section_item_image_page_margin),
                    getResources().getDimensionPixelSize(R.dimen.section_item_image_page_margin));
        } else {
            applyItemPadding(getResources().getDimensionPixelSize(R.dimen.section_item_between),
                    getResources().getDimensionPixelSize(R.dimen.section_item_outside));
        }
    }

    /**
     * Sends the state and item to every audio view on the page, in page order.
     */
    public final void updateAudioState(FLAudioManager.AudioState state, FeedItem feedItem) {
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            View v = itemViews.get(i).getView();
            if (v instanceof AudioView) {
                ((AudioView) v).updateUI(feedItem, state);
            }
        }
    }

    /**
     * Always true here; it gates the first-activation work in setFlipActive.
     */
    public boolean shouldLoadContent() {
        return true;
    }

    @Override
    public final void setFlipActive(boolean isActive, int position) {
        // The first-activation block runs once per group, because the group's transient flag is
        // set at the end of the block.
        if (isActive && position == 0 && shouldLoadContent() && !group.transientFlag) {
            // getAndSet clears the section's loading flag, so the load time from the section
            // timestamp is logged only once per load.
            if (section.loadingFlag.getAndSet(false)) {
                long duration = SystemClock.elapsedRealtime() - section.timestamp;
                UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "cover_stories_load_time_to_content", null, section.tocSection.remoteid, section.meta.partnerId, null, null, duration);
                // App startup duration is logged once and zeroed so no later page logs it again.
                if (FlipboardApplication.instance.startupDuration > 0) {
                    UsageTracker.logTimedPerformance(UsageEvent.EventAction.timing, "application_create", null, section.tocSection.remoteid, section.meta.partnerId, null, null, FlipboardApplication.instance.startupDuration);
                    FlipboardApplication.instance.startupDuration = 0;
                }
            }
            Observable.from(items)
                    .subscribeOn(rx.schedulers.Schedulers.computation())
                    .filter(new Func1<FeedItem, Boolean>() {
                        @Override
                        public Boolean call(FeedItem feedItem) {
                            return feedItem != null;
                        }
                    }).toList().subscribe(new SimpleSubscriber<List<FeedItem>>() {
            });
            group.transientFlag = true;
        }
        // A pagebox display event is sent each time the page becomes active at position 0 with a
        // pagebox in use and render hints present.
        if (position == 0 && isActive && group.pageboxUsed) {
            SidebarGroup pagebox = group.pagebox;
            if (pagebox != null) {
                SidebarGroup.RenderHints hints = pagebox.getPageboxHints();
                if (hints != null) {
                    UsageEvent event = UsageEvent.create(UsageEvent.EventAction.pagebox_display,
                            UsageEvent.EventCategory.section)
                            .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                            .set(UsageEvent.CommonEventData.display_style, hints.type)
                            .set(UsageEvent.CommonEventData.page_num, hints.pageIndex)
                            .set(UsageEvent.CommonEventData.type, pagebox.usageType);
                    if (pagebox.items != null) {
                        // The item count sent counts only items left after hidden ones are
                        // filtered out.
                        List<FeedItem> visibleItems = FlipboardUtil.filterHiddenItems(pagebox.items);
                        event.set(UsageEvent.CommonEventData.number_items, visibleItems.size());
                    }
                    event.submit();
                }
            }
        }

        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        int window;
        // A metered network uses the cellular window, otherwise the Wi-Fi window truncated to an
        // int.
        if (NetworkManager.instance.metered) {
            window = config.PreloadItemContentWindowCellular;
        } else {
            window = (int) config.PreloadItemContentWindowWifi;
        }
        // With a window of 2, active pages at positions -2 through 2 prefetch their items'
        // content.
        if (Math.abs(position) <= window && isActive) {
            Observable.from(items).subscribeOn(rx.schedulers.Schedulers.computation()).subscribe(FeedItemHelper.prefetchAction);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes and drops the title observer so a later configureHeader creates and registers a
        // fresh one.
        if (magazineSubscription != null) {
            section.removeObserver(magazineSubscription);
            magazineSubscription = null;
        }
    }

    protected void drawScores(Canvas canvas) {
        if (!itemViews.isEmpty()) {
            int width = canvas.getWidth();
            // Height excludes one action bar height so label positions match the content area.
            int height = canvas.getHeight() - getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            int i = 0;
            for (SectionPageTemplate.Area area : template.getAreas(portrait)) {
                // Stops when the template has more areas than item views; each label shows the
                // group score and its reason beside the item's middle.
                if (i >= itemViews.size()) {
                    break;
                }
                View v = itemViews.get(i).getView();
                StringBuilder why = new StringBuilder();
                String s = "Score: " + Group.scoreItem(width, height, area, section, items.get(i), portrait, why) + " why: " + why.toString();
                canvas.drawText(s, v.getX() + 50, v.getY() + v.getHeight() / 2, debugPaint);
                i++;
            }
        }
    }

    /**
     * Each sidebar result hides the drop arrow when its link is cover stories and shows the scroll
     * hint only when it is a category.
     */
    public final void bindDropArrow() {
        if (headerView != null && headerView.getToolbar() != null) {
            final View titleView = headerView.getToolbar().getTitleView();
            if (titleView != null) {
                final ImageView dropArrow = (ImageView) titleView.findViewById(R.id.header_drop_arrow);
                if (dropArrow != null) {
                    section.observeSidebar()
                            .map(new Section.SortSidebarItemsFunction())
                            .subscribe(new SimpleSubscriber<Pair<FeedSectionLink, SidebarGroup>>() {
                                @Override
                                public void onNext(Pair<FeedSectionLink, SidebarGroup> sidebarGroup) {
                                    dropArrow.setVisibility((sidebarGroup.first.isCoverStories() ? GONE : VISIBLE));
                                    titleView.findViewById(R.id.header_scroll_hint).setVisibility((sidebarGroup.first.isCategory() ? VISIBLE : GONE));
                                }
                            });
                }
            }
        }
    }

    @Override
    public final void drawPage(Canvas canvas, int page) {
        // Draws the page itself first, then overlays the scrubber parts at their laid-out offsets.
        draw(canvas);
        // The page sits in its FlipChildView, whose parent is the FlipTarget.
        FlipTarget parent = (FlipTarget) getParent().getParent();
        if (this.scrubber != null) {
            SectionScrubber scrubber = this.scrubber;
            int parentIndex = parent.currentIndex;
            // Asserts that this runs on the UI thread before it touches the scrubber's views.
            FlipboardUtil.assertUiThread("SectionScrubber:drawForPage");
            if (scrubber.getBackground() != null) {
                scrubber.getBackground().draw(canvas);
            }
            if (scrubber.leftLabel.getVisibility() != GONE) {
                canvas.save();
                canvas.translate(scrubber.leftLabel.getLeft(), scrubber.leftLabel.getTop());
                scrubber.leftLabel.draw(canvas);
                canvas.restore();
            }
            if (scrubber.rightLabel.getVisibility() != GONE) {
                canvas.save();
                canvas.translate(scrubber.rightLabel.getLeft(), scrubber.rightLabel.getTop());
                scrubber.rightLabel.draw(canvas);
                canvas.restore();
            }
            if (scrubber.spinner.getVisibility() != GONE) {
                canvas.save();
                canvas.translate(scrubber.spinner.getLeft(), scrubber.spinner.getTop());
                scrubber.spinner.draw(canvas);
                canvas.restore();
            }
            // The seek bar is drawn at the flip container's current index and then set back, so
            // the scrubber's live position is left as it was.
            int position = scrubber.position;
            scrubber.setPosition(parentIndex);
            canvas.save();
            canvas.translate(scrubber.seekBar.getLeft(), scrubber.seekBar.getTop());
            scrubber.seekBar.draw(canvas);
            scrubber.setPosition(position);
            canvas.restore();
        }
    }
}
