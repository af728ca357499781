/*
 * Finishes the download-first path of creating a magazine. The new URL replaces the sheet's source
 * and needsDownload is cleared, so onCreateNewMagazine runs again on its direct path. Any error
 * shows a generic failure toast.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.toolbox.rx.SimpleSubscriber;

final class ExtractUrlSubscriber extends SimpleSubscriber {
    final FlipItemSheet owner;

    ExtractUrlSubscriber(FlipItemSheet flipItemSheet) {
        this.owner = flipItemSheet;
    }

    @Override
    public final void onNext(Object data) {
        String url = (String) data;
        owner.sourceUrl = url;
        owner.needsDownload = false;
        owner.onCreateNewMagazine();
    }

    @Override
    public final void onError(Throwable error) {
        ProgressToast.showFailure(owner.activity, owner.activity.getResources().getString(R.string.flip_error_generic));
    }
}
