/*
 * Action that adds one to the activity's flipCountSinceView for each FLIP_WILL_COMPLETE event
 * passed through the stream built in DetailActivity$19$1.
 */
package flipboard.activities;

import rx.functions.Action1;

final class DetailActivity$4 implements Action1 {
    final DetailActivity activity;

    DetailActivity$4(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object object) {
        this.activity.flipCountSinceView++;
    }
}
