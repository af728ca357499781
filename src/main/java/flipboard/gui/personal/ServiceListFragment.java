/*
 * Shows the section list of one configured service, loading it asynchronously through the Flap
 * client and filling the ContentDrawerView adapter on the main thread. onCreateView reads the
 * service id, page key and title that newInstance packed into the arguments, binds the views and
 * starts the load. The options menu adds the user's web links for the service plus a sign-out or
 * remove item. Clicking a feed opens it in SectionActivity, clicking a folder with a page key
 * opens a nested service list, and signOut asks for confirmation before logging out or restarting
 * the app.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.model.UserService.WebLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionListCallback;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.NavigationHelper;

import java.util.List;

/**
 * The bound fields must not be private, because the generated ServiceListFragment$$ViewBinder
 * assigns them directly.
 */
public class ServiceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.menu_list_common) EditableListView serviceList;
    @Bind(R.id.toolbar) FLToolbar toolbar;
    /**
     * Set in onCreateView and read later by the menu code and signOut.
     */
    String serviceId;
    /**
     * True only when the service id is googlereader; it switches the menu label and the
     * confirmation dialog from sign-out wording to remove wording.
     */
    private boolean isGoogleReader;

    /**
     * The values travel in the argument bundle so that they survive fragment recreation; title may
     * be null, and onCreateView then falls back to the service name.
     */
    public static ServiceListFragment newInstance(String serviceId, String pageKey, String title) {
        Bundle b = new Bundle();
        b.putString("service_id", serviceId);
        b.putString("pageKey", pageKey);
        b.putString("title", title);
        ServiceListFragment f = new ServiceListFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must inflate to a ContentDrawerView, whose adapter and empty state the load
        // callback drives; it is final so the callback can capture it.
        final ContentDrawerView view = (ContentDrawerView) View.inflate(getActivity(), R.layout.content_drawer_menu, null);
        // Binding must run before toolbar and serviceList are used on the lines below.
        ButterKnife.bind(this, view);
        ((FlipboardActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        serviceId = arguments.getString("service_id");
        // The same config service supplies the fallback title and is compared by id inside the
        // callback.
        final ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        serviceList.setOnItemClickListener(this);
        String title = arguments.getString("title");
        if (title == null) {
            title = service.getName();
        }
        toolbar.setTitle(title);
        // equals is called on serviceId, so the arguments must carry a non-null service_id.
        isGoogleReader = serviceId.equals("googlereader");

        String pageKey = arguments.getString("pageKey");
        User user = FlipboardManager.instance.currentUser;
        // Adapter changes inside this callback go through runOnMainThread in updateList, so the
        // callback itself can be delivered on any thread.
        FlipboardManager.instance.getFlap().loadSectionList(user, service, pageKey, new SectionListCallback() {
            @Override
            public final void notifySuccess(SectionListResult listResult) {
                List<ContentDrawerListItem> items = listResult.getItems();
                // A null or empty item list is handled like a failure and shows the empty state.
                if (items == null || items.isEmpty()) {
                    view.showEmptyState();
                } else {
                    // For the flipboard service only, the user's flipboard account is put ahead of
                    // the items; with 3 items, 4 rows are added, the account first.
                    if (service.id.equals("flipboard")) {
                        updateList(items, listResult.pageKey, FlipboardManager.instance.currentUser.getAccountByService("flipboard"));
                    } else {
                        updateList(items, listResult.pageKey, null);
                    }
                }
            }

            @Override
            public final void notifyFailure(String message) {
                view.showEmptyState();
            }

            private void updateList(final List<ContentDrawerListItem> items, final String pageKey, final Account account) {
                // On the main thread the account row, if any, is added first, then the page key is
                // stored on the view, then the items are added in result order.
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (account != null) {
                            view.adapter.addItem(account);
                        }
                        view.setPageKey(pageKey);
                        for (ContentDrawerListItem item : items) {
                            view.adapter.addItem(item);
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by superclasses, so the menu ends up with only the
        // web links and the sign-out entry.
        menu.clear();
        // Plain title-only menu items carry no distinct ids, so urls are keyed by the hash of the
        // link title; two titles with the same hash keep only the url that was put last.
        final SparseArray<String> urlsByTitle = new SparseArray<String>();
        for (final WebLink link : FlipboardManager.instance.currentUser.getWebLinks(serviceId)) {
            menu.add(link.title);
            urlsByTitle.put(link.title.hashCode(), link.url);
        }
        // The link listener is registered only when at least one web link exists.
        if (urlsByTitle.size() > 0) {
            toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A null title hashes to 0 here, but the null check below rejects it, so it
                    // never opens a link.
                    int itemIdHash = item.getTitle() != null ? item.getTitle().hashCode() : 0;
                    if (item.getTitle() != null && urlsByTitle.get(itemIdHash) != null) {
                        FlipboardUtil.openFlipmagArticle(getActivity(), urlsByTitle.get(itemIdHash));
                        return true;
                    }
                    return false;
                }
            });
        }
        // The sign-out item gets the fixed id R.id.menu_sign_out, so the second listener can match
        // it by id instead of by title.
        menu.add(0, R.id.menu_sign_out, 0, isGoogleReader ? R.string.remove_button : R.string.sign_out);
        toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_sign_out) {
                    signOut();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each clicked row is cast to SectionListItem to read its type, remote id and page key.
        ContentDrawerListItem item = (ContentDrawerListItem) serviceList.getItemAtPosition(position);
        SectionListItem tocItem = (SectionListItem) item;
        // Only two row types do anything: a feed opens its section, and a folder opens a nested
        // list only when it has a page key; any other type is ignored.
        if (tocItem.type.equals("feed")) {
            // An existing section of the user is reused; otherwise a temporary section is built
            // from the row and added to the user before SectionActivity is started with its remote
            // id.
            Section s = FlipboardManager.instance.currentUser.findSection(tocItem.remoteid.toString());
            if (s == null) {
                s = Section.fromListItem(item);
                FlipboardManager.instance.currentUser.addTempSection(s);
            }
            Intent intent = new Intent(getActivity(), SectionActivity.class);
            intent.putExtra("source", "toc");
            intent.putExtra("sid", s.tocSection.remoteid);
            startActivity(intent);
        } else if (tocItem.type.equals("folder") && tocItem.pageKey != null) {
            // Uses the service named on the row, not this fragment's serviceId.
            ConfigService service = FlipboardManager.instance.getConfigService(tocItem.service);
            NavigationHelper.openServiceList(getActivity(), service, tocItem.pageKey, tocItem.getTitle());
        }
    }

    public void signOut() {
        // Does nothing while the manager reports tilted; otherwise it builds one of three
        // confirmation dialogs, each with a cancel button.
        if (!FlipboardManager.instance.isTilted()) {
            String serviceName = FlipboardManager.instance.getConfigService(serviceId).getName();
            final FlipboardActivity activity = (FlipboardActivity) getActivity();
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            dialog.setNeutralText(R.string.cancel_button);
            // Google Reader uses remove wording; confirming logs the service out and closes the
            // host activity.
            if (isGoogleReader) {
                dialog.title = activity.getString(R.string.confirm_remove_gr_title);
                dialog.message = activity.getString(R.string.confirm_remove_gr_msg);
                dialog.setPositiveText(R.string.remove_button);
                dialog.listener = new DialogListenerAdapter() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        dialog.dismiss();
                        FlipboardManager.instance.logoutService(serviceId);
                        getActivity().finish();
                    }
                };
            } else {
                dialog.title = Format.format(activity.getString(R.string.confirm_sign_out_title_format), serviceName);
                dialog.setPositiveText(R.string.sign_out);
                // Signing out of the flipboard service itself restarts the app rather than logging
                // out a single service.
                if (serviceId != null && serviceId.equals("flipboard")) {
                    dialog.setMessage(R.string.confirm_sign_out_msg_flipboard);
                    dialog.listener = new DialogListenerAdapter() {
                        @Override
                        public void onPositiveClick(DialogFragment dialog) {
                            dialog.dismiss();
                            activity.finish();
                            FlipboardManager.instance.restartApp((FlipboardActivity) getActivity());
                        }
                    };
                } else {
                    // Other services get a message formatted with the service name; confirming
                    // calls logoutService and then finishes the host activity.
                    dialog.message = Format.format(activity.getString(R.string.confirm_sign_out_msg_format), serviceName);
                    dialog.listener = new DialogListenerAdapter() {
                        @Override
                        public void onPositiveClick(DialogFragment dialog) {
                            dialog.dismiss();
                            FlipboardManager.instance.logoutService(serviceId);
                            getActivity().finish();
                        }
                    };
                }

            }
            // The dialog is shown under the tag sign_out through the activity's support fragment
            // manager.
            dialog.show(activity.getSupportFragmentManager(), "sign_out");
        }
    }
}
