/*
 * Finishes the download-first path of flipping into a chosen magazine. The new URL replaces the
 * sheet's source and needsDownload is cleared, so flipIntoMagazine runs again on its direct path.
 * Errors, including a denied permission, show a generic failure toast.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.model.Magazine;
import flipboard.toolbox.rx.SimpleSubscriber;

final class MagazineSubscriber extends SimpleSubscriber {
    final Magazine magazine;
    final FlipItemSheet owner;

    MagazineSubscriber(FlipItemSheet flipItemSheet, Magazine magazine) {
        this.owner = flipItemSheet;
        this.magazine = magazine;
    }

    @Override
    public final void onNext(Object data) {
        String url = (String) data;
        owner.sourceUrl = url;
        owner.needsDownload = false;
        owner.flipIntoMagazine(magazine);
    }

    @Override
    public final void onError(Throwable error) {
        ProgressToast.showFailure(owner.activity, owner.activity.getResources().getString(R.string.flip_error_generic));
    }
}
