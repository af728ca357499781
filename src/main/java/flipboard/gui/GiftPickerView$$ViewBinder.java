/*
 * Binds GiftPickerView's ribbon, title, description, grid and bottom bar from the inflated layout,
 * and makes a debounced tap on the bottom bar call sendGift. It also reads the bottom bar height
 * from the dimension resources. Unbind clears the five view references but leaves the height in
 * place.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class GiftPickerView$$ViewBinder<T extends GiftPickerView>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, final T view, Object obj)
    {
        view.ribbonView = (View)finder.findRequiredView(obj, R.id.gift_ribbon, "field 'ribbonView'");
        view.titleTextView = (View)finder.findRequiredView(obj, R.id.gift_title, "field 'titleTextView'");
        view.descriptionTextView = (View)finder.findRequiredView(obj, R.id.gift_description, "field 'descriptionTextView'");
        view.gridView = (FLDynamicGridView)finder.castView((View)finder.findRequiredView(obj, R.id.gift_grid, "field 'gridView'"), R.id.gift_grid, "field 'gridView'");
        // One lookup serves both the bottomBar field and the click handler, which is why the
        // description string names both.
        View bottomBar = (View)finder.findRequiredView(obj, R.id.gift_bottom_bar, "field 'bottomBar' and method 'sendGift'");
        view.bottomBar = bottomBar;
        bottomBar.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view1)
            {
                view.sendGift();
            }

        });
        // The height comes from resources rather than from a view, so unbind has nothing to reset
        // for it.
        view.bottomBarHeight = finder.getContext(obj).getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height);
    }

    @Override
    public void unbind(T t)
    {
        t.ribbonView = null;
        t.titleTextView = null;
        t.descriptionTextView = null;
        t.gridView = null;
        t.bottomBar = null;
    }
}
