/*
 * Builds one page of a table-of-contents tile grid: it holds the sections shown on this page as
 * TileContainer children of a DynamicGridLayout, and shows a page counter, an account header and
 * an offline notice. While attached to a window, it watches network state and the current user,
 * and reposts each change to the main thread to update those views. A pen hover that stays on a
 * tile for 500 ms opens a section preview; showSectionPreview builds it, onMeasure and onLayout
 * size it and place it over its tile, and hideSectionPreview shrinks it and removes it 300 ms
 * later. setSections reorders tiles and moves them between pages through a shared map, while
 * setFlipActive resets the sections of other pages in the background.
 */
package flipboard.gui.toc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.Flippable;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.gui.TextHost;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.samsung.spen.ItemSummary;
import flipboard.samsung.spen.SPenHoverListener;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the hover listener for both its tiles and its previews, so onHoverEnter and onHoverExit
 * tell the two sources apart by the type of view passed in.
 */
public class TOCPage extends FLRelativeLayout implements Flippable, SPenHoverListener {
    static Log tileLog = Log.get("tileflips");
    static Log sectionPreviewLog = Log.get("sectionpreview");
    /**
     * Sections shown on this page, in grid order; copy-on-write because the background runnable in
     * setFlipActive iterates it while setSections replaces its contents on the UI thread.
     */
    final CopyOnWriteArrayList<Section> sections = new CopyOnWriteArrayList<>();
    /**
     * Previews currently attached as children, which onMeasure and onLayout size and place; an
     * entry stays here until the delayed removal in hideSectionPreview, so a shrinking preview and
     * a new one can both be listed at once.
     */
    protected final List<TOCSectionPreview> sectionPreviews = new ArrayList<>();
    /**
     * Together with pageCount, feeds the paginator text; setFlipActive also compares it against
     * other pages' numbers.
     */
    protected int pageNumber;
    protected int pageCount;
    protected DynamicGridLayout tileGrid;
    protected TilePlaceholderView moreTilesView;
    protected TextHost paginator;
    protected int maxTiles;
    protected TocDrawerHost tocView;
    protected TOCSearchBoxContainer searchBox;
    /**
     * Visibility of these two views is toggled in opposite directions by updateNoInternetView.
     */
    View refreshButton;
    View noInternetView;
    private Observer<NetworkManager, Boolean, Boolean> networkListener;
    private FLTextView titleText;
    private FLLabelTextView subtitleText;
    private ImageView avatarView;
    private Observer<User, User.Message, Object> userListener;
    /**
     * The preview currently open, or null; showSectionPreview creates a new one only while this is
     * null, and hideSectionPreview clears it right away even though the view is removed later.
     */
    private TOCSectionPreview sectionPreview;

    public TOCPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Views must only be touched on the main thread, so the notification is reposted there
        // before the offline views change.
        networkListener = new Observer<NetworkManager, Boolean, Boolean>() {
            @Override
            public void onNotify(NetworkManager sender, final Boolean isConnected, final Boolean value) {
                FlipboardManager.noop();
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FlipboardManager.noop();
                        updateNoInternetView(isConnected);
                    }
                });
            }
        };
        NetworkManager.instance.addListener(networkListener);
        // Applies the current network state immediately instead of waiting for the first
        // notification.
        updateNoInternetView(NetworkManager.instance.isOnline());

        // Any message from the current user, whatever its type, refreshes the whole account
        // header.
        userListener = new Observer<User, User.Message, Object>() {
            @Override
            public void onNotify(User sender, User.Message message, Object value) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAccountView(sender);
                    }
                });
            }
        };
        // Both observers are removed in onDetachedFromWindow; keeping attach and detach paired
        // stops the observers from holding this view after it leaves the window.
        FlipboardManager.instance.currentUser.addObserver(userListener);
    }

    /**
     * Online shows the refresh button and hides the offline notice, and offline does the reverse;
     * only refreshButton is null-checked, so the inflated layout is expected to contain
     * R.id.no_internet.
     */
    public final void updateNoInternetView(boolean isOnline) {
        FlipboardManager.noop();
        if (isOnline) {
            if (refreshButton != null) {
                refreshButton.setVisibility(VISIBLE);
            }
            noInternetView.setVisibility(GONE);
        } else {
            if (refreshButton != null) {
                refreshButton.setVisibility(GONE);
            }
            noInternetView.setVisibility(VISIBLE);
        }
    }

    /**
     * Nulling each field after removal makes a repeated detach a no-op and lets the next attach
     * register fresh observers.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (networkListener != null) {
            NetworkManager.instance.removeListener(networkListener);
            networkListener = null;
        }

        if (userListener != null) {
            FlipboardManager.instance.currentUser.removeObserver(userListener);
            userListener = null;
        }
    }

    /**
     * Only regaining focus has an effect: it shows the handle and search box again, while losing
     * focus leaves both views as they are.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            if (handle != null) {
                handle.setVisibility(View.VISIBLE);
            }
            if (searchBox != null) {
                searchBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static entry point that lets callers holding a page reference start the private handle
     * animation.
     */
    static void slideHandleAway(TOCPage page) {
        page.slideHandleAway();
    }

    // slides the handle out to the right
    private void slideHandleAway() {
        // Moves the handle from its place to one full width to the right over 300 ms; fillAfter is
        // not set, so the view draws at its laid-out position again once the animation ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        handle.startAnimation(animation);
    }

    public void setTocView(TocDrawerHost tocView) {
        this.tocView = tocView;
    }

    /**
     * The tileGrid null check means grid size, search box and grid padding are set up only once,
     * while spacing, paginator, toolbar, header views and listeners are looked up and applied on
     * every call.
     */
    @Override
    protected void onFinishInflate() {
        if (tileGrid == null) {
            tileGrid = (DynamicGridLayout) findViewById(R.id.toc_tiles);
            if (FlipboardApplication.instance.isTabletLayout) {
                // The two integer resources are passed in swapped order between portrait and
                // landscape, so the grid's dimensions follow the screen orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    tileGrid.setGridSize(getResources().getInteger(R.integer.toc_tablet_big_dimension),
                            getResources().getInteger(R.integer.toc_tablet_small_dimension));
                } else {
                    tileGrid.setGridSize(getResources().getInteger(R.integer.toc_tablet_small_dimension),
                            getResources().getInteger(R.integer.toc_tablet_big_dimension));
                }
                // The search box is looked up only in tablet layout; on phones searchBox stays
                // null and onWindowFocusChanged skips it.
                searchBox = (TOCSearchBoxContainer) findViewById(R.id.toc_search_box);
                if (searchBox != null) {
                    searchBox.setClickable(true);
                    // register a listener on the toc search box for click events.
                    searchBox.setOnClickListener(new SearchBoxClickListener(this));
                }
            } else {
                // Phone grids use fixed sizes, with the same values swapped between portrait and
                // landscape, as in the tablet branch.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    tileGrid.setGridSize(3, 2);
                } else {
                    tileGrid.setGridSize(2, 3);
                }
            }

            if (FlipboardApplication.instance.isTabletLayout) {
                int tileSpacing = getResources().getDimensionPixelSize(R.dimen.toc_inter_padding);
                tileGrid.setPadding(0, tileSpacing, 0, 0);
            } else {
                // On phones, the top padding is 1.5 times the inter-tile padding, truncated by the
                // int cast; for example, 9 px gives 13.5, which becomes 13 px.
                int tileSpacing = (int) (getResources().getDimensionPixelSize(R.dimen.toc_inter_padding) * 1.5);
                tileGrid.setPadding(0, tileSpacing, 0, 0);
            }
        }

        // Spacing is the same on both axes and is reapplied on each call, regardless of the
        // one-time setup above.
        int tileSpacing = getResources().getDimensionPixelSize(R.dimen.toc_inter_padding);
        tileGrid.horizontalSpacing = tileSpacing;
        tileGrid.verticalSpacing = tileSpacing;

        paginator = (TextHost) findViewById(R.id.toc_paginator);
        if (paginator != null) {
            // Uses whatever pageNumber and pageCount hold at inflate time (both 0 unless set
            // earlier); setPageNumbers rewrites the text later.
            paginator.setText(Format.format(getContext().getString(R.string.toc_page_n_of_n_format), pageNumber, pageCount));
        }

        refreshButton = findViewById(R.id.refresh_button);
        noInternetView = findViewById(R.id.no_internet);
        // Must run after both lookups above, because updateNoInternetView reads both views.
        updateNoInternetView(NetworkManager.instance.isOnline());

        FLToolbar toolbar = (FLToolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Both menus are inflated into the same toolbar; the clear-cache item is visible only
            // when FlipboardManager.isChinaBuild is set.
            toolbar.inflateMenu(R.menu.toc);
            toolbar.inflateMenu(R.menu.china);
            toolbar.getMenu().findItem(R.id.toc_clear_cache).setVisible(FlipboardManager.isChinaBuild);
            toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Menu clicks are forwarded to the hosting activity, so this page must be
                    // inflated with a TOCActivity context, or the cast throws ClassCastException.
                    return ((TOCActivity) getContext()).onOptionsItemSelected(item);
                }
            });
        }

        titleText = (FLTextView) findViewById(R.id.firstLine);
        subtitleText = (FLLabelTextView) findViewById(R.id.secondLine);
        avatarView = (ImageView) findViewById(R.id.fl_avatar);
        // handle is bound here; slideHandleAway uses it without a null check, so that animation
        // must not run before inflation.
        handle = (ImageView) findViewById(R.id.handle);
        // Fills the header from the current user right away; later changes arrive through
        // userListener once the view is attached.
        updateAccountView(FlipboardManager.instance.currentUser);

        // The refresh button is used without a null check here, so the layout must provide it; a
        // click logs a local hint action, then asks the activity to sync the user.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintManager.instance.logLocalAction("tocRefreshButtonPressed");
                ((TOCActivity) getContext()).syncUser();
            }
        });

        // The superclass callback runs only after all child views are bound and configured.
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each preview is measured at exactly 1.5 times its anchor tile plus its own padding; for
        // example, an anchor of 200x160 with 10 px padding on every side gives 300+20 by 240+20,
        // which is 320x260.
        for (TOCSectionPreview previewView : sectionPreviews) {
            previewView.measure(
                    MeasureSpec.makeMeasureSpec((previewView.getAnchor().getWidth() * 3 / 2) + previewView.getPaddingLeft() + previewView.getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((previewView.getAnchor().getHeight() * 3 / 2) + previewView.getPaddingTop() + previewView.getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Centres each preview's content area over its anchor, then snaps the preview to an edge
        // when centring would overflow the grid: vertically against the grid's top and bottom
        // shifted by t, and horizontally against the grid's unshifted left and right.
        for (TOCSectionPreview previewView : sectionPreviews) {
            // Anchor position as x and y from DisplayUtil.getLocation, which is used as the origin
            // for every placement below.
            int[] previewViewOnScreenLocation = DisplayUtil.getLocation(previewView.getAnchor());
            int left, top, right, bottom;
            //top
            if (previewViewOnScreenLocation[1] + previewView.getAnchor().getHeight() / 2 - previewView.getMeasuredHeight() / 2 + previewView.getPaddingTop() < tileGrid.getTop() + t) {
                top = previewViewOnScreenLocation[1] - previewView.getPaddingTop();
            }
            //bottom
            else if (previewViewOnScreenLocation[1] + previewView.getAnchor().getHeight() / 2 + previewView.getMeasuredHeight() / 2 - previewView.getPaddingBottom() > tileGrid.getBottom() + t) {
                top = previewViewOnScreenLocation[1] + previewView.getAnchor().getHeight() - previewView.getMeasuredHeight() + previewView.getPaddingBottom();
            } else {
                // Otherwise, the content area is centred vertically on the anchor's midpoint,
                // excluding padding from the centring.
                top = previewViewOnScreenLocation[1] + previewView.getAnchor().getHeight() / 2 - (previewView.getMeasuredHeight() - previewView.getPaddingTop() - previewView.getPaddingBottom()) / 2 - previewView.getPaddingTop();
            }
            //left
            if (previewViewOnScreenLocation[0] + previewView.getAnchor().getWidth() / 2 - previewView.getMeasuredWidth() / 2 + previewView.getPaddingLeft() < tileGrid.getLeft()) {
                left = previewViewOnScreenLocation[0] - previewView.getPaddingLeft();
            }
            //right
            else if (previewViewOnScreenLocation[0] + previewView.getAnchor().getWidth() / 2 + previewView.getMeasuredWidth() / 2 - previewView.getPaddingRight() > tileGrid.getRight()) {
                left = previewViewOnScreenLocation[0] + previewView.getAnchor().getWidth() - previewView.getMeasuredWidth() + previewView.getPaddingRight();
            } else {
                left = previewViewOnScreenLocation[0] + previewView.getAnchor().getWidth() / 2 - (previewView.getMeasuredWidth() - previewView.getPaddingLeft() - previewView.getPaddingRight()) / 2 - previewView.getPaddingLeft();
            }

            // Size always comes from the exact measure made in onMeasure.
            right = left + previewView.getMeasuredWidth();
            bottom = top + previewView.getMeasuredHeight();
            previewView.layout(left, top, right, bottom);
        }
    }

    /**
     * The preview currently shown, or null when none is open.
     */
    protected View getLatestSectionPreview() {
        return sectionPreview;
    }

    /**
     * Acts only on TileContainer anchors whose section has at least one item; when a preview is
     * already open, this only schedules another auto-hide check.
     */
    protected final void showSectionPreview(View anchor) {
        sectionPreviewLog.debug("Enter TOCPage.showSectionPreview() actually show sectionPreview");
        if (anchor instanceof TileContainer) {
            TileContainer anchorContainer = (TileContainer) anchor;
            List<FeedItem> items = anchorContainer.section.getItems();
            if (items.size() != 0) {
                if (this.sectionPreview == null) {
                    // The preview is inflated without a parent, then added both as a child and to
                    // sectionPreviews so that onMeasure and onLayout position it over the anchor.
                    this.sectionPreview = (TOCSectionPreview) View.inflate(getContext(), R.layout.toc_section_preview, null);
                    this.sectionPreview.setAnchor(anchor);
                    this.sectionPreview.setIsCoverStories(anchorContainer.section.isCoverStories());
                    addView(this.sectionPreview);
                    this.sectionPreviews.add(this.sectionPreview);
                    // The preview reports hover back to this page, and its hover exit closes it
                    // through onHoverExit.
                    this.sectionPreview.setSPenHoverListener(this);
                    this.sectionPreview.setSection(anchorContainer.section);

                    // fill the preview with the section's image, title and first items
                    TOCSectionPreview preview = this.sectionPreview;
                    // The section's tocItem drives the preview content; when it is null, no image,
                    // title or rows are filled in, but the open animation and fades below still
                    // run.
                    FeedItem previewItem = preview.section.tocItem;
                    if (previewItem != null) {
                        if (!previewItem.hasImage()) {
                            if (preview.anchor instanceof TileContainer) {
                                // Without an image, the background uses the anchor tile's current
                                // gradient index into TileView.gradientDrawables, so the preview
                                // shares its tile's colors.
                                int gradientIndex = ((TileContainer) preview.anchor).getCurrentTile().getGradientIndex();
                                preview.backgroundImage.setBackgroundDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(preview.getResources(),
                                        TileView.gradientDrawables[gradientIndex], null));
                            }
                        } else {
                            ImageLoader.with(preview.getContext()).load(previewItem.getImage()).into(preview.backgroundImage);
                        }
                        if (previewItem != null) {
                            if (preview.section.isCoverStories()) {
                                preview.sectionTitle.setText(preview.getResources().getString(R.string.cover_stories_section_name));
                            } else {
                                preview.sectionTitle.setText(preview.section.getTitle());
                            }
                        }
                        // Cover-stories previews get a dedicated title size only in phone layout.
                        if (preview.isCoverStories && !FlipboardApplication.instance.isTabletLayout) {
                            preview.sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, preview.getResources().getDimensionPixelSize(R.dimen.cover_stories_title_size));
                        }
                        // Summarises at most the first three items: each item is added first and
                        // the loop stops once three are present, so five items give three rows and
                        // two items give two.
                        List<ItemSummary> summaries = new ArrayList<>();
                        for (FeedItem item : items) {
                            summaries.add(new ItemSummary(item));
                            if (summaries.size() >= 3) {
                                break;
                            }
                        }
                        // Clears any rows left from earlier content before the new rows are added.
                        preview.itemListLayout.removeAllViews();
                        for (int index = 0; index < summaries.size(); index++) {
                            View row = View.inflate(preview.getContext(), R.layout.toc_section_preview_row, null);
                            TextHost topText = (TextHost) row.findViewById(R.id.toptext);
                            TextHost bottomPrefix = (TextHost) row.findViewById(R.id.bottomtext_prefix);
                            TextHost bottomSuffix = (TextHost) row.findViewById(R.id.bottomtext_suffix);
                            View divider = row.findViewById(R.id.row_divider);
                            // Every row except the first shows its divider; the first row keeps
                            // the visibility set in the row layout.
                            if (index > 0) {
                                divider.setVisibility(VISIBLE);
                            }
                            ItemSummary summary = summaries.get(index);
                            topText.setText(summary.title);
                            // An empty or null author hides the prefix, leaving only the relative
                            // time.
                            if (summary.author != null && summary.author.length() > 0) {
                                bottomPrefix.setText(summary.author);
                                bottomPrefix.setVisibility(VISIBLE);
                            } else {
                                bottomPrefix.setVisibility(GONE);
                            }
                            // dateCreated is treated as seconds and converted to milliseconds; the
                            // 1000L literal keeps the product in long arithmetic.
                            bottomSuffix.setText(TimeFormatter.formatTimeAgo(preview.getContext(), summary.dateCreated * 1000L));
                            preview.itemListLayout.addView(row);
                        }
                    }

                    // Grows from 2/3 to full size; since the preview is 1.5 times the anchor, it
                    // starts at roughly the tile's own size (padding aside). The pivots favour the
                    // edge that the preview is kept near.
                    ScaleAnimation scale = new ScaleAnimation(
                            2f / 3f, 1.0f, 2f / 3f, 1.0f,
                            Animation.RELATIVE_TO_SELF, horizontalPivot(this.sectionPreview),
                            Animation.RELATIVE_TO_SELF, verticalPivot(this.sectionPreview));
                    scale.setDuration(300);
                    // fillBefore applies the 2/3 starting scale right away, so the full-size
                    // preview never flashes before the animation begins.
                    scale.setFillBefore(true);
                    this.sectionPreview.startAnimation(scale);

                    // ui state adjust
                    TOCSectionPreview shownPreview = this.sectionPreview;
                    TOCSectionPreview.fadeIn(shownPreview.contentFrame);
                    TOCSectionPreview.fadeIn(shownPreview.itemListLayout);
                    // Cover stories hide the plain footer at once and fade out their own header
                    // and footer over 150 ms; other sections fade out the footer over 300 ms.
                    if (shownPreview.isCoverStories) {
                        shownPreview.footerView.setVisibility(GONE);
                        TOCSectionPreview.fadeOut(shownPreview.coverHeaderView, 150);
                        TOCSectionPreview.fadeOut(shownPreview.coverFooterView, 150);
                    } else {
                        TOCSectionPreview.fadeOut(shownPreview.footerView, 300);
                    }
                }

                // Closes the preview after one second unless the pen is still over it; the field
                // is read when the runnable runs, so it acts on whichever preview is current at
                // that time.
                FlipboardManager.instance.postDelayedToMain(1000, new Runnable() {
                    @Override
                    public void run() {
                        if (sectionPreview != null && !sectionPreview.hovering) {
                            sectionPreviewLog.debug("Enter POST showSectionPreview Runnable.   latestSectionPreview is not hoverred. Remove sectionPreview");
                            hideSectionPreview();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reverses the show animation, and clears sectionPreview at once so a new preview can be built
     * while the old one is still shrinking.
     */
    protected final void hideSectionPreview() {
        if (this.sectionPreview != null) {
            sectionPreviewLog.debug("Enter TOCPage.hideSectionPreview() and latestSectionPreview is set, start a delayed job to remove sectionPreview");
            ScaleAnimation scale = new ScaleAnimation(
                    1.0f, 2f / 3f, 1.0f, 2f / 3f,
                    Animation.RELATIVE_TO_SELF, horizontalPivot(this.sectionPreview),
                    Animation.RELATIVE_TO_SELF, verticalPivot(this.sectionPreview));
            scale.setDuration(300);
            // fillAfter keeps the preview drawn at 2/3 scale until the delayed removal takes it
            // out.
            scale.setFillAfter(true);
            this.sectionPreview.startAnimation(scale);

            // ui state adjust.
            TOCSectionPreview hiddenPreview = this.sectionPreview;
            TOCSectionPreview.fadeOut(hiddenPreview.contentFrame, 300);
            TOCSectionPreview.fadeOut(hiddenPreview.itemListLayout, 300);
            if (hiddenPreview.isCoverStories) {
                TOCSectionPreview.fadeIn(hiddenPreview.coverHeaderView);
                TOCSectionPreview.fadeIn(hiddenPreview.coverFooterView);
            } else {
                TOCSectionPreview.fadeIn(hiddenPreview.footerView);
            }

            // Held in a final local because the field is nulled below, before the runnable runs.
            final TOCSectionPreview oldSectionPreview = this.sectionPreview;
            // Waits the same 300 ms as the shrink animation before detaching the view and dropping
            // it from sectionPreviews.
            FlipboardManager.instance.postDelayedToMain(300, new Runnable() {
                @Override
                public void run() {
                    sectionPreviewLog.debug("TOCPage.hideSectionPreview().Runnable actually remove sectionPreview");
                    oldSectionPreview.clearAnimation();
                    removeView(oldSectionPreview);
                    sectionPreviews.remove(oldSectionPreview);
                }
            });
            // Detaches the hover listener only when it still points at this page, so later hover
            // events from the closing preview no longer reach this page.
            if (oldSectionPreview.sPenHoverListener == this) {
                oldSectionPreview.sPenHoverListener = null;
            }
            this.sectionPreview = null;
        } else {
            sectionPreviewLog.debug("Enter TOCPage.hideSectionPreview() but latestSectionPreview is null. Do nothing");
        }
    }

    /**
     * Horizontal scale pivot as a fraction of the preview width, computed exactly as in onMeasure.
     * An anchor whose x is under half its width pivots on the left content edge, and an anchor
     * reaching past 90% of the grid width pivots on the right content edge; for example, width 320
     * with padding 10 gives pivots 10/320 and 310/320.
     */
    private float horizontalPivot(TOCSectionPreview previewView) {
        float pivot = 0.5f;
        int[] previewViewOnScreenLocation = DisplayUtil.getLocation(previewView.getAnchor());
        int width = (previewView.getAnchor().getWidth() * 3 / 2) + previewView.getPaddingLeft() + previewView.getPaddingRight();
        if (previewViewOnScreenLocation[0] < previewView.getAnchor().getWidth() * 0.5f) {
            pivot = (float) previewView.getPaddingLeft() / (float) width;
        } else if (previewViewOnScreenLocation[0] + previewView.getAnchor().getWidth() > tileGrid.getWidth() * 0.9f) {
            pivot = (float) (width - previewView.getPaddingRight()) / (float) width;
        }
        return pivot;
    }

    /**
     * Vertical pivot: an anchor whose bottom passes 85% of the page height pivots on the bottom
     * content edge, and an anchor whose top within its parent is less than its own height pivots
     * on the top content edge. Otherwise, it uses the centre; for example, height 260 with padding
     * 10 gives 250/260 for the bottom case.
     */
    private float verticalPivot(TOCSectionPreview previewView) {
        final float pivot;
        int[] previewViewOnScreenLocation = DisplayUtil.getLocation(previewView.getAnchor());
        int height = (previewView.getAnchor().getHeight() * 3 / 2) + previewView.getPaddingTop() + previewView.getPaddingBottom();
        if (previewViewOnScreenLocation[1] + previewView.getAnchor().getHeight() > getHeight() * 0.85f) {
            pivot = (float) (height - previewView.getPaddingBottom()) / (float) height;
        } else if (previewView.getAnchor().getTop() < previewView.getAnchor().getHeight()) {
            pivot = (float) (previewView.getPaddingTop()) / (float) height;
        } else {
            pivot = 0.5f;
        }
        return pivot;
    }

    @Override
    public final void onHoverEnter(final View view) {
        sectionPreviewLog.debug("Enter TOCPage.onSPenHoverEnter");
        if (view instanceof TileContainer) {
            sectionPreviewLog.debug("Enter TOCPage.onSPenHoverEnter() and latestSectionPreview is not set, start a delayed job 500ms to show sectionPreview");
            hideSectionPreview();
            FlipboardManager.instance.postDelayedToMain(500, new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (view.isHovered()) {
                        sectionPreviewLog.debug("Enter TOCPage.onSPenHoverEnter().Runnable and the tile is still hoverred. Now actually show sectionPreview");
                        showSectionPreview(view);
                    } else {
                        sectionPreviewLog.debug("Enter TOCPage.onSPenHoverEnter().Runnable. Section tile is NOT hoverred. NOT SHOW sectionPreview");
                    }
                }
            });
        }
    }

    @Override
    public final void onHoverExit(View view) {
        if (view instanceof TOCSectionPreview && sectionPreview != null) {
            sectionPreviewLog.debug("Enter TOCPage.onSPenHoverExit()");
            hideSectionPreview();
        }
    }

    /**
     * With an account present and the header bound, shows that account's avatar, name and magazine
     * count; otherwise, shows the edit-account prompt with the default avatar.
     */
    public final void updateAccountView(User user) {
        if (!user.isFlipboardAccountMissing() && avatarView != null) {
            // The account is looked up by the service key passed here; its icon decides between
            // the default drawable and a circle-cropped load that uses the default drawable as its
            // placeholder.
            Account flipboardAccount = user.getAccountByService("flipboard");
            if (flipboardAccount.getIcon() == null) {
                avatarView.setImageResource(R.drawable.avatar_default);
            } else {
                ImageLoader.with(getContext()).circleCrop().placeholder(R.drawable.avatar_default)
                        .load(flipboardAccount.getIcon()).into(avatarView);
            }
            titleText.setText(flipboardAccount.getName());
            List<Magazine> mags = user.getAllMagazines();
            if (!mags.isEmpty()) {
                int count = mags.size();
                // The singular template is used only for exactly one magazine; any larger count
                // uses the plural template, and an empty list hides the subtitle.
                String template = count == 1 ? getResources().getString(R.string.n_magazine) : getResources().getString(R.string.n_magazines);
                subtitleText.setText(Format.format(template, count));
                subtitleText.setVisibility(VISIBLE);
            } else {
                subtitleText.setVisibility(GONE);
            }
        } else {
            // show the 'edit account info' row
            Resources res = getResources();
            // In this branch, each header view is null-checked independently.
            if (titleText != null) {
                String text = res.getString(R.string.fl_account_edit_title);
                titleText.setText(text);
            }
            if (subtitleText != null) {
                String text = res.getString(R.string.flipboard_account_username_placeholder_text);
                subtitleText.setText(text);
                subtitleText.setVisibility(VISIBLE);
            }
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.avatar_default);
            }
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Keeps the current page number and changes only the total.
     */
    protected void setPaginator(int pageCount) {
        setPageNumbers(pageNumber, pageCount);
    }

    /**
     * Before inflation, paginator is null and only the fields change; onFinishInflate later builds
     * the text from them.
     */
    protected final void setPageNumbers(int pageNumber, int pageCount) {
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        if (paginator != null) {
            paginator.setText(Format.format(getContext().getString(R.string.toc_page_n_of_n_format), pageNumber, pageCount));
        }
    }

    /**
     * Returns the live list rather than a copy; the copy-on-write list lets callers iterate it
     * while it is being replaced.
     */
    public List<Section> getSections() {
        return this.sections;
    }

    /**
     * referenceTiles maps sections to tiles that already exist on any page. A section without a
     * tile gets a new one, a tile on another page is moved here, and a tile already here is kept.
     * Every reused tile's entry is removed, so afterwards the map holds only the entries this call
     * did not consume; this method must run on the UI thread.
     */
    void setSections(List<Section> newSections, Map<Section, TileContainer> referenceTiles) {
        FlipboardUtil.assertUiThread("TOCPage:setSections");
        List<View> tiles = new ArrayList<View>(newSections.size());
        for (Section newSection : newSections) {
            TileContainer oldTile = referenceTiles.get(newSection);
            /*
             * Nothing is currently showing this section, so create a new TileContainer for it
             */
            if (oldTile == null) {
                TileContainer availableTile = new TileContainer(getContext(), newSection);
                oldTile = availableTile;
                // New tiles copy the drawer's editing state, so tocView must be set through
                // setTocView before any section needs a new tile.
                if (tocView.isEditing()) {
                    oldTile.setState(DynamicGridLayout.State.editing, false);
                }
                availableTile.setSPenHoverListener(this);
                sections.add(newSection);
                tileGrid.addView(oldTile);
            } else if (!DisplayUtil.containsView(tileGrid, oldTile)) {
                /*
                 * It's not currently in this tile grid; move it over here from the other tile grid
                 */
                DynamicGridLayout parent = (DynamicGridLayout) oldTile.getParent();
                parent.removeView(oldTile);
                // The entry is removed by the tile's own section key, which marks the tile as
                // claimed by this page.
                referenceTiles.remove(oldTile.section);
                tileGrid.addView(oldTile);
            } else {
                // the TileContainer was already properly set up for this section, so remove it from the reference tiles map
                referenceTiles.remove(oldTile.section);
            }
            tiles.add(oldTile);

            // stop refreshing when the new section assigned in TOC.
            newSection.setRefreshing(false);
        }

        // Applies the order of newSections to the grid, then drops views that are still animating
        // out from earlier removals.
        tileGrid.setGridOrder(tiles);
        tileGrid.clearDisappearingChildren();

        // Moves the placeholder to the end of the grid's child list, after any tiles just added.
        if (moreTilesView != null) {
            moreTilesView.bringToFront();
        }
        tileGrid.requestLayout();

        // Replaces the whole list, so the additions made for new tiles above are superseded, and
        // the result matches newSections exactly.
        sections.clear();
        sections.addAll(newSections);
    }

    public void setMaxTiles(int maxTiles) {
        this.maxTiles = maxTiles;
    }

    /**
     * Adds the more-tiles placeholder at most once for the last page, and removes it otherwise;
     * dropping the reference also turns setMoreTileCount into a no-op.
     */
    public void setLast(boolean isLast) {
        FlipboardUtil.assertUiThread("TOCPage:setLast");
        if (isLast) {
            if (moreTilesView == null) {
                moreTilesView = new TilePlaceholderView(getContext());
                tileGrid.addView(moreTilesView);
            }
        } else if (moreTilesView != null) {
            tileGrid.removeView(moreTilesView);
            moreTilesView = null;
        }
    }

    /**
     * The count is ignored while this page has no placeholder.
     */
    public void setMoreTileCount(int numberOfTiles) {
        if (moreTilesView != null) {
            moreTilesView.setCount(numberOfTiles);
        }
    }

    /**
     * Works only when the page becomes active with screenWidth 0 in phone layout; the work then
     * runs on a background thread.
     */
    @Override
    public final void setFlipActive(boolean isActive, int screenWidth) {
        if (isActive) {
            if (screenWidth == 0) {
                if (FlipboardApplication.instance.isTabletLayout == false) {
                    FlipboardManager.instance.runInBackground("TOCPage:onPageOffsetChange", new Runnable() {
                        @Override
                        public void run() {
                            // Resets the sections of every page whose number differs from this
                            // one, so any page sharing this number is skipped.
                            for (TOCPage tocPage : tocView.getPages()) {
                                if (tocPage.getPageNumber() != pageNumber) {
                                    for (Section section : tocPage.getSections()) {
                                        section.reset();
                                    }
                                }
                            }

                            // getItems is called on each of this page's sections only for its
                            // effect; the returned list is discarded.
                            for (Section item : sections) {
                                item.getItems();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Null-checked in onWindowFocusChanged, but not in slideHandleAway.
     */
    protected ImageView handle;
}
