/*
 * Declares what a post item holder exposes: buttons by numeric id, binding to a section and item,
 * and its root view.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface PostItemHolder {
    View getButtonView(int buttonId);
    void setButtonClickListener(int i, View.OnClickListener onClickListener);
    void bind(Section section, FeedItem feedItem);
    FeedItem getItem();
    View getView();
}
