/*
 * Receives the outcome of loadSectionList for one page built by createSectionListView and hands
 * both outcomes to the main thread through runOnMainThread. ChooseAccountActivity$2$1 fills the
 * page on success, and ChooseAccountActivity$2$2 clears the loading state on failure.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.TextHost;
import flipboard.model.ConfigService;
import flipboard.model.SectionListResult;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionListCallback;

final class ChooseAccountActivity$2 implements SectionListCallback {
    /**
     * The page's adapter, service and empty-view parts are kept here for the posted Runnables to
     * use.
     */
    final AccountAdapter adapter;
    final ConfigService service;
    final View emptyView;
    final TextHost emptyText;
    final ChooseAccountActivity activity;

    ChooseAccountActivity$2(ChooseAccountActivity activity, AccountAdapter adapter, ConfigService service, View emptyView, TextHost emptyText) {
        this.activity = activity;
        this.adapter = adapter;
        this.service = service;
        this.emptyView = emptyView;
        this.emptyText = emptyText;
    }

    @Override
    public final void notifySuccess(SectionListResult result) {
        FlipboardManager.instance.runOnMainThread(new ChooseAccountActivity$2$1(this, result));
    }

    @Override
    public final void notifyFailure(String message) {
        FlipboardManager.instance.runOnMainThread(new ChooseAccountActivity$2$2(this));
    }
}
