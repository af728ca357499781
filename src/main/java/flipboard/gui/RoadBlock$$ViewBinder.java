/*
 * Binds and releases RoadBlock's logo image view for ButterKnife: bind finds the required logo
 * view in the source and casts it into serviceLogo, and unbind clears that reference.
 */
package flipboard.gui;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class RoadBlock$$ViewBinder<T extends RoadBlock> implements ViewBinder<T> {

    @Override
    public void bind(final Finder finder, final T target, Object source) {
        target.serviceLogo = finder.castView(finder.findRequiredView(source, R.id.road_block_logo, "field 'serviceLogo'"), R.id.road_block_logo, "field 'serviceLogo'");
    }

    @Override
    public void unbind(T target) {
        target.serviceLogo = null;
    }
}
