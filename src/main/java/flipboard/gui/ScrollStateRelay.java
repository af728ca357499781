/*
 * A ViewPager page transformer that, on every scroll step, shifts each position-aware page
 * sideways in proportion to its offset and passes the raw offset to the page. Other pages are left
 * untouched.
 */
package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
* Shifts carousel pages horizontally while they scroll and passes their position on to them.
*/
final class ScrollStateRelay implements ViewPager.PageTransformer {
    final CarouselView carousel;

    ScrollStateRelay(CarouselView carousel) {
        this.carousel = carousel;
    }

    @Override
    public final void transformPage(View page, float position) {
        if (page instanceof PositionAwareView) {
            // Shift by two thirds of the width the page has beyond the scaled width, scaled by the page's offset.
            page.setTranslationX((page.getWidth() - carousel.scaledWidth) * 2 / 3 * -position);
            ((PositionAwareView) page).setPosition(position);
        }
    }
}
