/*
 * Builds and lays out a vertical stack of rows, one for each item that refers to the bound feed
 * item, each row showing an avatar, the author name, a subtitle and body text. bind inflates a
 * ListItemRow for every referring item whose original has plain text or an excerpt, and logs and
 * skips the rest. onMeasure measures every row under a height cap; when the rows overflow, it
 * sorts them by line count, trims lines from the tallest, and re-measures. The leftover height
 * becomes a gap that onLayout inserts above and between the rows. Each row watches commentary
 * changes on its item's primary item and stops watching when it is detached from the window.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.app.Activity;
import android.widget.ImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ProvenanceFormatter;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.util.ImageLoader;
import flipboard.util.TimeFormatter;

public class ListItemView extends ViewGroup implements PostItemHolder {
    /**
     * Kept so that rows inflated later in bind get the same listener that setOnClickListener has
     * already given to the existing children.
     */
    private OnClickListener clickListener;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bind(Section section, final FeedItem item) {
        // Rows are appended to the children already present, so calling bind again adds a second
        // set of rows.
        for (FeedItem referredByItem : item.referredByItems) {
            // The layout is inflated without a parent, and its root is cast to ListItemRow; the
            // cast fails if the layout root is any other type.
            ListItemView.ListItemRow v = (ListItemView.ListItemRow) View.inflate(getContext(), R.layout.item_listitem_tablet, null);
            if (clickListener != null) {
                v.setOnClickListener(clickListener);
            }

            // The original is used both for the text check and for setItem, so the row shows the
            // original's text and author, not the referring item's.
            FeedItem original = referredByItem.getOriginal();
            // Accepts the item only if its plain text or its stripped excerpt is non-empty, which
            // matches the fallback order that setItem uses.
            if ((original.getPlainText() != null && original.getPlainText().length() > 0) || (original.getStrippedExcerptText() != null && original.getStrippedExcerptText().length() > 0)) {
                v.setItem(original);
                this.addView(v);
            } else {
                Log.main.warn("Got invalid status item from server: %s in feed %s", referredByItem.id, section.tocSection.remoteid);
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final View getButtonView(int number) {
        return null;
    }

    @Override
    public final void setButtonClickListener(int number, OnClickListener listener) {

    }

    /**
     * Vertical gap written by onMeasure and read by onLayout; it keeps its earlier value when a
     * measure pass leaves no more than one spacing unit free.
     */
    int gap;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int spacing = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        int w = measuredWidth - getPaddingLeft() - getPaddingRight();
        int h = measuredHeight - getPaddingTop() - getPaddingBottom();

        int height = 0;
        // Each row may be up to twice the spec height divided by the row count; Math.max prevents
        // division by zero when there are no children. For example, 600px and 3 rows give a cap of
        // 400px.
        int perChildHeightCap = measuredHeight * 2 / Math.max(1, getChildCount());
        List<ListItemView.ListItemRow> rows = new ArrayList<>();
        // Sums the row heights plus one spacing between each pair: three rows of 100px with 8px
        // spacing give 316px.
        for (int i = 0; i < getChildCount(); i++) {
            ListItemView.ListItemRow listItemRow = (ListItemView.ListItemRow) getChildAt(i);
            listItemRow.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(perChildHeightCap, MeasureSpec.AT_MOST));
            height += listItemRow.getMeasuredHeight();
            if (i > 0) {
                height += spacing;
            }
            rows.add(listItemRow);
        }

        if (height > h) {
            // compareTo puts the rows with the most visible lines first, so rows.get(0) is the
            // longest row, and its line height is the unit used for linesToReduce.
            Collections.sort(rows);
            int heightDeficit = height - h;
            // The deficit is divided as a fraction before ceil, so any partial line counts as a
            // whole line. For example, 50 / 20 gives 3.
            int linesToReduce = (int) Math.ceil(heightDeficit / (double) rows.get(0).textView.getLineHeight());

            // Shorten the longest items first, one line at a time, until enough lines are removed
            // or the longest item is down to a single line
            while (linesToReduce > 0) {
                // Dropping the whole leading group of equal rows by one line keeps the front of
                // the list the longest without sorting again. For example, counts 5,5,4 with 3
                // lines to remove become 4,4,4 after the first pass and 3,4,4 after the second.
                int linesInLongestChild = rows.get(0).getLineCount();
                if (linesInLongestChild <= 1) {
                    break; // Each item might be getting too short, do nothing more
                }

                // Cap the longest children at one less line than they currently occupy
                for (int i = 0; i < rows.size(); i++) {
                    if (linesToReduce == 0) {
                        break;
                    }
                    ListItemView.ListItemRow row = rows.get(i);
                    if (row.getLineCount() != linesInLongestChild) {
                        // We reached a shorter item, stop till the next iteration
                        break;
                    }

                    // Only lowers the max-lines cap; the new height takes effect in the re-measure
                    // below.
                    row.setLineCount(linesInLongestChild - 1);
                    linesToReduce--;
                }
            }

            // Re-measure views
            for (int i = 0; i < getChildCount(); i++) {
                ListItemView.ListItemRow listItemRow = (ListItemView.ListItemRow) getChildAt(i);
                // Each row's height is also limited to the height still free. h is reduced by
                // every row plus one spacing, including after the last row, and clamped at zero,
                // so after the loop h holds the space left over.
                listItemRow.measure(
                        MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(Math.min(perChildHeightCap, h), MeasureSpec.AT_MOST));
                h = Math.max(0, h - listItemRow.getMeasuredHeight() - spacing);
            }
        } else {
            // Space left over for the vertical gaps
            h -= height;
        }

        // The free space is divided into count+1 parts and capped at three spacing units. For
        // example, 100px free, 3 rows and 8px spacing give 25, which is capped to 24.
        if (h > spacing) {
            gap = h / (getChildCount() + 1);
            gap = Math.min(gap, 3*spacing);
        }
        // The container always reports the full sizes of both specs, whatever total height the
        // rows measured.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int spacing = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        // Rows are stacked from the top at their measured sizes, each followed by one spacing and
        // one gap; any height left below the last row stays empty.
        int top = getPaddingTop() + gap;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + spacing + gap;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Sets the listener on the container and on every current row; rows added later by bind
        // pick it up from clickListener.
        super.setOnClickListener(listener);
        this.clickListener = listener;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    /**
     * A single row: the avatar on the left, the username and subtitle sharing one line to its
     * right, and the body text below them. Rows compare by visible line count, so the parent can
     * sort the longest first.
     */
    public static class ListItemRow extends ViewGroup implements Comparable, HasCommentaryItem.CommentaryChangedObserver {
        private ImageView avatarView;
        FLStaticTextView textView;
        private FeedItem item;
        private FLLabelTextView usernameView;
        private FLLabelTextView subtitleView;

        @Override
        public int compareTo(Object another) {
            // Reversed order: when this row has 5 lines and the other has 3, the result is -2, so
            // the row with more lines sorts first.
            return ((ListItemView.ListItemRow) another).getLineCount() - getLineCount();
        }

        public ListItemRow(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            ((Activity) getContext()).registerForContextMenu(this);
            // Child views are looked up once from the inflated layout; measure, layout and setItem
            // use these fields without null checks.
            avatarView = (ImageView) findViewById(R.id.status_avatar);
            usernameView = (FLLabelTextView) findViewById(R.id.status_username);
            subtitleView = (FLLabelTextView) findViewById(R.id.subtitle);
            textView = (FLStaticTextView) findViewById(R.id.status_text);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            int spacing = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
            int w = measuredWidth - getPaddingLeft() - getPaddingRight();
            int h = measuredHeight - getPaddingTop() - getPaddingBottom();

            // Measure avatar.
            avatarView.measure(
                    MeasureSpec.makeMeasureSpec(avatarView.getLayoutParams().width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(avatarView.getLayoutParams().height, MeasureSpec.EXACTLY));

            // Width of the text column: the inner width minus the avatar and one spacing, floored
            // at zero.
            int textMaxWidth = Math.max(0, w - avatarView.getMeasuredWidth() - spacing);
            usernameView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            subtitleView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            // When the username and subtitle together are wider than the column less one spacing,
            // the shorter one keeps its width and the other is limited. For example, with a 300px
            // column, 8px spacing, a 100px username and a 250px subtitle, half is 146; the
            // username is shorter, so the subtitle gets 300-100-8=192px.
            if (usernameView.getMeasuredWidth() + subtitleView.getMeasuredWidth() > textMaxWidth - spacing) {
                // Can't fit both.
                int maxSinglePartViewWidth = (textMaxWidth - spacing) / 2;
                if (usernameView.getMeasuredWidth() < maxSinglePartViewWidth) {
                    // Username is short, truncate subtitle.
                    subtitleView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth - usernameView.getMeasuredWidth() - spacing, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                } else if (subtitleView.getMeasuredWidth() < maxSinglePartViewWidth) {
                    // Subtitle is short, truncate username.
                    usernameView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth - subtitleView.getMeasuredWidth() - spacing, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                } else {
                    // Neither are short, split space evenly.
                    usernameView.measure(MeasureSpec.makeMeasureSpec(maxSinglePartViewWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                    subtitleView.measure(MeasureSpec.makeMeasureSpec(maxSinglePartViewWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                }
            }

            // The body text gets the height left below the username line.
            int remainingTextHeight = Math.max(0, h - usernameView.getMeasuredHeight());
            textView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(remainingTextHeight, MeasureSpec.AT_MOST));
            // The row shrinks by whatever height the body text did not use. For example, with a
            // 400px spec, a 40px username and 200px of text, 360px remain and the row measures
            // 400-160=240px.
            int height = measuredHeight - Math.max(0, remainingTextHeight - textView.getMeasuredHeight());
            setMeasuredDimension(measuredWidth, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int spacing = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
            int top = getPaddingTop();
            int left = getPaddingLeft();

            avatarView.layout(left, top, left + avatarView.getMeasuredWidth(), top + avatarView.getMeasuredHeight());
            left = avatarView.getMeasuredWidth() + spacing + left;

            // The username starts after the avatar, and the subtitle is right-aligned to the
            // padding edge on the same top. The body text begins below the username's height, not
            // below the avatar.
            usernameView.layout(left, top, left + usernameView.getMeasuredWidth(), top + usernameView.getMeasuredHeight());
            subtitleView.layout(w - getPaddingRight() - subtitleView.getMeasuredWidth(), top, w - getPaddingRight(), top + subtitleView.getMeasuredHeight());
            top += usernameView.getMeasuredHeight();
            textView.layout(left, top, left + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
        }

        /**
         * Registers this row as an observer of the item's primary item; onDetachedFromWindow
         * removes it again.
         */
        public void setItem(FeedItem item) {
            this.item = item;
            item.getPrimaryItem().addObserver(this);

            // The row's tag holds the item, so code that receives the row as a View can read the
            // item back through getTag.
            setTag(item);

            String text = item.getPlainText();
            if (text == null || text.length() == 0) {
                // Falls back to the excerpt when the plain text is null or empty.
                text = item.getStrippedExcerptText();
            }
            textView.setText(text);

            // The image is loaded only for a non-null author image with a valid URL, with the
            // default avatar as placeholder; otherwise the default avatar is set directly.
            if (item.authorImage != null && item.authorImage.hasValidUrl()) {
                ImageLoader.with(getContext())
                        .placeholder(R.drawable.avatar_default)
                        .load(item.authorImage)
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.avatar_default);
            }
            usernameView.setText(item.getAuthorDisplayName());
            updateSubtitle();
        }

        final void updateSubtitle() {
            // The 1000L literal makes the multiplication long, turning dateCreated into the
            // millisecond value passed to the formatter.
            String timeAgo = TimeFormatter.formatTimeAgo(getContext(), item.dateCreated * 1000L).toString();
            String provenanceText = ProvenanceFormatter.buildActivitySummary(getContext(), item.getPrimaryItem());
            String subtitleText;
            // The middle dot and the activity summary are appended only when that summary is
            // non-empty; otherwise the subtitle is just the relative time.
            if (provenanceText != null && provenanceText.length() > 0) {
                subtitleText = timeAgo + " \u00b7 " + provenanceText;
            } else {
                subtitleText = timeAgo;
            }
            subtitleView.setText(subtitleText);
        }

        @Override
        public void onCommentaryChanged(HasCommentaryItem hasCommentary, int commentaryCount) {
            // Posts the refresh so the subtitle view is changed on the main thread;
            // commentaryCount is unused because updateSubtitle rebuilds everything from the item.
            FlipboardManager.instance.postToMainThread(new ListItemView$ListItemRow$1(this));
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // The null check covers a row that is detached before setItem has ever run.
            if (item != null) {
                item.getPrimaryItem().removeObserver(this);
            }
        }

        void setLineCount(final int maxLines) {
            // Only sets the cap; the parent must measure again for the row's height to change.
            textView.setMaxLines(maxLines);
        }

        int getLineCount() {
            // The visible line count is the smaller of the max-lines cap and the text's own line
            // count.
            return Math.min(textView.getMaxLines(), textView.getLineCount());
        }
    }
}
