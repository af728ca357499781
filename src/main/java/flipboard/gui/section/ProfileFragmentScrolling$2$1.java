/*
 * Smoothly scrolls the fragment's magazine grid back to its first position;
 * ProfileFragmentScrolling$2 posts it after a delay.
 */
package flipboard.gui.section;

final class ProfileFragmentScrolling$2$1 implements Runnable {
    final ProfileFragmentScrolling$2 resultListener;

    ProfileFragmentScrolling$2$1(ProfileFragmentScrolling$2 resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        this.resultListener.fragment.magazineGridComponent.gridView.smoothScrollToPositionFromTop(0, 0);
    }
}
