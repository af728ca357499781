/*
 * For each emitted Section, calls followAuthorAndAdd with animate and notify always true and the
 * navFrom given at construction.
 */
package flipboard.service;

import rx.functions.Action1;

final class User$21 implements Action1 {
    final String navFrom;
    final boolean animate;
    final boolean notify;
    final User user;

    User$21(User user, String navFrom) {
        super();
        this.user = user;
        this.animate = true;
        this.notify = true;
        this.navFrom = navFrom;
    }

    @Override
    final public void call(Object item) {
        Section section = (Section) item;
        this.user.followAuthorAndAdd(section, this.animate, this.notify, this.navFrom);
    }
}
