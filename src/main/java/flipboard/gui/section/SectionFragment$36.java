/*
 * Returns the section's sidebar observable, so the call to observeSidebar waits until this
 * function is invoked.
 */
package flipboard.gui.section;

final class SectionFragment$36
  implements rx.functions.Func0
{
  final SectionFragment fragment;
  
  SectionFragment$36(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final Object call()
  {
    return fragment.section.observeSidebar();
  }
}
