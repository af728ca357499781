/*
 * Fragment that shows TOC sub-tabs in a ViewPager with a sliding tab strip backed by
 * TocPagerAdapter. onCreateView binds the views and creates the adapter, and onResume jumps to the
 * tab named by the activity intent. Visibility changes are passed to the adapter's current child
 * fragment, but only while that child is resumed.
 */
package flipboard.gui.toc;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.BaseVisibleFragment;
import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.FlipboardManager;

public class TocSubTabsFragment extends BaseVisibleFragment {
    private TocPagerAdapter adapter;
    @Bind(R.id.toc_sub_tab_pager) ViewPager pager;
    @Bind(R.id.toc_sub_sliding_tabs) SlidingTabLayout slidingTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toc_sub_tabs, container, false);
        ButterKnife.bind(this, view);
        adapter = new TocPagerAdapter(getChildFragmentManager(), FlipboardManager.instance.shouldShowTopicPicker());
        pager.setAdapter(adapter);
        slidingTabLayout.setViewPager(1, pager, adapter);
        slidingTabLayout.setSelectedIndicatorColors(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 means the extra is absent, which leaves the pager on its current page.
        int tabType = getActivity().getIntent().getIntExtra("extra_toc_subtab", -1);
        if (tabType != -1) {
            int indexToShow = adapter.pageTypes.indexOfValue(tabType);
            // Switches without animation, so the requested tab shows at once.
            pager.setCurrentItem(indexToShow, false);
        }
    }

    @Override
    public final void onVisible(boolean firstResume) {
        super.onVisible(firstResume);
        // adapter is null until onCreateView runs, so earlier calls skip forwarding.
        BaseVisibleFragment currentFragment = adapter != null ? adapter.currentFragment : null;
        if (currentFragment != null && currentFragment.isResumed()) {
            currentFragment.onVisible(firstResume);
        }
    }

    @Override
    public final void onInvisible(boolean finishing) {
        BaseVisibleFragment currentFragment = adapter != null ? adapter.currentFragment : null;
        // Here the child is told before super runs, the reverse of the order in onVisible.
        if (currentFragment != null && currentFragment.isResumed()) {
            currentFragment.onInvisible(finishing);
        }
        super.onInvisible(finishing);
    }
}
