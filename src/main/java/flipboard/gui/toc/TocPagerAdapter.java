/*
 * Supplies the table-of-contents tabs: a grid of all tiles, people, topics when present, and the
 * accounts page. pageTypes maps each tab position to a page type, and getItem and getPageTitle
 * both switch on that type, so a new page needs an entry in the map and a case in each switch.
 */
package flipboard.gui.toc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;

import flipboard.activities.BaseVisibleFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.personal.ServicesDrawerFragment;
import flipboard.gui.personal.TocDrawerListFragment;
import flipboard.gui.personal.TocDrawerListFragment.Filter;
import flipboard.gui.personal.TocGridFragment;
import flipboard.gui.tabs.FragmentTabAdapter;

public final class TocPagerAdapter extends FragmentTabAdapter<BaseVisibleFragment> {
    /**
     * Keys are tab positions and values are page types: 0 grid, 1 people, 2 topics, 3 accounts.
     */
    final SparseIntArray pageTypes;

    public TocPagerAdapter(FragmentManager fragmentManager, boolean hasTopics) {
        super(fragmentManager);
        // This is only the initial capacity; the size that getCount returns comes from the puts
        // below.
        this.pageTypes = new SparseIntArray(hasTopics ? 4 : 3);
        this.pageTypes.put(0, 0);
        this.pageTypes.put(1, 1);
        if (hasTopics) {
            this.pageTypes.put(2, 2);
            this.pageTypes.put(3, 3);
            return;
        }
        // Without topics, tab 2 shows accounts: positions 0, 1 and 2 map to types 0, 1 and 3.
        this.pageTypes.put(2, 3);
    }

    @Override
    public final Fragment getItem(int index) {
        BaseVisibleFragment fragment;
        // Each call builds a new fragment for the type; nothing is cached in this class.
        switch (this.pageTypes.get(index)) {
            case 0:
                fragment = new TocGridFragment();
                break;
            case 1:
                fragment = TocDrawerListFragment.newInstance(Filter.PEOPLE);
                break;
            case 2:
                fragment = TocDrawerListFragment.newInstance(Filter.TOPICS);
                break;
            case 3:
                fragment = ServicesDrawerFragment.newInstance(true);
                break;
            default:
                throw new IllegalStateException("Trying to create fragment for invalid position: " + index);
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        // Three tabs without topics, four with them.
        return this.pageTypes.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        switch (this.pageTypes.get(position)) {
            case 0:
                return FlipboardApplication.instance.getResources().getString(R.string.all_tiles);
            case 1:
                return FlipboardApplication.instance.getResources().getString(R.string.toc_people);
            case 2:
                return FlipboardApplication.instance.getResources().getString(R.string.toc_topics);
            case 3:
                return FlipboardApplication.instance.getResources().getString(R.string.your_accounts);
            default:
                throw new IllegalStateException("Try to get title for invalid position: " + position);
        }
    }

    @Override
    public final int getPageIcon(int position) {
        // Every tab reports 0 as its icon.
        return 0;
    }
}
