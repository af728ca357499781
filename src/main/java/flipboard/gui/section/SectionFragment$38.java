/*
 * Jumps to the first page by setting both the scrubber and the fragment's current index to 0. If
 * an ad manager exists, it then reports the index to it on a background thread.
 */
package flipboard.gui.section;

final class SectionFragment$38
  implements Runnable
{
  final SectionFragment fragment;
  final SectionScrubber scrubber;
  
  SectionFragment$38(SectionFragment fragment, SectionScrubber scrubber)
  {
    this.fragment = fragment;
    this.scrubber = scrubber;
  }
  
  @Override
  public final void run()
  {
    scrubber.setPosition(0);
    fragment.setCurrentIndex(0);
    if (fragment.adManager != null)
    {
      // The index is read after setCurrentIndex, so the ad manager gets the value the fragment
      // actually holds.
      int i = fragment.currentIndex;
      fragment.flipboardManager.runInBackground("SectionFragment:onLeftScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$38$1(this, i));
    }
  }
}
