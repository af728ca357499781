/*
 * Declares the contract for a post card's content handler. It covers finding child views, binding
 * a Section and FeedItem, measuring and laying out content inside a host view, exposing buttons by
 * numeric id, and setting display states such as inverted, highlighted and divider visibility.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface PostItemController {
    View getButtonView(int buttonId);
    void bindViews();
    void measureContent(int widthMeasureSpec, int heightMeasureSpec);
    void setImagePadding(int left, int top, int right);
    void layoutContent(int l, int t, int w, int b);
    void setButtonClickListener(int buttonId, View.OnClickListener onClickListener);
    void setLayout(PostItemView.Layout layout);
    void bind(Section section, FeedItem feedItem);
    void setInverted(boolean inverted);
    void reset();
    void setImageHeight(int height);
    void setHighlighted(boolean highlight);
    FeedItem getItem();
    void setDividerVisible(boolean visible);
    int getImageHeight();
    PostItemView.Layout getLayout();
    void scheduleTracking();
}
