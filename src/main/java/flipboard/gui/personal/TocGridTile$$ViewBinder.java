/*
 * bind finds each of the tile's views by id within source, casts it to its field's type and stores
 * it on target. A missing required view makes bind fail with that field's description. unbind
 * nulls every field, so the tile keeps no references to its views.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

/**
 * The tile binds itself twice: at inflation, before its hover stub is inflated, and again after; so the
 * stub and the hover titles inside it are optional.
 */
public class TocGridTile$$ViewBinder<T extends TocGridTile> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the given description when the id is absent; castView then casts
    // the view to the field's type.
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_title, "field 'title'");
    target.title = finder.castView(view, R.id.left_drawer_toc_grid_tile_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_image, "field 'image'");
    target.image = finder.castView(view, R.id.left_drawer_toc_grid_tile_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_message, "field 'message'");
    target.message = finder.castView(view, R.id.left_drawer_toc_grid_tile_message, "field 'message'");
    // Each hover title is looked up as optional, so arrayOf may receive null for a title that is
    // not in the view tree yet.
    target.hoverTitles = Finder.arrayOf(
        (flipboard.gui.FLStaticTextView) finder.findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_1, "field 'hoverTitles'"),
        (flipboard.gui.FLStaticTextView) finder.findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_2, "field 'hoverTitles'"),
        (flipboard.gui.FLStaticTextView) finder.findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_title_3, "field 'hoverTitles'"));
    view = finder.findRequiredView(source, R.id.gradient_top_half, "field 'gradient'");
    // The gradient field is a plain View, so no cast is needed.
    target.gradient = view;
    view = finder.findRequiredView(source, R.id.toc_grid_tile_spinner, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.toc_grid_tile_spinner, "field 'spinner'");
    // Optional, with no description, so a missing stub does not fail the bind.
    view = finder.findOptionalView(source, R.id.left_drawer_toc_grid_tile_hover_views, null);
    target.hoverViewsStub = finder.castView(view, R.id.left_drawer_toc_grid_tile_hover_views, "field 'hoverViewsStub'");
  }

  /**
   * Every field set in bind is nulled here, the hover array included.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.image = null;
    target.message = null;
    target.hoverTitles = null;
    target.gradient = null;
    target.spinner = null;
    target.hoverViewsStub = null;
  }
}
