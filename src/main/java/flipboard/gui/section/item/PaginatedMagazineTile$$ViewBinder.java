/*
 * Connects a magazine tile's six child views to its fields and clears them in unbind. Title,
 * subtitle and white border are looked up as required views, so a layout without them fails at
 * bind with the field's name. Promoted label, description and follow button are looked up as
 * optional, and the tile's code checks those fields for null before use.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class PaginatedMagazineTile$$ViewBinder<T extends flipboard.gui.section.item.PaginatedMagazineTile> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'subTitleView'");
    target.subTitleView = finder.castView(view, R.id.sub_title, "field 'subTitleView'");
    view = finder.findOptionalView(source, R.id.promoted_label, null);
    target.promotedLabelView = finder.castView(view, R.id.promoted_label, "field 'promotedLabelView'");
    view = finder.findRequiredView(source, R.id.white_border, "field 'whiteBorderView'");
    // The white border needs no cast because its field is a plain View.
    target.whiteBorderView = view;
    view = finder.findOptionalView(source, R.id.description, null);
    target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
    view = finder.findOptionalView(source, R.id.follow_button, null);
    target.followButtonView = finder.castView(view, R.id.follow_button, "field 'followButtonView'");
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.subTitleView = null;
    target.promotedLabelView = null;
    target.whiteBorderView = null;
    target.descriptionView = null;
    target.followButtonView = null;
  }
}
