/*
 * Reports the captured page index to the fragment's ad manager. It is scheduled only after the
 * parent task finds a non-null ad manager.
 */
package flipboard.gui.section;

final class SectionFragment$39$1
  implements Runnable
{
  final SectionFragment$39 parent;
  final int index;
  
  SectionFragment$39$1(SectionFragment$39 parent, int index)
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
