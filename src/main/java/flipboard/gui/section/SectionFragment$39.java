/*
 * Jumps to a given page position by setting both the scrubber and the fragment's current index to
 * it. When an ad manager exists, it then reports the index to it in a labelled background task.
 */
package flipboard.gui.section;

final class SectionFragment$39
  implements Runnable
{
  final SectionFragment fragment;
  final SectionScrubber scrubber;
  final int position;
  
  SectionFragment$39(SectionFragment fragment, SectionScrubber scrubber, int position)
  {
    this.fragment = fragment;
    this.scrubber = scrubber;
    this.position = position;
  }
  
  @Override
  public final void run()
  {
    scrubber.setPosition(position);
    fragment.setCurrentIndex(position);
    if (fragment.adManager != null)
    {
      // The index is read back from the fragment rather than from position, so the report matches
      // the value setCurrentIndex stored.
      int i = fragment.currentIndex;
      fragment.flipboardManager.runInBackground("SectionFragment:onRightScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$39$1(this, i));
    }
  }
}
