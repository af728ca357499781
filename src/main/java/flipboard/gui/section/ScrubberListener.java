package flipboard.gui.section;

/**
 * Told by {@link SectionScrubber} when the user drags it to another page, and when the drag ends.
 */
public interface ScrubberListener {
    void onScrubberPositionChanged(int position);

    void onFlipIdle();
}
