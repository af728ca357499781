/*
 * Shows the comments of one feed item in a RecyclerView, with a loading spinner above it.
 * showComments creates the adapter on first use and starts fetchComments, which calls the API on
 * an IO thread and shows or hides the spinner on the main thread. onCommentaryChanged gathers the
 * item and its cross posts, keeps comment entries newer than the adapter's last one, sorts them
 * and hands them to CommentsView$5, which adds them and performs any scroll left in pendingScroll.
 * onFinishInflate must run first, because it binds list and loadingIndicator.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.ApiService;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.rx.SimpleSubscriber;

import java.util.ArrayList;
import java.util.List;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.OnClick;
import flipboard.service.FlipboardManager;
import flipboard.util.SocialHelper;
import flipboard.activities.SocialInfoFragment;

public final class CommentsView extends FrameLayout implements HasCommentaryItem.CommentaryChangedObserver {
    /**
     * Created once by showComments; onCommentaryChanged and CommentsView$5 dereference it, so
     * showComments has to run before either of them.
     */
    CommentsAdapter adapter;
    /**
     * Read by CommentsView$6 to pick the sort direction of newly added comments.
     */
    public ConfigService configService;
    /**
     * Must be set before showComments, and must be non-null whenever onCommentaryChanged or
     * onDetachedFromWindow runs, because both dereference it.
     */
    public FeedItem feedItem;
    /**
     * Handed to the adapter only when the adapter is created.
     */
    public Section section;
    /**
     * Set by showComments and cleared by CommentsView$5 after scrolling, so each request scrolls
     * at most once; while it is true, fetchComments also wraps the fetch in the activity's
     * progress transformer.
     */
    boolean pendingScroll;
    /**
     * isInEditMode is checked first, so the layout editor never reads
     * FlipboardApplication.instance; tablet layouts get a CommentsLayoutManager, and others get a
     * vertical LinearLayoutManager that is not reversed.
     */
    final LinearLayoutManager layoutManager = !isInEditMode() && FlipboardApplication.instance.isTabletLayout
            ? new CommentsLayoutManager(getContext())
            : new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

    /**
     * Assigned by ButterKnife.bind in onFinishInflate and null until then.
     */
    @Bind(R.id.comments_list) RecyclerView list;
    @Bind(R.id.comments_progress) FLBusyView loadingIndicator;

    /**
     * Resets pendingScroll on behalf of CommentsView$5 and always returns false.
     */
    static boolean clearPendingScroll(CommentsView view) {
        view.pendingScroll = false;
        return false;
    }

    public CommentsView(Context context) {
        super(context);
    }

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommentsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Finalize inflating a view from XML.  This is called as the last phase
     * of inflation, after all child views have been added.
     */
    @Override protected final void onFinishInflate() {
        super.onFinishInflate();
        // This must come before list is used below, since binding is what assigns list.
        ButterKnife.bind(this);
        list.setLayoutManager(layoutManager);
        // The fade-in animator uses an overshoot tension of 1.0 and animates additions and
        // removals over 300 ms each.
        jp.wasabeef.recyclerview.animators.FadeInAnimator animator = new jp.wasabeef.recyclerview.animators.FadeInAnimator(new OvershootInterpolator(1.0f));
        animator.setAddDuration(300);
        animator.setRemoveDuration(300);
        list.setItemAnimator(animator);
    }


    public final void showComments(boolean scrollToMyComment) {
        // The adapter is created only when the list has none, so repeated calls reuse it, along
        // with its comments and the section and feedItem from the first call.
        if (list.getAdapter() == null) {
            adapter = new CommentsAdapter(this, getContext(), section, feedItem);
            list.setAdapter(adapter);
        }

        // Set before fetching, so that both the progress decision in fetchComments and the later
        // scroll in CommentsView$5 see the new value.
        pendingScroll = scrollToMyComment;
        fetchComments();
    }

    final void fetchComments() {
        // The API call and the mapping by CommentsView$3 run on an IO thread. The spinner is shown
        // when the chain is subscribed and hidden on the main thread if the result is false.
        // RxLifecycle.bindView ends the subscription when this view detaches.
        rx.Observable commentFetcher = ApiService.fetchCommentary(feedItem)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new CommentsView$3(this))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new CommentsView$2(this))
                .doOnNext(new CommentsView$1(this))
                .compose(RxLifecycle.bindView(this));

        // With a scroll pending, the activity found for the context must be a FlipboardActivity,
        // otherwise the cast fails; its progress builder wraps the fetch.
        rx.Observable mainThreadObservable =
                this.pendingScroll ?
                        commentFetcher.compose(((FlipboardActivity) DisplayUtil.findActivity(getContext()))
                                .createProgressBuilder()
                                .build())
                        : commentFetcher;

        mainThreadObservable
                .subscribe(new SimpleSubscriber());
    }

    public final RecyclerView getList() {
        return list;
    }




    /**
     * sender and reason are ignored, so every change triggers the same search for newer comments
     * in feedItem and its cross posts.
     */
    @Override public final void onCommentaryChanged(HasCommentaryItem sender, int reason) {
        List<FeedItem> items = new ArrayList<>();
        items.add(feedItem);
        if (feedItem.crossPosts != null) {
            items.addAll(feedItem.crossPosts);
        }

        CommentsAdapter adapter = this.adapter;
        long maxDate;
        // The cutoff is the dateCreated of the last comment in the adapter's list, or 0 when the
        // list is empty, in which case every comment entry passes CommentsView$7.
        if (adapter.comments.isEmpty()) {
            maxDate = 0;
        } else {
            maxDate = adapter.comments.get(adapter.comments.size() - 1).dateCreated;
        }
        // The cutoff is divided by 1000 before it reaches CommentsView$7; for example, 5000
        // becomes 5.
        maxDate /= 1000;
        // In order, the chain drops items with null commentary, flattens the rest into their
        // commentary entries, keeps the newer comments, collects them into one list sorted by
        // CommentsView$6, and switches to the main thread for CommentsView$5.
        rx.Observable.from(items)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .filter(new CommentsView$9(this))
                .flatMap(new CommentsView$8(this))
                // only comments newer than the newest one already shown
                .filter(new CommentsView$7(this, maxDate))
                .toSortedList(new CommentsView$6(this))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                // add the new comments on the main thread and hide the spinner
                .doOnNext(new CommentsView$5(this))
                .doOnTerminate(new CommentsView$4(this))
                .compose(RxLifecycle.bindView(this))
                .subscribe(new SimpleSubscriber());
    }

    @Override protected final void onDetachedFromWindow() {
        // Unregisters from feedItem, which must still be set at this point, before the inherited
        // detach handling runs.
        feedItem.removeObserver(this);
        super.onDetachedFromWindow();
    }

    /**
     * ViewHolder for one comment row; CommentsView$CommentHolder$$ViewBinder fills its view and
     * resource fields during construction.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.comment_avatar)
        ImageView avatar;
        @BindDimen(R.dimen.content_drawer_notification_avatar)
        int avatarSize;
        @Bind(R.id.comment_body)
        TextView body;
        @Bind(R.id.comment_body_container)
        FrameLayout bodyContainer;
        @BindColor(R.color.lightgray_background)
        int commentDefaultBackgroundColor;
        @BindString(R.string.publisher_author_attribution_format)
        String authorAndTimestampFormat;
        @BindColor(R.color.text_black)
        int commentTextColorBlack;
        @BindColor(R.color.topic_tag_border)
        int overflowColor;
        @Bind(R.id.comment_overflow_icon)
        ImageView overflowIcon;
        @Bind(R.id.comment_name)
        TextView name;
        /**
         * Assigned outside this class; onAvatarClick dereferences it, so it must be set before the
         * avatar can be clicked.
         */
        CommentItem item;

        public CommentHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick({2131886397})
        public void onAvatarClick() {
            // A click leads somewhere only when the item has an author link with a remote id;
            // otherwise nothing happens.
            if (this.item.authorSectionLink != null && this.item.authorSectionLink.remoteid != null) {
                // A section the current user already has is preferred; a new one is built from the
                // link only when the lookup returns null.
                Section section = FlipboardManager.instance.currentUser.findSection(this.item.authorSectionLink.remoteid);
                if (section == null) {
                    section = new Section(this.item.authorSectionLink);
                }
                // "authorPopover" is passed along with the section as the context it is opened
                // from.
                SocialHelper.openSectionInContext(section, this.itemView.getContext(), "authorPopover");
            }
        }
    }

    /**
     * ViewHolder for the header row; feedItem and section must be set before a likes or reflips
     * click, because onClick passes both to the started activity.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        FeedItem feedItem;
        Section section;
        @Bind(R.id.comments_header_likes_button)
        TextView likes;
        @Bind(R.id.comments_header_reason)
        TextView reason;
        @Bind(R.id.comments_header_reflips_button)
        TextView reflips;
        @Bind(R.id.comments_header_social_buttons)
        View socialButtons;
        @Bind(R.id.comments_header_description)
        TextView title;

        public HeaderHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick({2131886407, 2131886408})
        public void onClick(View view) {
            // Only the likes button's id maps to "likes"; any other view, such as the reflips
            // button, opens the "shares" list.
            String type = view.getId() == R.id.comments_header_likes_button ? "likes" : "shares";
            view.getContext().startActivity(SocialInfoFragment.createIntent(view.getContext(), type, this.section, this.feedItem));
        }
    }
}
