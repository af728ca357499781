/*
 * Click handler that hides the keyboard tied to the search bar's window, then clears the search
 * whatever text the bar holds.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class TopicMagazinePickerFragmentClosure7 implements View.OnClickListener {
    final TopicMagazinePickerFragment fragment;

    TopicMagazinePickerFragmentClosure7(TopicMagazinePickerFragment topicMagazinePickerFragment) {
        this.fragment = topicMagazinePickerFragment;
    }

    @Override
    public final void onClick(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.fragment.searchBar.getWindowToken(), 0);
        this.fragment.clearSearch();
    }
}
