/*
 * Reports the captured page index to the fragment's ad manager. The ad manager must be set when
 * this runs.
 */
package flipboard.gui.section;

final class SectionFragment$40
  implements Runnable
{
  final SectionFragment fragment;
  final int index;
  
  SectionFragment$40(SectionFragment fragment, int index)
  {
    this.fragment = fragment;
    this.index = index;
  }
  
  @Override
  public final void run()
  {
    fragment.adManager.onNavigationAction(index);
  }
}
