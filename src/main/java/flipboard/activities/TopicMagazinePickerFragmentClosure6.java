/*
 * Selection listener that refreshes the fragment's bottom bar each time the topic selection
 * changes, keeping it in step with what is picked.
 */
package flipboard.activities;

import flipboard.gui.firstrun.SelectionListener;

final class TopicMagazinePickerFragmentClosure6 implements SelectionListener {
    final TopicMagazinePickerFragment fragment;

    TopicMagazinePickerFragmentClosure6(TopicMagazinePickerFragment topicMagazinePickerFragment) {
        this.fragment = topicMagazinePickerFragment;
    }

    @Override
    public final void onSelectionChanged() {
        this.fragment.updateBottomBar();
    }
}
