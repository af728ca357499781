/*
 * Reports the captured page index to the fragment's ad manager. It is scheduled only after the
 * parent task finds a non-null ad manager.
 */
package flipboard.gui.section;

final class SectionFragment$38$1
  implements Runnable
{
  final SectionFragment$38 parent;
  final int index;
  
  SectionFragment$38$1(SectionFragment$38 parent, int index)
  {
    this.parent = parent;
    this.index = index;
  }
  
  @Override
  public final void run()
  {
    parent.fragment.adManager.onNavigationAction(index);
  }
}
