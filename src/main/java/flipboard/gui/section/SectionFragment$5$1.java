/*
 * One-shot section observer. On the first end message it unregisters itself and asks the parent
 * callback to show the invite success dialog.
 */
package flipboard.gui.section;

import flipboard.service.Section;
import flipboard.service.Section.Message;
import flipboard.toolbox.Observer;

final class SectionFragment$5$1
  implements Observer
{
  final SectionFragment$5 parent;
  
  SectionFragment$5$1(SectionFragment$5 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void onNotify(Object sender, Object event, Object data)
  {
    Section section = (Section)sender;
    if (((Section.Message)event).isEndMessage)
    {
      // Removing the observer first keeps later end messages from opening the dialog again.
      section.removeObserver(this);
      parent.showSuccessDialog();
    }
  }
}
