/*
 * Binds TocSubTabsFragment's pager and sliding tab fields to views by id, and the finder fails if
 * either view is missing or of the wrong type. unbind clears both fields.
 */
package flipboard.gui.toc;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class TocSubTabsFragment$$ViewBinder<T extends flipboard.gui.toc.TocSubTabsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toc_sub_tab_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.toc_sub_tab_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toc_sub_sliding_tabs, "field 'slidingTabLayout'");
    target.slidingTabLayout = finder.castView(view, R.id.toc_sub_sliding_tabs, "field 'slidingTabLayout'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
    target.slidingTabLayout = null;
  }
}
