/*
 * Callbacks that a section screen receives when flipping goes idle and when the scrubber position
 * changes.
 */
package flipboard.gui.section;

public interface SectionCallbacks {
    void onFlipIdle();

    void onScrubberPositionChanged(int i);
}
