/*
 * Lets the user pick which logged-in account to share with and, for that account, which share
 * targets, then returns the choice to the caller as the activity result. onCreate builds the first
 * page of an AccountFlipper from the logged-in composing accounts plus services that could still
 * be added, selects the requested account and seeds the selection from the intent or the account's
 * stored choice. Further pages come from createSectionListView, which fills an adapter from an
 * asynchronous section-list load through ChooseAccountActivity$2. Selection state lives in
 * selectedAccount and shareTargets and is changed through selectAccount and addShareTarget; finish
 * packs both into the result Intent.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.TextHost;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionListItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.CommonUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.SectionUpdater;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseAccountActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Account that finish reports; while it is null the result is RESULT_CANCELED.
     */
    Account selectedAccount;
    /**
     * Selected share targets keyed by remote id, with display names as values; null means none
     * chosen, and it is reset to null whenever the selected account changes.
     */
    FLObject shareTargets;
    /**
     * Holds the stack of list pages; each page's adapter is kept in accountFlipper.adapters so
     * onBackPressed can drop it together with its page.
     */
    AccountFlipper accountFlipper;

    /**
     * Builds a page listing the share targets of the given service; the items are fetched asynchronously.
     */
    View createSectionListView(ConfigService service, String title) {
        View root = View.inflate(this, R.layout.choose_account_screen, null);
        ((FLToolbar) root.findViewById(R.id.toolbar)).setTitle(title);
        AccountAdapter adapter = new AccountAdapter(this, this, new ArrayList<ChooseAccountActivity.AccountItem>());
        ListView list = (ListView) root.findViewById(R.id.listview);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        View emptyContainer = root.findViewById(R.id.empty_container);
        View emptySpinner = emptyContainer.findViewById(R.id.empty_spinner);
        TextHost emptyText = (TextHost) emptyContainer.findViewById(R.id.empty_text);
        // The empty view starts as a spinner with the fetching text, so the list shows it until
        // the load callback adds rows or replaces the text.
        emptySpinner.setVisibility(View.VISIBLE);
        emptyText.setText(getResources().getString(R.string.fetching_items));
        list.setEmptyView(emptyContainer);
        // The callback keeps the adapter and the empty-view parts so it can fill this page and
        // swap the spinner for the no-items text when the load succeeds or fails.
        manager.loadSectionList(manager.currentUser, service, null, new ChooseAccountActivity$2(this, adapter, service, emptySpinner, emptyText));
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops here if the activity is already finishing after super.onCreate.
        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        // Unique key of the account to pre-select, matched against Account.getUniqueKey in the
        // loop below.
        String selectedAccountKey = intent.getStringExtra("flipboard.extra.selectedAccount");
        FLObject initialShareTargets = SectionUpdater.getShareTargets(intent);
        List<ChooseAccountActivity.AccountItem> items = new ArrayList<ChooseAccountActivity.AccountItem>();
        ChooseAccountActivity.AccountItem selectedAccountItem = null;
        // Only services with a current account and canCompose become account rows; the first row
        // whose unique key matches the requested one is remembered, and later matches are ignored.
        for (ConfigService configService : manager.getLoggedInServices()) {
            Account account = manager.currentUser.getAccountByService(configService.id);
            if (account != null && configService.canCompose) {
                // The row uses the config service that the account itself names, not the loop
                // variable.
                configService = manager.getConfigService(account.getService());
                items.add(new ChooseAccountActivity.AccountItem(account, configService));
                if (selectedAccountItem == null) {
                    if (account.getUniqueKey().equals(selectedAccountKey)) {
                        selectedAccountItem = items.get(items.size() - 1);
                    }
                }
            }
        }
        // The header goes at the end so the reverse below moves it to the front: accounts X then Y
        // give [X, Y, header], which becomes [header, Y, X].
        if (items.size() > 0) {
            items.add(ChooseAccountActivity.AccountItem.createHeader(getResources().getString(R.string.your_accounts)));
        }
        Collections.reverse(items);
        boolean addedAddTitle = false;
        // Composing services without a login come next, under one add-account header that is added
        // just before the first of them.
        for (ConfigService configService : manager.serviceMap.values()) {
            if (configService.canCompose && !manager.getLoggedInServices().contains(configService)) {
                if (!addedAddTitle) {
                    items.add(ChooseAccountActivity.AccountItem.createHeader(getResources().getString(R.string.add_account_section_title)));
                    addedAddTitle = true;
                }
                items.add(new ChooseAccountActivity.AccountItem(configService));
            }
        }

        // Nothing to choose from, so the activity ends; finish then reports RESULT_CANCELED
        // because no account is selected.
        if (items.isEmpty()) {
            Log.main.error("No services logged in");
            finish();
            return;
        }
        // The account must be selected before share targets are added, because selectAccount
        // resets shareTargets when the account changes and would discard them.
        if (selectedAccountItem != null) {
            selectAccount(selectedAccountItem.account);
        } else {
            selectedAccountItem = items.get(0);
            for (ChooseAccountActivity.AccountItem item : items) {
                if (item.account != null) {
                    selectedAccountItem = item;
                    break;
                }
            }
            selectAccount(selectedAccountItem.account);
        }
        // Share targets from the intent win; otherwise the selected account's stored selection is
        // used.
        if (initialShareTargets == null) {
            if (this.selectedAccount != null) {
                initialShareTargets = this.selectedAccount.meta.selectedShareTargets;
            }
        }

        if (initialShareTargets != null) {
            for (Map.Entry<String, Object> entry : initialShareTargets.entrySet()) {
                // Each target goes through addShareTarget, so for a service without
                // multiple-selection support only the last entry survives: entries a then b leave
                // {b}.
                addShareTarget(entry.getKey(), entry.getValue().toString(), selectedAccountItem.service);
            }
        }
        // The account list becomes the flipper's first page; pages from createSectionListView are
        // pushed on top of it.
        accountFlipper = new AccountFlipper(this, this);

        View root = View.inflate(this, R.layout.choose_account_screen, null);
        FLToolbar toolbar = (FLToolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_chooser_vc_title);

        AccountAdapter adapter = new AccountAdapter(this, this, items);
        ListView list = (ListView) root.findViewById(R.id.listview);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        accountFlipper.addPage(root, adapter);

        setContentView(accountFlipper);
    }

    @Override
    public void finish() {
        // The result is built from the current state: no account gives RESULT_CANCELED, otherwise
        // RESULT_OK with the account's unique key under the same extra name onCreate reads, plus
        // the share targets.
        if (selectedAccount == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("flipboard.extra.selectedAccount", selectedAccount.getUniqueKey());
            SectionUpdater.putShareTargets(data, shareTargets);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }


    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while the manager reports isTilted.
        if (FlipboardManager.instance.isTilted()) {
            return;
        }
        Object tag = view.getTag();
        // A row for a service not yet logged in starts a login; ChooseAccountActivity$1 finishes
        // the activity with the new account if it succeeds.
        if (tag != null && tag instanceof ChooseAccountActivity.AccountItem
                && ((ChooseAccountActivity.AccountItem) tag).type == ChooseAccountActivity.AccountItem.Type.nonaccountservice) {
            ChooseAccountActivity.AccountItem item = ((ChooseAccountActivity.AccountItem) tag);
            SocialHelper.loginForService(this, item.service, new ChooseAccountActivity$1(this));
        } else {
            // Any other row toggles its checkbox; rows without a checkbox do nothing.
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            if (checkbox != null) {
                checkbox.toggle();
            }
        }
    }

    /**
     * Removes from sectionMetaToRemove every remote id found in the tree, so what remains are ids
     * the service no longer offers. Children are searched only for items that have no remote id of
     * their own.
     */
    void removeRemoteIds(List<SectionListItem> items,
            Set<String> sectionMetaToRemove) {
        for (SectionListItem sectionListItem : items) {
            if (sectionListItem.remoteid != null) {
                String remoteid = CommonUtils.toStringOrNull(sectionListItem.remoteid);
                sectionMetaToRemove.remove(remoteid);
            } else if (sectionListItem.items != null) {
                removeRemoteIds(sectionListItem.items, sectionMetaToRemove);
            }
        }
    }

    /**
     * Flattens the item tree into the adapter: a folder with children becomes a header row
     * followed by its children, an item with a remote id becomes a selectable row, and anything
     * else is skipped. When addFirstAsSelected is true, items marked _default are also added to
     * shareTargets as they are listed.
     */
    void addListItems(List<SectionListItem> items, AccountAdapter adapter, ConfigService service, boolean addFirstAsSelected) {
        for (SectionListItem item : items) {
            if (item.type.equals("folder") && item.items != null) {
                adapter.add(ChooseAccountActivity.AccountItem.createHeader(item.title));
                addListItems(item.items, adapter, service, addFirstAsSelected);
            } else if (item.remoteid != null) {
                if (addFirstAsSelected) {
                    // pre-select the default items
                    if (item._default) {
                        selectSectionItem(item, service);
                    }
                }
                adapter.add(new ChooseAccountActivity.AccountItem(item, service));
            }
        }
    }

    /**
     * Compares by reference: a different account clears shareTargets and returns true, the same
     * one changes nothing and returns false.
     */
    boolean selectAccount(Account account) {
        boolean didChange = false;
        if (account != this.selectedAccount) {
            this.selectedAccount = account;
            this.shareTargets = null;
            didChange = true;
        }
        return didChange;
    }

    boolean selectSectionItem(SectionListItem item, ConfigService service) {
        // The remote id is converted with toStringOrNull, so an item whose id converts to null is
        // never selected.
        return addShareTarget(CommonUtils.toStringOrNull(item.remoteid), item.getName(), service);
    }

    /**
     * False while shareTargets is null; ids are matched as map keys.
     */
    boolean isShareTargetSelected(String remoteId) {
        return shareTargets != null && shareTargets.containsKey(remoteId);
    }

    /** True when the selected account's service takes share targets and some are chosen. */
    boolean supportsShareTargets() {
        return selectedAccount != null && shareTargets != null
                && manager.getConfigService(selectedAccount.getService()).supportsShareTargets;
    }

    /** A row was checked: its section becomes a share target, or its account the selected one. */
    void selectItem(ChooseAccountActivity.AccountItem item) {
        if (item.sectionItem != null) {
            if (!isShareTargetSelected(CommonUtils.toStringOrNull(item.sectionItem.remoteid))) {
                selectSectionItem(item.sectionItem, item.service);
            }
        } else if (item.account != null) {
            selectAccount(item.account);
        }
    }

    /** A row was unchecked: its section stops being a share target (the last one stays). */
    void targetDeselected(ChooseAccountActivity.AccountItem item) {
        if (item.sectionItem != null && isShareTargetSelected(CommonUtils.toStringOrNull(item.sectionItem.remoteid))) {
            selectSectionItem(item.sectionItem, item.service);
        }
    }

    /**
     * Toggles a target and returns whether shareTargets changed. A null id changes nothing. A new
     * id is added, first clearing the map when the service allows only one target: {a} plus b
     * gives {b}. An id already present is removed only if others remain: {a, b} minus a gives {b},
     * but removing b from {b} is refused and returns false.
     */
    boolean addShareTarget(String remoteId, String name, ConfigService service) {
        if (remoteId != null) {
            if (shareTargets == null) {
                shareTargets = new FLObject();
            }
            if (!shareTargets.containsKey(remoteId)) {
                if (!service.supportsMultipleSelectedShareTargets) {
                    // this service allows only one selected share target
                    shareTargets.clear();
                }
                shareTargets.put(remoteId, name);
                return true;
            } else if (shareTargets.size() > 1) {
                // the last selected share target cannot be deselected
                shareTargets.remove(remoteId);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back pops one page while a page above the first is showing; on the first page it leaves
        // the activity as usual.
        if (accountFlipper.getChildCount() > 0 && !accountFlipper.isFirstPageShowing()) {
            FlipboardUtil.assertUiThread("ChooseAccountActivity:animateBack");
            // Drops the top page's adapter so accountFlipper.adapters stays aligned with the remaining
            // pages.
            accountFlipper.adapters.remove(accountFlipper.adapters.size() - 1).notifyDataSetChanged();
            accountFlipper.setInAnimation(accountFlipper.getContext(), R.anim.slide_in_from_start);
            accountFlipper.setOutAnimation(accountFlipper.getContext(), R.anim.slide_out_to_end);
            // The current index is read before showPrevious, which changes the current view; pages
            // from that index to the end are then removed.
            int indexOfChild = accountFlipper.indexOfChild(accountFlipper.getCurrentView());
            accountFlipper.showPrevious();
            accountFlipper.removeViews(indexOfChild, accountFlipper.getChildCount() - indexOfChild);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final String getScreenName() {
        return "account_select";
    }

    /*
     * One row of the account chooser, whose kind is given by type: header rows carry only title,
     * account rows an account and service, item rows a section item and service, and nonaccountservice
     * rows only the service of an account not yet added. Fields a kind does not use stay null;
     * onItemClick branches on type, and ChooseAccountActivity$2$1 finds item rows by a non-null
     * sectionItem.
     */

    final static class AccountItem {
        enum Type {
            header, account, item, nonaccountservice
        }

        String title;
        Account account;
        ConfigService service;
        SectionListItem sectionItem;
        ChooseAccountActivity.AccountItem.Type type;

        /**
         * Private, so each kind is built only through the constructors and createHeader below.
         */
        private AccountItem(ChooseAccountActivity.AccountItem.Type type) {
            this.type = type;
        }

        AccountItem(Account account, ConfigService configService) {
            this(ChooseAccountActivity.AccountItem.Type.account);
            this.account = account;
            this.service = configService;
        }

        AccountItem(SectionListItem item, ConfigService configService) {
            this(ChooseAccountActivity.AccountItem.Type.item);
            this.sectionItem = item;
            this.service = configService;
        }

        AccountItem(ConfigService configService) {
            this(ChooseAccountActivity.AccountItem.Type.nonaccountservice);
            this.service = configService;
        }

        static ChooseAccountActivity.AccountItem createHeader(String title) {
            ChooseAccountActivity.AccountItem item = new AccountItem(ChooseAccountActivity.AccountItem.Type.header);
            item.title = title;
            return item;
        }

        final boolean isHeader() {
            return type == ChooseAccountActivity.AccountItem.Type.header;
        }
    }
}
