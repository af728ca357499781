/*
 * Reacts to a checkbox in the account chooser. For a section row, it toggles the section's
 * selection through the activity, keyed by the sha1 of its remote id, and syncs the box to the
 * resulting state. For an account row on the first page, it selects the account, adds its saved
 * share targets and, when the service supports share targets, adds a page for choosing them.
 * Anywhere else the change is reverted.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CompoundButton;

import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.toolbox.CommonUtils;

import java.util.Map;

final class AccountAdapter$ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AccountAdapter adapter;
    final ChooseAccountActivity$AccountItem item;

    AccountAdapter$ItemCheckListener(AccountAdapter adapter, ChooseAccountActivity$AccountItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (item.sectionItem != null) {
            if (item.sectionItem.remoteid != null) {
                String remoteId = CommonUtils.sha1(item.sectionItem.remoteid);
                // Acts only when the new state differs from the stored one, such as checking an
                // unselected section; this stops the setChecked below from toggling the selection
                // again when it re-enters this listener.
                if (!isChecked == adapter.activity.isRemoteIdSelected(remoteId)) {
                    adapter.activity.selectSectionItem(item.sectionItem, item.service);
                    boolean selected = adapter.activity.isRemoteIdSelected(remoteId);
                    if (selected != buttonView.isChecked()) {
                        buttonView.setChecked(selected);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (adapter.activity.flipper2.isFirstPageShowing()) {
            // Account rows cannot be unchecked on the first page; unchecking simply checks the box
            // again.
            if (!isChecked) {
                buttonView.setChecked(true);
            } else {
                if (adapter.activity.selectAccount(item.account)) {
                    if (adapter.activity.selectedAccount != null) {
                        // Each saved target entry is passed to addShareTarget as key and value
                        // string, together with the account's service config.
                        FLObject targets = adapter.activity.selectedAccount.meta.selectedShareTargets;
                        if (targets != null) {
                            ConfigService service = adapter.activity.manager.getConfigService(String.valueOf(adapter.activity.selectedAccount.getService()));
                            for (Map.Entry entry : targets.entrySet()) {
                                adapter.activity.addShareTarget((String) entry.getKey(), entry.getValue().toString(), service);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // This check runs whether the box was checked or re-checked above.
            if (item.service.supportsShareTargets) {
                View addShareTargetView =
                        adapter.activity.createShareTargetView(item.service, CommonUtils.capitalize(CommonUtils.asString((CharSequence) item.service.pluralShareTargetDisplayName())));
                adapter.activity.flipper2.addPage(addShareTargetView, adapter);
            }
        } else {
            // Off the first page the change is undone, leaving the box as it was.
            buttonView.setChecked(!isChecked);
        }
    }
}
