/*
 * Runnable that asks the fragment's cloud to hide its pickers through hideAllPickers, and does
 * nothing else.
 */
package flipboard.activities;

final class TopicMagazinePickerFragmentClosure3 implements Runnable {
    final TopicMagazinePickerFragment fragment;

    TopicMagazinePickerFragmentClosure3(TopicMagazinePickerFragment topicMagazinePickerFragment) {
        this.fragment = topicMagazinePickerFragment;
    }

    @Override
    public final void run() {
        this.fragment.cloud.hideAllPickers();
    }
}
