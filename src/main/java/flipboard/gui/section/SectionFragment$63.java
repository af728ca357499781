/*
 * Dismisses the fragment's feed fetch progress when run, for callers that need that step as a
 * Runnable.
 */
package flipboard.gui.section;

final class SectionFragment$63 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$63(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.dismissFeedFetchProgress();
    }
}
