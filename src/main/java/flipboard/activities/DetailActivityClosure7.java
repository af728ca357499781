package flipboard.activities;

import rx.functions.Action1;

final class DetailActivityClosure7 implements Action1<Object> {
    final DetailActivity activity;
    final int index;

    DetailActivityClosure7(DetailActivity detailActivity, int i) {
        this.activity = detailActivity;
        this.index = i;
    }

    @Override
    public final void call(Object object) {
        this.activity.refreshAds(this.index, true);
    }
}
