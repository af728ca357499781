/*
 * Wires an ImagePopupActivity to its layout. bind finds the required chrome view, casts it and
 * stores it in the target. It then gives the download button a debouncing click listener that
 * calls downloadImage. unbind clears only the chrome field, because the button is never stored.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ImagePopupActivity$$ViewBinder<T extends ImagePopupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chrome, "field 'chrome'");
    target.chrome = finder.castView(view, R.id.chrome, "field 'chrome'");
    view = finder.findRequiredView(source, R.id.download_button, "method 'downloadImage'");
    ((View) view).setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View view) {
        target.downloadImage();
      }
    });
  }

  @Override public void unbind(T target) {
    target.chrome = null;
  }
}
