/*
 * Connects an ImageDetailView to its inflated layout. bind finds the image and title views by id,
 * casts each to its field's type and stores it, and stops with an error if either is missing.
 * unbind clears both fields.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ImageDetailView$$ViewBinder<T extends flipboard.gui.item.ImageDetailView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.image = finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
    target.titleView = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'titleView'"), R.id.title, "field 'titleView'");
  }

  @Override
  public void unbind(T target) {
    target.image = null;
    target.titleView = null;
  }
}
