/*
 * Base for the content guide drawer, which lets a user browse sections, services and folders as a
 * stack of drill-down menus and open one of them. Screens are kept in a view flipper where index 0
 * is the top level and each deeper menu is pushed after it. List clicks from every menu come back
 * to one item-click handler, which chooses among opening a section, pushing a submenu, starting a
 * login or loading a service's lists page by page. State is saved into a process-wide launch
 * bundle in onStop and replayed on the next fresh create. Subclasses supply the layout and the way
 * the drawer closes.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.ProgressToast;
import flipboard.gui.SearchCategory;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.SectionListCallback;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;

import java.util.List;

public abstract class ContentDrawerActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared logger under the "contentdrawer" tag; the subclass also uses it.
     */
    public static Log log = Log.get("contentdrawer");
    /**
     * Stack of drawer screens: child 0 is the top-level menu and deeper menus follow it, so the
     * displayed index is the current depth.
     */
    protected FLViewFlipper drillDownFlipper;

    /**
     * Must run after the content view is set, because the flipper is looked up by id; it also
     * raises the handler flag that restoreDrawerState checks.
     */
    protected final void initDrillDown() {
        // Initialize drill-down view flipper
        drillDownFlipper = (FLViewFlipper)findViewById(R.id.content_drawer_drill_down_view_flipper);
        manager.getContentDrawerHandler().showFlipboardSections = true;

        HintManager.instance.logLocalAction("openedContentGuide");
    }

    /**
     * Runs only on a fresh start with no system-saved state. It replays the bundle stored by
     * onStop, then clears both that bundle and the cached items so a later launch cannot replay
     * them again.
     */
    protected final void restoreDrawerState(Bundle savedInstanceState) {
        // Restore the drawer state saved in onStop when there is no saved instance state.
        if (savedInstanceState == null && this.manager.getContentDrawerHandler().showFlipboardSections && FlipboardManager.instance.launchBundle != null) {
            // Replay must come before the clears below, because the subclass restore reads
            // contentDrawerItems to refill the rebuilt menu.
            onRestoreInstanceState(FlipboardManager.instance.launchBundle);
            FlipboardManager.instance.launchBundle = null;
            FlipboardManager.instance.contentDrawerItems = null;
        }
    }

    /**
     * The clicked view's tag must hold a ContentDrawerListItem; any other tag fails the cast.
     */
    public void onBrickClicked(View view) {
        openSection(Section.fromListItem((ContentDrawerListItem)view.getTag()), "contentGuide");
    }

    @Override
    protected void onStop() {
        // The state goes into a shared field rather than the system bundle, so restoreDrawerState
        // can rebuild the drill-down level when the drawer is launched again.
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        FlipboardManager.instance.launchBundle = bundle;
        super.onStop();
    }

    /**
     * When offline, only a failure toast is shown and nothing starts. On tablets the drawer closes
     * first and the started activity is told to finish the other section activities.
     */
    public final void openSection(Section section, String sectionEntryMethodString) {
        if (!NetworkManager.instance.isOnline()) {
            ProgressToast.showFailure(this, this.getString(R.string.network_not_available));
            return;
        }

        Intent intent = section.createIntent(this, sectionEntryMethodString);
        if (FlipboardApplication.instance.isTabletLayout) {
            finishDrawer();
            intent.putExtra("should_finish_other_section_activites", true);
        }
        // A section missing from the user's list is added as a temporary section before it opens.
        if (manager.currentUser.findSection(section.tocSection.remoteid) == null) {
            manager.currentUser.addTempSection(section);
        }
        startActivity(intent);
    }

    public void login(View view) {
        log.debug("on click login button view %s", view);

        Intent loginDialog = new Intent(this, LoginActivity.class);
        startActivity(loginDialog);
    }

    public void createAccount(View view) {
        log.debug("on click create button view %s", view);

        // Request code 7737 is matched in onActivityResult to close the drawer once an account is
        // created.
        startActivityForResult(NavigationHelper.createAccountIntent(this, false, null, "content_guide"), 7737);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful account creation from this screen closes the drawer; every result is
        // still passed to super.
        if (requestCode == 7737 && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in a fixed order: disabled items only raise the limited-access alert, and only
     * when they have a service. Any item with children opens as a pushed submenu whatever its
     * type. Only leaf items are dispatched by item type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position,
                            long id) {
        ContentDrawerListItem item = (ContentDrawerListItem)parent.getAdapter().getItem(position);
        if (item.isDisabled()) {
            if (item.getService() != null) {
                FlipboardManager.instance.tryShowLimitedAccessAlert(this, item.getService(), true, null);
            }
        } else if (item.getChildren() != null) {
            showItemMenu(item, true);
        } else {
            switch (item.getItemType()) {
                case ContentDrawerListItem.ITEM_TYPE_CONFIG_SECTION:
                    openSection(Section.fromListItem(item), "contentGuide");
                    break;

                // Three outcomes: with a connected account the service's menu is pushed; the
                // "flipboard" service without an account shows the sign-in view; any other service
                // starts its login flow after an online check.
                case ContentDrawerListItem.ITEM_TYPE_CONFIG_SERVICE: {
                    ConfigService service = (ConfigService)item;

                    // Open the menu if we have an account
                    Account account = FlipboardManager.instance.currentUser.getAccountByService(service.id);
                    if (account != null) {
                        // open the service's menu view
                        ContentDrawerView view = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
                        view.setServiceId(service.id);
                        drillDownFlipper.pushView(view);
                        if (service.canRead) {
                            // The first page of a readable service is requested with the key
                            // "getMyLists?service=" plus the service id, e.g.
                            // "getMyLists?service=twitter".
                            loadServiceItems(view, service, "getMyLists?service=" + service.id);
                        } else {
                            FLStaticTextView noContentDescription = (FLStaticTextView)view.findViewById(R.id.no_content_description);
                            // The service name fills all three placeholders of the not-readable
                            // message.
                            String message = Format.format(getString(R.string.account_info_service_not_support_read), service.getName(), service.getName(), service.getName());
                            noContentDescription.setText(message);
                            // Setting hasContent to false makes the phone drawer's save step store
                            // this message text, so it survives a restore.
                            view.hasContent = false;
                            view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.empty_container).setVisibility(View.GONE);
                        }

                        view.setTitleAndDescription(service.getName(), service.getDescription());
                        view.listView.setOnItemClickListener(this);

                        // The pushed view is also made the displayed child explicitly.
                        drillDownFlipper.setDisplayedChild(drillDownFlipper.indexOfChild(view));
                    } else if (service.id.equals("flipboard")) {
                        ContentDrawerHandler.log.info("log in to flipboard service");
                        // open Flipboard sign-in view
                        View accountView = View.inflate(this, R.layout.content_drawer_account, null);
                        // The sign-in view is added rather than pushed and is then shown by its
                        // index.
                        drillDownFlipper.addView(accountView);
                        drillDownFlipper.setDisplayedChild(drillDownFlipper.indexOfChild(accountView));
                    } else {
                        ContentDrawerHandler.log.info("log in to non-flipboard service");

                        if (!NetworkManager.instance.isOnline()) {
                            ProgressToast.showFailure(this, this.getString(R.string.network_not_available));
                            return;
                        }

                        // start login flow for the service
                        Intent loginIntent = new Intent(this, ServiceLoginActivity.class);
                        loginIntent.putExtra("service", service.id);
                        loginIntent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialPane");
                        // The drawer closes before the login activity starts.
                        finishDrawer();
                        startActivity(loginIntent);
                    }
                }
                break;

                // A "feed" opens as a section. A "folder" with a page key pushes an empty menu and
                // loads that page into it. Any other type, or a folder without a key, does
                // nothing.
                case ContentDrawerListItem.ITEM_TYPE_ITEM: {
                    SectionListItem folder = (SectionListItem)item;
                    if (folder.type.equals("feed")) {
                        openSection(Section.fromListItem(item), "contentGuide");
                    } else if (folder.type.equals("folder") && folder.pageKey != null) {
                        ConfigService service = FlipboardManager.instance.getConfigService(folder.service);

                        ContentDrawerView view = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);
                        view.listView.setOnItemClickListener(this);

                        drillDownFlipper.pushView(view);
                        loadServiceItems(view, service, folder.pageKey);
                    }
                    break;
                }

                case ContentDrawerListItem.ITEM_TYPE_COLLAPSED: {
                    ((SearchCategory) (Object) item).expand();
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Builds a submenu from the item's children. Config folders use their category title when it
     * is set, otherwise the item name. With push false the view is appended and shown by index
     * instead of pushed. The built view is returned to the caller.
     */
    protected final ContentDrawerView showItemMenu(ContentDrawerListItem item, boolean push) {
        ContentDrawerView view = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_menu, null);

        String categoryTitle = null;
        if (item.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_FOLDER) {
            categoryTitle = ((ConfigFolder)item).categoryTitle;
        }
        view.setTitleAndDescription(categoryTitle == null ? item.getName() : categoryTitle, item.getDescription());
        view.setServiceId(item.getService());
        view.adapter.setItems(item.getChildren());
        view.listView.setOnItemClickListener(this);
        // The favorites group gets a null empty message.
        if (item.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_FOLDER && ((ConfigFolder)item).isGroup("_favorites_")) {
            view.setEmptyMessage(null);
        }

        if (push) {
            drillDownFlipper.pushView(view);
        } else {
            drillDownFlipper.addView(view);
            drillDownFlipper.setDisplayedChild(drillDownFlipper.indexOfChild(view));
        }
        return view;
    }

    /**
     * Fetches one page of a service's lists without blocking. A null or empty result, or a
     * failure, shows the view's empty state. For the "flipboard" service the user's flipboard
     * account, when it exists, is added ahead of the items.
     */
    private void loadServiceItems(final ContentDrawerView view, final ConfigService service, final String pageKey) {
        User currentUser = FlipboardManager.instance.currentUser;
        FlipboardManager.instance.getFlap().loadSectionList(currentUser, service, pageKey, new SectionListCallback() {
            @Override
            public void notifySuccess(SectionListResult clresult) {

                List<ContentDrawerListItem> items = clresult.getItems();
                if (items == null || items.isEmpty()) {
                    view.showEmpty();
                } else if (service.id.equals("flipboard")) {
                    Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
                    addItems(items, clresult.pageKey, account);
                } else {
                    addItems(items, clresult.pageKey, null);
                }
            }

            @Override
            public void notifyFailure(String message) {
                view.showEmpty();
            }

            private void addItems(final List<ContentDrawerListItem> items, final String resumptionKey, final Account account) {
                // Adapter changes are posted to the main thread because the callback may arrive on
                // another thread.
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (account != null) {
                            view.adapter.addItem(account);
                        }
                        // The resumption key returned by the server is stored on the view so the
                        // next page can be requested.
                        view.setPageKey(resumptionKey);
                        for (ContentDrawerListItem item : items) {
                            view.adapter.addItem(item);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the tablet or phone drawer to match the current layout. The selection path must not
     * be null, since equals is called on it.
     */
    public static void openContentDrawer(Activity activity, String selectionPath) {
        Intent intent = new Intent(activity, FlipboardApplication.instance.isTabletLayout ? ContentDrawerTabletActivity.class : ContentDrawerPhoneActivity.class);
        intent.putExtra("selection_path", selectionPath);

        // only in the case of opening to profile do we do another level of logic
        if (selectionPath.equals("profile")) {
            intent.putExtra("extra_open_to_category", "content_drawer_category_favorites");
        }

        activity.startActivity(intent);
        if (FlipboardApplication.instance.isTabletLayout) {
            // Only the tablet drawer slides in from the end; the exit animation argument is -1.
            activity.overridePendingTransition(R.anim.slide_in_from_end, -1);
        }
    }

    /**
     * Closes the drawer in the way each layout needs; openSection and the login branch call it
     * before starting another activity.
     */
    public abstract void finishDrawer();

    // Click handler that intentionally does nothing
    public void consume(View view) {
    }

    /**
     * Forwards to the fragment tagged "social_card" when one is attached; otherwise the click does
     * nothing.
     */
    public void send(View view) {
        SocialCardFragment socialCardFragment = (SocialCardFragment) getSupportFragmentManager().findFragmentByTag("social_card");
        if (socialCardFragment != null) {
            socialCardFragment.send(view);
        }
    }

    @Override
    public String getScreenName() {
        return "content_guide";
    }
}
