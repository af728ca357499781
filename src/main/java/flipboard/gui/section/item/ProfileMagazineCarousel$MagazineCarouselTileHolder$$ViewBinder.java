/*
 * Binds a magazine tile holder's title and description text views from the title and sub_title
 * ids. Either lookup fails if its view is missing, and unbind clears both.
 */
package flipboard.gui.section.item;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import flipboard.app.R;

public class ProfileMagazineCarousel$MagazineCarouselTileHolder$$ViewBinder<T extends flipboard.gui.section.item.ProfileMagazineCarousel.MagazineCarouselTileHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    // The tile's click listener is set by the holder's constructor, not here.
    target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.title, "field 'titleTextView'"), R.id.title, "field 'titleTextView'");
    target.descriptionTextView = finder.castView(finder.findRequiredView(source, R.id.sub_title, "field 'descriptionTextView'"), R.id.sub_title, "field 'descriptionTextView'");
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.descriptionTextView = null;
  }
}
