/*
 * Fills MainActivity's pager and slidingTabLayout from the inflated layout by id when
 * ButterKnife.bind runs, and clears both in unbind. findRequiredView fails if an id is missing, so
 * both views must exist in main_activity_layout; the quoted string names the field in that
 * failure.
 */
package flipboard.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.pager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.main_activity_pager, "field 'pager'"), R.id.main_activity_pager, "field 'pager'");
        target.slidingTabLayout = (SlidingTabLayout) finder.castView((View) finder.findRequiredView(source, R.id.main_activity_sliding_tabs, "field 'slidingTabLayout'"), R.id.main_activity_sliding_tabs, "field 'slidingTabLayout'");
    }

    @Override
    public void unbind(T target) {
        target.pager = null;
        target.slidingTabLayout = null;
    }
}
