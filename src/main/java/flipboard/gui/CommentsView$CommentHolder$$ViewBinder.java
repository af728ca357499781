/*
 * Connects a comment row to a CommentHolder. Five views are looked up by id and type-checked into
 * the holder's fields, and the avatar gets a click listener that calls onAvatarClick. Three
 * colors, one pixel size and one format string are then read from the row's resources. unbind
 * releases only the view fields.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;

public class CommentsView$CommentHolder$$ViewBinder<T extends CommentsView.CommentHolder> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, T target, Object obj) {
        // The avatar view is kept in a local variable because, after the cast, the same view also
        // receives the click listener.
        View view = (View) finder.findRequiredView(obj, R.id.comment_avatar, "field 'avatar' and method 'onAvatarClick'");
        target.avatar = (ImageView) finder.castView(view, R.id.comment_avatar, "field 'avatar'");
        view.setOnClickListener(new CommentsView$CommentHolder$$ViewBinder$1(this, target));
        // Each findRequiredView call fails with the quoted description when its id is absent, so
        // the row layout must contain all five ids.
        target.name = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.comment_name, "field 'name'"), R.id.comment_name, "field 'name'");
        target.body = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.comment_body, "field 'body'"), R.id.comment_body, "field 'body'");
        target.bodyContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(obj, R.id.comment_body_container, "field 'bodyContainer'"), R.id.comment_body_container, "field 'bodyContainer'");
        target.overflowIcon = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.comment_overflow_icon, "field 'overflowIcon'"), R.id.comment_overflow_icon, "field 'overflowIcon'");
        // Resources come from the context of the source object, which CommentHolder passes in as
        // its row view.
        Resources resources = finder.getContext(obj).getResources();
        target.commentTextColorBlack = resources.getColor(R.color.text_black);
        target.commentDefaultBackgroundColor = resources.getColor(R.color.lightgray_background);
        target.overflowColor = resources.getColor(R.color.topic_tag_border);
        // getDimensionPixelSize converts the dimension to a whole number of pixels.
        target.avatarSize = resources.getDimensionPixelSize(R.dimen.content_drawer_notification_avatar);
        target.authorAndTimestampFormat = resources.getString(R.string.publisher_author_attribution_format);
    }

    /**
     * The colors, size and format string stay set after unbind, since they hold no views.
     */
    public void unbind(T target) {
        target.avatar = null;
        target.name = null;
        target.body = null;
        target.bodyContainer = null;
        target.overflowIcon = null;
    }
}
