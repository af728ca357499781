/*
 * Supplies pages to a CarouselView's ViewPager from the items list and builds each page through
 * viewProvider. When the pager destroys a page, its view goes into a pool keyed by view type;
 * instantiateItem takes a view from that pool for the same type and hands it to viewProvider for
 * reuse. The page view itself is the key object returned to the pager, so isViewFromObject can
 * compare by identity.
 */
package flipboard.gui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import flipboard.toolbox.RecycleBin;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for a {@link CarouselView}. Views are recycled by view type.
 */
final class ItemAdapter2 extends PagerAdapter {
    final CarouselView carousel;
    /**
     * Raw list read by position; its size is the page count, so it should not change without
     * notifying the pager.
     */
    final List items = new ArrayList();
    private final RecycleBin<Integer> viewPool = new RecycleBin<>(10, 3);
    /**
     * Must be set before the pager first asks for a page, because instantiateItem and destroyItem
     * both call it without a null check.
     */
    ViewAdapter viewProvider;

    ItemAdapter2(CarouselView carousel) {
        this.carousel = carousel;
    }


    @Override
    public final int getCount() {
        return items.size();
    }

    final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object instantiateItem(ViewGroup container, int position) {
        Object item = getItem(position);
        // The pooled view, if any, is passed as convertView so the provider can rebind it instead
        // of inflating.
        View recycledView = viewPool.remove(viewProvider.getViewType(position), View.class);
        View view = viewProvider.getView(item, position, recycledView, container);
        // Position-aware pages learn the carousel's scaled and container widths once, when they
        // are created.
        if (view instanceof PositionAwareView) {
            ((PositionAwareView) view).setSize(carousel.scaledWidth, carousel.containerWidth);
        }
        container.addView(view);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        getItem(position);
        // The view type is looked up again by position, so the view goes back to the right bucket
        // only if the type for that position has not changed since it was created.
        viewPool.add(viewProvider.getViewType(position), object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
