/*
 * Renders the rows of the account chooser: section headers, the user's accounts, share targets
 * within an account, and services that have no account, each taken from an AccountItem. Headers
 * and all other rows use two separate layouts, and the adapter reports two view types so a
 * recycled view always matches the layout its item needs. Each bind reads checked state and target
 * summaries from the ChooseAccountActivity held in activity. Checking or unchecking a row's button
 * calls back into that activity's selectItem or targetDeselected.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.TextHost;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;
import flipboard.util.ImageLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;

final class AccountAdapter extends ArrayAdapter<ChooseAccountActivity.AccountItem> {
    /**
     * Source of the selection state (selectedAccount, shareTargets, isSelectedShareTarget) and
     * receiver of check changes; every row reads it fresh on each bind.
     */
    final ChooseAccountActivity activity;

    AccountAdapter(ChooseAccountActivity activity, Context context, List<ChooseAccountActivity.AccountItem> items) {
        // Passes 0 for both the layout and the text view id because getView inflates and fills
        // every row itself instead of using ArrayAdapter's default TextView binding.
        super(context, 0, 0, items);
        this.activity = activity;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 0 is the header layout and type 1 the row layout; values must stay within the two
        // types given by getViewTypeCount, or the list can hand back a view of the wrong layout.
        return getItem(position).isHeader() ? 0 : 1;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Headers are never clickable, and the bounds checks make an out-of-range position return
        // false instead of failing inside getItem.
        return position < getCount() && getCount() != 0 && !getItem(position).isHeader();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position skips all binding and returns convertView unchanged, which may
        // be null.
        if (position < getCount() && getCount() != 0) {
            Context context = getContext();
            final ChooseAccountActivity.AccountItem accountItem = getItem(position);
            // A recycled convertView is reused as is; this works because getItemViewType keeps
            // header views and row views in separate recycle pools.
            if (convertView == null) {
                if (accountItem.isHeader()) {
                    convertView = View.inflate(context, R.layout.settings_row_header, null);
                } else {
                    convertView = View.inflate(context, R.layout.choose_account_row, null);
                }
            }

            // Populate data
            if (accountItem.isHeader()) {
                TextHost title = (TextHost) convertView.findViewById(R.id.title);
                title.setText(CommonUtils.nullToEmpty(accountItem.title));
            } else {
                FLMediaView iconView = (FLMediaView) convertView.findViewById(R.id.listview_icon);
                ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();
                // The icon is forced to the square row_icon_size on every bind.
                iconLayoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                iconLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.row_icon_size);

                TextHost topText = (TextHost) convertView.findViewById(R.id.toptext);
                TextHost topSuffix = (TextHost) convertView.findViewById(R.id.toptext_suffix);
                TextHost bottomText = (TextHost) convertView.findViewById(R.id.bottomtext);
                TextHost targetText = (TextHost) convertView.findViewById(R.id.targettext);
                FLMediaView verifiedIcon = (FLMediaView) convertView.findViewById(R.id.verified_image);
                CompoundButton radioButton = (CompoundButton) convertView.findViewById(R.id.checkbox);
                // Clearing the old listener before setChecked stops a recycled row from firing
                // selectItem or targetDeselected for the item it used to show; the listener for
                // the current item is attached at the end.
                radioButton.setOnCheckedChangeListener(null);

                // One of three branches fills the row: a share target (sectionItem), an account,
                // or a service with no account; an item matching none leaves the reused views as
                // they were.
                if (accountItem.sectionItem != null) {
                    ImageLoader.with(activity).load(accountItem.sectionItem.imageURL).placeholder(R.drawable.light_gray_box).into(iconView);
                    topText.setText(accountItem.sectionItem.getName());
                    topSuffix.setText(accountItem.sectionItem.getTitleSuffix());
                    bottomText.setText(accountItem.sectionItem.getDescription());
                    if (accountItem.sectionItem.isVerified() && accountItem.sectionItem.getService() != null) {
                        ImageLoader.with(activity).load(accountItem.service.getVerifiedImageURLOrDefault()).into(verifiedIcon);
                        verifiedIcon.setVisibility(View.VISIBLE);
                    } else {
                        verifiedIcon.setVisibility(View.GONE);
                    }
                    radioButton.setVisibility(View.VISIBLE);
                    // Checked when the activity's selection holds this target's remote id, turned
                    // into a string (or null) first.
                    radioButton.setChecked(activity.isShareTargetSelected(CommonUtils.toStringOrNull(accountItem.sectionItem.remoteid)));
                    // Services that allow several targets show a checkbox, the rest a radio
                    // button.
                    radioButton.setButtonDrawable(accountItem.service.supportsMultipleSelectedShareTargets ? R.drawable.checkbox : R.drawable.radiobutton);
                    radioButton.setFocusable(true);
                    targetText.setText(null);
                    convertView.setTag(null);
                } else if (accountItem.account != null) {
                    ImageLoader.with(activity).load(accountItem.account.userService.getProfileImage()).placeholder(R.drawable.light_gray_box).into(iconView);
                    // Prefers the profile screen name and falls back to the account name when it
                    // is null.
                    topText.setText(accountItem.account.userService.screenname != null ? accountItem.account.userService.screenname : accountItem.account.getName());
                    topSuffix.setText(null);
                    bottomText.setText(accountItem.service.getName());
                    verifiedIcon.setVisibility(View.GONE);
                    // A summary of chosen targets appears only on the selected account's row, and
                    // only when the activity supports share targets.
                    if (activity.selectedAccount == accountItem.account && activity.supportsShareTargets()) {
                        if (activity.shareTargets.size() == 1) {
                            // If we've only got one target, that's the one that should be shown.
                            Iterator iterator = activity.shareTargets.entrySet().iterator();
                            if (iterator.hasNext()) {
                                targetText.setText(((Map.Entry) iterator.next()).getValue().toString());
                            }
                        } else {
                            // Otherwise just summarize the number of targets.
                            targetText.setText(Format.format("%d %s", activity.shareTargets.size(), accountItem.service.pluralShareTargetDisplayName()));
                        }
                    } else {
                        targetText.setText(null);
                    }
                    radioButton.setVisibility(View.VISIBLE);
                    // The account row is checked by identity comparison with the activity's
                    // selectedAccount.
                    radioButton.setChecked(activity.selectedAccount == accountItem.account);
                    radioButton.setButtonDrawable(R.drawable.radiobutton);
                    radioButton.setFocusable(!accountItem.service.supportsShareTargets);
                    convertView.setTag(null);
                } else if (accountItem.type == ChooseAccountActivity.AccountItem.Type.nonaccountservice) {
                    ImageLoader.with(activity).load(accountItem.service.getIcon()).placeholder(R.drawable.light_gray_box).into(iconView);
                    topText.setText(accountItem.service.getName());
                    topSuffix.setText(null);
                    bottomText.setText(null);
                    targetText.setText(null);
                    verifiedIcon.setVisibility(View.GONE);
                    radioButton.setVisibility(View.GONE);
                    // Only rows of this kind carry their AccountItem as the view tag; the other
                    // branches clear the tag so a reused view cannot keep a stale item.
                    convertView.setTag(accountItem);
                }

                // Hide boxes whose text is empty, so that a reused row doesn't keep a left over subtitle from a previous item in the list.
                if (!CommonUtils.isEmpty(bottomText.getText())) {
                    bottomText.setVisibility(View.VISIBLE);
                } else {
                    bottomText.setVisibility(View.GONE);
                }

                if (!CommonUtils.isEmpty(targetText.getText())) {
                    targetText.setVisibility(View.VISIBLE);
                } else {
                    targetText.setVisibility(View.GONE);
                }

                if (!CommonUtils.isEmpty(topSuffix.getText())) {
                    topSuffix.setVisibility(View.VISIBLE);
                } else {
                    topSuffix.setVisibility(View.GONE);
                }

                // Checking calls selectItem and unchecking calls targetDeselected with the item
                // bound now; the captured final accountItem is why a new listener is made on every
                // bind.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        if (checked) {
                            activity.selectItem(accountItem);
                        } else {
                            activity.targetDeselected(accountItem);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /*
     * Reacts to a checkbox in the account chooser. For a section row, it toggles the section's
     * selection through the activity, keyed by its remote id as selectSectionItem stores it, and syncs the box to the
     * resulting state. For an account row on the first page, it selects the account, adds its saved
     * share targets and, when the service supports share targets, adds a page for choosing them.
     * Anywhere else the change is reverted.
     */

    final static class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
        final AccountAdapter adapter;
        final ChooseAccountActivity.AccountItem item;

        ItemCheckListener(AccountAdapter adapter, ChooseAccountActivity.AccountItem item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (item.sectionItem != null) {
                if (item.sectionItem.remoteid != null) {
                    String remoteId = CommonUtils.toStringOrNull(item.sectionItem.remoteid);
                    // Acts only when the new state differs from the stored one, such as checking an
                    // unselected section; this stops the setChecked below from toggling the selection
                    // again when it re-enters this listener.
                    if (!isChecked == adapter.activity.isShareTargetSelected(remoteId)) {
                        adapter.activity.selectSectionItem(item.sectionItem, item.service);
                        boolean selected = adapter.activity.isShareTargetSelected(remoteId);
                        if (selected != buttonView.isChecked()) {
                            buttonView.setChecked(selected);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (adapter.activity.accountFlipper.isFirstPageShowing()) {
                // Account rows cannot be unchecked on the first page; unchecking simply checks the box
                // again.
                if (!isChecked) {
                    buttonView.setChecked(true);
                    return;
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
                if (item.service.supportsShareTargets) {
                    View addShareTargetView =
                            adapter.activity.createSectionListView(item.service, CommonUtils.capitalize(CommonUtils.toStringOrNull(item.service.pluralShareTargetDisplayName())));
                    adapter.activity.accountFlipper.addPage(addShareTargetView, adapter);
                }
            } else {
                // Off the first page the change is undone, leaving the box as it was.
                buttonView.setChecked(!isChecked);
            }
        }
    }
}
