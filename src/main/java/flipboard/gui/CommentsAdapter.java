/*
 * RecyclerView adapter for a feed item's discussion: position 0 is a header with attribution,
 * reason and like and reflip counts, and each later position p shows comments.get(p - 1). The
 * constructor seeds the list with an optional caption entry; the listener and subscriber classes
 * in this package append and remove CommentItems in the shared comments list. Clicking a row leads
 * to showCommentOptions, whose dialog calls back into removeComment, reportComment and
 * blockAuthor, which run network calls on the io scheduler bound to the comments view's lifecycle.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.RxLifecycle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.section.CoverUtils;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.UserState;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.ColorUtils;
import flipboard.util.FLTextUtil;
import flipboard.util.ImageLoader;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows comments associated with a {@link FeedItem}.
 */
public final class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list for the comment rows, indexed one below the adapter position because of the
     * header.
     */
    final List<CommentItem> comments;

    final Section section;
    final FeedItem feedItem;
    final CommentsView commentsView;

    private final LayoutInflater inflater;

    /**
     * Option labels read once from resources in the constructor; blockLabel is a format that gets
     * the author's name.
     */
    String flagLabel;
    String removeLabel;
    String blockLabel;

    /**
     * Authors whose comments MutedAuthorFilter drops, matched by username; null means nothing is
     * filtered.
     */
    List<UserState.MutedAuthor> mutedAuthors;

    /**
     * Asks the server to delete the comment; on success RemoveCommentSubscriber removes the row
     * and refetches, on error it shows a toast. Results arrive on the main thread and are dropped
     * once the comments view is detached.
     */
    static void removeComment(CommentsAdapter adapter, FlipboardActivity activity, CommentItem item) {
        ApiService.getClient().removeComment(adapter.feedItem.getSocialId(), item.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindView(adapter.commentsView))
                .subscribe(new RemoveCommentSubscriber(adapter, activity, item));
    }

    static void reportComment(CommentsAdapter adapter, CommentItem item) {
        // The report request runs on the io scheduler and its result is ignored.
        ApiService.report(adapter.section,
                adapter.feedItem,
                item.id,
                "reportComment")
                .subscribeOn(Schedulers.io())
                .compose(RxLifecycle.bindView(adapter.commentsView))
                .subscribe(new SimpleSubscriber());
        // also mute the author
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        // The reported author is muted for the current user by username, display name and service.
        author.authorUsername = item.authorUsername;
        author.authorDisplayName = item.authorName;
        author.serviceName = item.service;
        FlipboardManager.instance.currentUser.addMutedAuthors(
                Collections.singletonList(author),
                null);
        // Rows are then dropped for every comment by this user in the feed item's commentary:
        // CommentByUserFilter picks that user's comments and CommentRemoveSubscriber removes the
        // rows with their ids, refreshing the list at the end. Nothing is removed when the feed
        // item has no commentary.
        String userId = item.authorUserId;
        if (adapter.feedItem.commentary != null) {
            Observable.from(adapter.feedItem.commentary.commentary)
                    .filter(new CommentByUserFilter(adapter, userId))
                    .subscribe(new CommentRemoveSubscriber(adapter));
        }
    }

    // Shows the options dialog for a comment.
    static boolean showCommentOptions(CommentsAdapter adapter, CommentsView.CommentHolder holder) {
        // One slot per permitted action plus one for copy, in the order remove, block, flag, copy.
        // Example: canBlock and canFlag alone give 3 slots with block 0, flag 1, copy 2 and remove
        // -1.
        CharSequence[] items = new CharSequence[0 + (holder.item.canDelete ? 1 : 0) + (holder.item.canBlock ? 1 : 0) + (holder.item.canFlag ? 1 : 0) + 1]; // +1 for the "copy" item
        int i = 0;
        int removeItem = -1;
        if (holder.item.canDelete) {
            removeItem = i;
            items[i++] = adapter.removeLabel;
        }
        int blockItem = -1;
        if (holder.item.canBlock) {
            blockItem = i;
            items[i++] = Format.format(adapter.blockLabel, holder.item.authorName);
        }
        int flagItem = -1;
        if (holder.item.canFlag) {
            flagItem = i;
            items[i++] = adapter.flagLabel;
        }
        // Copy always takes the last slot, so the array holds at least one entry and the method
        // returns true.
        int copyItem = i;
        items[copyItem] = adapter.commentsView.getResources().getString(R.string.copy_button);

        // The row must sit in a FlipboardActivity for this cast to succeed.
        final FlipboardActivity activity = (FlipboardActivity) DisplayUtil.findActivity(holder.itemView.getContext());
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.items = items;
        fragment.listener = new CommentOptionsListener(
                adapter,
                flagItem,
                holder,
                activity,
                removeItem,
                blockItem,
                copyItem);
        fragment.showIfActive(activity, "comment_options");
        return items.length != 0;
    }

    static void blockAuthor(CommentsAdapter adapter, CommentItem item) {
        // Blocks the author's user id on the flipboard service; the result is ignored and no rows
        // are changed here.
        ApiService.getClient().block(Collections.singletonList(item.authorUserId), "flipboard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindView(adapter.commentsView))
                .subscribe(new SimpleSubscriber());
    }

    public CommentsAdapter(CommentsView commentsView, Context context, final Section section, final FeedItem feedItem) {
        this.commentsView = commentsView;
        inflater = LayoutInflater.from(context);
        this.section = section;
        this.feedItem = feedItem;

        flagLabel = context.getResources().getString(R.string.flag_inappropriate);
        removeLabel = context.getResources().getString(R.string.action_sheet_remove_comment);
        blockLabel = context.getResources().getString(R.string.block_user_with_name);

        // Stable ids come from getItemId, which ties each row's id to its CommentItem object
        // rather than its position.
        setHasStableIds(true);

        comments = new ArrayList<>();

        // If the item has a caption, create a comment representing the caption (preceding all others).
        String captionText = feedItem.getPlainText();
        // A caption row is added only when the caption isn't hidden and has text; it is marked as
        // both author and caption, takes the feed item's id, and allows no delete, flag or block,
        // so its options dialog shows copy alone.
        if (!feedItem.hideCaptionInAttribution && captionText != null && captionText.length() > 0) {
            CommentItem ci = new CommentItem();
            ci.isAuthor = true;
            ci.isCaption = true;

            ci.service = feedItem.service;
            ci.avatarUrl = CoverUtils.getImageUrl(feedItem.authorImage, ci.service);
            ci.authorUsername = feedItem.authorUsername;
            ci.authorUserId = feedItem.userid;
            ci.id = feedItem.id;
            ci.text = captionText;
            ci.sectionLinks = feedItem.sectionLinks;
            ci.authorName = feedItem.authorDisplayName;
            // Seconds to milliseconds, as for comments.
            ci.dateCreated = feedItem.dateCreated * DateUtils.SECOND_IN_MILLIS;
            ci.authorSectionLink = feedItem.getAuthorSectionLink();

            ci.canDelete = false;
            ci.canFlag = false;
            ci.canBlock = false;

            comments.add(ci);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 0); every other position is a comment (type 1).
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The view types match getItemViewType: 0 inflates the header layout, anything else a
        // comment row.
        switch (viewType) {
            case 0: {
                viewHolder = new CommentsView.HeaderHolder(inflater.inflate(R.layout.comments_header_view, parent, false));
                break;
            }
            default: {
                viewHolder = new CommentsView.CommentHolder(inflater.inflate(R.layout.comment_view, parent, false));
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                CommentsView.HeaderHolder headerHolder = (CommentsView.HeaderHolder) holder;
                Section section = this.section;
                FeedItem feedItem = this.feedItem;

                headerHolder.section = section;
                headerHolder.feedItem = feedItem;

                Resources r = headerHolder.itemView.getResources();
                CharSequence magazineText = null;
                FeedSectionLink authorSectionLink = feedItem.getAuthorSectionLink();
                // Without an author section link the byline stays null.
                if (authorSectionLink != null) {
                    final String authorFormat =
                            Format.format(headerHolder.itemView.getResources().getString(R.string.toc_magazine_byline), authorSectionLink.title);
                    magazineText = FLTextUtil.createLinkedTextForTheme(
                            authorFormat,
                            Collections.singletonList(authorSectionLink),
                            section,
                            feedItem.flintAd,
                            "socialCard",
                            false);
                }

                CharSequence magazineActionText = CoverUtils.getMagazineText(feedItem,
                        section,
                        "socialCard",
                        ContextCompat.getColor(headerHolder.itemView.getContext(), R.color.link_blue),
                        false,
                        false);

                CharSequence titleText;
                // With no magazine action text the title is the byline alone, which may be null;
                // otherwise it reads as the flipped-in header, the action text, then the byline or
                // an empty string.
                if (TextUtils.isEmpty(magazineActionText)) {
                    titleText = magazineText;
                } else {
                    titleText = TextUtils.concat(r.getString(R.string.social_flipped_in_header),
                            " ",
                            magazineActionText,
                            " ",
                            magazineText != null ? magazineText : "");
                }
                headerHolder.title.setText(titleText);
                // LinkMovementMethod makes the link spans in the title respond to taps.
                headerHolder.title.setMovementMethod(LinkMovementMethod.getInstance());

                CharSequence reasonText = CoverUtils.getReasonText(feedItem, section, "socialCard", false);
                if (TextUtils.isEmpty(reasonText)) {
                    headerHolder.reason.setVisibility(View.GONE);
                } else {
                    headerHolder.reason.setVisibility(View.VISIBLE);
                    headerHolder.reason.setText(reasonText);
                }

                CommentaryResult.Item commentary = feedItem.commentary;
                if (commentary != null) {
                    headerHolder.socialButtons.setVisibility(View.VISIBLE);
                    int likeCount = commentary.likeCount;
                    int shareCount = commentary.shareCount;
                    String service = feedItem.service;

                    // A zero like count hides the likes label; a count of 1 picks the singular
                    // format and any other count the plural, prefixed with a heart.
                    if (likeCount == 0) {
                        headerHolder.likes.setVisibility(View.GONE);
                    } else {
                        headerHolder.likes.setVisibility(View.VISIBLE);
                        String format = r.getString(likeCount == 1 ? R.string.liked_this_inline_n_person_format : R.string.liked_this_inline_n_people_format);
                        String liked = Format.format(format, likeCount);
                        StringBuilder sb = new StringBuilder();
                        sb.append("\u2661 ").append(liked);
                        headerHolder.likes.setText(sb.toString());
                    }

                    FlipboardManager flipboardManager = FlipboardManager.instance;
                    // Reflips are hidden when magazines are disabled or nothing was shared.
                    if (FlipboardManager.isMagazineDisabled() || shareCount == 0) {
                        headerHolder.reflips.setVisibility(View.GONE);
                    } else {
                        headerHolder.reflips.setVisibility(View.VISIBLE);
                        ConfigService configService = flipboardManager.getConfigService(service);
                        StringBuilder reflipText = new StringBuilder();

                        // Likes visibility was set just above, so the "+ " joiner appears only
                        // when both labels show: 2 likes and 1 share give a reflip text of "+ 1 "
                        // followed by the service's singular share string.
                        if (headerHolder.likes.getVisibility() == View.VISIBLE) {
                            reflipText.append("+ ");
                        }

                        reflipText.append(Format.format("%d " + (shareCount == 1 ? configService.singularShareItemString() : configService.pluralShareItemString()), shareCount));
                        headerHolder.reflips.setText(reflipText.toString());
                    }

                    // A count of zero makes its label non-clickable.
                    headerHolder.likes.setClickable(likeCount != 0);
                    headerHolder.reflips.setClickable(shareCount != 0);
                } else {
                    headerHolder.socialButtons.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                CommentsView.CommentHolder commentHolder = (CommentsView.CommentHolder) holder;
                // Adapter position p maps to comments index p - 1 because of the header.
                CommentItem item = comments.get(position - 1);
                commentHolder.item = item;

                Context c = commentHolder.itemView.getContext();
                CharSequence formattedTime = TimeFormatter.formatShortTimeAgo(c, item.dateCreated, true);
                CharSequence label = Format.format(commentHolder.authorAndTimestampFormat, item.authorName, formattedTime);
                commentHolder.name.setText(label);
                // The accent color comes from the author name's hash, or 0 with no name, so the
                // same name gets the same color in every row and in the generated avatar.
                int colorIndex = item.authorName != null ? item.authorName.hashCode() : 0;
                int avatarColor = CoverUtils.pickAccentColor(colorIndex);
                Drawable avatarDrawable = CoverUtils.loadAvatar(commentHolder.itemView.getContext(), item.authorName, commentHolder.avatarSize, avatarColor);
                // The generated avatar is the placeholder while a remote avatar loads with a
                // circle crop, and the final image when there is no URL.
                if (!TextUtils.isEmpty(item.avatarUrl)) {
                    ImageLoader.with(c)
                            .circleCrop()
                            .load(item.avatarUrl)
                            .placeholder(avatarDrawable)
                            .into(commentHolder.avatar);
                } else {
                    commentHolder.avatar.setImageDrawable(avatarDrawable);
                }

                // When magazines are disabled the avatar stops taking clicks.
                if (FlipboardManager.isMagazineDisabled()) {
                    commentHolder.avatar.setClickable(false);
                }
                CharSequence commentText = FLTextUtil.createLinkedTextForTheme(
                        item.text,
                        item.sectionLinks,
                        null,
                        null,
                        "sectionLink",
                        item.isAuthor);

                commentHolder.body.setText(commentText);

                Drawable bodyBackgrounddDrawable = ContextCompat.getDrawable(c, R.drawable.comment_bubble);
                int backgroundColor;
                // Author comments, including the caption, get a bubble tinted with the avatar
                // color and white text; others use the holder's default colors.
                if (item.isAuthor) {
                    backgroundColor = avatarColor;
                } else {
                    backgroundColor = commentHolder.commentDefaultBackgroundColor;
                }
                ColorUtils.tintDrawable(bodyBackgrounddDrawable, backgroundColor);
                DisplayUtil.setBackground(commentHolder.bodyContainer, bodyBackgrounddDrawable);
                commentHolder.body.setTextColor(item.isAuthor ? Color.WHITE : commentHolder.commentTextColorBlack);

                // Long press is enabled only when some action beyond copy is allowed.
                boolean longClickable = item.canDelete || item.canFlag || item.canBlock;
                commentHolder.itemView.setLongClickable(longClickable);
                Drawable overflowDrawable = c.getResources().getDrawable(R.drawable.actionbar_overflow);
                Drawable coloredOverflow = ColorUtils.tintDrawable(overflowDrawable, commentHolder.overflowColor);
                commentHolder.overflowIcon.setImageDrawable(coloredOverflow);

                // The options listener is attached only when the row is clickable; otherwise it is
                // cleared so a recycled holder keeps no listener from an earlier binding.
                if (commentHolder.itemView.isClickable()) {
                    commentHolder.itemView.setOnClickListener(new CommentClickListener(this, commentHolder));
                } else {
                    commentHolder.itemView.setOnClickListener(null);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size() + 1; // +1 for the header view
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return Long.MAX_VALUE; // header, outside the int range of item ids
        }
        // Other ids are the identity hash of the CommentItem, an int, so they stay below the
        // header's Long.MAX_VALUE and follow the object as positions shift.
        return System.identityHashCode(comments.get(position - 1));
    }
}
