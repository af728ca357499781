/*
 * Connects a comments header to a HeaderHolder. Title, reason and socialButtons are looked up by
 * id. The likes and reflips buttons are bound to fields, and each is wired through its own
 * debouncing listener to the holder's shared onClick. unbind clears all five fields.
 */
package flipboard.gui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;

public class CommentsView$HeaderHolder$$ViewBinder<T extends CommentsView.HeaderHolder> implements ButterKnife.ViewBinder<T> {

    public void bind(ButterKnife.Finder finder, T target, Object obj) {
        target.title = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.comments_header_description, "field 'title'"), R.id.comments_header_description, "field 'title'");
        target.reason = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.comments_header_reason, "field 'reason'"), R.id.comments_header_reason, "field 'reason'");
        // The view variable holds the likes button long enough for its listener to be attached,
        // and is then reused for the reflips button.
        View view = (View) finder.findRequiredView(obj, R.id.comments_header_likes_button, "field 'likes' and method 'onClick'");
        target.likes = (TextView) finder.castView(view, R.id.comments_header_likes_button, "field 'likes'");
        view.setOnClickListener(new CommentsView$HeaderHolder$$ViewBinder$1(this, target));
        view = (View) finder.findRequiredView(obj, R.id.comments_header_reflips_button, "field 'reflips' and method 'onClick'");
        target.reflips = (TextView) finder.castView(view, R.id.comments_header_reflips_button, "field 'reflips'");
        view.setOnClickListener(new CommentsView$HeaderHolder$$ViewBinder$2(this, target));
        // socialButtons is stored as a plain View, so it needs no castView type check.
        target.socialButtons = (View) finder.findRequiredView(obj, R.id.comments_header_social_buttons, "field 'socialButtons'");
    }

    public void unbind(T target) {
        target.title = null;
        target.reason = null;
        target.likes = null;
        target.reflips = null;
        target.socialButtons = null;
    }
}
