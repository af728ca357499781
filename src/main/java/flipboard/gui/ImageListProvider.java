/*
 * Supplies one image page per item, with the subclass's getImage choosing each item's Image.
 * a(container, position) makes a black-backed FLMediaView, starts loading that image into it, adds
 * it to the container and records it by position; the three-argument a removes it again, c reports
 * the item count, and the two-argument a treats the returned view itself as the page key.
 */
package flipboard.gui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.Image;
import flipboard.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageListProvider<T> extends android.support.v4.view.PagerAdapter {

    private final List<T> items = new ArrayList<>();
    private SparseArray<View> views = new SparseArray<>();

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        T item = items.get(position);
        FLMediaView imageView = new FLMediaView(container.getContext());
        imageView.setBackgroundResource(R.color.black);
        ImageLoader.with(container.getContext()).load(getImage(item)).into(imageView);
        views.put(position, imageView);
        container.addView(imageView);
        return imageView;
    }

    /**
     * The items are copied into this provider's own list, so later changes to the caller's list do
     * not reach it.
     */
    public ImageListProvider(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View) object));
        views.remove(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract Image getImage(T item);
}
