package flipboard.gui.personal;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

/**
 * Binds the tile's views as TocGridTile's @Bind fields name them; every view is required.
 */
public class TocGridTile$$ViewBinder<T extends TocGridTile> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        target.title = finder.castView((View) finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_title, "field 'title'"), R.id.left_drawer_toc_grid_tile_title, "field 'title'");
        target.image = finder.castView((View) finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_image, "field 'image'"), R.id.left_drawer_toc_grid_tile_image, "field 'image'");
        target.message = finder.castView((View) finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_message, "field 'message'"), R.id.left_drawer_toc_grid_tile_message, "field 'message'");
        target.hoverTitles = Finder.arrayOf(
                (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_hover_title_1, "field 'hoverTitles'"), R.id.left_drawer_toc_grid_tile_hover_title_1, "field 'hoverTitles'"),
                (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_hover_title_2, "field 'hoverTitles'"), R.id.left_drawer_toc_grid_tile_hover_title_2, "field 'hoverTitles'"),
                (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_hover_title_3, "field 'hoverTitles'"), R.id.left_drawer_toc_grid_tile_hover_title_3, "field 'hoverTitles'"));
        target.gradient = finder.findRequiredView(source, R.id.gradient_top_half, "field 'gradient'");
        target.spinner = finder.castView((View) finder.findRequiredView(source, R.id.toc_grid_tile_spinner, "field 'spinner'"), R.id.toc_grid_tile_spinner, "field 'spinner'");
        target.hoverViewsStub = finder.castView((View) finder.findRequiredView(source, R.id.left_drawer_toc_grid_tile_hover_views, "field 'hoverViewsStub'"), R.id.left_drawer_toc_grid_tile_hover_views, "field 'hoverViewsStub'");
    }

    @Override
    public void unbind(T target) {
        target.title = null;
        target.image = null;
        target.message = null;
        target.hoverTitles = null;
        target.gradient = null;
        target.spinner = null;
        target.hoverViewsStub = null;
    }
}
