/*
 * Connects an inflated ItemActionBar to its layout children. bind looks up each required child by
 * id in source, casts it to the field's declared type and stores it on the target. It also
 * attaches the numbered debouncing listeners to the share button, like button, comment text and
 * activity text. unbind nulls the eight view fields but leaves those listeners on the views.
 * ItemActionBar.init runs the binding right after inflating its layout, so every id here must
 * exist in that layout.
 */
package flipboard.gui.section;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.TopicTagView;

public class ItemActionBar$$ViewBinder<T extends ItemActionBar> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails instead of returning null when the id is absent, and castView
        // fails when the view is not the declared type; the description string goes into the error
        // message.
        target.flipButton = ((FLChameleonImageView) finder.castView(((View) finder.findRequiredView(source, R.id.item_action_bar_flip_button, "field \'flipButton\'")), R.id.item_action_bar_flip_button, "field \'flipButton\'"));
        // The view is kept in a local so one lookup serves both the field cast and the listener;
        // the description names both the field and the method that depend on it.
        View view = ((View) finder.findRequiredView(source, R.id.item_action_bar_share_button, "field \'shareButton\' and method \'onShareClicked\'"));
        target.shareButton = ((FLChameleonImageView) finder.castView(view, R.id.item_action_bar_share_button, "field \'shareButton\'"));
        view.setOnClickListener(new ItemActionBar$$ViewBinder$1(this, target));
        View view2 = ((View) finder.findRequiredView(source, R.id.item_action_bar_like_button, "field \'likeButton\' and method \'onSocialLikeClick\'"));
        target.likeButton = ((FLChameleonImageView) finder.castView(view2, R.id.item_action_bar_like_button, "field \'likeButton\'"));
        view2.setOnClickListener(new ItemActionBar$$ViewBinder$2(this, target));
        View view3 = ((View) finder.findRequiredView(source, R.id.item_action_bar_comment_text, "field \'commentTextView\' and method \'onSocialCommentClick\'"));
        target.commentTextView = ((FLStaticTextView) finder.castView(view3, R.id.item_action_bar_comment_text, "field \'commentTextView\'"));
        view3.setOnClickListener(new ItemActionBar$$ViewBinder$3(this, target));
        target.commentIconView = ((ImageView) finder.castView(((View) finder.findRequiredView(source, R.id.item_action_bar_comment_icon, "field \'commentIconView\'")), R.id.item_action_bar_comment_icon, "field \'commentIconView\'"));
        target.topicTagView = ((TopicTagView) finder.castView(((View) finder.findRequiredView(source, R.id.item_action_bar_topic_tag, "field \'topicTagView\'")), R.id.item_action_bar_topic_tag, "field \'topicTagView\'"));
        // The activity text and the comment text both lead to onSocialCommentClick, through two
        // separate listener classes.
        View view4 = ((View) finder.findRequiredView(source, R.id.item_action_bar_activity_text, "field \'activityText\' and method \'onSocialCommentClick\'"));
        target.activityText = ((FLTextView) finder.castView(view4, R.id.item_action_bar_activity_text, "field \'activityText\'"));
        view4.setOnClickListener(new ItemActionBar$$ViewBinder$4(this, target));
        target.actionItemsContainer = ((LinearLayout) finder.castView(((View) finder.findRequiredView(source, R.id.item_action_bar_button_container, "field \'actionItemsContainer\'")), R.id.item_action_bar_button_container, "field \'actionItemsContainer\'"));
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the listeners set in bind keep a reference to the
        // target.
        target.flipButton = null;
        target.shareButton = null;
        target.likeButton = null;
        target.commentTextView = null;
        target.commentIconView = null;
        target.topicTagView = null;
        target.activityText = null;
        target.actionItemsContainer = null;
    }
}
