/*
 * Binds one likes row for a LikesHolder: the container, the avatar, the author name and the bottom
 * text views, plus the row icon size and a default avatar drawable. A click on the container is
 * passed to the holder's onClick through a debouncing listener. unbind clears only the four view
 * references; iconSize and defaultAvatar stay set.
 */
package flipboard.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class SocialInfoFragment$LikesHolder$$ViewBinder<T extends SocialInfoFragment.LikesHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container' and method 'onClick'");
    target.container = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap cannot open
    // a section twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.listview_icon, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.listview_icon, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.toptext, "field 'authorName'");
    target.authorName = finder.castView(view, R.id.toptext, "field 'authorName'");
    view = finder.findRequiredView(source, R.id.bottomtext, "field 'bottomText'");
    target.bottomText = finder.castView(view, R.id.bottomtext, "field 'bottomText'");
    Resources res = finder.getContext(source).getResources();
    target.iconSize = res.getDimensionPixelSize(R.dimen.row_icon_size);
    target.defaultAvatar = res.getDrawable(R.drawable.avatar_default);
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.avatar = null;
    target.authorName = null;
    target.bottomText = null;
  }
}
