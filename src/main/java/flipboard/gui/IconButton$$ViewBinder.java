/*
 * Connects IconButton's icon and text fields to child views found by id in source, and clears both
 * references on unbind.
 */
package flipboard.gui;

import butterknife.ButterKnife;

import flipboard.app.R;

public class IconButton$$ViewBinder<T extends flipboard.gui.IconButton> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the field description if the id is absent, so a layout lacking
    // either child fails at bind time.
    target.iconImageView = finder.castView(finder.findRequiredView(source, R.id.icon_button_icon, "field 'iconImageView'"), R.id.icon_button_icon, "field 'iconImageView'");

    target.textView = finder.castView(finder.findRequiredView(source, R.id.icon_button_text, "field 'textView'"), R.id.icon_button_text, "field 'textView'");
  }

  @Override
  public void unbind(T target) {
    target.iconImageView = null;
    target.textView = null;
  }
}
