/*
 * Binds a SocialInfoFragment's toolbar, refresh layout and list from the inflated root and reads
 * its tile spacing in pixels. Each required view that is absent or of the wrong type makes the
 * finder fail at bind time. unbind clears only the three view references, so spacing keeps its
 * last value.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SocialInfoFragment$$ViewBinder<T extends SocialInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.spacing = res.getDimensionPixelSize(R.dimen.dynamic_grid_view_tile_spacing);
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.refreshLayout = null;
    target.list = null;
  }
}
