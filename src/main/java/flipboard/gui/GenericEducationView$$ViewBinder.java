/*
 * Binds the five views that GenericEducationView declares. For each one, it finds the view by its
 * resource id in the source, casts it to the field's declared type and assigns it to the target.
 * findRequiredView fails with the quoted field description when an id is missing, so no bound
 * field silently stays null. unbind sets the same five fields back to null, releasing the target's
 * hold on the layout's views.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class GenericEducationView$$ViewBinder<T extends flipboard.gui.GenericEducationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edu_module_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.edu_module_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.edu_module_body, "field 'bodyTextView'");
    target.bodyTextView = finder.castView(view, R.id.edu_module_body, "field 'bodyTextView'");
    view = finder.findRequiredView(source, R.id.edu_module_background, "field 'backgroundImageView'");
    target.backgroundImageView = finder.castView(view, R.id.edu_module_background, "field 'backgroundImageView'");
    view = finder.findRequiredView(source, R.id.edu_module_button, "field 'buttonView'");
    target.buttonView = finder.castView(view, R.id.edu_module_button, "field 'buttonView'");
    view = finder.findRequiredView(source, R.id.edu_module_header_icon, "field 'headerIconView'");
    target.headerIconView = finder.castView(view, R.id.edu_module_header_icon, "field 'headerIconView'");
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.bodyTextView = null;
    target.backgroundImageView = null;
    target.buttonView = null;
    target.headerIconView = null;
  }
}
