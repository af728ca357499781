/*
 * Observer of app state that tells the fragment the section was left, with the reason background,
 * when the app goes to the background; all other messages are ignored.
 */
package flipboard.gui.section;

import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;

final class SectionFragment$23 implements Observer {
    final SectionFragment fragment;

    SectionFragment$23(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNotify(Object sender, Object message, Object payload) {
        if (((AppStateHelper.Message) message) == AppStateHelper.Message.BACKGROUNDED) {
            this.fragment.onSectionLeft("background");
        }
    }
}
