/*
 * Runs the fragment's scrubber update; it is posted to the main thread when audio becomes
 * inactive.
 */
package flipboard.gui.section;

final class SectionFragment$52$2
  implements Runnable
{
  final SectionFragment$52 parent;
  
  SectionFragment$52$2(SectionFragment$52 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    parent.fragment.updateScrubber();
  }
}
