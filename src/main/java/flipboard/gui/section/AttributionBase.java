package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.List;

/**
 * The attribution header of an item (author avatar, title, service icon and the like, comment and
 * share buttons). Subclasses look up their views and lay them out; this class holds what they
 * share: the bound item, the buttons and their colouring, the spacings and the row layout.
 */
public abstract class AttributionBase extends FLViewGroup implements SectionItemBinder {
    protected FlipboardActivity activity;
    protected Section section;
    protected FeedItem feedItem;
    /** The item whose author is shown: the primary item of feedItem. */
    protected FeedItem primaryItem;

    protected ImageView avatarView;
    protected FLTextView titleView;
    protected FLMediaView serviceIconView;

    protected AttributionButtonWithText likeButton;
    protected AttributionButtonWithText commentButton;
    protected AttributionButtonWithText shareButton;
    /** The button views added to this layout, laid out as one row. */
    protected List<View> buttons;

    protected boolean inverted;
    protected boolean buttonsUpdated;
    protected boolean lastLiked;
    protected boolean lastHasLikes;
    protected boolean lastInverted;

    protected final int itemSpace;
    protected final int spacing;
    protected final int serviceIconMarginRight;

    public AttributionBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        spacing = getResources().getDimensionPixelSize(R.dimen.item_space_small);
        serviceIconMarginRight = getResources().getDimensionPixelSize(R.dimen.item_space_very_small);
    }

    /**
     * Shows the like and comment counts of the commentary on their buttons.
     */
    protected void setCommentary(CommentaryResult.Item commentary) {
        int likes = commentary != null ? commentary.likeCount : 0;
        int comments = commentary != null ? commentary.commentCount : 0;
        if (likeButton != null) {
            likeButton.setCount(likes);
        }
        if (commentButton != null) {
            commentButton.setCount(comments);
        }
    }

    /**
     * Re-applies the buttons' state and the colours after a bind, a like or an inverted change.
     */
    protected void onLoadMore() {
        updateButtons();
        updateColors();
    }

    /**
     * Configures the buttons for the item's service, again only when the liked or inverted state
     * changed since the last time.
     */
    protected void updateButtons() {
        if (primaryItem == null) {
            return;
        }
        if (!buttonsUpdated || primaryItem.isLiked != lastLiked || lastInverted != inverted) {
            String serviceName = primaryItem.socialServiceName();
            ConfigService service = FlipboardManager.instance.getConfigService(serviceName != null ? serviceName : "flipboard");
            lastLiked = primaryItem.isLiked;
            if (likeButton != null) {
                likeButton.configure(service, AttributionButtonWithText.Type.like, lastLiked, inverted);
            }
            if (commentButton != null) {
                commentButton.configure(service, AttributionButtonWithText.Type.comment, false, inverted);
            }
            if (shareButton != null) {
                shareButton.configure(service, AttributionButtonWithText.Type.share, false, inverted);
            }
        }
        buttonsUpdated = true;
        lastInverted = inverted;
    }

    protected void updateColors() {
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        }
    }

    /** Measures the view at its own wanted size. */
    protected final void measureWrapContent(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * Lays out the visible views left to right from (left, top), spacing apart, and returns the
     * height of the row.
     */
    protected final int layoutViewsHorizontally(int left, int top, List<View> views) {
        int x = left;
        int rowHeight = 0;
        for (View v : views) {
            if (v.getVisibility() != GONE) {
                v.layout(x, top, x + v.getMeasuredWidth(), top + v.getMeasuredHeight());
                x += v.getMeasuredWidth() + spacing;
                rowHeight = Math.max(rowHeight, v.getMeasuredHeight());
            }
        }
        return rowHeight;
    }
}
