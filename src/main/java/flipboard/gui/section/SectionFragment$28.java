/*
 * Action that removes each element of the received list from the list given at construction,
 * changing that list in place; an empty received list removes nothing.
 */
package flipboard.gui.section;

import rx.functions.Action1;

import java.util.List;

final class SectionFragment$28 implements Action1 {

    final List items;
    final SectionFragment sectionFragment;

    SectionFragment$28(SectionFragment sectionFragment, List list) {
        this.sectionFragment = sectionFragment;
        this.items = list;
    }

    @Override
    public final void call(Object removedItems) {
        this.items.removeAll((List) removedItems);
    }
}
