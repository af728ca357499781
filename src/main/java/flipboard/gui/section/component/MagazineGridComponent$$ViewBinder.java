/*
 * Fills the component's two mask colors from app resources when ButterKnife.bind runs in
 * MagazineGridComponent's constructor. unbind has nothing to clear, because only int color values
 * are set.
 */
package flipboard.gui.section.component;

import android.content.res.Resources;

import butterknife.ButterKnife;

import flipboard.app.R;

public class MagazineGridComponent$$ViewBinder<T extends MagazineGridComponent> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        Resources res = finder.getContext(source).getResources();
        target.selectedMask = res.getColor(R.color.brand_red_60);
        target.unselectedMask = res.getColor(R.color.image_foreground_darkening_gray_40);
    }

    @Override
    public void unbind(T target) {
    }
}
