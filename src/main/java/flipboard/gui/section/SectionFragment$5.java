/*
 * Callback for accepting a magazine invite. Failure shows an alert dialog with an OK button. On
 * success, if this is a first launch, it ends first-launch state and loads a static first-launch
 * feed file for the current user on an IO thread, with results on the main thread. Then, if the
 * section has no visible items, it loads them and waits for an end message before showing the
 * success dialog; otherwise it shows the dialog at once. Every dialog goes through a main-thread
 * task that first checks the activity is resumed.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.Invite;
import flipboard.service.ApiService;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.User$17;
import flipboard.service.User$18;
import flipboard.service.User$19;
import flipboard.toolbox.Format;

final class SectionFragment$5
  implements FlapCallback
{
  final SectionFragment fragment;
  final FlipboardActivity activity;
  final Invite invite;
  
  SectionFragment$5(SectionFragment fragment, FlipboardActivity activity, Invite invite)
  {
    this.fragment = fragment;
    this.activity = activity;
    this.invite = invite;
  }
  
  private static SimpleDialogFragment createDialog(int titleId, String message)
  {
    SimpleDialogFragment dialog = new SimpleDialogFragment();
    dialog.message = message;
    // A title id of 0 or below means no title; showSuccessDialog passes 0 to get a dialog with a
    // message only.
    if (titleId > 0) {
      dialog.setTitle(titleId);
    }
    return dialog;
  }
  
  private void showDialog(SimpleDialogFragment dialog)
  {
    fragment.flipboardManager.runOnMainThread(new SectionFragment$5$3(this, dialog));
  }
  
  @Override
  public final void notifyFailure(String message)
  {
    SimpleDialogFragment dialog = createDialog(R.string.accept_invite_alert_title, activity.getString(R.string.accept_invite_alert_message));
    dialog.setPositiveText(R.string.ok_button);
    showDialog(dialog);
  }
  
  @Override
  public final void notifySuccess(Object o)
  {
    if (FlipboardManager.instance.isFirstLaunch())
    {
      FlipboardManager.instance.finishFirstLaunch();
      User user = FlipboardManager.instance.currentUser;
      rx.Observable observable = ApiService.getStaticFile("firstLaunchFeedDirect.json", null, null).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
          .doOnNext(new User$19(user)).map(new User$18(user));
      observable.subscribe(new User$17(user));
    }
    fragment.flipboardManager.currentUser.addListener(null);
    if (!fragment.section.hasVisibleItems())
    {
      // The observer is registered before loading starts, so the end message of this load reaches
      // it.
      fragment.section.addObserver(new SectionFragment$5$1(this));
      fragment.section.loadItemsWithCallback(false, null, null);
    }
    else
    {
      showSuccessDialog();
    }
  }
  
  final void showSuccessDialog()
  {
    // The button text records whether items are visible by now: the success action when they are,
    // the get-started label when not. The positive click opens the invite page only in the second
    // case.
    int buttonId = fragment.section.hasVisibleItems() ? R.string.accept_invite_success_action_button : R.string.first_launch_get_started_button;
    // The invite title is formatted into the success message.
    SimpleDialogFragment dialog = createDialog(0, Format.format(activity.getString(R.string.accept_invite_success_message), invite.title));
    dialog.setPositiveText(buttonId);
    dialog.listener = new SectionFragment$5$2(this);
    showDialog(dialog);
  }
}
