/*
 * Touch listener that, on a press, takes focus off the search bar, hides the soft keyboard and
 * clears the search if the bar is empty; it never consumes the event.
 */
package flipboard.activities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Hide keyboard when the user touches down outside the search bar
final class TopicMagazinePickerFragmentClosure4 implements View.OnTouchListener {
    final TopicMagazinePickerFragment fragment;

    TopicMagazinePickerFragmentClosure4(TopicMagazinePickerFragment topicMagazinePickerFragment) {
        this.fragment = topicMagazinePickerFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.fragment.searchBar.clearFocus();
            // getActivity returns null while the fragment is detached, and then the keyboard and
            // clear steps are skipped.
            if (this.fragment.getActivity() != null) {
                ((InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.fragment.searchBar.getWindowToken(), 0);
                if (this.fragment.searchBar.getText().length() == 0) {
                    this.fragment.clearSearch();
                }
            }
        }
        // Returning false lets the touched view still handle the event as usual.
        return false;
    }
}
