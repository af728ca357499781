/*
 * Copies the three views of a PageboxGrid from its inflated layout into the view's package-visible
 * fields, and clears those same fields on unbind. Each id must be present. The two text views are
 * cast to the field type.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

/**
* Generated code from Butter Knife. Do not modify!
*/
public class PageboxGrid$$ViewBinder<T extends PageboxGrid> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pagebox_grid_description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.pagebox_grid_description, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.pagebox_grid_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.pagebox_grid_title, "field 'titleTextView'");
    // The header field is a plain View, so it is assigned without the cast used for the two text
    // fields.
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
  }

  @Override public void unbind(T target) {
    target.descriptionView = null;
    target.titleTextView = null;
    target.header = null;
  }
}
