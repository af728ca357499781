/*
 * Shows an album feed item as one card: a header with title, attribution, picture count and source
 * host, and a tiled grid of the album's child images. bind must run first because it stores the
 * section and item that the first onMeasure uses. That first onMeasure scores the page templates
 * against the children, keeps the best as a Group, and inflates one media view per grouped item.
 * Later measure and layout passes reuse that group. Tablet layout stacks header then photos
 * top-down with share and flip buttons; phone layout stacks action bar, attribution and title
 * bottom-up under the photos.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.Group;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.SectionItemBinder;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate.Area;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.toolbox.Strings;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumItemView extends ViewGroup implements PostItemHolder {
    @Bind(R.id.attribution) public SectionItemBinder attribution;
    @Bind(R.id.host) public FLStaticTextView hostMention;
    @Bind(R.id.section_button) public FLButton imageCount;
    @Bind(R.id.share) public View share;
    @Bind(R.id.flip_it_button) public View flipIt;
    @Bind(R.id.album_item_action_bar) public ItemActionBar itemActionBar;
    @Bind(R.id.title) public FLStaticTextView title;

    /**
     * itemSpace is the pixel gap around header parts. photoMargin is the gap left between
     * neighbouring photo tiles.
     */
    final int itemSpace;
    final int photoMargin;

    Section section;
    FeedItem item;

    /**
     * Built once on the first measure. Entry i pairs with albumGroup.items i and template area i.
     */
    private ArrayList<FLMediaView> mediaViews;
    private Group albumGroup;
    /**
     * Kept so media views inflated later in onMeasure get the same listener. Media views that
     * already exist are not updated when it changes.
     */
    private OnClickListener clickListener;

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        photoMargin = getResources().getDimensionPixelSize(R.dimen.section_item_album_photo_margin);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);

        setPadding(0, 0, 0, 0);
        // The bound fields are null until this call, so it must precede the visibility changes
        // below.
        ButterKnife.bind(this);

        // Phone shows only the item action bar for actions; tablet hides the action bar and uses
        // the separate buttons and host line.
        if (!FlipboardApplication.instance.isTabletLayout) {
            share.setVisibility(GONE);
            flipIt.setVisibility(GONE);
            imageCount.setVisibility(GONE);
            hostMention.setVisibility(GONE);
        } else {
            itemActionBar.setVisibility(GONE);
        }
    }

    @Override
    public final void bind(Section section, final FeedItem item) {
        this.section = section;
        this.item = item;

        share.setTag(item);
        flipIt.setTag(item);
        title.setText(item.getTitle());
        setTag(item);
        attribution.bindItem(section, item);

        // For a status item without a detail section link, each non-null child that has no
        // referrers gets the primary item as its single referrer. Children that already have
        // referrers are left as they are.
        if ((item.getPrimaryItem().getDetailSectionLink() == null) && (item.getPrimaryItem().isStatus())) {
            for (FeedItem i : item.items) {
                if (i != null && i.referredByItems == null) {
                    i.referredByItems = Collections.singletonList(item.getPrimaryItem());
                }
            }
        }

        // Uses the larger of the declared total and the loaded children. For example, totalCount
        // 12 with 4 loaded items shows 12. If both are 0, the button is hidden, and bind never
        // shows it again.
        int displayCount = Math.max(item.totalCount, item.items.size());
        if (displayCount > 0) {
            imageCount.setText(Format.format(getContext().getString(R.string.n_pictures_format), displayCount));
            imageCount.setTag(item);
        } else {
            imageCount.setVisibility(GONE);
        }

        if (FlipboardApplication.instance.isTabletLayout) {
            String host = null;
            // Host falls back from hostDisplayName, to the host of authorURL, to the host of
            // sourceURL. If none is set, hostMention keeps its earlier visibility and text.
            FeedItem original = item.getPrimaryItem().getOriginal();

            if (original.hostDisplayName != null) {
                host = original.hostDisplayName;
            } else if (original.authorURL != null) {
                host = Strings.extractHost(original.authorURL);
            } else if (original.sourceURL != null) {
                host = Strings.extractHost(original.sourceURL);
            }

            if (host != null) {
                hostMention.setVisibility(VISIBLE);
                hostMention.setText(host);
            }
        }  else {
            itemActionBar.setItem(section, item);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        this.clickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the full spec sizes whatever the spec mode.
        setMeasuredDimension(width, height);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);

        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        //
        // Measure title and image count, they're grouped as the top bar.
        //
        if (FlipboardApplication.instance.isTabletLayout) {
            share.measure(widthSpec, heightSpec);
            flipIt.measure(widthSpec, heightSpec);
            imageCount.measure(widthSpec, widthSpec);
        }
        // The title gets whatever is left after the three buttons and four gaps. On phone those
        // buttons are never measured here,
        // so their measured sizes stay 0 unless set elsewhere.
        int titleWidth = width -
                itemSpace - share.getMeasuredWidth() -
                itemSpace - flipIt.getMeasuredWidth() -
                itemSpace - imageCount.getMeasuredWidth() - itemSpace;
        // With width 800, itemSpace 10, share 40, flipIt 40 and imageCount 100, the title gets 800
        // − 4×10 − 180 = 580.
        int titleWidthSpec = MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST);
        title.measure(titleWidthSpec, heightSpec);

        if (FlipboardApplication.instance.isTabletLayout) {
            hostMention.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), heightSpec);
        }

        // Attribution is forced to the full width minus one gap on each side.
        int attributionWidth = width - itemSpace * 2;
        int attributionWidthSpec = MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.EXACTLY);
        attribution.measure(attributionWidthSpec, heightSpec);

        if (!FlipboardApplication.instance.isTabletLayout) {
            int actionBarWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int actionBarHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            itemActionBar.measure(actionBarWidthSpec, actionBarHeightSpec);
        }
        //
        // Measure album photos
        //
        int maxHeight = Math.max(
                title.getMeasuredHeight() + hostMention.getMeasuredHeight(),
                CommonUtils.maxOf(new int[]{share.getMeasuredHeight(), flipIt.getMeasuredHeight(), imageCount.getMeasuredHeight()}));
        // Photos get what is left after the header, attribution, one gap and the action bar. With
        // height 1000, header 120, attribution 60, itemSpace 10 and an unmeasured action bar of 0,
        // that is 810; tablet takes one more gap for 800.
        int mediaHeight = height - maxHeight - attribution.getMeasuredHeight() - itemSpace - itemActionBar.getMeasuredHeight();
        if (FlipboardApplication.instance.isTabletLayout) {
            mediaHeight -= itemSpace;
        }

        // Chooses whether the template's portrait or landscape area set is used for tiling.
        boolean isPortrait = (width < mediaHeight);
        // The template is chosen only once. Later size changes, or a later bind, keep the same
        // group, though isPortrait is recomputed for the area lookup.
        if (albumGroup == null) {
            // Pick the best scoring template for the album items
            int bestScore = Integer.MIN_VALUE;
            // Templates with one area are skipped when there are several children, and so are
            // templates marked dontUseNormally. Because the test is a strict >, the first of tied
            // scores wins.
            for (SectionPageTemplate tx : FlipboardApplication.instance.validTemplates) {
                // Don't use templates that will just show one image if we have a list
                if (tx.areas.size() <= 1 && item.items.size() > 1) {
                    continue;
                }
                if (tx.dontUseNormally) {
                   continue;
                }

                Group tg = new Group(section, tx, item.items, null, isPortrait, width, mediaHeight, false);
                if (tg.score > bestScore) {
                    albumGroup = tg;
                    bestScore = tg.score;
                }
            }

            // Sized by the items the group actually placed, which can be fewer than item.items.
            mediaViews = new ArrayList<FLMediaView>(albumGroup.items.size());
            final int n = albumGroup.items.size();

            for (int i = 0; i < n; i++) {
                FLMediaView mediaView = (FLMediaView) inflate(getContext(), R.layout.item_album_image_tablet, null);
                mediaViews.add(mediaView);
                if (clickListener != null) {
                    mediaView.setOnClickListener(clickListener);
                }

                FeedItem fi = albumGroup.items.get(i);
                // Each media view is tagged with its own child item rather than the album.
                ImageLoader.with(getContext()).load(fi.getImage()).into(mediaView);
                mediaView.setTag(fi);
                addView(mediaView);
            }
        }

        // Measure children
        int n = mediaViews.size();
        for (int i = 0; i < n; i++) {
            View view = mediaViews.get(i);
            // Assumes the template has an area for every grouped item.
            Area a = albumGroup.template.getAreas(isPortrait).get(i);

            // Areas are fractions of the photo box. For area x 0.5 and width 0.5 at width 800, x
            // is 400 and w is 400; the clamps below keep the tile inside the box.
            int w = (int)(a.getWidth(isPortrait) * width);
            int h = (int)(a.getHeight(isPortrait) * mediaHeight);
            int x = (int)(a.getX(isPortrait) * width);
            int y = (int)(a.getY(isPortrait) * mediaHeight);

            w = Math.min(width - x, w);
            h = Math.min(mediaHeight - y, h);

            // A tile not touching the left or top edge shrinks by photoMargin, and
            // layoutMediaViews shifts it by the same amount. With photoMargin 6, w becomes 394 and
            // the tile starts at 406.
            if (a.getX(isPortrait) > 0)
                w -= photoMargin;

            if (a.getY(isPortrait) > 0)
                h -= photoMargin;

            widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            view.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        int position = itemSpace;
        int margin = itemSpace;

        if (FlipboardApplication.instance.isTabletLayout) {
            //
            // Title and image count
            //
            int titleTop = margin;
            title.layout(position, titleTop, position + title.getMeasuredWidth(), titleTop + title.getMeasuredHeight());

            int hostTop = titleTop + title.getMeasuredHeight();
            if (hostMention.getVisibility() != GONE) {
                hostMention.layout(position, hostTop, position + hostMention.getMeasuredWidth(), hostTop + hostMention.getMeasuredHeight());
            }

            // Buttons are placed right to left, itemSpace apart: share rightmost, then flipIt,
            // then imageCount.
            int buttonRight = width - itemSpace;
            int buttonTop = itemSpace;
            int buttonContainerHeight = CommonUtils.maxOf(new int[]{share.getMeasuredHeight(), flipIt.getMeasuredHeight(), imageCount.getMeasuredHeight()});
            int buttonBottom = buttonTop + buttonContainerHeight;

            for (View view : new View[]{share, flipIt, imageCount}) {
                l = buttonRight - view.getMeasuredWidth();
                // Centers each button vertically within the button container.
                t = buttonTop + buttonContainerHeight / 2 - view.getMeasuredHeight() / 2;
                r = buttonRight;
                // Halving rounds down, so an odd height loses a pixel. A 31-pixel view in a 48
                // container spans offsets 9 to 39, which is 30 pixels.
                b = buttonTop + buttonContainerHeight / 2 + view.getMeasuredHeight() / 2;
                view.layout(l, t, r, b);
                buttonRight = l - itemSpace;
            }
            //
            // Attribution
            //
            int attributionTop = Math.max(buttonBottom, hostTop + hostMention.getMeasuredHeight());
            // Attribution starts below whichever ends lower, the button row or the title plus host
            // line.
            position = attributionTop + attribution.getMeasuredHeight();
            attribution.layout(itemSpace, attributionTop, itemSpace + attribution.getMeasuredWidth(), position);
            margin = position + itemSpace;
            //
            // Album photos
            //
            layoutMediaViews(margin, width, height - margin);
        } else {
            //
            // Bottom-up layout:
            //
            // Bottom:
            //     Item action bar
            //     Attribution
            //     Title
            // Top:
            //     Album photos
            //
            position = height - itemActionBar.getMeasuredHeight();
            // The action bar sits flush with the bottom edge at its measured width.
            itemActionBar.layout(0, position, itemActionBar.getMeasuredWidth(), position + itemActionBar.getMeasuredHeight());

            position -= (attribution.getMeasuredHeight());
            attribution.layout(0, position, width, position + attribution.getMeasuredHeight());

            position -= (title.getMeasuredHeight());
            title.layout(itemSpace, position, itemSpace + title.getMeasuredWidth(), position + title.getMeasuredHeight());

            // Photos fill from the top down to one gap above the title.
            layoutMediaViews(0, width, position - itemSpace);
        }
    }

    /**
     * Places each tile at its area's fraction of the given box, shifted down by top. It adds
     * photoMargin to tiles off the left or top edge and keeps the sizes measured in onMeasure.
     * Orientation is recomputed from this box.
     */
    private void layoutMediaViews(int top, final int width, final int height) {
        boolean isPortrait = width < height;
        final int n = mediaViews.size();

        for (int i = 0; i < n; i++) {
            View view = mediaViews.get(i);
            Area a = albumGroup.template.getAreas(isPortrait).get(i);

            int x = (int)(a.getX(isPortrait) * width);
            if (a.getX(isPortrait) > 0)
                x += photoMargin;

            int y = (int) (a.getY(isPortrait) * height);
            if (a.getY(isPortrait) > 0)
                y += photoMargin;

            y += top;
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int i) {
        switch (i) {
            case 0:
                // Only index 0 maps to a view: the flip button on tablet, otherwise the action
                // bar's action view 0.
                return FlipboardApplication.instance.isTabletLayout ? flipIt : itemActionBar.getActionView(i);
            default:
                return null;
        }
    }

    @Override
    public final void setButtonClickListener(int i, OnClickListener listener) {
        // For any index other than 0 there is no view, so the listener is dropped.
        View buttonView = getButtonView(i);
        if (buttonView != null) {
            buttonView.setOnClickListener(listener);
        }
    }

    /**
     * Get the SectionPageTemplate currently used for the album.
     * Returns null if the album hasn't been measured/laid out/asked to render yet.
     */
    public SectionPageTemplate getAlbumTemplate() {
        // Stays null until the first onMeasure picks a group.
        return albumGroup != null ? albumGroup.template : null;
    }
}
