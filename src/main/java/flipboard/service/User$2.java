/*
 * Puts each section it is given into one of two caller-owned lists: added when user.tempSections
 * contains it, others otherwise. Membership uses contains, so it follows Section equality, and
 * every section lands in exactly one list.
 */
package flipboard.service;

import flipboard.util.Callback;

import java.util.List;

final class User$2 implements Callback {
    final List added;
    final List others;
    final User user;
    
    User$2(User user, List added, List others) {
        super();
        this.user = user;
        this.added = added;
        this.others = others;
    }
    
    @Override
    public final void accept(Object item) {
        Section section = (Section)item;
        if (this.user.tempSections.contains(section)) {
            this.added.add(section);
        } else {
            this.others.add(section);
        }
    }
}
