/*
 * Fills the toolbar's busyViewSize with the pixel size of fltoolbar_busyview_size from the
 * source's resources; unbind has nothing to release.
 */
package flipboard.gui.actionbar;

import butterknife.ButterKnife;

import flipboard.app.R;

public class FLToolbar$$ViewBinder<T extends FLToolbar> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T toolbar, Object source) {
        toolbar.busyViewSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.fltoolbar_busyview_size);
    }

    @Override
    public void unbind(T toolbar) {
    }
}
