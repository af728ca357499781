/*
 * Turns Section messages into work on the fragment. Most of that work is posted to the main
 * thread. An ACCEPT_INVITE message only stores the invite on the fragment, and the next END_UPDATE
 * takes it and hands it to a main-thread task. The END_UPDATE case also picks a task by whether
 * the section has items.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.Invite;
import flipboard.service.Section;
import flipboard.toolbox.Observer;

final class SectionFragment$34
  implements Observer
{
  final SectionFragment fragment;
  
  SectionFragment$34(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onNotify(Object sender, Object event, Object data)
  {
    Section.Message message = (Section.Message)event;
    SectionFragment sectionFragment = fragment;
    if (message == Section.Message.END_UPDATE)
    {
      if (SectionFragment.endUpdateFlag) {
        sectionFragment.flipboardManager.runOnMainThread(new SectionFragment$56(sectionFragment));
      }
      if (sectionFragment.section.hasItems())
      {
        // The END_UPDATE data is read as an FLObject, and its refresh flag is passed to the
        // main-thread task.
        boolean refresh = ((FLObject)data).getBoolean("refresh");
        sectionFragment.flipboardManager.runOnMainThread(new SectionFragment$62(sectionFragment, refresh));
      }
      else
      {
        // Here the loading view is hidden only when no invite is waiting.
        if ((sectionFragment.invite == null) && (sectionFragment.loadingView != null)) {
          sectionFragment.loadingView.hideLoading();
        }
        sectionFragment.flipboardManager.runOnMainThread(new SectionFragment$63(sectionFragment));
      }
      if (sectionFragment.invite != null)
      {
        Invite invite = sectionFragment.invite;
        // Because the field is cleared before the task is scheduled, a later END_UPDATE cannot
        // hand off the same invite again.
        sectionFragment.invite = null;
        sectionFragment.flipboardManager.runOnMainThread(new SectionFragment$64(sectionFragment, invite));
      }
    }
    else if (message == Section.Message.NEW_COVER_ITEM)
    {
      sectionFragment.flipboardManager.runOnMainThread(new SectionFragment$2(sectionFragment));
    }
    else if (message == Section.Message.NEW_SIDEBAR_DATA)
    {
      sectionFragment.flipboardManager.runOnMainThread(new SectionFragment$3(sectionFragment));
      // refreshSidebar runs at once on the notifying thread, while the task above waits for the
      // main thread.
      sectionFragment.refreshSidebar();
    }
    else if (message == Section.Message.ACCEPT_INVITE)
    {
      sectionFragment.invite = ((Invite)data);
    }
    else if (message == Section.Message.CONTRIBUTORS_CHANGED)
    {
      sectionFragment.flipboardManager.runOnMainThread(new SectionFragment$4(sectionFragment));
    }
  }
}
