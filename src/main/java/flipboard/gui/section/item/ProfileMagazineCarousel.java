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
    private FeedItem item;
    @Bind(R.id.magazine_background_container)
    protected View backgroundContainer;
    int itemCount;
    @Bind(R.id.empty_state_text)
    protected TextView emptyStateTextView;
    @Bind(R.id.magazine_carousel)
    protected CarouselView magazineCarouselView;
    @Bind(R.id.magazine_background_pager)
    protected SyncedViewPager magazineCoverPager;
    private String moreCountFormat;
    private String oneMoreText;
    Section section;

    // The first four tiles show magazines, any later one is the "more" end card.
    private static int getTileType(int i) {
        return i < 4 ? 0 : 1;
    }

    @Override
    public final int getViewType(int i) {
        return getTileType(i);
    }

    @Override
    public final View getView(Object obj, int i, View view, ViewGroup viewGroup) {
        View view2;
        FeedItem feedItem = (FeedItem) obj;
        switch (getTileType(i)) {
            case 1:
                MagazineCarouselTileEndCardHolder magazineCarouselTileEndCardHolder;
                if (view != null) {
                    magazineCarouselTileEndCardHolder = (MagazineCarouselTileEndCardHolder) view.getTag();
                    view2 = view;
                } else {
                    view2 = View.inflate(viewGroup.getContext(), R.layout.magazine_carousel_tile_end_card, null);
                    MagazineCarouselTileEndCardHolder magazineCarouselTileEndCardHolder2 = new MagazineCarouselTileEndCardHolder(this, view2);
                    view2.setTag(magazineCarouselTileEndCardHolder2);
                    magazineCarouselTileEndCardHolder = magazineCarouselTileEndCardHolder2;
                }
                int i2 = this.itemCount - 4;
                obj = i2 == 1 ? this.oneMoreText : Format.format(this.moreCountFormat, Integer.valueOf(i2));
                magazineCarouselTileEndCardHolder.moreTextView.setText((CharSequence) obj);
                break;
            default:
                MagazineCarouselTileHolder magazineCarouselTileHolder;
                if (view != null) {
                    magazineCarouselTileHolder = (MagazineCarouselTileHolder) view.getTag();
                    view2 = view;
                } else {
                    view2 = View.inflate(viewGroup.getContext(), R.layout.magazine_carousel_tile, null);
                    MagazineCarouselTileHolder magazineCarouselTileHolder2 = new MagazineCarouselTileHolder(this, view2);
                    view2.setTag(magazineCarouselTileHolder2);
                    magazineCarouselTileHolder = magazineCarouselTileHolder2;
                }
                magazineCarouselTileHolder.item = feedItem;
                magazineCarouselTileHolder.titleTextView.setText(feedItem.getTitle());
                magazineCarouselTileHolder.descriptionTextView.setText(feedItem.getDescription());
                break;
        }
        return view2;
    }

    public ProfileMagazineCarousel(Context context) {
        super(context);
    }

    public ProfileMagazineCarousel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ProfileMagazineCarousel(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        this.magazineCarouselView.setViewAdapter(this);
        this.moreCountFormat = getResources().getString(R.string.n_more_magazines);
        this.oneMoreText = getResources().getString(R.string.one_more_magazine);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        int makeMeasureSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(i) - getPaddingLeft()) - getPaddingRight(), MeasureSpec.EXACTLY);
        int makeMeasureSpec2 = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(i2) - getPaddingTop()) - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (this.emptyStateTextView.getVisibility() == View.GONE) {
            this.backgroundContainer.measure(makeMeasureSpec, makeMeasureSpec2);
            this.magazineCarouselView.measure(makeMeasureSpec, makeMeasureSpec2);
        } else {
            this.emptyStateTextView.measure(makeMeasureSpec, makeMeasureSpec2);
        }
        super.onMeasure(i, i2);
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = (i3 - i) - getPaddingRight();
        int paddingTop = getPaddingTop();
        if (this.emptyStateTextView.getVisibility() == View.GONE) {
            layoutBelowTop(this.backgroundContainer, paddingTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);
            layoutBelowTop(this.magazineCarouselView, paddingTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);
        } else {
            layoutBelowTop(this.emptyStateTextView, paddingTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    public final void bind(final Section section, final FeedItem feedItem) {
        if (section != null) {
            this.section = section;
            this.item = feedItem;
            section.observeSidebar().subscribe(new Action1() {
                @Override
                public final void call(Object obj) {
                    List list = (List) obj;
                    final SidebarGroup sidebarGroup = !list.isEmpty() ? (SidebarGroup) list.get(0) : (feedItem == null || feedItem.groups == null || feedItem.groups.isEmpty()) ? null : feedItem.groups.get(0);
                    boolean matchesKey = section.matchesKey("privateProfile");
                    if (matchesKey || sidebarGroup == null || sidebarGroup.items == null || sidebarGroup.items.isEmpty()) {
                        ProfileMagazineCarousel.this.backgroundContainer.setVisibility(View.GONE);
                        ProfileMagazineCarousel.this.magazineCarouselView.setVisibility(View.GONE);
                        ProfileMagazineCarousel.this.emptyStateTextView.setVisibility(View.VISIBLE);
                        FeedSectionLink feedSectionLink = section.getMeta().profileSectionLink;
                        String str = (feedSectionLink == null || CommonUtils.isBlank(feedSectionLink.title)) ? "User" : feedSectionLink.title;
                        if (matchesKey) {
                            ProfileMagazineCarousel.this.emptyStateTextView.setText(ProfileMagazineCarousel.this.getResources().getString(R.string.profile_view_user_has_private_profile));
                            return;
                        } else {
                            ProfileMagazineCarousel.this.emptyStateTextView.setText(Format.format(ProfileMagazineCarousel.this.getResources().getString(R.string.profile_view_user_has_no_magazines_message_format), str));
                            return;
                        }
                    }
                    ProfileMagazineCarousel.this.backgroundContainer.setVisibility(View.VISIBLE);
                    ProfileMagazineCarousel.this.magazineCarouselView.setVisibility(View.VISIBLE);
                    ProfileMagazineCarousel.this.emptyStateTextView.setVisibility(View.GONE);
                    ProfileMagazineCarousel.this.itemCount = sidebarGroup.items.size();
                    List<FeedItem> subList = sidebarGroup.items.subList(0, Math.min(5, ProfileMagazineCarousel.this.itemCount));
                    ProfileMagazineCarousel.this.magazineCarouselView.setItems(subList);
                    ProfileMagazineCarousel.this.magazineCarouselView.linkViewPager(ProfileMagazineCarousel.this.magazineCoverPager);
                    ProfileMagazineCarousel.this.magazineCoverPager.setPageTransformer(false, new DepthPageTransformer());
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

    @Override
    public final View getButtonView(int i) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int i, View.OnClickListener onClickListener) {
    }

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
            NavigationHelper.openSectionInfo(this.carousel.getContext(), this.carousel.section, "profile");
        }
    }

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
            if (DisplayUtil.getScreenSizeDp() <= 560.0f) {
                this.descriptionTextView.setMaxLines(3);
            }
        }

        @Override
        public void onClick(View view) {
            NavigationHelper.openSectionById((FlipboardActivity) this.carousel.getContext(), this.item.remoteid, this.item.title, this.item.service, this.item.imageURL, "profile");
        }
    }
}
