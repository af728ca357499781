/*
 * Attaches the four child views of a StatusItemView. Each is looked up by id in the source,
 * type-checked with castView and stored on the target. unbind clears the four fields again.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.SectionItemBinder;

public class StatusItemView$$ViewBinder<T extends StatusItemView> implements ViewBinder<T> {
  @Override
  public void bind(Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.status_text, "field 'statusText'");
    target.statusText = (FLTextView) finder.castView(view, R.id.status_text, "field 'statusText'");
    view = (View) finder.findRequiredView(source, R.id.attribution, "field 'attribution'");
    // The view under R.id.attribution must be a SectionItemBinder, or binding fails with a message
    // that names the field.
    target.attribution = (SectionItemBinder) finder.castView(view, R.id.attribution, "field 'attribution'");
    view = (View) finder.findRequiredView(source, R.id.status_item_attribution_social, "field 'attributionSocial'");
    target.attributionSocial = (AttributionSocial) finder.castView(view, R.id.status_item_attribution_social, "field 'attributionSocial'");
    view = (View) finder.findRequiredView(source, R.id.status_item_item_action_bar, "field 'itemActionBar'");
    target.itemActionBar = (ItemActionBar) finder.castView(view, R.id.status_item_item_action_bar, "field 'itemActionBar'");
  }

  @Override
  public void unbind(T target) {
    // With these fields null, measuring or laying out the view would dereference them, so it must
    // be bound again first.
    target.statusText = null;
    target.attribution = null;
    target.attributionSocial = null;
    target.itemActionBar = null;
  }
}
