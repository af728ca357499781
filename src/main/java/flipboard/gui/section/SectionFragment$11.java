/*
 * Action that receives a list of new groups. A non-empty list goes to processNewItems with true.
 * An empty list instead starts a section item load, whose callback ends by showing the maintenance
 * dialog.
 */
package flipboard.gui.section;

import flipboard.util.Callback;
import rx.functions.Action1;

import java.util.List;

final class SectionFragment$11 implements Action1 {
    final SectionFragment fragment;

    SectionFragment$11(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object pair) {
        List<Group> newGroups = (List<Group>) pair;
        if (!newGroups.isEmpty()) {
            this.fragment.processNewItems((List) newGroups, true);
        } else {
            final Callback<Object> callback = new SectionFragment$11$1(this);
            this.fragment.section.loadItemsWithCallback(false, callback, null);
        }
    }
}
