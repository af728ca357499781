/*
 * Main-thread handling of a successful section-list load: it reconciles the existing share-target
 * selection with the loaded items, fills the page's adapter, makes sure at least one target is
 * selected, and swaps the loading spinner for the no-items text.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.R;
import flipboard.model.SectionListResult;

import java.util.HashSet;
import java.util.Set;

final class ChooseAccountActivity$2$1 implements Runnable {
    final SectionListResult result;
    final ChooseAccountActivity$2 callback;

    ChooseAccountActivity$2$1(ChooseAccountActivity$2 callback, SectionListResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result.results != null) {
            // Selected ids missing from the loaded tree are dropped: with {a, c} selected and only
            // a loaded, shareTargets becomes {a}.
            if (callback.activity.shareTargets != null && callback.activity.shareTargets.size() > 0) {
                Set<String> sectionMetaToRemove = new HashSet<String>(callback.activity.shareTargets.keySet());
                callback.activity.removeRemoteIds(result.results, sectionMetaToRemove);
                for (String remoteId : sectionMetaToRemove) {
                    callback.activity.shareTargets.remove(remoteId);
                }
            }
            // Defaults are applied only when no selection survived the pruning above.
            callback.activity.addListItems(result.results, callback.adapter, callback.service, !(callback.activity.shareTargets != null && callback.activity.shareTargets.size() > 0));
            // If still nothing is selected, the first item row in the adapter is selected,
            // skipping headers.
            if (!(callback.activity.shareTargets != null && callback.activity.shareTargets.size() > 0)) {
                int count = callback.adapter.getCount();
                for (int i = 0; i < count; i++) {
                    ChooseAccountActivity.AccountItem item = callback.adapter.getItem(i);
                    if (item.sectionItem != null) {
                        callback.activity.selectSectionItem(item.sectionItem, callback.service);
                        break;
                    }
                }
            }
        }
        // Runs even when results is null; once the spinner is gone the list's empty view shows the
        // no-items text for an empty page.
        callback.emptyView.setVisibility(View.GONE);
        callback.emptyText.setText(callback.activity.getResources().getString(R.string.no_items));
    }
}
