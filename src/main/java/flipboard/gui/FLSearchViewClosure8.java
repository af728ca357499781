/*
 * Focus listener that calls openSearch whenever the watched view gains focus; losing focus is
 * ignored.
 */
package flipboard.gui;

import android.view.View;

final class FLSearchViewClosure8 implements View.OnFocusChangeListener {
    final FLSearchView searchView;

    FLSearchViewClosure8(FLSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.searchView.openSearch();
        }
    }
}
