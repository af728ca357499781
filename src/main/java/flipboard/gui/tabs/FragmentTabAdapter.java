package flipboard.gui.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pages of a ViewPager shown under a {@link SlidingTabLayout}. Besides the page titles it gives
 * each tab an icon and a badge count, and it keeps the fragment of every page that exists and the
 * one that is currently shown.
 */
public abstract class FragmentTabAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private final SparseArray<T> fragments = new SparseArray<>();
    /** The page the pager shows now (set by the pager through setPrimaryItem). */
    public T currentFragment;

    public FragmentTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        T fragment = (T) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (T) object;
    }

    /**
     * The fragment of the page at position, or null while the pager holds none for it.
     */
    public T getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Drawable of the tab's icon, 0 for a tab without one.
     */
    public int getPageIcon(int position) {
        return 0;
    }

    /**
     * Number shown on the tab's badge; 0 hides the badge.
     */
    public int getBadgeCount(int position) {
        return 0;
    }
}
