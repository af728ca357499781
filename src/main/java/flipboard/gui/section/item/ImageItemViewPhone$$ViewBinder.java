/*
 * Connects ImageItemViewPhone's four bound fields to views found by id in the given source. bind
 * looks up each view as required and casts the action bar and social attribution to their field
 * types. unbind sets all four fields back to null, so the target stops holding those views.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ImageItemViewPhone$$ViewBinder<T extends flipboard.gui.section.item.ImageItemViewPhone> implements ViewBinder<T> {
  @Override 
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gradient_top, "field 'topGradient'");
    target.topGradient = view;
    view = finder.findRequiredView(source, R.id.gradient_bottom, "field 'bottomGradient'");
    target.bottomGradient = view;
    view = finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
    // castView converts the found view to the field's declared type. The two gradients are plain
    // View fields, so they need no cast.
    target.itemActionBar = finder.castView(view, R.id.item_action_bar, "field 'itemActionBar'");
    view = finder.findRequiredView(source, R.id.attribution_social, "field 'attributionSocial'");
    target.attributionSocial = finder.castView(view, R.id.attribution_social, "field 'attributionSocial'");
  }

  @Override public void unbind(T target) {
    target.topGradient = null;
    target.bottomGradient = null;
    target.itemActionBar = null;
    target.attributionSocial = null;
  }
}
