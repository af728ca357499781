/*
 * Scroll listener for the result list. When the user starts dragging, it takes focus from the
 * search field, hides the soft keyboard and saves the query as a recent search; position changes
 * are ignored.
 */
package flipboard.gui;

import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

final class FLSearchViewClosure7 implements AbsListView.OnScrollListener {
    final FLSearchView searchView;

    FLSearchViewClosure7(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // State 1 is SCROLL_STATE_TOUCH_SCROLL; the idle and fling states do nothing.
        if (scrollState == 1) {
            this.searchView.searchEditText.clearFocus();
            ((InputMethodManager) this.searchView.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.searchView.searchEditText.getWindowToken(), 0);
            this.searchView.saveRecentSearch();
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
