/*
 * Receives the outcome of one section-list page request and moves it to the main thread: success
 * runs SuccessTask with the result, failure runs FailureTask; the error message goes unused.
 */
package flipboard.activities;

import flipboard.model.SectionListResult;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionListCallback;

final class LoadCallback implements SectionListCallback {
    final String pageKey;
    final SubsectionAdapter adapter;

    LoadCallback(SubsectionAdapter subsectionAdapter, String pageKey) {
        adapter = subsectionAdapter;
        this.pageKey = pageKey;
    }

    @Override
    public final void notifySuccess(final SectionListResult result) {
        FlipboardManager.instance.runOnMainThread(new SuccessTask(this, result));
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        FlipboardManager.instance.runOnMainThread(new FailureTask(this));
    }
}
