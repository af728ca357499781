/*
 * Starts the given observable only when the dialog's positive button is clicked. Its results go to
 * a plain SimpleSubscriber, so the subscription is made for its side effects.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.toolbox.rx.SimpleSubscriber;

final class SectionFragment$49
  extends DialogListenerAdapter
{
  final SectionFragment fragment;
  final rx.Observable observable;
  
  SectionFragment$49(SectionFragment fragment, rx.Observable observable)
  {
    this.fragment = fragment;
    this.observable = observable;
  }
  
  @Override
  public final void onPositiveClick(android.support.v4.app.DialogFragment dialog)
  {
    observable.subscribe(new SimpleSubscriber());
  }
}
