/*
 * Shows an item's social activity in a scrolling card: magazine thumbnails for the magazines it
 * was flipped into, a mentions row, avatar rows per like or shared-with label, the comment list
 * and the reply conversation. initCommentary binds the item, section and service, draws thumbnails
 * and mentions from data already on the item, and asks FlipboardManager to fetch commentary while
 * a busy view shows. setActivity is expected beforehand, because avatar loading and the offline
 * toast use the activity. refreshCommentary rebuilds every section from the item and its cross
 * posts. Views are grouped by integer tags (0 comments, 1 avatar and thumbnail sections, 2
 * conversation) so a rebuild can find and remove them. Avatar, thumbnail and overflow taps come
 * back through onClick and menu closures that report, mute or remove comments.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.NetworkManager;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.UserState;
import flipboard.service.ApiService;
import flipboard.service.FlipboardManager;
import flipboard.service.ResponseCallback;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.util.FLTextUtil;
import flipboard.util.ImageLoader;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommentaryList extends ScrollView implements View.OnClickListener, HasCommentaryItem.CommentaryChangedObserver {
    /**
     * Chosen once when the class loads from the tablet flag; every group view this list creates
     * (comments, conversation, avatar rows, thumbnails) is inflated from it.
     */
    private static int commentaryLayout = FlipboardApplication.instance.isTabletLayout ? R.layout.social_bar_commentary : R.layout.social_card_commentary;
    /**
     * Filled lazily by addCommentItem from the current user's state and then kept; while the user
     * state has no muted authors it stays null and is looked up again on the next comment.
     */
    private List<UserState.MutedAuthor> mutedAuthors;
    FeedItem item;
    /**
     * Set true by initCommentary and on attachment, false on detachment; the fetch callbacks check
     * it so they leave the busy view alone once this list has left the window.
     */
    boolean attached;
    /**
     * The service passed to initCommentary; only its hideLikesInSocialCard flag is read here, to
     * drop the label for listed likes.
     */
    ConfigService service;
    /**
     * Used when flagging a comment, when linking section links inside comment text, and to decide
     * whether an author's section can be opened from the popover.
     */
    Section section;
    FlipboardActivity activity;

    // Builds the thumbnail view for a magazine the item was flipped into
    static View createMagazineThumb(CommentaryList commentaryList, FeedSectionLink link) {
        // Inflated without a parent, so the size comes from the flipped-in magazine dimensions: an
        // existing LayoutParams is reused if the view has one, otherwise a new one is created with
        // that width and height.
        MagazineThumbView thumbView = (MagazineThumbView) LayoutInflater.from(commentaryList.getContext())
                .inflate(R.layout.share_magazine_thumb, null);
        FLMediaView imageView = (FLMediaView) thumbView.findViewById(R.id.thumb);
        TextHost titleView = (TextHost) thumbView.findViewById(R.id.title);
        Resources resources = commentaryList.getContext().getResources();
        int width = resources.getDimensionPixelSize(R.dimen.social_card_flipped_in_magazine_width);
        int height = resources.getDimensionPixelSize(R.dimen.social_card_flipped_in_magazine_height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        thumbView.setLayoutParams(layoutParams);
        // The margin is set on the same params object that was just given to the view, leaving the
        // avatar margin to the right of the thumb.
        layoutParams.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.social_card_avatar_margin), 0);
        if (link.image != null && link.image.smallURL != null) {
            ImageLoader.with(commentaryList.getContext()).load(link.image.smallURL).into(imageView);
        }
        if (link.title != null) {
            titleView.setText(link.title);
        }
        if (link.username != null) {
            thumbView.setAuthor(link.username);
        }
        // The link tag, together with the MagazineThumbView type, is what onClick checks to open
        // the magazine.
        thumbView.setTag(link);
        thumbView.setOnClickListener(commentaryList);
        return thumbView;
    }

    // Rebuilds the commentary sections from the item and its cross posts
    static void refreshCommentary(final CommentaryList commentaryList) {
        // Earlier output is cleared first: comment groups (tag 0) and the conversation group (tag
        // 2), then avatar and thumbnail sections (tag 1). findViewWithTag compares with equals, so
        // the boxed Integer tags set elsewhere match, and each loop repeats until no view with its
        // tag is left.
        ViewGroup middle = (ViewGroup) commentaryList.findViewById(R.id.social_card_middle);
        while (true) {
            View view = middle.findViewWithTag(0);
            if (view == null) view = middle.findViewWithTag(2);
            if (view == null) {
                break;
            }
            middle.removeView(view);
        }
        ViewGroup sectionsMiddle = (ViewGroup) commentaryList.findViewById(R.id.social_card_middle);
        while (true) {
            View view = sectionsMiddle.findViewWithTag(1);
            if (view == null) {
                break;
            }
            sectionsMiddle.removeView(view);
        }
        // Thumbnails and mentions come straight from the item, so they are re-added before any
        // commentary is counted.
        commentaryList.addMagazineThumbs();
        commentaryList.addMentionsSection();
        // The item and each of its cross posts contribute, and their entries and counts are merged
        // under shared labels.
        List<FeedItem> items = new ArrayList<>();
        items.add(commentaryList.item);
        if (commentaryList.item.crossPosts != null) {
            items.addAll(commentaryList.item.crossPosts);
        }
        User user = FlipboardManager.instance.currentUser;
        // authorsByLabel holds the listed people per label, labelsByType the labels per entry type
        // in first-seen order (this decides what gets drawn), and countsByLabel the total per
        // label, including people the server counted but did not list.
        final Map<String, List<SectionAuthor>> authorsByLabel = new ArrayMap<>();
        final Map<String, List<String>> labelsByType = new ArrayMap<>();
        final List<Commentary> comments = new ArrayList<>();
        final List<FeedItem> replyChain = new ArrayList<>();
        final Map<String, Integer> countsByLabel = new ArrayMap<>();
        // Sum of the server-side comment counts over all items; addComments shows no comments when
        // it ends at zero.
        int commentCount = 0;
        for (FeedItem feedItem : items) {
            CommentaryResult.Item commentary = feedItem.commentary;
            if (commentary != null) {
                int shareCount = commentary.shareCount;
                int likeCount = commentary.likeCount;
                commentCount = commentary.commentCount + commentCount;
                if (commentary.inReplyToChain != null) {
                    replyChain.addAll(commentary.inReplyToChain);
                }
                ConfigService itemService = null;
                for (Commentary entry : commentary.commentary) {
                    ConfigService entryService = FlipboardManager.instance.getConfigService(entry.service);
                    // The first entry's service stands for the whole item when unlisted likes and
                    // shares are labelled below; with no entries the feed item's own service is
                    // used.
                    if (itemService == null) {
                        itemService = entryService;
                    }
                    if (entry.type.equals("comment")) {
                        comments.add(entry);
                        continue;
                    }
                    // A googlereader like made by one of the current user's own linked accounts
                    // (looked up as service:userid) is skipped completely: no label, no author and
                    // no count.
                    if (entry.type.equals("like") && entry.service.equals("googlereader")) {
                        String serviceName = entry.service;
                        String userid = entry.userid;
                        if (user.accountsByService.get(serviceName + ":" + userid) != null) {
                            continue;
                        }
                    }
                    String label = null;
                    // Entry types map to labels: likes use the entry service's like label unless
                    // this list's service hides likes, shares the service's plural share string,
                    // sharedwith a fixed header; any other type gets no label and is ignored.
                    if (entry.type.equals("like")) {
                        label = commentaryList.service.hideLikesInSocialCard ? null : SocialLabels.likeLabel(commentaryList.getContext(), entryService);
                    } else if (entry.type.equals("share")) {
                        label = entryService.pluralShareItemString();
                    } else if (entry.type.equals("sharedwith")) {
                        label = commentaryList.getResources().getString(R.string.social_sharedwith_header);
                    }
                    if (label != null) {
                        // A label's first entry creates its author list, a zero count and its
                        // place under its type in labelsByType.
                        if (!authorsByLabel.containsKey(label)) {
                            authorsByLabel.put(label, new ArrayList<SectionAuthor>());
                            countsByLabel.put(label, 0);
                            String type = entry.type;
                            List<String> labels = labelsByType.get(type);
                            if (labels == null) {
                                labels = new ArrayList<>();
                                labelsByType.put(type, labels);
                            }
                            labels.add(label);
                        }
                        authorsByLabel.get(label).add(new SectionAuthor(entry));
                        countsByLabel.put(label, countsByLabel.get(label) + 1);
                        // Each listed like or share is taken off the server total, so only the
                        // unlisted remainder is added after the loop.
                        if (entry.type.equals("like")) {
                            likeCount--;
                            continue;
                        }
                        shareCount = entry.type.equals("share") ? shareCount - 1 : shareCount;
                    }
                }
                if (itemService == null) {
                    itemService = FlipboardManager.instance.getConfigService(feedItem.service);
                }
                // Remaining counts are filed under the item service's label; a label that no
                // listed entry produced never enters labelsByType, so it is counted but not drawn.
                if (shareCount > 0) {
                    String label = itemService.pluralShareItemString();
                    if (!countsByLabel.containsKey(label)) {
                        countsByLabel.put(label, shareCount);
                    } else {
                        countsByLabel.put(label, countsByLabel.get(label) + shareCount);
                    }
                }
                // Example: likeCount 5 with 2 listed likes leaves 3, so the like label ends at 2 +
                // 3 = 5 and its row reads as the first name plus 4 others.
                if (likeCount > 0 && !itemService.hideLikesInSocialCard) {
                    String label = SocialLabels.likeLabel(commentaryList.getContext(), itemService);
                    if (!countsByLabel.containsKey(label)) {
                        countsByLabel.put(label, likeCount);
                    } else {
                        countsByLabel.put(label, countsByLabel.get(label) + likeCount);
                    }
                }
            }
        }
        // Both lists are ordered by comparator closures before the view work is posted.
        Collections.sort(replyChain, new CommentaryListClosure8(commentaryList));
        Collections.sort(comments, new CommentaryListClosure9(commentaryList));
        final int totalComments = commentCount;
        // Only view creation is posted to the main thread; the maps and lists captured here are
        // final and are not changed after posting.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Sections are drawn for sharedwith labels first, then like labels; labels stored
                // under the share type are not in this array, so they are not drawn by this loop.
                for (String type : new String[]{"sharedwith", "like"}) {
                    List<String> labels = labelsByType.get(type);
                    if (labels != null) {
                        for (String label : labels) {
                            addSection(commentaryList, label, authorsByLabel.get(label), countsByLabel.get(label));
                        }
                    }
                }
                // Comments fill the tag 0 group and the reply chain the tag 2 group, both after
                // the avatar sections.
                addComments(commentaryList, comments, totalComments);
                addReplyChain(commentaryList, replyChain);
            }
        });
    }

    /**
     * Deletes the comment on the server under this item's social id; the request runs on the io
     * scheduler and its result arrives on the Android main thread in a closure holding the list
     * and the comment item.
     */
    static void removeComment(CommentaryList commentaryList, CommentaryItem commentaryItem) {
        ApiService.getClient().removeComment(commentaryList.item.getSocialId(), commentaryItem.commentId).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CommentaryListClosure13(commentaryList, commentaryItem));
    }

    // Reports the comment and mutes its author
    static void reportComment(CommentaryList commentaryList, CommentaryItem commentaryItem, String reason) {
        // Sends the flag with the given reason and, without waiting for its result, adds the
        // comment's author (username, display name, service) to the user's muted authors.
        FlipboardManager manager = FlipboardManager.instance;
        User user = manager.currentUser;
        manager.getFlap().flagItem(user, commentaryList.section, commentaryList.item, commentaryItem.commentId, reason, new CommentaryListClosure2(commentaryList));
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        author.authorUsername = commentaryItem.username;
        author.authorDisplayName = commentaryItem.displayName;
        author.serviceName = commentaryItem.serviceName;
        user.addMutedAuthors(Collections.singletonList(author), null);
    }

    /**
     * Forwards to the instance addSection; the posted Runnable in refreshCommentary calls it with
     * each label's authors and total.
     */
    static void addSection(CommentaryList commentaryList, String label, List<SectionAuthor> authors, int count) {
        commentaryList.addSection(label, authors, count);
    }

    /**
     * Each reply becomes a row in the shared tag 2 group under the conversation header; replies
     * from muted authors are dropped inside addCommentItem.
     */
    static void addReplyChain(CommentaryList commentaryList, List<FeedItem> replies) {
        for (FeedItem reply : replies) {
            commentaryList.addCommentItem(new CommentaryItem(reply), 2, R.string.comments_view_header_conversation);
        }
    }

    /**
     * Shows nothing when the summed server count is zero, even if comment entries were listed;
     * otherwise each comment entry becomes a row in the tag 0 group.
     */
    static void addComments(CommentaryList commentaryList, List<Commentary> comments, int commentCount) {
        if (commentCount > 0) {
            for (Commentary commentary : comments) {
                if ("comment".equals(commentary.type)) {
                    commentaryList.addCommentItem(new CommentaryItem(commentary), 0, R.string.social_comments_header);
                }
            }
        }
    }

    public CommentaryList(Context context) {
        super(context);
    }

    public CommentaryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(FlipboardActivity activity) {
        this.activity = activity;
    }

    private String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Binds the item, section and service and registers this list as the item's commentary
     * observer, so later changes reach onCommentaryChanged.
     */
    public final void initCommentary(final Section section, final ConfigService ts, final FeedItem item) {
        SocialBarTablet.log.info("initCommentary %s", ts.id);
        service = ts;
        this.item = item;
        this.section = section;
        attached = true;
        this.item.addObserver(this);

        addMentionsSection();
        addMagazineThumbs();

        // Offline, a failure toast shows and the busy view is hidden at once; online, the busy
        // view is hidden when the fetch succeeds or fails, but only if the list is still attached.
        final View view = findViewById(R.id.social_card_middle_busy);
        if (!NetworkManager.instance.isOnline()) {
            ProgressToast.showFailure(activity, getString(R.string.network_not_available));
            view.setVisibility(View.GONE);
        } else {
            FlipboardManager.instance.runOnMainThread(new CommentaryListClosure7(this));
            ArrayList<FeedItem> items = new ArrayList<FeedItem>();
            items.add(item);
            FlipboardManager.instance.fetchCommentary(items, new ResponseCallback() {
                @Override
                public void notifySuccess(Object o) {
                    if (attached) {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void notifyFailure(String s) {
                    if (attached) {
                        FlipboardManager.instance.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item, int newCommentaryCount) {
        // May be called from any thread; the closure's work is posted to the main thread.
        FlipboardManager.instance.runOnMainThread(new CommentaryListClosure6(this));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // The check covers a list that is detached before initCommentary ever set an item.
        if (item != null) {
            item.getPrimaryItem().removeObserver(this);
        }
    }

    /**
     * Adds one comment row to the group tagged groupType, creating that group with headerRes as
     * its title the first time, unless the author is muted.
     */
    private void addCommentItem(CommentaryItem item, int groupType, int headerRes) {
        if (mutedAuthors == null) {
            UserState.State state = FlipboardManager.instance.currentUser.getUserStateCopy().state;
            if (state != null && state.data != null && state.data.mutedAuthors != null) {
                mutedAuthors = state.data.mutedAuthors;
            }
        }

        boolean muted = false;
        // Muting matches on username alone, whatever the service; a comment without a username is
        // never muted.
        if (mutedAuthors != null && item.username != null) {
            for (UserState.MutedAuthor author : mutedAuthors) {
                if (item.username.equals(author.authorUsername)) {
                    muted = true;
                }
            }
        }

        if (!muted) {
            String authorName = item.displayName != null ? item.displayName : null;
            String authorImage = item.imageUrl != null ? item.imageUrl : null;
            String commentText = item.text != null ? item.text : null;
            long timeAgo = item.timestamp;

            // Add the comment view
            ViewGroup middle = (ViewGroup) findViewById(R.id.social_card_middle);
            // All rows of one kind share one group view: its comments area is used and its avatar
            // area is hidden.
            View commentaryView = middle.findViewWithTag(groupType);
            if (commentaryView == null) {
                commentaryView = View.inflate(getContext(), commentaryLayout, null);
                commentaryView.setTag(groupType);
                ((TextHost) commentaryView.findViewById(R.id.social_card_commentary_title)).setText(getResources().getString(headerRes));
                commentaryView.findViewById(R.id.social_card_commentary_who_text).setVisibility(View.GONE);
                middle.addView(commentaryView);
            }

            View comment = View.inflate(getContext(), R.layout.social_card_single_comment, null);

            ImageView avatar = (ImageView) comment.findViewById(R.id.social_card_comment_author_avatar);
            if (authorImage != null) {
                ImageLoader.with(activity).circleCrop().load(authorImage).placeholder(R.drawable.avatar_default).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.avatar_default);
            }
            // Avatar taps go to onClick with the comment item as the tag.
            avatar.setTag(item);
            avatar.setOnClickListener(this);
            ((TextHost) comment.findViewById(R.id.social_card_comment_author_text)).setText(authorName);
            // Null text becomes empty before section links in it are turned into linked text.
            if (commentText == null) commentText = "";
            ((TextView) comment.findViewById(R.id.social_card_comment_text)).setText(FLTextUtil.createLinkedText(commentText, item.sectionLinks, section, this.item.flintAd, "sectionLink"));
            CharSequence time = TimeFormatter.formatTimeAgo(getContext(), timeAgo);
            ((TextHost) comment.findViewById(R.id.social_card_comment_time_ago)).setText(time);

            final ViewGroup parent = (ViewGroup) commentaryView.findViewById(R.id.social_card_comments_middle);
            commentaryView.findViewById(R.id.social_card_non_comments_middle).setVisibility(View.GONE);

            // The comment id tag lets the report handler find and remove this row when it removes
            // the reported author's comments.
            comment.setTag(item.commentId);
            parent.addView(comment);
            comment.setLongClickable(true);

            ImageView reportOverflow = (ImageView) comment.findViewById(R.id.social_card_comment_report_overflow);
            final PopupMenu menu = new PopupMenu(getContext(), reportOverflow);
            menu.inflate(R.menu.comment);

            // Flagging needs a Flipboard comment (any letter case), an item id and an author other
            // than the current user; for example, the user's own Flipboard comment with canDelete
            // shows only the remove entry.
            boolean isFlippedTagged = item.serviceName != null && item.serviceName.equalsIgnoreCase("flipboard") && this.item.id != null;
            boolean flaggable = isFlippedTagged && !item.commentary.userid.equals(FlipboardManager.instance.currentUser.userId);

            // Show the overflow when the comment can be flagged or removed
            reportOverflow.setVisibility(!flaggable && !item.canDelete ? View.GONE : View.VISIBLE);
            if (!flaggable) {
                menu.getMenu().removeItem(R.id.menu_comment_flag);
            }
            if (!item.canDelete) {
                menu.getMenu().removeItem(R.id.menu_comment_remove);
            }

            // Menu choices go to a closure holding this list, the comment item and the parent
            // group that its rows live in.
            menu.setOnMenuItemClickListener(new CommentaryListClosure11(this, item, parent));

            reportOverflow.setOnClickListener(new CommentaryListClosure12(this, menu));
        }
    }

    /**
     * Collects at most three magazine links from share entries and hands them, with a new tag 1
     * group, to a posted closure; nothing is shown on China builds.
     */
    final void addMagazineThumbs() {
        if (FlipboardManager.isChinaBuild) {
            return;
        }
        FeedItem item = this.item;
        ArrayList<FeedSectionLink> links = null;
        if (item != null) {
            links = new ArrayList<FeedSectionLink>();
            this.item = item;
            if (item.commentary != null) {
                // Example: two shares with two magazine links each yield both links of the first
                // share and then one of the second, stopping at three.
                int variations = 3;
                List<Commentary> commentaryList = this.item.commentary.commentary;
                if (commentaryList != null) {
                    for (Commentary commentary : commentaryList) {
                        if (links.size() >= variations) break;
                        if ("share".equals(commentary.type) && commentary.sectionLinks != null) {
                            for (FeedSectionLink link : commentary.sectionLinks) {
                                if (link.isMagazine()) {
                                    FeedSectionLink magazine = link.copy();
                                    // Each kept link carries the sharing author's display name as
                                    // its username.
                                    magazine.username = commentary.authorDisplayName;
                                    links.add(magazine);
                                } else {
                                    continue;
                                }

                                if (links.size() >= variations) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (links.size() > 0) {
            ViewGroup middle = (ViewGroup) findViewById(R.id.social_card_middle);
            View commentaryView = View.inflate(getContext(), commentaryLayout, null);
            ViewGroup top = (ViewGroup) commentaryView.findViewById(R.id.social_card_non_comments_middle);
            // Tag 1 is set before posting so refreshCommentary can remove this group once it has
            // been added.
            commentaryView.setTag(1);
            FlipboardManager.instance.runOnMainThread(new CommentaryListClosure3(this, links, top, commentaryView, middle));
        }
    }

    final void addMentionsSection() {
        // Uses item.original when present, else the item itself; item must already be set, since
        // it is read without a null check.
        FeedItem original = item.original != null ? item.original : item;
        if (original.sectionLinks != null) {
            List<SectionAuthor> mentions = null;
            for (FeedSectionLink magazine : original.sectionLinks) {
                // Only textLink section links become mentions, and the row's total is the number
                // found.
                if (magazine.isType("textLink")) {
                    if (mentions == null) {
                        mentions = new ArrayList<SectionAuthor>();
                    }
                    mentions.add(new SectionAuthor(magazine));
                }
            }
            if (mentions != null) {
                addSection(getString(R.string.social_mentions_header), mentions, mentions.size());
            }
        }
    }

    /**
     * Draws one labelled row of avatars; the row is attached only when the count is positive and
     * at least one author has a display name, otherwise its views are built but never added.
     */
    private void addSection(String sectionName, List<SectionAuthor> commentaryAuthors, int commentaryCount) {
        if (commentaryCount > 0) {
            if (sectionName != null) {
                sectionName = CommonUtils.capitalize(sectionName);
            } else {
                sectionName = "";
            }

            ViewGroup middle = (ViewGroup) findViewById(R.id.social_card_middle);
            View commentaryView = View.inflate(getContext(), commentaryLayout, null);
            ViewGroup top = (ViewGroup) commentaryView.findViewById(R.id.social_card_non_comments_middle);

            Resources resources = getResources();
            int size = resources.getDimensionPixelSize(R.dimen.author_icon_size);
            // One LayoutParams instance is shared by every avatar in the row.
            LayoutParams avatarParams = new FrameLayout.LayoutParams(size, size);
            avatarParams.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.social_card_avatar_margin), 0);

            String p1Name = null, p2Name = null;
            int added = 0;
            for (SectionAuthor author : commentaryAuthors) {
                String displayName = author.displayName != null ? author.displayName : null;
                String authorImage = author.imageUrl != null ? author.imageUrl : null;

                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(avatarParams);
                top.addView(imageView);
                if (authorImage != null) {
                    ImageLoader.with(activity).circleCrop().load(authorImage).placeholder(R.drawable.avatar_default).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.avatar_default);
                }
                imageView.setTag(author);
                imageView.setOnClickListener(this);

                // Authors without a name still get an avatar but don't count in added; only the
                // first two names are kept for the summary text.
                if (displayName != null) {
                    if (added == 0) {
                        p1Name = displayName;
                    } else if (added == 1) {
                        p2Name = displayName;
                    }
                    added++;
                }
            }
            if (added > 0) {
                commentaryView.setTag(1);
                ((TextHost) commentaryView.findViewById(R.id.social_card_commentary_title)).setText(sectionName);
                middle.addView(commentaryView);

                commentaryView.findViewById(R.id.social_card_comments_middle).setVisibility(GONE);
                commentaryView.findViewById(R.id.social_card_non_comments_middle).setVisibility(VISIBLE);

                // Examples: count 1 with one name shows that name; count 2 with two names uses the
                // two-person format; count 5 with two names gives the first name and 4 (plural
                // format); count 2 with one name gives the first name and 1 (singular format).
                if (commentaryCount == 1 && added == 1) {
                    sectionName = p1Name;
                } else if (commentaryCount == 2 && added == 2) {
                    sectionName = Format.format(getString(R.string.two_person_like_format), p1Name, p2Name);
                } else if (commentaryCount >= 2) {
                    int additionalLikes = commentaryCount - 1;
                    if (additionalLikes == 1) {
                        sectionName = Format.format(getString(R.string.multiple_person_like_singular_format), p1Name, additionalLikes);
                    } else {
                        sectionName = Format.format(getString(R.string.multiple_person_like_plural_format), p1Name, additionalLikes);
                    }
                } else {
                    sectionName = null;
                }
                ((TextHost) commentaryView.findViewById(R.id.social_card_commentary_who_text)).setText(sectionName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing while the manager reports tilt or magazines are disabled.
        if (FlipboardManager.instance.isTilted() || FlipboardManager.isMagazineDisabled()) {
            return;
        }

        // Views tagged with a CommentarySection open an author popover; a MagazineThumbView tagged
        // with a link opens that magazine.
        if (view.getTag() instanceof CommentarySection) {
            CommentarySection author = (CommentarySection) view.getTag();
            ConfigService service = FlipboardManager.instance.getConfigService(author.serviceName);

            PopoverWindow popoverWindow = new PopoverWindow(getContext(), view, R.layout.status_popover);
            popoverWindow.setColors(getResources().getColor(R.color.lightgray_background),
                    getResources().getColor(R.color.background_light), 0);
            popoverWindow.setTriangleSize(getResources().getDimensionPixelSize(R.dimen.popover_arrow_base),
                    getResources().getDimensionPixelSize(R.dimen.popover_arrow_height));

            View v = popoverWindow.contentView;
            ImageView avatar = (ImageView) v.findViewById(R.id.popover_author_icon);
            if (author.imageUrl != null) {
                ImageLoader.with(getContext()).circleCrop().load(author.imageUrl).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.avatar_default);
            }

            if (service.icon32URL != null) {
                FLMediaView serviceIcon = (FLMediaView) v.findViewById(R.id.popover_service_icon);
                ImageLoader.with(getContext()).load(service.icon32URL).into(serviceIcon);
            }

            if (author.displayName != null) {
                ((TextHost) v.findViewById(R.id.popover_author_name)).setText(author.displayName);
            }

            View authorButton = v.findViewById(R.id.popover_author_button);

            // The disclosure arrow and the button's action appear only when the author's link may
            // be shown from the current section, checked against its tocSection remote id.
            if (author.sectionLink != null && author.sectionLink.canShowSection(section.tocSection.remoteid)) {
                v.findViewById(R.id.popover_author_disclosure_arrow).setVisibility(View.VISIBLE);
                authorButton.setOnClickListener(new CommentaryListClosure4(this, authorButton, popoverWindow, author));
            }

            // One leading @ is stripped before the service's format is applied, so @example is
            // formatted as example.
            if (author.username != null && service.displayUserNameInAvatarPopOver) {
                String handle = author.username;
                if (handle.startsWith("@")) {
                    handle = handle.substring(1);
                }
                handle = Format.format(service.getProfilePopOverUserNameFormat(), handle);
                ((TextHost) v.findViewById(R.id.popover_author_handle)).setText(handle);
            }

            v.findViewById(R.id.popover_text_button).setVisibility(View.GONE);

            // A profile toolbar action is added only when the author's link carries a username.
            if (author.sectionLink != null && author.sectionLink.username != null) {
                FLToolbar toolbar = (FLToolbar) v.findViewById(R.id.toolbar);
                toolbar.getMenu().add(Menu.NONE, R.id.menu_humanoid, Menu.NONE, R.string.view_user_profile).setIcon(R.drawable.profile_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                toolbar.addMenuItemClickListener(new CommentaryListClosure5(this, author, popoverWindow));
            }
            popoverWindow.show();
        } else if (view instanceof MagazineThumbView && view.getTag() != null) {
            FeedSectionLink linkToShow = (FeedSectionLink) view.getTag();
            // Thumbs without a remote id do nothing; a section the user already has with that id
            // is opened in preference to one built from the link.
            if (linkToShow.remoteid != null) {
                String sectionRemoteId = linkToShow.remoteid;
                Section sectionToOpen = FlipboardManager.instance.currentUser.findSection(sectionRemoteId);
                sectionToOpen = sectionToOpen != null ? sectionToOpen : new Section(linkToShow);
                SocialHelper.openSectionInContext(sectionToOpen, getContext(), "authorPopover");
            }
        }
    }
}
