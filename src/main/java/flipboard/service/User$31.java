/*
 * Renumbers sections by list order, starting at 0 when the first is cover stories and at 1
 * otherwise: [cover, A, B] gets 0, 1, 2. Changed sections go to changed, and true (after
 * sortSections) means something changed.
 */
package flipboard.service;

import java.util.List;

final class User$31 implements Finishable {
    final List changed;
    final List sections;
    final User user;
    
    User$31(User user, List sections, List changed) {
        super();
        this.user = user;
        this.sections = sections;
        this.changed = changed;
    }
    
    @Override
    public final boolean isFinished() {
        // The list must not be empty, since its first element is read.
        int i = ((Section)this.sections.get(0)).isCoverStories() ? 0 : 1;
        for(Object item : this.sections) {
            if (((Section)item).position != i) {
                ((Section)item).position = i;
                this.changed.add(item);
            }
            i = i + 1;
        }
        if (this.changed.size() > 0) {
            this.user.sortSections();
            return true;
        } else {
            return false;
        }
    }
}
