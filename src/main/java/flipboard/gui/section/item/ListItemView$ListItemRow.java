package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ProvenanceFormatter;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.ImageLoader;
import flipboard.util.TimeFormatter;

/**
 * A single row that shows an avatar, then a username and a subtitle on one line, with the status
 * text below them.
 */
public class ListItemView$ListItemRow extends ViewGroup implements Comparable, HasCommentaryItem$CommentaryChangedObserver {
    private ImageView avatarView;
    FLStaticTextView textView;
    private FeedItem item;
    private FLLabelTextView usernameView;
    private FLLabelTextView subtitleView;

    @Override
    public int compareTo(Object another) {
        // Compares in reverse, so sorting puts rows with more lines first.
        return ((ListItemView$ListItemRow) another).getLineCount() - getLineCount();
    }

    public ListItemView$ListItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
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

        int textMaxWidth = Math.max(0, w - avatarView.getMeasuredWidth() - spacing);
        usernameView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        subtitleView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        // When the username and subtitle do not fit side by side, a short part keeps its full
        // width and the other part is trimmed. If neither is short, each gets half of the width
        // minus the spacing.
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

        int remainingTextHeight = Math.max(0, h - usernameView.getMeasuredHeight());
        textView.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(remainingTextHeight, MeasureSpec.AT_MOST));
        // The row reports its full available height minus the text space left unused. For example,
        // 300 available with 200 of text room and 120 used gives 220.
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

        usernameView.layout(left, top, left + usernameView.getMeasuredWidth(), top + usernameView.getMeasuredHeight());
        // The subtitle is aligned to the right edge, while the username starts just after the
        // avatar.
        subtitleView.layout(w - getPaddingRight() - subtitleView.getMeasuredWidth(), top, w - getPaddingRight(), top + subtitleView.getMeasuredHeight());
        top += usernameView.getMeasuredHeight();
        textView.layout(left, top, left + textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
    }

    public void setItem(FeedItem item) {
        this.item = item;
        // Registers with the primary item so commentary changes refresh the subtitle. It is
        // removed on detach, but an older item's observer is not removed when setItem is called
        // again.
        item.getPrimaryItem().addObserver(this);

        setTag(item);

        String text = item.getPlainText();
        if (text == null) {
            // Falls back to the excerpt only when the plain text is null, not when it is empty.
            text = item.getStrippedExcerptText();
        }
        textView.setText(text);

        if (item.authorImage != null && item.authorImage.hasValidUrl()) {
            ImageLoader.with(getContext()).newRequest()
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
        // dateCreated is multiplied by 1000 to turn seconds into milliseconds.
        String timeAgo = TimeFormatter.formatTimeAgo(getContext(), item.dateCreated * 1000L).toString();
        String provenanceText = ProvenanceFormatter.format(getContext(), item.getPrimaryItem());
        String subtitleText;
        if (provenanceText != null && provenanceText.length() > 0) {
            // Joins the time and the provenance with a middle dot, and shows only the time when
            // there is no provenance.
            subtitleText = timeAgo + " \u00b7 " + provenanceText;
        } else {
            subtitleText = timeAgo;
        }
        subtitleView.setText(subtitleText);
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem hasCommentary, int commentaryCount) {
        FlipboardManager.instance.postToMainThread(new ListItemView$ListItemRow$1(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (item != null) {
            item.getPrimaryItem().removeObserver(this);
        }
    }

    void setLineCount(final int maxLines) {
        textView.setMaxLines(maxLines);
    }

    int getLineCount() {
        // Takes the smaller of the max-lines cap and the laid-out lines, so an uncapped row
        // reports its real line count.
        return Math.min(textView.getMaxLines(), textView.getLineCount());
    }
}
