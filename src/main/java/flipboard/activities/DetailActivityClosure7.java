/*
 * Action that has the activity refresh ads for the page index captured at construction, with the
 * flag true, on each emission; the emitted value is ignored.
 */
package flipboard.activities;

import rx.functions.Action1;

final class DetailActivityClosure7 implements Action1<Object> {
    final DetailActivity activity;
    final int index;

    DetailActivityClosure7(DetailActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void call(Object object) {
        this.activity.refreshAds(this.index, true);
    }
}
