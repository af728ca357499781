/*
 * Flip container for the detail screen, created by DetailActivity$19$1 for magazine-style detail
 * views. Pages do not wrap around at either end, page changes need no extra handling, four
 * textures are requested, and the default cancel distance is kept.
 */
package flipboard.activities;

import android.content.Context;

import flipboard.app.flipping.FlipTarget;
import flipboard.app.flipping.PageDecoration;

final class DetailActivity$2 extends FlipTarget {
    final DetailActivity activity;

    DetailActivity$2(DetailActivity activity, Context context, PageDecoration decoration) {
        super(context, decoration);
        this.activity = activity;
    }

    protected final boolean shouldLoopPages() {
        return false;
    }

    protected final void onPagesChanged() {
    }

    @Override
    public final int getDesiredNumberOfTextures() {
        return 4;
    }

    @Override
    public final int getCancelDistance() {
        return super.getCancelDistance();
    }
}
