/*
 * Binds a MagazineHolder's cover image and title views from the tile layout, failing if either is
 * absent. unbind clears both references. No click listener is attached here.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SocialInfoFragment$MagazineHolder$$ViewBinder<T extends SocialInfoFragment.MagazineHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.magazine_tile_image, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.magazine_tile_image, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.magazine_tile_title, "field 'title'");
    target.title = finder.castView(view, R.id.magazine_tile_title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.coverImage = null;
    target.title = null;
  }
}
