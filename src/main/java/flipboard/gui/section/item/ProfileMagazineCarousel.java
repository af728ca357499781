/*
 * Shows a profile's magazines as a carousel linked to a background pager of cover images, or shows
 * an empty-state message instead. bind subscribes to the section's sidebar stream and, on each
 * emission, picks a sidebar group. It then either shows the empty state or gives up to five items
 * to both the carousel and the pager. The carousel uses this view as its adapter through
 * getViewType and getView. Measuring and layout handle only the visible state, keyed on the
 * empty-state view being GONE.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.CarouselView;
import flipboard.gui.DepthPageTransformer;
import flipboard.gui.FLViewGroup;
import flipboard.gui.ImageListProvider;
import flipboard.gui.SyncedViewPager;
import flipboard.gui.ViewAdapter;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.util.NavigationHelper;

import java.util.List;

import rx.functions.Action1;

public class ProfileMagazineCarousel extends FLViewGroup implements ViewAdapter, PostItemHolder {
    /**
     * Feed item from the last bind with a non-null section; returned by getItem.
     */
    private FeedItem item;
    @Bind(R.id.magazine_background_container)
    protected View backgroundContainer;
    /**
     * Full size of the shown group, not capped at five; the end card uses it to count hidden
     * magazines.
     */
    int itemCount;
    @Bind(R.id.empty_state_text)
    protected TextView emptyStateTextView;
    @Bind(R.id.magazine_carousel)
    protected CarouselView magazineCarouselView;
    @Bind(R.id.magazine_background_pager)
    protected SyncedViewPager magazineCoverPager;
    /**
     * Loaded in onFinishInflate; this is a format filled with the hidden count, while oneMoreText
     * is used when exactly one is hidden.
     */
    private String moreCountFormat;
    private String oneMoreText;
    /**
     * Section from the last non-null bind; the end card's view-all click opens its info.
     */
    Section section;

    // The first four tiles show magazines, any later one is the "more" end card.
    private static int getTileType(int position) {
        // bind gives the carousel at most five items, so the end card can only sit at position 4,
        // and only when there are five or more magazines.
        return position < 4 ? 0 : 1;
    }

    @Override
    public final int getViewType(int position) {
        return getTileType(position);
    }

    @Override
    public final View getView(Object obj, int position, View convertView, ViewGroup parent) {
        View tileView;
        FeedItem feedItem = (FeedItem) obj;
        switch (getTileType(position)) {
            case 1:
                MagazineCarouselTileEndCardHolder magazineCarouselTileEndCardHolder;
                // A recycled view already holds its holder in its tag; a new view is inflated
                // without a parent and gets a fresh holder stored as its tag.
                if (convertView != null) {
                    magazineCarouselTileEndCardHolder = (MagazineCarouselTileEndCardHolder) convertView.getTag();
                    tileView = convertView;
                } else {
                    tileView = View.inflate(parent.getContext(), R.layout.magazine_carousel_tile_end_card, null);
                    magazineCarouselTileEndCardHolder = new MagazineCarouselTileEndCardHolder(this, tileView);
                    tileView.setTag(magazineCarouselTileEndCardHolder);
                }
                // Example: nine magazines give 9 - 4 = 5, formatted with moreCountFormat, while
                // exactly five give 1 and use oneMoreText.
                int moreCount = this.itemCount - 4;
                obj = moreCount == 1 ? this.oneMoreText : Format.format(this.moreCountFormat, Integer.valueOf(moreCount));
                magazineCarouselTileEndCardHolder.moreTextView.setText((CharSequence) obj);
                break;
            default:
                MagazineCarouselTileHolder magazineCarouselTileHolder;
                if (convertView != null) {
                    magazineCarouselTileHolder = (MagazineCarouselTileHolder) convertView.getTag();
                    tileView = convertView;
                } else {
                    tileView = View.inflate(parent.getContext(), R.layout.magazine_carousel_tile, null);
                    magazineCarouselTileHolder = new MagazineCarouselTileHolder(this, tileView);
                    tileView.setTag(magazineCarouselTileHolder);
                }
                // The holder keeps the item so its click opens this tile's magazine even after the
                // view is reused.
                magazineCarouselTileHolder.item = feedItem;
                magazineCarouselTileHolder.titleTextView.setText(feedItem.getTitle());
                magazineCarouselTileHolder.descriptionTextView.setText(feedItem.getDescription());
                break;
        }
        return tileView;
    }

    public ProfileMagazineCarousel(Context context) {
        super(context);
    }

    public ProfileMagazineCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileMagazineCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before setViewAdapter, which uses the bound carousel field, and the
        // end-card strings must be loaded before getView runs.
        ButterKnife.bind(this);
        this.magazineCarouselView.setViewAdapter(this);
        this.moreCountFormat = getResources().getString(R.string.n_more_magazines);
        this.oneMoreText = getResources().getString(R.string.one_more_magazine);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the exact size minus padding; for example, a width of 400 with 16 padding
        // on each side gives an exact width of 368.
        int childWidthSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()) - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (this.emptyStateTextView.getVisibility() == View.GONE) {
            this.backgroundContainer.measure(childWidthSpec, childHeightSpec);
            this.magazineCarouselView.measure(childWidthSpec, childHeightSpec);
        } else {
            this.emptyStateTextView.measure(childWidthSpec, childHeightSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        // Right edge in local coordinates: the width minus the right padding.
        int contentRight = (r - l) - getPaddingRight();
        int paddingTop = getPaddingTop();
        if (this.emptyStateTextView.getVisibility() == View.GONE) {
            // The background and carousel are placed from the same top, within the same bounds and
            // with the same gravity.
            layoutBelowTop(this.backgroundContainer, paddingTop, paddingLeft, contentRight, Gravity.CENTER_HORIZONTAL);
            layoutBelowTop(this.magazineCarouselView, paddingTop, paddingLeft, contentRight, Gravity.CENTER_HORIZONTAL);
        } else {
            layoutBelowTop(this.emptyStateTextView, paddingTop, paddingLeft, contentRight, Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    public final void bind(final Section section, final FeedItem feedItem) {
        // A null section leaves the view and its fields untouched.
        if (section != null) {
            this.section = section;
            this.item = feedItem;
            // Every emission from the sidebar stream reruns the logic below and rebuilds the
            // visible state.
            section.observeSidebar().subscribe(new Action1() {
                @Override
                public final void call(Object obj) {
                    List list = (List) obj;
                    // The first sidebar group is used whenever the list is non-empty. An empty
                    // list falls back to the item's first group, and a null item or missing or
                    // empty groups leave the group null.
                    final SidebarGroup sidebarGroup = !list.isEmpty() ? (SidebarGroup) list.get(0) : (feedItem == null || feedItem.groups == null || feedItem.groups.isEmpty()) ? null : feedItem.groups.get(0);
                    boolean matchesKey = section.matchesKey("privateProfile");
                    // A private profile always shows the empty state, even when magazines exist;
                    // otherwise the empty state is shown when the group is missing or has no
                    // items.
                    if (matchesKey || sidebarGroup == null || sidebarGroup.items == null || sidebarGroup.items.isEmpty()) {
                        ProfileMagazineCarousel.this.backgroundContainer.setVisibility(View.GONE);
                        ProfileMagazineCarousel.this.magazineCarouselView.setVisibility(View.GONE);
                        ProfileMagazineCarousel.this.emptyStateTextView.setVisibility(View.VISIBLE);
                        FeedSectionLink feedSectionLink = section.getMeta().profileSectionLink;
                        // Falls back to "User" when the profile link is missing or its title is
                        // blank.
                        String ownerName = (feedSectionLink == null || CommonUtils.isBlank(feedSectionLink.title)) ? "User" : feedSectionLink.title;
                        if (matchesKey) {
                            ProfileMagazineCarousel.this.emptyStateTextView.setText(ProfileMagazineCarousel.this.getResources().getString(R.string.profile_view_user_has_private_profile));
                            return;
                        } else {
                            ProfileMagazineCarousel.this.emptyStateTextView.setText(Format.format(ProfileMagazineCarousel.this.getResources().getString(R.string.profile_view_user_has_no_magazines_message_format), ownerName));
                            return;
                        }
                    }
                    ProfileMagazineCarousel.this.backgroundContainer.setVisibility(View.VISIBLE);
                    ProfileMagazineCarousel.this.magazineCarouselView.setVisibility(View.VISIBLE);
                    ProfileMagazineCarousel.this.emptyStateTextView.setVisibility(View.GONE);
                    // The count is taken before the list is cut: 12 magazines give a five-item
                    // sublist and an end card reading 8 more.
                    ProfileMagazineCarousel.this.itemCount = sidebarGroup.items.size();
                    // subList is a view backed by the group's list, not a copy.
                    List<FeedItem> subList = sidebarGroup.items.subList(0, Math.min(5, ProfileMagazineCarousel.this.itemCount));
                    ProfileMagazineCarousel.this.magazineCarouselView.setItems(subList);
                    // The carousel and pager get the same sublist, so their positions correspond
                    // once the two are linked.
                    ProfileMagazineCarousel.this.magazineCarouselView.linkViewPager(ProfileMagazineCarousel.this.magazineCoverPager);
                    ProfileMagazineCarousel.this.magazineCoverPager.setPageTransformer(false, new DepthPageTransformer());
                    // The pager shows each item's image through the provider's getImage hook.
                    ProfileMagazineCarousel.this.magazineCoverPager.setAdapter(new ImageListProvider(subList) {
                        @Override
                        public final Image getImage(Object obj) {
                            return ((FeedItem) obj).getImage();
                        }
                    });
                }
            });
        }
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * This holder has no action buttons: lookups return null and listeners are ignored.
     */
    @Override
    public final View getButtonView(int i) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int i, View.OnClickListener onClickListener) {
    }

    /**
     * Holder for the end-card tile; tapping its view-all button opens info for the carousel's
     * current section with the "profile" tag.
     */
    static class MagazineCarouselTileEndCardHolder {
        final ProfileMagazineCarousel carousel;
        @Bind(R.id.magazine_tile_more)
        TextView moreTextView;

        MagazineCarouselTileEndCardHolder(ProfileMagazineCarousel profileMagazineCarousel, View view) {
            this.carousel = profileMagazineCarousel;
            ButterKnife.bind(this, view);
        }

        @OnClick({2131886810})
        void onClickViewAll() {
            // Reads section at click time, so the section from the latest bind is used.
            NavigationHelper.openSectionInfo(this.carousel.getContext(), this.carousel.section, "profile");
        }
    }

    /**
     * Holder for a magazine tile; the whole tile view is its click target.
     */
    static class MagazineCarouselTileHolder implements View.OnClickListener {
        FeedItem item;
        final ProfileMagazineCarousel carousel;
        @Bind(R.id.sub_title)
        TextView descriptionTextView;
        @Bind(R.id.title)
        TextView titleTextView;

        MagazineCarouselTileHolder(ProfileMagazineCarousel profileMagazineCarousel, View view) {
            this.carousel = profileMagazineCarousel;
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
            // On screens of 560dp or less by DisplayUtil.getScreenSizeDp, the description is
            // capped at three lines.
            if (DisplayUtil.getScreenSizeDp() <= 560.0f) {
                this.descriptionTextView.setMaxLines(3);
            }
        }

        @Override
        public void onClick(View view) {
            // The context must be a FlipboardActivity; this opens the magazine that getView last
            // assigned to this holder.
            NavigationHelper.openSectionById((FlipboardActivity) this.carousel.getContext(), this.item.remoteid, this.item.title, this.item.service, this.item.imageURL, "profile");
        }
    }
}
