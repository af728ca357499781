/*
 * Binds the share screen's background view and preview image to the activity's fields, and later
 * clears both. The preview image is cast to the field's type.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ShareActivity$$ViewBinder<T extends flipboard.activities.ShareActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The lookup is required, so a layout without this id fails here rather than leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = view;
    view = finder.findRequiredView(source, R.id.preview_image, "field 'previewImage'");
    target.previewImage = finder.castView(view, R.id.preview_image, "field 'previewImage'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.previewImage = null;
  }
}
