/*
 * Calls forceLayout on the view it receives, so that view is laid out again on the next layout
 * pass. The argument must be a View.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback;

final class SectionFragment$53$1
  implements Callback
{
  final SectionFragment$53 parent;
  
  SectionFragment$53$1(SectionFragment$53 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void accept(Object o)
  {
    ((View)o).forceLayout();
  }
}
