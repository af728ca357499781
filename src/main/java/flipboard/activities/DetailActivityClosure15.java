/*
 * Action that inserts an ad page into the activity each time its stream emits and ignores the
 * emitted value.
 */
package flipboard.activities;

import rx.functions.Action1;

final class DetailActivityClosure15 implements Action1 {
    final DetailActivity activity;

    DetailActivityClosure15(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object object) {
        this.activity.insertAdPage();
    }
}
