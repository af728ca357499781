package flipboard.activities;

import android.content.Context;

import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.PageDecoration;

final class DetailActivity$2 extends FlipTarget {
    final DetailActivity activity;

    DetailActivity$2(DetailActivity detailActivity, Context context, PageDecoration decoration) {
        super(context, decoration);
        this.activity = detailActivity;
    }

    @Override
    protected final boolean shouldLoopPages() {
        return false;
    }

    @Override
    protected final void onPagesChanged() {
    }

    @Override
    protected final int getDesiredNumberOfTextures() {
        return 4;
    }

    @Override
    protected final int getCancelDistance() {
        return defaultCancelDistance;
    }
}
