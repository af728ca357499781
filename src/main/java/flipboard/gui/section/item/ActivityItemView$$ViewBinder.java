/*
 * Looks up the five views that ActivityItemView's fields need inside the given source, casts each
 * one to its field's type and stores it on the target, then reads two spacing dimensions from the
 * source's resources. unbind clears only the view fields and leaves the two dimensions set.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ActivityItemView$$ViewBinder<T extends ActivityItemView> implements ViewBinder<T> {

  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the quoted string names the field in that
    // error message.
    view = finder.findRequiredView(source, R.id.activity_item_avatar, "field 'avatarImageView'");
    target.avatarImageView = finder.castView(view, R.id.activity_item_avatar, "field 'avatarImageView'");
    view = finder.findRequiredView(source, R.id.activity_item_icon, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.activity_item_icon, "field 'iconImageView'");
    view = finder.findRequiredView(source, R.id.activity_item_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.activity_item_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.activity_item_comment, "field 'commentTextView'");
    target.commentTextView = finder.castView(view, R.id.activity_item_comment, "field 'commentTextView'");
    view = finder.findRequiredView(source, R.id.activity_item_divider_bottom, "field 'bottomDividerView'");
    // The divider is kept as a plain View, so no cast is needed.
    target.bottomDividerView = view;
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // Both spacings are read as whole pixel sizes and are later used as the left margins of the
    // texts.
    target.itemSpace = res.getDimensionPixelSize(R.dimen.item_space);
    target.itemSpaceSmall = res.getDimensionPixelSize(R.dimen.item_space_small);
  }

  @Override public void unbind(T target) {
    target.avatarImageView = null;
    target.iconImageView = null;
    target.titleTextView = null;
    target.commentTextView = null;
    target.bottomDividerView = null;
  }
}
