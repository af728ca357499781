/*
 * Moves one section from fromIndex to toIndex in user.sections, then renumbers through
 * updateSectionOrder; for [A, B, C], moving 0 to 2 gives [B, C, A]. Both bounds are checked
 * against the size before removal, and it returns false with no change when either check fails.
 */
package flipboard.service;

final class User$30$1 implements Finishable {
    final User$30 parent;
    
    User$30$1(User$30 parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public final boolean isFinished() {
        boolean moved = false;
        if (this.parent.fromIndex < this.parent.user.sections.size() && this.parent.toIndex < this.parent.user.sections.size()) {
            Section section = this.parent.user.sections.remove(this.parent.fromIndex);
            this.parent.user.sections.add(this.parent.toIndex, section);
            this.parent.user.updateSectionOrder(this.parent.user.sections, true);
            moved = true;
        }
        return moved;
    }
}
