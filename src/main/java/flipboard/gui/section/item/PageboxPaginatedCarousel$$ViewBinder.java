/*
 * Connects the carousel's four layout children to its fields, and unbind clears them again. bind
 * looks up each view in the source by its id as a required view and casts it to the field's type,
 * so a layout missing one fails with that field's name in the message.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class PageboxPaginatedCarousel$$ViewBinder<T extends flipboard.gui.section.item.PageboxPaginatedCarousel> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.carousel_title, "field 'pageboxCarouselTitleView'");
    target.pageboxCarouselTitleView = finder.castView(view, R.id.carousel_title, "field 'pageboxCarouselTitleView'");
    view = finder.findRequiredView(source, R.id.carousel_background_darkening, "field 'backgroundDarkeningView'");
    // The darkening overlay is kept as a plain View, so it needs no cast.
    target.backgroundDarkeningView = view;
    view = finder.findRequiredView(source, R.id.carousel_background_pager, "field 'backgroundPager'");
    target.backgroundPager = finder.castView(view, R.id.carousel_background_pager, "field 'backgroundPager'");
    view = finder.findRequiredView(source, R.id.carousel, "field 'carouselView'");
    target.carouselView = finder.castView(view, R.id.carousel, "field 'carouselView'");
  }

  @Override public void unbind(T target) {
    target.pageboxCarouselTitleView = null;
    target.backgroundDarkeningView = null;
    target.backgroundPager = null;
    target.carouselView = null;
  }
}
