/*
 * Removes every section of the user through removeSection, walking indexes from the end (2, 1, 0
 * for three sections) so that a removal cannot shift a section not yet visited; it always returns
 * true.
 */
package flipboard.service;

final class User$27 implements Finishable {
    final User user;
    
    User$27(User user) {
        super();
        this.user = user;
    }
    
    @Override
    public final boolean isFinished() {
        int i = this.user.sections.size();
        for(;;) {
            i = i + -1;
            if (i < 0) {
                return true;
            } else {
                this.user.removeSection(this.user.sections.get(i));
            }
        }
    }
}
