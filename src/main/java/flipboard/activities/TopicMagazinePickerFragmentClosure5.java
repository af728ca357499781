/*
 * Popover dismiss callback that clears the search when the search bar holds nothing or only
 * whitespace, so text like "  " counts as empty here.
 */
package flipboard.activities;

import flipboard.gui.PopoverDismissCallback;

final class TopicMagazinePickerFragmentClosure5 implements PopoverDismissCallback {
    final TopicMagazinePickerFragment fragment;

    TopicMagazinePickerFragmentClosure5(TopicMagazinePickerFragment topicMagazinePickerFragment) {
        this.fragment = topicMagazinePickerFragment;
    }

    @Override
    public final void onDismiss() {
        if (this.fragment.searchBar.getText().toString().trim().length() == 0) {
            this.fragment.clearSearch();
        }
    }
}
