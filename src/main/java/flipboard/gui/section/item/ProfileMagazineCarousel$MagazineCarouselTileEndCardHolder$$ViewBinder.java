/*
 * Binds the end-card holder's moreTextView by id. It also sets a debouncing click listener on the
 * view_all_button view that calls onClickViewAll on the target. unbind clears only moreTextView;
 * the listener stays on the view.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder$$ViewBinder<T extends flipboard.gui.section.item.ProfileMagazineCarousel.MagazineCarouselTileEndCardHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    target.moreTextView = finder.castView(finder.findRequiredView(source, R.id.magazine_tile_more, "field 'moreTextView'"), R.id.magazine_tile_more, "field 'moreTextView'");
    View view;
    view = finder.findRequiredView(source, R.id.view_all_button, "method 'onClickViewAll'");
    // Debouncing filters rapid repeat taps before they reach onClickViewAll.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickViewAll();
      }
    });
  }

  @Override public void unbind(T target) {
    target.moreTextView = null;
  }
}
