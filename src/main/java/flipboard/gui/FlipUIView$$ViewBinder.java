/*
 * Finds each of the five views that FlipUIView binds by its resource id in the source, casts it to
 * the field's type and assigns it to the target. unbind clears the same five fields.
 * findRequiredView fails with the quoted field description when an id is missing, so a bound field
 * never silently stays null.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class FlipUIView$$ViewBinder<T extends flipboard.gui.FlipUIView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.flip_ui_header, "field 'header'");
    target.header = finder.castView(view, R.id.flip_ui_header, "field 'header'");
    view = finder.findRequiredView(source, R.id.flip_ui_commentary, "field 'commentary'");
    target.commentary = finder.castView(view, R.id.flip_ui_commentary, "field 'commentary'");
    view = finder.findRequiredView(source, R.id.flip_ui_grid, "field 'magazineGrid'");
    target.magazineGrid = finder.castView(view, R.id.flip_ui_grid, "field 'magazineGrid'");
    view = finder.findRequiredView(source, R.id.flip_ui_share_twitter, "field 'twitterShareToggle'");
    target.twitterShareToggle = finder.castView(view, R.id.flip_ui_share_twitter, "field 'twitterShareToggle'");
    view = finder.findRequiredView(source, R.id.flip_ui_share_facebook, "field 'facebookShareToggle'");
    target.facebookShareToggle = finder.castView(view, R.id.flip_ui_share_facebook, "field 'facebookShareToggle'");
  }

  /**
   * Drops the target's references to the layout's views. The fields stay null until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.header = null;
    target.commentary = null;
    target.magazineGrid = null;
    target.twitterShareToggle = null;
    target.facebookShareToggle = null;
  }
}
