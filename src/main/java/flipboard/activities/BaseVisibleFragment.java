/*
 * Turns resume, pause and user-visible-hint changes into onVisible/onInvisible calls that enable
 * or disable flipping on the fragment's view. Resume and pause pass true, and fire only if this
 * fragment and any parent fragment are user-visible. Hint changes pass false, and fire only while
 * resumed.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import flipboard.app.flipping.FlipUtil;
import flipboard.model.FeedItem;
import flipboard.util.Log;

import java.util.List;

public abstract class BaseVisibleFragment extends BaseFragment {
    private static final Log log = Log.get("pages");
    private final String tag = getClass().getSimpleName();
    /**
     * Starts true, so a fragment that is never given a hint still reports visibility on resume.
     */
    private boolean userVisible = true;

    /**
     * The default has no items, and subclasses override it to return their own.
     */
    public List<FeedItem> getFeedItems() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment parentFragment = getParentFragment();
        if (this.userVisible && (parentFragment == null || parentFragment.getUserVisibleHint())) {
            onVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment parentFragment = getParentFragment();
        if (this.userVisible && (parentFragment == null || parentFragment.getUserVisibleHint())) {
            onInvisible(true);
        }
    }

    public void onVisible(boolean isResuming) {
        log.debug("> %s , isResuming: %s", this.tag, Boolean.valueOf(isResuming));
        View view = getView();
        if (view != null) {
            FlipUtil.setFlipping(view, true);
        }
    }

    public void onInvisible(boolean isPausing) {
        log.debug("  %s < , isPausing: %s", this.tag, Boolean.valueOf(isPausing));
        View view = getView();
        if (view != null) {
            FlipUtil.setFlipping(view, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a resumed fragment reacts here; otherwise the stored flag decides later in
        // onResume/onPause. The flag is stored after the callbacks, so onVisible/onInvisible still
        // see the old value.
        if (isResumed()) {
            if (isVisibleToUser) {
                onVisible(false);
            } else {
                onInvisible(false);
            }
        }
        this.userVisible = isVisibleToUser;
    }
}
