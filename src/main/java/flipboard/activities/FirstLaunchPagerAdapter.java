/*
 * Maps pager positions to first-launch pages: the cover then the topic picker, or only the topic
 * picker when the cover is skipped.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;
import android.util.SparseIntArray;

public final class FirstLaunchPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    /**
     * Maps position to page type, where 0 is the cover fragment and 1 is the topic picker. Its
     * size is the page count.
     */
    final SparseIntArray pageTypes;

    public FirstLaunchPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, boolean skipCoverPage) {
        super(fragmentManager);
        this.pageTypes = new SparseIntArray(skipCoverPage ? 1 : 2);
        if (skipCoverPage) {
            this.pageTypes.put(0, 1);
        } else {
            this.pageTypes.put(0, 0);
            this.pageTypes.put(1, 1);
        }
    }

    @Override
    public final Fragment getItem(int position) {
        // SparseIntArray.get returns 0 for a missing key, so an out-of-range position yields the
        // cover fragment rather than reaching the default branch.
        switch(this.pageTypes.get(position)) {
            case 0:
                return FirstLaunchCoverFragment.newInstance();
            case 1:
                return TopicMagazinePickerFragment.newInstance(false, "first_launch");
            default:
                return null;
        }
    }

    @Override
    public final int getCount() {
        return this.pageTypes.size();
    }
}
