/*
 * Shows the current user's service accounts in a drawer list and offers the remaining services for
 * sign-in. onCreateView creates the adapter, asks for the remote services file and subscribes to
 * user notifications, and onDestroyView drops both registrations. Each file load parses and
 * filters the services, keeps them in services and rebuilds the rows, and only the adapter update
 * is posted to the main thread. Account added or removed notifications rebuild the rows from that
 * kept list. A tap either starts service login, possibly after a confirmation dialog, or opens the
 * lists of an account the user already has.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.activities.BaseVisibleFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerAdapter;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;
import flipboard.service.RemoteFileWatcher;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;

import android.support.v4.app.DialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment that lists account services and manages login.
 */
public final class ServicesDrawerFragment extends BaseVisibleFragment implements AdapterView.OnItemClickListener,
        RemoteFileListener, Observer {
    /** Watcher for the services.json file. */
    private RemoteFileWatcher servicesLoader;
    /** Services from the services.json file. */
    List<ConfigService> services;
    /** Adapter for the drawer list view, contains services and headers. */
    ContentDrawerAdapter adapter;
    /** True if this drawer is shown as a tab. */
    private boolean isTab;

    /**
     * Keeps isTab in the arguments bundle so it is restored when the system recreates the
     * fragment; onCreate reads it back under the same key.
     */
    public static ServicesDrawerFragment newInstance(boolean isTab) {
        ServicesDrawerFragment fragment = new ServicesDrawerFragment();
        Bundle b = new Bundle();
        b.putBoolean("argument_is_tab", isTab);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the fragment has to be created through
        // newInstance.
        this.isTab = getArguments().getBoolean("argument_is_tab");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // The ListView is inflated with no parent and returned as the whole fragment view.
        ListView serviceList = (ListView) View.inflate(activity, R.layout.left_drawer_listview, null);
        serviceList.setDivider(null);
        serviceList.setDividerHeight(0);

        // The adapter is created before the file request and the observer registration because
        // both callbacks end in adapter.setItems.
        adapter = new ContentDrawerAdapter(activity);
        serviceList.setAdapter(adapter);
        // The returned watcher is kept so that onDestroyView can remove this listener from it.
        servicesLoader = FlipboardManager.instance.requestFile("services.json", this);
        FlipboardManager.instance.currentUser.addObserver(this);
        serviceList.setOnItemClickListener(this);
        return serviceList;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Both registrations are removed with the view so that later loads or account changes no
        // longer reach this fragment's adapter.
        servicesLoader.removeListener(this);
        FlipboardManager.instance.currentUser.removeObserver(this);
    }

    @Override
    public final void onVisible(boolean visible) {
        super.onVisible(visible);
        // Only instances shown as a tab record the accounts usage event.
        if (isTab) {
            UsageEvent.create(UsageEvent.EventAction.enter,
                    UsageEvent.EventCategory.toc).set(UsageEvent.CommonEventData.type, "accounts").submit();
        }
    }

    @Override
    public final void onFileLoaded(String filename, byte[] contents, boolean isCachedContents) throws IOException {
        // Parsing and filtering run on the calling thread. A null parse result is reported to the
        // caller as an IOException, and the current list is left unchanged.
        ConfigServices listServices = JsonUtils.fromJson(contents, ConfigServices.class);
        if (listServices != null) {
            FlipboardManager flipboardManager = FlipboardManager.instance;
            // The filtered list is kept so that onNotify can rebuild the rows without loading the
            // file again.
            services = FlipboardManager.filterServices(listServices.services);
            final List<ContentDrawerListItem> items = buildListItems(services);

            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(items);
                }
            });
        } else {
            throw new IOException("Bad data in services.json");
        }
    }

    @Override
    public final void onLoadFailed(String file) {
        // Failures are only logged, and the drawer keeps whatever rows it already shows.
        Log.main.debug("Loading services failed");
    }

    @Override
    public final void onMaintenance(String filename) {
        Log.main.debug("Loading service failed due to maintenance");
    }

    @Override
    public final void onNotify(final Object o, final Object message, Object arg) {
        User.Message userMessage = (User.Message) message;
        // Other user messages are ignored; only a change in the set of accounts alters which rows
        // belong under each header.
        if (userMessage == User.Message.ACCOUNT_ADDED || userMessage == User.Message.ACCOUNT_REMOVED) {
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // This uses the last loaded service list. A notification that arrives before
                    // the first file load is ignored, since that load builds the list itself.
                    List<ConfigService> loaded = services;
                    if (loaded != null) {
                        adapter.setItems(buildListItems(loaded));
                    }
                }
            });
        }
    }

    /**
     * Creates the list items for the drawer.
     *
     * @param originalItems A list of services configured in services.json
     * @return A list including user accounts
     */
    static List<ContentDrawerListItem> buildListItems(List<ConfigService> originalItems) {
        // Sign-in candidates are services that show sign-in, except the one id that the next loop
        // also skips. The next loop removes each service it finds an account for.
        List<ConfigService> setupItems = new ArrayList<>(originalItems.size());

        for (ConfigService service : originalItems) {
            if (service.showSignIn && !service.id.equals("flipboard")) {
                setupItems.add(service);
            }
        }

        List<ContentDrawerListItem> items = new ArrayList<>(originalItems.size());
        boolean didAddHeader = false;

        User currentUser = FlipboardManager.instance.currentUser;
        // Walking the configured list in order means account rows keep the order the services have
        // in that list.
        for (ConfigService service : originalItems) {
            Account account = currentUser.getAccountByService(service.id);
            ContentDrawerHandler.log.debug("    service %s: logged in = %s", service.id, account != null);
            // This service id is offered for setup only while the user has an account for it.
            if (account == null && service.id.equals("googlereader")) {
                setupItems.remove(service);
            } else if (account != null && !service.id.equals("flipboard")) {
                // The row is built from service.copy(), so the profile image, round clipping and
                // screen name are set on the copy rather than on the configured entry.
                ConfigService accountService = service.copy();
                accountService.icon = String.valueOf(account.userService.getProfileImage());
                accountService.clipRound = true;
                accountService.description = String.valueOf(account.userService.screenname);

                // The accounts header is added once, just before the first account row; a user
                // with no accounts gets no header.
                if (!didAddHeader) {
                    items.add(new ContentDrawerListItemHeader(String.valueOf(FlipboardApplication.instance.getString(R.string.your_accounts)), null));
                    didAddHeader = true;
                }
                // ok, we've got the account details, add it
                items.add(accountService);
                // also remove it from the 'potential' list
                setupItems.remove(service);
            }
        }

        // Example: with service A signed in and service B showing sign-in with no account, the
        // rows are the accounts header, A's copy, the add-account header, then B.
        if (setupItems.size() > 0) {
            String title = FlipboardApplication.instance.getString(R.string.add_account_section_title);
            items.add(new ContentDrawerListItemHeader(title, null));
            items.addAll(setupItems);
        }
        return items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Account rows are copies that keep the service id, so the account lookup below still
        // finds the account.
        final ConfigService service = (ConfigService) adapter.getItemAt(position);

        User currentUser = FlipboardManager.instance.currentUser;
        Account account = currentUser.getAccountByService(service.id);
        if (account == null) {
            // Three social service ids may sign in while the main account is missing.
            List<String> servicesAllowedWithoutFlipboard = Arrays.asList("googleplus",
                    "facebook", "twitter");
            // In that case a dialog warns that continuing creates an account. Only the positive
            // button starts login from here.
            if (currentUser.isFlipboardAccountMissing() && servicesAllowedWithoutFlipboard.contains(service.id)) {
                String message = String.format(
                        getString(R.string.create_account_from_social_network_by_continuing),
                        service.getName());
                SimpleDialogFragment dialog = new SimpleDialogFragment();
                dialog.message = message;
                dialog.setPositiveText(R.string.ok_button);
                dialog.setNeutralText(R.string.not_now_button);
                dialog.listener = new DialogListenerAdapter() {
                    @Override
                    public void onPositiveClick(DialogFragment fragment) {
                        startServiceLogin(service);
                    }
                };
                dialog.show(getFragmentManager(), "alert_dialog");
            } else {
                startServiceLogin(service);
            }
        } else {
            // An existing account opens its service list through a getMyLists path that carries
            // the service id.
            String url = "getMyLists?service=" + service.id;
            NavigationHelper.openServiceList(getActivity(), service, url, null);
        }
    }

    public final void startServiceLogin(ConfigService service) {
        // When offline, a failure toast is shown instead of opening the login screen.
        if (!NetworkManager.instance.isOnline()) {
            ProgressToast.showFailure((FlipboardActivity) getActivity(),
                    getString(R.string.network_not_available));
        } else {
            Intent i = new Intent(getActivity(), ServiceLoginActivity.class);
            // The login screen receives the service id and the origin tag used for usage tracking.
            i.putExtra("service", service.id);
            i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialPane");
            startActivity(i);
        }
    }
}
