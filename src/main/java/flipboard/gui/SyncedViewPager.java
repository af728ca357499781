/*
 * ViewPager that mirrors touch events and page changes onto a partner pager set with setViewPager
 * whenever sync is enabled. Before forwarding it sets the partner's syncing flag and clears it
 * afterwards, so the partner handles the call without forwarding it back, and two pagers linked to
 * each other do not bounce calls forever.
 */
package flipboard.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SyncedViewPager extends ViewPager {
    /**
     * Set a non-null partner before enabling this, since forwarding dereferences syncedPager.
     */
    private boolean syncEnabled;
    private boolean syncing;
    private SyncedViewPager syncedPager;

    public SyncedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncedViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!syncing && syncEnabled) {
            syncedPager.syncing = true;
            syncedPager.onInterceptTouchEvent(event);
            syncedPager.syncing = false;
        }
        // The event is still handled locally after mirroring; the partner's return value is
        // ignored.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!syncing && syncEnabled) {
            syncedPager.syncing = true;
            syncedPager.onTouchEvent(event);
            syncedPager.syncing = false;
        }
        return super.onTouchEvent(event);
    }

    public void setViewPager(SyncedViewPager pager) {
        this.syncedPager = pager;
    }

    @Override
    public final void setCurrentItem(int item, boolean smoothScroll) {
        if (!syncing && syncEnabled) {
            syncedPager.syncing = true;
            syncedPager.setCurrentItem(item, smoothScroll);
            syncedPager.syncing = false;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if (!syncing && syncEnabled) {
            syncedPager.syncing = true;
            syncedPager.setCurrentItem(item);
            syncedPager.syncing = false;
        }
        super.setCurrentItem(item);
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }
}
