/*
 * Reports a navigation to the captured page index to the fragment's ad manager, and does nothing
 * when no ad manager is set.
 */
package flipboard.gui.section;

final class SectionFragment$37
  implements Runnable
{
  final SectionFragment fragment;
  final int index;
  
  SectionFragment$37(SectionFragment fragment, int index)
  {
    this.fragment = fragment;
    this.index = index;
  }
  
  @Override
  public final void run()
  {
    if (fragment.adManager != null) {
      fragment.adManager.onNavigationAction(index);
    }
  }
}
