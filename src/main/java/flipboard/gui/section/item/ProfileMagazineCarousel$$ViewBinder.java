/*
 * Looks up the carousel's background container, cover pager, carousel view and empty-state text by
 * id under the source, and each lookup fails if its view is missing. The other three are cast to
 * their field types, while the container stays a plain View. unbind nulls all four.
 */
package flipboard.gui.section.item;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import flipboard.app.R;

public class ProfileMagazineCarousel$$ViewBinder<T extends flipboard.gui.section.item.ProfileMagazineCarousel> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    target.backgroundContainer = finder.findRequiredView(source, R.id.magazine_background_container, "field 'backgroundContainer'");
    target.magazineCoverPager = finder.castView(finder.findRequiredView(source, R.id.magazine_background_pager, "field 'magazineCoverPager'"), R.id.magazine_background_pager, "field 'magazineCoverPager'");
    target.magazineCarouselView = finder.castView(finder.findRequiredView(source, R.id.magazine_carousel, "field 'magazineCarouselView'"), R.id.magazine_carousel, "field 'magazineCarouselView'");
    target.emptyStateTextView = finder.castView(finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateTextView'"), R.id.empty_state_text, "field 'emptyStateTextView'");
  }

  /**
   * The carousel's onMeasure and onLayout read these fields, so they must not run after this.
   */
  @Override public void unbind(T target) {
    target.backgroundContainer = null;
    target.magazineCoverPager = null;
    target.magazineCarouselView = null;
    target.emptyStateTextView = null;
  }
}
