/*
 * Shows the likes of one feed item as rows, or the magazines it was shared into as tiles, in a
 * paged list. newInstance and createIntent carry the type, section id and item id; onCreateView
 * turns them into a Section and a FeedItem, then picks an adapter, title and layout for the type
 * and screen size, and loads more pages while scrolling. The adapter's page key drives paging:
 * onCommentaryChanged updates it when the item's commentary grows, and a null key stops further
 * loads. The fragment observes the item's primary item from onCreateView until onDestroyView.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ColumnLayoutManager;
import flipboard.gui.CommentsLayoutManager;
import flipboard.gui.GridSpacingDecoration;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.recyclerutil.EndlessScrollListener;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.remoteservice.LibraryItemUrlHandler;
import flipboard.service.ApiService;
import flipboard.service.FeedItemHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.rx.SimpleSubscriber;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import android.graphics.drawable.Drawable;
import butterknife.BindDrawable;
import butterknife.OnClick;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedSectionLink;
import flipboard.util.SocialHelper;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class SocialInfoFragment extends BaseFragment implements HasCommentaryItem.CommentaryChangedObserver {

    /**
     * The only values of type that newInstance accepts and that the switch in onCreateView
     * handles.
     */
    public static final List<String> SUPPORTED_TYPES = CommonUtils.listOf(new String[] { "likes", "shares" });

    @Bind(R.id.toolbar) FLToolbar toolbar;
    @Bind(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;
    @Bind(R.id.list) RecyclerView list;
    @BindDimen(R.dimen.dynamic_grid_view_tile_spacing) int spacing;

    private Section section;
    String type;
    FeedItem item;
    ItemListAdapter<?, RecyclerView.ViewHolder> adapter;
    int columnCount;

    /**
     * Rejects any type outside SUPPORTED_TYPES at once, rather than leaving onCreateView to fail
     * later.
     */
    public static SocialInfoFragment newInstance(String type, String sid, String itemId) {
        if (!SUPPORTED_TYPES.contains(type)) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }

        Bundle arguments = new Bundle(2);
        arguments.putString("sid", sid);
        arguments.putString("item_id_string", itemId);
        arguments.putString("type", type);

        SocialInfoFragment f = new SocialInfoFragment();
        f.setArguments(arguments);
        return f;
    }

    /**
     * Uses the same three keys as newInstance: type, sid and item_id_string.
     */
    public static Intent createIntent(Context context, String type, Section section, FeedItem item) {
        String sid = section.tocSection.remoteid;
        String itemId = item.getIdString();
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 19);
        intent.putExtra("type", type);
        intent.putExtra("sid", sid);
        intent.putExtra("item_id_string", itemId);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_social_info, container, false);
        ButterKnife.bind(this, root);

        Bundle args = getArguments();
        type = args.getString("type");
        String sid = args.getString("sid");
        if (sid != null) {
            // The section is found in three steps: the user's own sections, then the library
            // lookup by remote id, and last a new temporary section added to the user.
            section = FlipboardManager.instance.currentUser.findSection(sid);
            if (section == null) {
                section = LibraryItemUrlHandler.findSectionByRemoteId(sid);
            }
            if (section == null) {
                section = new Section(sid, null, "flipboard", null, false);
                FlipboardManager.instance.currentUser.addTempSection(section);
            }
        }

        String itemIdString = args.getString("item_id_string");
        if (itemIdString != null && section != null) {
            item = section.findItem(itemIdString);
            // The item is unwrapped so that the rest of the class works on the inner item, not on
            // the activity item that wraps it.
            item = FeedItemHelper.unwrapActivityItem(item);
        }

        // Without item, section and type there is nothing to show
        boolean missingData = false;
        // A null item, section or type ends the activity. The root is still returned, but the
        // list, adapter and observer are never set up.
        for (Object required : new Object[] { item, section, type }) {
            if (required == null) {
                missingData = true;
                break;
            }
        }
        if (missingData) {
            getActivity().finish();
            return root;
        }
        // Registered here and removed in onDestroyView, so commentary changes reach
        // onCommentaryChanged only while the view exists.
        item.getPrimaryItem().addObserver(this);

        FadeInAnimator itemAnimator = new FadeInAnimator(new OvershootInterpolator(1.f));
        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(300);
        list.setItemAnimator(itemAnimator);

        LinearLayoutManager layoutManager;
        // Phones get a vertical list for likes and a 3-column grid for shares. Other devices get
        // CommentsLayoutManager, or a 4-column ColumnLayoutManager. columnCount is set only for
        // shares, and MagazineHolder divides by it.
        switch (type) {
            case "likes":
                adapter = new LikesAdapter(inflater, item.getPrimaryItem());
                toolbar.setTitle(R.string.social_likes_header);
                if (FlipboardApplication.instance.isPhone()) {
                    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                } else {
                    layoutManager = new CommentsLayoutManager(getContext());
                }
                break;
            case "shares":
                adapter = new MagazinesAdapter(this, inflater, item.getPrimaryItem());
                toolbar.setTitle(R.string.social_flipped_in_header);
                if (FlipboardApplication.instance.isPhone()) {
                    columnCount = 3;
                    layoutManager = new GridLayoutManager(getContext(), columnCount);
                } else {
                    columnCount = 4;
                    layoutManager = new ColumnLayoutManager(getContext(), columnCount);
                }
                list.addItemDecoration(new GridSpacingDecoration(spacing, columnCount));
                break;
            default:
                throw new RuntimeException("Unsupported type");
        }
        // The starting page key comes from the commentary for this type. A null key means there is
        // nothing more to fetch.
        if (item.getPrimaryItem().commentary != null) {
            adapter.setPageKey(item.getPrimaryItem().commentary.getPageKeyForType(type));
        } else {
            adapter.setPageKey(null);
        }

        refreshLayout.setColorSchemeResources(R.color.brand_red);
        // The refresh layout is only a loading spinner. It stays disabled so that a pull cannot
        // start a refresh, and is enabled only while a page loads.
        refreshLayout.setEnabled(false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Does nothing when there is no commentary or no page key, so scrolling past the
                // last page sends no request.
                if (item.getPrimaryItem().commentary != null) {
                    if (adapter.getPageKey() == null) {
                        return;
                    }

                    refreshLayout.setEnabled(true);
                    refreshLayout.setRefreshing(true);

                    // The fetch runs on the io scheduler and is observed on the main thread.
                    // finallyDo hides the spinner on success, error or unsubscribe, and the
                    // lifecycle binding ends the request along with the fragment.
                    ApiService.fetchCommentaryPage(type, adapter.getPageKey(), item)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .finallyDo(new Action0() {
                                @Override
                                public void call() {
                                    refreshLayout.setEnabled(false);
                                    refreshLayout.setRefreshing(false);
                                }
                            })
                            .compose(LifecycleBinder.bindFragment(SocialInfoFragment.this))
                            .subscribe(new SimpleSubscriber());
                }
            }
        });

        return root;
    }

    @Override
    public void onCommentaryChanged(final HasCommentaryItem item, int diff) {
        if (item.commentary != null) {
            Observable.from(item.commentary.commentary)
                .subscribeOn(Schedulers.io())
                .skip(item.commentary.commentary.size() - diff)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleBinder.bindFragment(this))
                .subscribe(new Action1<List<?>>() {
                    @Override
                        public void call(List<?> comments) {
                            if (!comments.isEmpty()) {
                                adapter.notifyDataSetChanged();
                                adapter.setPageKey(item.commentary.getPageKeyForType(type));
                            } else {
                                adapter.setPageKey(null);
                            }
                        }
                    }
                );
        } else {
            adapter.setPageKey(null);
        }
    }

    @Override
    public void onDestroyView() {
        // item can still be null here if onCreateView returned early because data was missing.
        if (this.item != null) {
            this.item.getPrimaryItem().removeObserver(this);
        }
        super.onDestroyView();
    }

    /**
     * Holds one likes row, with the bottom text hidden and the avatar shown as a square of
     * iconSize pixels.
     */
    public static class LikesHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.container) View container;
        @Bind(R.id.listview_icon) FLMediaView avatar;
        @Bind(R.id.toptext) FLTextView authorName;
        @Bind(R.id.bottomtext) FLTextView bottomText;

        @BindDimen(R.dimen.row_icon_size) int iconSize;
        @BindDrawable(R.drawable.avatar_default) Drawable defaultAvatar;

        FeedSectionLink feedSectionLink;

        public LikesHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            bottomText.setVisibility(View.GONE);

            // The avatar's existing layout params are changed in place, which requires that the
            // avatar already has params from the layout.
            ViewGroup.LayoutParams params = avatar.getLayoutParams();
            params.width = iconSize;
            params.height = iconSize;
            avatar.setVisibility(View.VISIBLE);
        }

        @OnClick(R.id.container)
        public void onClick(View viewClicked) {
            // A click does nothing without a link or its remote id. If the user has no section
            // with that id, a new Section is built from the link.
            if (feedSectionLink != null && feedSectionLink.remoteid != null) {
                Section section = FlipboardManager.instance.currentUser.findSection(feedSectionLink.remoteid);
                if (section == null) {
                    section = new Section(feedSectionLink);
                }

                SocialHelper.openSectionInContext(section, itemView.getContext(), "authorPopover");
            }
        }
    }

    /**
     * Holds one magazine tile. Its size comes from the fragment's list width, spacing and
     * columnCount.
     */
    public static class MagazineHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.magazine_tile_image) FLMediaView coverImage;
        @Bind(R.id.magazine_tile_title) FLTextView title;

        final SocialInfoFragment fragment;
        FrameLayout frameLayout;
        FeedSectionLink feedSectionLink;

        /**
         * The fragment's columnCount must be nonzero, which only the shares branch of onCreateView
         * ensures.
         */
        public MagazineHolder(SocialInfoFragment socialInfoFragment, View itemView) {
            super(itemView);

            this.fragment = socialInfoFragment;

            ButterKnife.bind(this, itemView);

            //noinspection ConstantConditions
            int max = socialInfoFragment.spacing * (socialInfoFragment.columnCount - 1);
            // The gaps between columns are taken from the width before it is divided. For example,
            // with spacing 8, 3 columns and a list 1000 pixels wide: gaps are 16, width is 984 / 3
            // = 328, and height is 328 / 0.8 = 410.
            int width = (socialInfoFragment.list.getWidth() - max) / socialInfoFragment.columnCount;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, (int) (width / 0.8f)));

            // A full-size overlay carries the selector as its foreground, so press states draw
            // over the cover image. itemView must be a RelativeLayout for the cast to work.
            frameLayout = new FrameLayout(itemView.getContext());
            frameLayout.setForeground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.rich_item_white_selector));
            ((RelativeLayout) itemView).addView(frameLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onClick(View viewClicked) {
            // Unlike LikesHolder, there is no null check here, so feedSectionLink must be set
            // before a click arrives.
            Section section = FlipboardManager.instance.currentUser.findSection(feedSectionLink.remoteid);
            if (section == null) {
                section = new Section(feedSectionLink);
            }

            SocialHelper.openSectionInContext(section, viewClicked.getContext(), "authorPopover");
        }
    }
}
