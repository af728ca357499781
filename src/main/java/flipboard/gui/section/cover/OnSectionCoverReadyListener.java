/*
 * Single callback that SectionCover invokes when its background bitmap request completes.
 */
package flipboard.gui.section.cover;

public interface OnSectionCoverReadyListener {
    void onReady();
}
