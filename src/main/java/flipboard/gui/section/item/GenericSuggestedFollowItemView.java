/*
 * Shows a pagebox of suggested people or topics as a swipeable list of rows over a background
 * image, with a footer that opens a find-people or find-topics screen. bind must run first to
 * store the section, then setPagebox builds a link for every suggested item but inflates rows only
 * for the first maxRows of them, fitted to the screen height. When a row is followed or swiped
 * away, its view is rebound to the link at nextRowIndex, or hidden once links run out.
 * animatedRowCount counts hidden rows so draw skips their dividers. While attached, it observes
 * the current user and folds follow changes into the link list.
 */
package flipboard.gui.section.item;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.swipe.SwipeCallback;
import flipboard.gui.swipe.SwipeableLinearLayout;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;
import flipboard.util.NavigationHelper;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenericSuggestedFollowItemView extends FrameLayout implements PageboxItemView, FlapCallback, Observer {
    /**
     * One link per non-hidden suggested item, in display order; the rows show a window of this
     * list, and positions passed to bindRowView and nextRowIndex index into it.
     */
    protected ArrayList<FeedSectionLink> sectionLinks = new ArrayList<>();
    @Bind(R.id.row_container) protected LinearLayout rowContainer;
    @Bind(R.id.suggested_users_list) protected SwipeableLinearLayout suggestedUserList;
    @Bind(R.id.background_image) protected FLMediaView backgroundImage;
    @Bind(R.id.suggested_follow_title) protected FLTextView headerTitle;
    /**
     * True when the first suggested item is a topic; it chooses row height, divider indent, row
     * background and footer text.
     */
    boolean topicMode;
    Section section;
    SidebarGroup.RenderHints renderHints;
    /**
     * Rows hidden after the link list ran out; draw subtracts it from maxRows, and setPagebox
     * resets it to zero.
     */
    int animatedRowCount;
    /**
     * Number of row views shown; 5 holds only until setPagebox recomputes it from screen height
     * and caps it at the item count.
     */
    private int maxRows = 5;
    /**
     * Index into sectionLinks of the next link to show when a row is freed; it starts just past
     * the rows shown first.
     */
    int nextRowIndex = maxRows;
    String usageType;
    /**
     * Callback of the most recently added row; the follow-button animation calls it for whichever
     * row was tapped, which works because every row's callback acts only on the view passed in.
     */
    SwipeCallback swipeCallback;
    private Paint dividerPaint;
    private FeedItem pageboxItem;

    public GenericSuggestedFollowItemView(Context context) {
        super(context);
    }

    public GenericSuggestedFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        dividerPaint = new Paint();
        dividerPaint.setColor(getResources().getColor(R.color.divider_light));
        dividerPaint.setStyle(Paint.Style.FILL);
        // The divider is 1dp thick in pixels, e.g. a 2 px stroke at density 2.0.
        dividerPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);

        // Enable onDraw callback
        setWillNotDraw(false);
    }

    /**
     * Dividers are drawn after super.draw so they sit on top of the children. linesOffset starts
     * at the space above the list (view height minus list height), and each visible row's height
     * is added to give that row's bottom edge, less the bottom padding. Example: a 1000 px view
     * with an 800 px list starts at 200, so a 120 px first row puts its divider at 320 minus
     * padding.
     */
    @Override public void draw(Canvas canvas) {
        super.draw(canvas);

        // user rows indent the dividers past the avatar column
        int linesOffset = getHeight() - suggestedUserList.getMeasuredHeight();
        // Example: with item_space 16 px and an avatar size of 48 px, topic dividers start at x=16
        // and user dividers at 16*2+48 = 80.
        int startOfLines = getResources().getDimensionPixelSize(R.dimen.item_space);
        if (!topicMode) {
            startOfLines = startOfLines * 2 + getResources().getDimensionPixelSize(R.dimen.recommended_user_avatar_size);
        }

        // walk the visible rows and draw a divider under each one
        for (int i = 0; i < (maxRows - animatedRowCount); i++) {
            int x2 = getWidth();
            View v = suggestedUserList.getChildAt(i);
            // Hidden rows are re-added after the footer by the swipe handler, so the first maxRows
            // - animatedRowCount children are exactly the visible rows.
            linesOffset += v.getMeasuredHeight();
            int y2 = linesOffset - getPaddingBottom();
            canvas.drawLine(startOfLines, y2, x2, y2, dividerPaint);
        }
    }

    /**
     * Rebuilds the whole list from group. It wraps the group in pageboxItem, loads the background,
     * resets links, rows and counters, then adds rows with swipe handling and finally the footer.
     * It reads section for the cover-stories check, so bind must have been called before.
     */
    @Override public void setPagebox(final SidebarGroup group) {
        usageType = group.usageType;

        pageboxItem = new FeedItem();
        renderHints = group.getPageboxHints();
        pageboxItem.image = renderHints.backgroundImage;
        pageboxItem.type = renderHints.type;
        pageboxItem.id = group.groupId;
        pageboxItem.groupId = group.groupId;
        pageboxItem.title = group.title;
        pageboxItem.groups = Collections.singletonList(group);
        // With a background image, the photo gets a darkening foreground layer; without one, the
        // background is plain white.
        if (pageboxItem.image != null) {
            ImageLoader.with(getContext())
                    .placeholder(R.color.true_black)
                    .load(pageboxItem.image)
                    .into(backgroundImage);
            backgroundImage.setForeground(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.color.image_foreground_darkening, null));
        } else {
            backgroundImage.setImageResource(R.color.white);
        }

        // Outside cover stories, rows are pushed down by the tab bar height plus a small page
        // margin.
        if (!section.isCoverStories()) {
            int tabBarHeight = getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
            int pagePadding = getResources().getDimensionPixelSize(R.dimen.container_margin_small);
            rowContainer.setPadding(0, tabBarHeight + pagePadding, 0, 0);
        }

        // Clearing links, views and the hidden-row count lets a reused view be set up again
        // without rows piling up.
        sectionLinks.clear();
        suggestedUserList.removeAllViews();
        animatedRowCount = 0;

        if (pageboxItem == null || pageboxItem.groups == null || pageboxItem.groups.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        // Only the first group's items are used, after hidden items are filtered out; an empty
        // result hides the whole view.
        List<FeedItem> items = FlipboardUtil.filterHiddenItems(pageboxItem.groups.get(0).items);

        if (items.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        // A null title hides the header; otherwise it is shown upper-cased.
        if (pageboxItem.title != null) {
            headerTitle.setText(pageboxItem.title.toUpperCase());
        } else {
            headerTitle.setVisibility(View.GONE);
        }

        // determine maxRows based on device height
        int height = DisplayUtil.getScreenHeight();
        int minRowSize = getResources().getDimensionPixelSize(R.dimen.min_topic_recommendation_row_size);

        // Usable height is the screen minus one footer-sized row and the action bar; rows of fixed
        // minimum height are then fitted into what is left.
        height -= minRowSize;
        height -= getResources().getDimensionPixelSize(R.dimen.action_bar_height);

        // The first item's feed type sets the mode for the whole list.
        topicMode = "topic".equals(items.get(0).feedType);

        int rowHeight;
        if (topicMode) {
            rowHeight = getResources().getDimensionPixelSize(R.dimen.min_topic_recommendation_row_size);
        } else {
            rowHeight = getResources().getDimensionPixelSize(R.dimen.min_user_recommendation_row_size);
        }

        // Integer division, e.g. a 1920 px screen minus a 150 px footer and a 170 px action bar
        // leaves 1600, which over 200 px rows gives 8; with only 5 items the cap below makes it 5.
        maxRows = height / rowHeight;

        int itemSize = items.size();
        if (maxRows > itemSize) {
            maxRows = itemSize;
        }
        // Links at maxRows and beyond wait as replacements, and the first of them is shown next.
        nextRowIndex = maxRows;

        // Every item gets a link, but only the first maxRows get a row view.
        for (int i = 0; i < itemSize; i++) {
            FeedItem item = items.get(i);
            FeedSectionLink link = new FeedSectionLink(item);
            sectionLinks.add(link);

            if (i >= maxRows) {
                continue;
            }
            View row = bindRowView(i, null);
            // Each dismissed row's view is reused: it is either rebound to the next waiting link
            // or, with none left, hidden.
            swipeCallback = new SwipeCallback() {
                @Override public boolean canSwipe() {
                    return true;
                }

                @Override public void onSwipeDismissed(final View view) {
                    Animator mSwipeOut = AnimatorInflater.loadAnimator(view.getContext(),
                            R.animator.swipe_fade_in);
                    mSwipeOut.setTarget(view);
                    mSwipeOut.addListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The swap happens as the fade starts and nextRowIndex advances. With
                            // 8 links and 5 rows, the first three dismissals show links 5, 6 and
                            // 7, and the fourth hides its row.
                            if (!sectionLinks.isEmpty() && nextRowIndex < sectionLinks.size()) {
                                bindRowView(nextRowIndex++, view);
                            } else {
                                // With no link left, the view is moved to the end of the list and
                                // made invisible, so it keeps its layout space; the count drops
                                // its divider in draw.
                                suggestedUserList.removeView(view);
                                view.setVisibility(INVISIBLE);
                                suggestedUserList.addView(view);
                                animatedRowCount++;
                                invalidate();
                            }
                        }
                    });
                    mSwipeOut.start();
                }
            };
            suggestedUserList.addSwipeableView(row, swipeCallback);

        }

        // footer
        FLTextView tag = new FLTextView(getContext());
        // The footer is minRowSize tall, the same height reserved for it when rows were fitted.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minRowSize);
        int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        tag.setPadding(itemSpace, 0, itemSpace, 0);
        tag.setLayoutParams(lp);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_drawer_subtitle_textSize));
        tag.setGravity(Gravity.CENTER_VERTICAL);
        // Footer and rows share the same mode-dependent selector background.
        tag.setBackgroundResource(topicMode ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
        Drawable drawable = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.chevron_right, null);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tag.setCompoundDrawables(null, null, drawable, null);
        if (topicMode) {
            tag.setTextColor(getResources().getColor(R.color.white));
            tag.setText(R.string.scrolling_toc_find_topics_header_title);
        } else {
            // In user mode the footer text is indented past the avatar column, in line with the
            // user rows' text.
            tag.setPadding(itemSpace * 2 + getResources().getDimensionPixelSize(R.dimen.recommended_user_avatar_size), 0,
                    itemSpace, 0);
            tag.setTextColor(getResources().getColor(R.color.blue));
            tag.setText(R.string.scrolling_toc_find_friends_header_title);
        }
        // The footer's callback refuses swipes, so it stays in place below the rows.
        suggestedUserList.addSwipeableView(tag, new SwipeCallback() {
            @Override public boolean canSwipe() {
                return false;
            }

            @Override public void onSwipeDismissed(View view) {
                // no - op
            }
        });
        tag.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Topic footers open a generic screen; user footers open find-people for the
                // current user's id. Both pass the pagebox as origin.
                if (topicMode) {
                    NavigationHelper.openGenericScreen(getContext(), "pagebox");
                } else {
                    User currentUser = FlipboardManager.instance.currentUser;
                    NavigationHelper.openFindPeople(getContext(),
                            currentUser.userId, "pagebox");
                }
            }
        });
    }

    /**
     * Only stores the section and item; setPagebox later replaces pageboxItem with one built from
     * the group.
     */
    @Override public final void bind(Section section, FeedItem item) {
        pageboxItem = item;
        this.section = section;
    }

    @Override public FeedItem getItem() {
        return null;
    }

    @Override public View getView() {
        return this;
    }

    @Override public final View getButtonView(int id) {
        return null;
    }

    @Override public final void setButtonClickListener(int buttonId, OnClickListener l) {
        // no-op
    }

    @Override public void notifySuccess(Object result) {
        // no-op
    }

    @Override public void notifyFailure(String errorMessage) {
        // no-op
    }

    /**
     * Reacts only to following changes, and the cast expects every message to be a User.Message.
     * The update is posted to the main thread because it changes sectionLinks and invalidates the
     * list.
     */
    @Override public final void onNotify(Object sender, final Object messageObject, final Object data) {
        final User.Message message = (User.Message) messageObject;
        if (message.equals(User.Message.FOLLOWING_CHANGED)) {
            // update known rows, and queue a newly followed section as the next one to show
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override public void run() {
                    // data is taken as the section whose follow state changed; null is ignored.
                    Section section = (Section) data;
                    if (section == null) {
                        return;
                    }
                    boolean found = false;
                    // Matching by remote id without stopping at the first hit, so every link for
                    // that section gets the new follow state.
                    for (int i = 0; i < sectionLinks.size(); i++) {
                        FeedSectionLink row = sectionLinks.get(i);
                        if (row.remoteid.equals(section.tocSection.remoteid)) {
                            row.isFollowingAuthor = section.isFollowing();
                            found = true;
                        }
                    }
                    // A newly followed section with no link is put at nextRowIndex, so the next
                    // freed row shows it. Existing rows keep their current bindings.
                    if (!found && section.isFollowing()) {
                        FeedSectionLink newRow = new FeedSectionLink(section, "user");
                        // Math.min keeps the index within the list; e.g. with 8 links and
                        // nextRowIndex 5, the new link goes in at 5, ahead of links that were
                        // still waiting.
                        sectionLinks.add(Math.min(nextRowIndex, sectionLinks.size()), newRow);
                        suggestedUserList.invalidate();
                    }
                }
            });
        }
    }

    /**
     * Fills a row for sectionLinks[position]. With a null swipeTarget it inflates a new row and
     * stores its child views in a SectionLinkHolder tag; otherwise it reuses the given row and its
     * holder. It then sets text, image, follow button and click handlers and returns the row.
     */
    public final View bindRowView(final int position, final View swipeTarget) {
        View ret;
        final SectionLinkHolder holder;
        if (swipeTarget == null) {
            ret = View.inflate(getContext(), R.layout.user_row, null);
            ret.setBackgroundResource(topicMode ? R.drawable.rich_item_white_selector : R.drawable.rich_item_grey_selector);
            holder = new SectionLinkHolder();
            holder.titleView = (FLTextView) ret.findViewById(R.id.title);
            holder.descriptionView = (FLTextView) ret.findViewById(R.id.description);
            holder.imageView = (ImageView) ret.findViewById(R.id.avatar_image);
            ((LinearLayout.LayoutParams) holder.imageView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            holder.followButton = (FollowButton) ret.findViewById(R.id.follow_button);
            ((FrameLayout.LayoutParams) holder.followButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            ret.setTag(holder);
        } else {
            ret = swipeTarget;
            holder = (SectionLinkHolder) ret.getTag();
            // Clears the previous link's avatar before the new image loads.
            holder.imageView.setImageDrawable(null);
        }

        final FeedSectionLink link = sectionLinks.get(position);
        holder.link = link;

        // Profiles show a title, an optional description capped at three ellipsized lines, and a
        // circular avatar; topics show only an upper-cased title styled as a tag.
        if (link.isProfile()) {
            holder.titleView.setText(link.title);

            if (!CommonUtils.isBlank(link.description)) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(link.description);
                holder.descriptionView.setMaxLines(3);
                holder.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoader.with(getContext()).circleCrop()
                    .load(link.image)
                    .placeholder(R.drawable.avatar_default)
                    .into(holder.imageView);
        } else if (link.isTopic()) {
            holder.titleView.setText(link.title.toUpperCase());

            holder.imageView.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);

            // White styling applies only when the pagebox has a background image, and it also
            // recolors the shared header title.
            if (pageboxItem != null && pageboxItem.image != null) {
                int white = getResources().getColor(R.color.white);

                headerTitle.setTextColor(white);
                holder.titleView.setTextSize(13.0f);
                holder.titleView.setTextColor(white);
                holder.titleView.setBackgroundResource(R.drawable.topic_tag_border_white);
                holder.followButton.setInverted(true);
            } else {
                holder.titleView.setBackgroundResource(R.drawable.topic_tag_border_gray);
            }
        }

        // The follow button is given this row's link and the pagebox as its origin.
        holder.followButton.setSectionLink(link);
        holder.followButton.setFrom("pagebox");

        // A follow tap fades the row out after 300 ms, then the shared swipeCallback replaces or
        // hides it just as a swipe would. The tap is logged as a subscribe.
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // swipeTarget is set only for reused rows; for newly inflated rows ret is the row
                // itself.
                View view = swipeTarget != null ? swipeTarget : ret;
                Animator mSwipeOut = AnimatorInflater.loadAnimator(v.getContext(),
                        R.animator.swipe_fade_out);
                mSwipeOut.setTarget(view);
                mSwipeOut.setStartDelay(300L);
                mSwipeOut.addListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationStart(animation);
                        if (swipeCallback != null) {
                            swipeCallback.onSwipeDismissed(
                                    swipeTarget != null ? swipeTarget : ret);
                        }
                    }
                });
                mSwipeOut.start();

                UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                        .set(UsageEvent.CommonEventData.display_style, renderHints.type)
                        .set(UsageEvent.CommonEventData.type, usageType)
                        .set(UsageEvent.CommonEventData.number_items, sectionLinks.size())
                        .set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex)
                        .set(UsageEvent.CommonEventData.target_id, link.remoteid)
                        .set(UsageEvent.CommonEventData.method, UsageEvent.EventAction.subscribe)
                        .submit();
            }
        });

        // The section to open is built from the holder on the tapped view, which each rebind
        // updates with the current link.
        ret.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                SectionLinkHolder holder = (SectionLinkHolder) v.getTag();
                Section section = new Section(holder.link);
                UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, GenericSuggestedFollowItemView.this.section.tocSection.remoteid)
                        .set(UsageEvent.CommonEventData.display_style, renderHints.type)
                        .set(UsageEvent.CommonEventData.type, usageType)
                        .set(UsageEvent.CommonEventData.number_items, sectionLinks.size())
                        .set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex)
                        .set(UsageEvent.CommonEventData.target_id, link.remoteid)
                        .set(UsageEvent.CommonEventData.method, UsageEvent.EventAction.enter)
                        .submit();

                // The view's context is cast to FlipboardActivity, and the nav-from value is
                // derived from usageType.
                FlipboardActivity fl = (FlipboardActivity) v.getContext();
                if (fl != null) {
                    SocialHelper.openSectionInContext(section, fl, SidebarGroup.getPageboxNavFrom(usageType));
                }
            }
        });

        return ret;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers as an observer only while attached, so follow changes arrive only while the
        // view is shown.
        FlipboardManager.instance.currentUser.addObserver(this);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the registration in onAttachedToWindow, so detached views stop receiving follow
        // changes.
        FlipboardManager.instance.currentUser.removeObserver(this);
    }
}
