/*
 * Asks the fragment to show its section cover; it is posted to the main thread when contributors
 * change.
 */
package flipboard.gui.section;

final class SectionFragment$4
  implements Runnable
{
  final SectionFragment fragment;
  
  SectionFragment$4(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void run()
  {
    fragment.showSectionCover();
  }
}
