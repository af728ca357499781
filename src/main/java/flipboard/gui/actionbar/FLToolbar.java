/*
 * A Toolbar that picks its theme from XML attributes, copies styled attributes into fields, and
 * then builds optional child views from a flag mask: follow button, busy indicator and centred
 * title. Title calls go to its own text view, and subtitles are dropped. Menu clicks all pass
 * through one dispatcher, which offers each item to the registered listeners from newest to oldest
 * and stops at the first that handles it. inflateSocialActions builds the share, like, reply, flip
 * and save items from the item's service and abilities, and keeps the like icon in step through an
 * observer that is registered only while the view is attached. An optional one-pixel divider is
 * drawn along the bottom edge.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.Styleables;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FacebookMessengerProxy;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.ColorUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageSaver;
import flipboard.util.SocialHelper;

import io.sweers.barber.Barber;

import me.grantland.widget.AutofitHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable toolbar component that is configured to be used in the Flipboard UI.
 */
public class FLToolbar extends Toolbar {
    /**
     * Centred, wrap-content width and full height; this single static instance is passed to
     * addView for every custom title view.
     */
    private static final LayoutParams CENTERED_PARAMS = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

    /**
     * Written by Barber in the styled constructors before initViews reads them; the one-argument
     * constructor leaves them at their defaults.
     */
    protected boolean showBackButton;
    protected boolean showLogo;
    protected boolean inverted;
    protected boolean navGray;
    protected boolean dividerEnabled;
    /**
     * -1 marks "unset", and initViews swaps it for the separator colour that matches the inverted
     * mode.
     */
    protected int dividerColor = -1;
    protected int contentInsetStart;
    protected CharSequence titleText;
    /**
     * 0 by default, so a toolbar without the flags attribute gets no title view, follow button or
     * busy indicator.
     */
    protected int flags = 0;

    /**
     * Filled by ButterKnife.bind in initViews, then used as both width and height of the busy
     * indicator.
     */
    @BindDimen(R.dimen.fltoolbar_busyview_size) protected int busyViewSize;

    /**
     * Left null in edit mode; navigation, section and social actions dereference it, so they need
     * a FlipboardActivity host.
     */
    FlipboardActivity activity;
    private FollowButton followButton;
    private FLBusyView loadingIndicator;
    private FLTextView titleView;
    private View customTitleView;
    /**
     * Kept in a field because the attach and detach callbacks read it when they run, so both use
     * the observer stored by the latest inflateSocialActions call.
     */
    HasCommentaryItem.CommentaryChangedObserver commentaryObserver;
    /**
     * Ordered newest first, because addMenuItemClickListener inserts at index 0.
     */
    final List<OnMenuItemClickListener> menuItemClickListeners = new ArrayList<>();
    /**
     * Returns false for an empty list or when no listener handles the item. For example, if the
     * debug listener is added and then the social listener, the social one is asked first and the
     * debug one only gets the item if the social one returns false.
     */
    private final OnMenuItemClickListener menuItemClickDispatcher = new OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = false;
            for (OnMenuItemClickListener menuItemClickListener : menuItemClickListeners) {
                handled = menuItemClickListener.onMenuItemClick(item);
                if (handled) {
                    break;
                }
            }
            return handled;
        }
    };
    private final Paint dividerPaint = new Paint();
    /**
     * Keeps addDebugMenuListener from registering the activity forwarder more than once when the
     * debug menu is inflated repeatedly.
     */
    private boolean debugMenuAdded;

    /**
     * No theme wrapping and no attribute styling here: no back button, no logo, flags 0.
     */
    public FLToolbar(Context context) {
        super(context);
        initViews(context);
    }

    public FLToolbar(Context context, AttributeSet attrs) {
        // The themed context must exist before super runs, so it comes from a static helper.
        // Styling then precedes initViews, which reads flags, inverted and the navigation options.
        super(createThemedContext(context, attrs, 0), attrs);
        applyStyleAttributes(attrs);
        initViews(context);
    }

    public FLToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(createThemedContext(context, attrs, defStyle), attrs, defStyle);
        applyStyleAttributes(attrs);
        initViews(context);
    }

    private void applyStyleAttributes(AttributeSet attrs) {
        // The numeric indexes read in the styling code follow the order of Styleables.FLToolbar.
        Barber.style(this, attrs, Styleables.FLToolbar);
    }

    private int getDefaultDividerColor() {
        return getResources().getColor(inverted ? R.color.separator_inverted : R.color.separator);
    }

    private void initViews(final Context context) {
        debugMenuAdded = false;

        // The cast throws ClassCastException if the hosting activity is not a FlipboardActivity.
        if (!isInEditMode()) {
            this.activity = (FlipboardActivity) DisplayUtil.findActivity(context);
        }

        // Must run before the busy indicator is built, since its size comes from busyViewSize.
        ButterKnife.bind(this);

        // The dispatcher is the only listener the override below accepts.
        setOnMenuItemClickListener(menuItemClickDispatcher);

        updateNavigation();

        // flag bits: 1 = title, 2 = follow button, 4 = busy indicator
        final boolean hasFollowButton = (flags & 2) == 2;
        final boolean hasTitle = (flags & 1) == 1;
        final boolean hasLoadingIndicator = (flags & 4) == 4;

        // This is Toolbar's own start inset, not the contentInsetStart field; it becomes the busy
        // indicator's top and bottom margin.
        final int margin = getContentInsetStart();

        // Skipped on first launch even when flag 2 is set, so hasFollowButton is false and
        // getFollowButton throws in that case.
        if (hasFollowButton && !FlipboardManager.instance.isFirstLaunch()) {
            followButton = new FollowButton(activity);
            followButton.setInverted(inverted);
            // Placed at the end on phones and at the start otherwise, vertically centred in both
            // cases.
            LayoutParams followParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                                                         (FlipboardApplication.instance.isPhone() ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
            addView(followButton, followParams);
        }

        if (hasLoadingIndicator) {
            loadingIndicator = new FLBusyView(activity);
            loadingIndicator.setVisibility(GONE);
            loadingIndicator.setId(R.id.loading_indicator_spinner);
            // A busyViewSize square that starts GONE, so callers must make it visible through
            // getLoadingIndicator.
            LayoutParams busyParams = new LayoutParams(busyViewSize, busyViewSize, Gravity.START | Gravity.CENTER_VERTICAL);
            busyParams.setMargins(0, margin, 0, margin);
            addView(loadingIndicator, busyParams);
        }

        if (hasTitle) {
            titleView = new FLTextView(getContext());
            titleView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_title_fltoolbar));
            titleView.setMaxLines(2);
            if (!isInEditMode()) {
                titleView.setTypeface(FlipboardManager.instance.medium);
            }
            // Autofit lowers the text size, down to header_title_fltoolbar_min, when the title
            // does not fit in two lines.
            AutofitHelper.create(titleView, null, 0).setMinTextSize(0, getResources().getDimension(R.dimen.header_title_fltoolbar_min));
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(titleView, titleParams);
            // Applies the XML title; without flag 1 setTitle does nothing, so titleText is then
            // ignored.
            setTitle(titleText);
        }

        if (followButton != null) {
            followButton.setInverted(inverted);
        }

        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        }

        // Resolved only after styling so that the default matches the final inverted value.
        if (dividerColor == -1) {
            dividerColor = getDefaultDividerColor();
        }

        // When disabled here, the paint keeps its default colour until setDividerEnabled calls
        // updateDividerColor.
        if (dividerEnabled) {
            updateDividerColor();
        }
    }

    /**
     * Re-applies both the back arrow and the logo from the current fields. When a flag is false
     * the icon is cleared, and addSectionButton may later replace the navigation click handler.
     */
    private void updateNavigation() {
        if (showBackButton) {
            setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setNavigationContentDescription(R.string.back_button);
            setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.navigateUp();
                }
            });
        } else {
            setNavigationIcon(null);
        }
        if (showLogo) {
            setLogo(R.drawable.actionbar_f_logo);
        } else {
            setLogo(null);
        }
    }

    public final boolean hasFollowButton() {
        return followButton != null;
    }
    private boolean hasLoadingIndicator() {
        return loadingIndicator != null;
    }

    /**
     * Does nothing when the toolbar has no follow button.
     */
    public final void bindFollowButton(FeedSectionLink sectionLink, String fromSource) {
        if (hasFollowButton()) {
            followButton.setSectionLink(sectionLink);
            followButton.setFrom(fromSource);
        }
    }

    /**
     * Throws when flag 2 was absent or on first launch; check hasFollowButton first.
     */
    public FollowButton getFollowButton() {
        if (!hasFollowButton()) {
            throw new RuntimeException("No FollowButton in this FLToolbar");
        }
        return followButton;
    }

    public View getTitleView() {
        // The built-in title view takes priority over a custom one; the result is null when
        // neither exists.
        return titleView != null ? titleView : (customTitleView != null ? customTitleView : null);
    }

    public void setCustomTitleView(@LayoutRes int layoutId) {
        // Inflated with this as parent only to resolve layout params, and not attached until
        // addView below.
        View newView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        LayoutParams titleParams = CENTERED_PARAMS;
        // Only a previous custom view is removed; a built-in title view from flag 1 stays
        // alongside it.
        if (customTitleView != null) {
            removeView(customTitleView);
        }
        customTitleView = null;
        customTitleView = newView;
        addView(customTitleView, titleParams);
    }

    public FLBusyView getLoadingIndicator() {
        // Throws when flag 4 was absent, or after addSectionButton has removed the indicator.
        if (!hasLoadingIndicator()) {
            throw new RuntimeException("No FLBusyView in this FLToolbar");
        }
        return loadingIndicator;
    }

    /**
     * Gets the title of this toolbar, or null if it has no title view.
     */
    @Override
    public CharSequence getTitle() {
        // Reads the text from the toolbar's own title view, not from Toolbar's built-in title.
        return titleView != null ? titleView.getText() : null;
    }

    public final boolean isShowBackButton() {
        return showBackButton;
    }

    public final void setNavigationOptions(boolean showBackButton, boolean showLogo) {
        this.showBackButton = showBackButton;
        this.showLogo = showLogo;
        // Applied immediately so the icons change without re-creating the toolbar.
        updateNavigation();
    }

    @Override
    public void inflateMenu(int resId) {
        super.inflateMenu(resId);
        // Tints right after inflation so new icons match the inverted and navGray colour scheme.
        tintMenuIcons();
    }

    public final void addMenuItem(CharSequence title) {
        // The item gets id Menu.NONE, so the id-based methods below cannot address it
        // individually.
        getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, title);
    }

    public final void removeMenuItem(int itemResId) {
        getMenu().removeItem(itemResId);
    }

    public final void setMenuItemVisible(int menuResId, boolean isVisible) {
        // An id that is not in the menu is silently ignored.
        MenuItem item = getMenu().findItem(menuResId);
        if (item != null) {
            item.setVisible(isVisible);
        }
    }

    public final void setMenuItemTitle(int menuResId, String title) {
        MenuItem item = getMenu().findItem(menuResId);
        if (item != null) {
            item.setTitle(title);
        }
    }

    public void setFollowButtonVisibility(int visibility) {
        if (hasFollowButton()) {
            getFollowButton().setVisibility(visibility);
        }
    }

    public final void inflateDebugMenu() {
        // Runs only in debug builds; the bug-report item stays disabled unless the install is
        // internal.
        if (FlipboardManager.instance.isDebug) {
            inflateMenu(R.menu.debug_options);

            Menu menu = getMenu();
            if (!FlipboardManager.instance.isInternalInstall) {
                menu.findItem(R.id.debug_report_bug).setEnabled(false);
            }

            addDebugMenuListener();
        }
    }

    public final boolean isInverted() {
        return inverted;
    }

    public final void tintMenuIcons() {
        Menu menu = getMenu();
        final int N = menu.size();
        for (int i = 0; i < N; ++i) {
            MenuItem item = menu.getItem(i);
            // The compose item is left alone, and so is a checked like item, which keeps the blue
            // tint from getLikeIcon. Items without an icon are also skipped.
            if (item.getItemId() != R.id.menu_flip_compose && !(item.getItemId() == R.id.menu_like && item.isChecked())) {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    // nav_gray takes priority; otherwise white when inverted and black when not.
                    icon = ColorUtils.tintDrawable(icon, navGray ?
                            getResources().getColor(R.color.nav_gray) :
                            (inverted ? Color.WHITE : Color.BLACK));
                    item.setIcon(icon);
                }
            }
        }
    }

    public final void addSectionButton(final Section section, final String fromSource, final String firstSectionTitle) {
        // Inserted at index 0 with start gravity. Clicking either the button or the navigation
        // icon opens the section and finishes the current activity.
        int buttonLayout = inverted ? R.layout.actionbar_home_button_sstream_inverted : R.layout.actionbar_home_button_sstream;
        Button sectionTitleButton = (Button) activity.getLayoutInflater().inflate(buttonLayout, this, false);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the single-line text autofits between 11dp and
        // 14dp.
        AutofitHelper.create(sectionTitleButton, null, 0).setMaxLines(1).setMaxTextSize(1, 14F).setMinTextSize(1, 11F);
        // A non-null firstSectionTitle overrides the section's own title.
        sectionTitleButton.setText(firstSectionTitle == null ? section.getTitle() : firstSectionTitle);
        sectionTitleButton.setPadding(sectionTitleButton.getPaddingLeft(), 0, sectionTitleButton.getPaddingRight(), 0);
        addView(sectionTitleButton, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = section.createIntent(activity, fromSource);
                intent.putExtra("launched_by_flipboard_activity", false);
                intent.putExtra("launched_by_sstream", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.switch_app_in, R.anim.switch_app_out);
                activity.finish();
            }
        };
        sectionTitleButton.setOnClickListener(onClickListener);
        setNavigationOnClickListener(onClickListener);
        // Removing the busy indicator means getLoadingIndicator throws from now on.
        if (hasLoadingIndicator()) {
            removeView(loadingIndicator);
            loadingIndicator = null;
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        // suppress
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public void setSubtitle(int resId) {

    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setTitle(int resId) {
        // Resolved to a string and then routed through setTitle(CharSequence) to the title view.
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {

    }

    /**
     * Subtitles are not shown, so their color is ignored.
     */
    @Override
    public void setSubtitleTextColor(int color) {

    }

    public void setDividerEnabled(boolean enabled) {
        this.dividerEnabled = enabled;
        // Updates the paint and invalidates even when disabling; dispatchDraw checks the flag on
        // each pass.
        updateDividerColor();
    }

    private void updateDividerColor() {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the line sits on top of them.
        super.dispatchDraw(canvas);
        if (dividerEnabled) {
            // The bottom pixel row inside the padding, shifted by the scroll offset. For example,
            // height 56, padding 0 and scrollY 0 give a rectangle from y=55 to 56, and with width
            // 400 and inset 16 it spans x=16 to 384.
            float y = getScrollY() + getHeight() - getPaddingBottom() - 1;
            canvas.drawRect(getScrollX() + contentInsetStart, y, getWidth() + getScrollX() - contentInsetStart, y + 1, dividerPaint);
        }
    }

    public final void addDebugMenuListener() {
        if (!debugMenuAdded) {
            debugMenuAdded = true;

            // Because this is added at the front, later listeners still take precedence, while
            // listeners added earlier only see items the activity does not handle.
            addMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return activity.onOptionsItemSelected(menuItem);
                }
            });
        }
    }

    public final void inflateSocialActions(final Section section, final FeedItem itemSource, final boolean isAppearingInSocial, boolean showCommentButton,
                                     final FeedItem shareItem, final String sectionIdentifier) {

        final ConfigService service;
        // Items with social context or from Google Reader use their own service for titles, icons
        // and abilities; all others use the "flipboard" service.
        if (itemSource.hasSocialContext() || itemSource.isGoogleReaderItem()) {
            service = FlipboardManager.instance.getConfigService(itemSource.service);
        } else {
            service = FlipboardManager.instance.getConfigService("flipboard");
        }

        // Refreshes only the like icon, and only when the changed item is a FeedItem that the menu
        // still holds a like entry for.
        commentaryObserver = new HasCommentaryItem.CommentaryChangedObserver() {
            @Override
            public void onCommentaryChanged(HasCommentaryItem changedItem, int newCommentCount) {
                MenuItem likeItem = getMenu().findItem(R.id.menu_like);
                if (likeItem != null && changedItem instanceof FeedItem) {
                    boolean liked = ((FeedItem) changedItem).isLiked();
                    likeItem.setIcon(getLikeIcon(service, liked));
                }
            }
        };

        // The observer is attached to the primary item only while the toolbar is in a window, so
        // detached toolbars stop receiving changes.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                itemSource.getPrimaryItem().addObserver(commentaryObserver);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                itemSource.getPrimaryItem().removeObserver(commentaryObserver);
            }
        });

        boolean isOnline = User.isNotOfflineMode();
        // Social share and like need both online mode and isAppearingInSocial; reply, flip, save
        // and system share do not check these.
        boolean socialEnabled = isOnline && isAppearingInSocial;

        Menu menu = getMenu();
        activity.getMenuInflater().inflate(R.menu.social_actions, menu);

        MenuItem tuneItem = menu.findItem(R.id.menu_tune_flipboard);
        // A boolean resource chooses whether the tune item always shows as an action or only when
        // there is room.
        if (getResources().getBoolean(R.bool.toolbar_action_icon_tune_menu_enabled)) {
            tuneItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            tuneItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // Share
        if (socialEnabled && shareItem.canShare(service)) {
            menu.findItem(R.id.menu_share_social)
                    .setTitle(CommonUtils.capitalize(service.singularShareItemString()))
                    .setIcon(FlipboardUtil.getShareIconStyleRes(service));
        } else {
            menu.removeItem(R.id.menu_share_social);
        }

        // The system share is removed when the link cannot be shared; otherwise it shows the
        // Messenger icon when that proxy is enabled.
        if (!shareItem.canShareLink) {
            menu.removeItem(R.id.menu_share_system);
        } else if (FacebookMessengerProxy.enabled) {
            MenuItem item = menu.findItem(R.id.menu_share_system);
            if (item != null) {
                item.setIcon(R.drawable.actionbar_facebook_messenger);
            }
        }

        // Like
        if (socialEnabled && itemSource.canLike(service)) {
            boolean liked = itemSource.isLiked();
            MenuItem menuItem = menu.findItem(R.id.menu_like);
            Context context = activity;
            String likeTitle;
            // Maps the service's like verb to a label, with null or unknown values falling back to
            // "like"; for example "star" gives social_action_star.
            if (service.likeActionType != null) {
                if (service.likeActionType.equals("favorite")) {
                    likeTitle = context.getString(R.string.social_action_favorite);
                } else if (service.likeActionType.equals("star")) {
                    likeTitle = context.getString(R.string.social_action_star);
                } else if (service.likeActionType.equals("plusOne")) {
                    likeTitle = context.getString(R.string.social_action_plusone);
                } else {
                    likeTitle = context.getString(R.string.social_action_like);
                }
            } else {
                likeTitle = context.getString(R.string.social_action_like);
            }
            menuItem.setTitle(CommonUtils.capitalize(likeTitle))
                    .setIcon(getLikeIcon(service, liked))
                    .setChecked(liked);
        } else {
            menu.removeItem(R.id.menu_like);
        }

        // Reply
        if (itemSource.canReply && showCommentButton) {
            menu.findItem(R.id.menu_comment).setIcon(FlipboardUtil.getActionBarReplyIcon(service));
        } else {
            menu.removeItem(R.id.menu_comment);
        }

        // FLIP
        if (shareItem.canShareLink && !FlipboardManager.isMagazineDisabled()) {
            menu.findItem(R.id.menu_flip)
                    .setTitle(CommonUtils.capitalize(getResources().getString(R.string.add_button)));
        } else {
            menu.removeItem(R.id.menu_flip);
        }

        // Save
        if (!shareItem.canSaveImage()) {
            menu.removeItem(R.id.menu_save_image);
        }

        // Recognized ids return true, which stops the dispatcher. Any other id returns false, so
        // older listeners such as the debug forwarder still get it.
        this.addMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                boolean handled = true;
                switch (itemId) {
                    case R.id.menu_save_image:
                        ImageSaver.saveImage(activity, shareItem, section);
                        break;
                    case R.id.menu_share_social:
                        SocialHelper.shareWithLogin(activity, section, shareItem, sectionIdentifier);
                        break;
                    case R.id.menu_comment:
                        SocialHelper.openComments(itemSource, section, activity, "detail_button");
                        break;
                    case R.id.menu_like:
                        SocialHelper.toggleLike(itemSource.getPrimaryItem(), activity, section, itemSource.getAdMetricValues());
                        break;
                    case R.id.menu_flip:
                        // The flip source is "detail" when the item appears in a social context
                        // and "social_card" otherwise.
                        String fromSection = isAppearingInSocial ? "detail" : "social_card";
                        FlipboardActivity flipActivity = activity;
                        activity.prepareForFlip();
                        SocialHelper.share(flipActivity, section, shareItem, fromSection);
                        break;
                    case R.id.menu_share_system:
                        if (FacebookMessengerProxy.enabled) {
                            FacebookMessengerProxy.share(section, shareItem);
                        } else {
                            SocialHelper.shareToApps(activity, shareItem, section, sectionIdentifier, null);
                        }
                        break;
                    case R.id.menu_tune_flipboard:
                        // Anchors the tuning menu to the item's on-screen view when it is shown as
                        // an action, and to the toolbar itself when that view is not found.
                        View anchorView = findViewById(R.id.menu_tune_flipboard);
                        if (anchorView == null) {
                            anchorView = FLToolbar.this;
                        }
                        FlipboardUtil.showFeedTuningMenu(section, shareItem, anchorView, "detail");
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        // Runs after all icons are set so that new items match the colour scheme; a checked like
        // keeps its blue.
        tintMenuIcons();
    }

    private Drawable getLikeIcon(ConfigService service, boolean liked) {
        // Liked items always get link_blue; otherwise the colour follows the same nav_gray, white
        // or black rule as tintMenuIcons.
        int highlightColor = liked ?
                getResources().getColor(R.color.link_blue) :
                (navGray ? getResources().getColor(R.color.nav_gray) : (inverted ? Color.WHITE : Color.BLACK));
        Resources res = getResources();
        int icon = FlipboardUtil.getActionBarLikeIcon(service, liked);
        // mutate gives this drawable its own state, so tinting it does not recolour other
        // drawables loaded from the same resource.
        Drawable iconToDisplay = android.support.v4.content.res.ResourcesCompat.getDrawable(res, icon, null).mutate();
        ColorUtils.tintDrawable(iconToDisplay, highlightColor);
        return iconToDisplay;
    }
    public final void addMenuItemClickListener(OnMenuItemClickListener listener) {
        // Inserting at the front makes the newest listener the first one the dispatcher asks.
        menuItemClickListeners.add(0, listener);
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // Any listener other than the dispatcher is silently dropped; register through
        // addMenuItemClickListener instead.
        if (listener == menuItemClickDispatcher) {
            super.setOnMenuItemClickListener(listener);
        }
    }

    private static Context createThemedContext(Context context, AttributeSet attrs, int defStyle) {
        // Reads the booleans at indexes 0 and 1 before the view exists, only to choose a theme.
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.FLToolbar, defStyle, 0);
        boolean inverted = attributes.getBoolean(0, false);
        boolean tablet = attributes.getBoolean(1, false);
        attributes.recycle();
        // The tablet footer theme wins over inverted. For example, tablet false and inverted true
        // give FLToolbar_Inverted, and both false give FLToolbar_Regular.
        int themeResId = tablet ? R.style.FLToolbar_TabletFooter : (inverted ? R.style.FLToolbar_Inverted : R.style.FLToolbar_Regular);
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * A menu listener written like an options-menu handler: returns true when it handled the item.
     */
    public abstract static class MenuItemClickListener implements OnMenuItemClickListener {
        /**
         * Returning true stops the dispatcher from offering the item to older listeners.
         */
        public abstract boolean onOptionsItemSelected(MenuItem menuItem);

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            return onOptionsItemSelected(menuItem);
        }
    }
}
