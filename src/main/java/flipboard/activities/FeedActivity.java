/*
 * Resolves the section to show from the "sid" intent extra and, when given, a current item from
 * "extra_current_item", then keeps this activity registered as an observer of that section from
 * onCreate to onDestroy. The lookup tries the current user's sections first, then a remote-id
 * lookup, and finally creates a temporary section. The static populateMenu builds an item's
 * toolbar menu and its click handler. Its read-later path may park the item in the activity's
 * feedItem field and start a login for request code 1, which onActivityResult then completes. View
 * callbacks tagged with metering data lead either to a detail screen for a priced item or to a
 * service login, and the login path finishes this activity.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.support.v7.widget.Toolbar;

import flipboard.app.R;
import flipboard.app.flipping.PageBitmap;
import flipboard.usage.ItemUsage;
import flipboard.usage.UsageTracker;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.ProgressToast;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.remoteservice.LibraryItemUrlHandler;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.FeedItemHelper;
import flipboard.service.MarkReadRequest;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringViewSource;
import flipboard.util.SocialHelper;

import java.util.ArrayList;

/** Base activity for screens that show a section and its items. */
public abstract class FeedActivity extends FlipboardActivity implements Observer {
    /**
     * Logger registered under the "activities" tag and exposed to subclasses; the methods shown
     * here log through Log.main instead.
     */
    public final Log log = Log.get("activities");

    /**
     * Observer callback for the section registered in onCreate; notifications are ignored, and the
     * method is final so subclasses cannot react through it.
     */
    @Override
    public final void onNotify(Object sender, Object type, Object arg) {
        // intentionally blank
    }

    /**
     * True only once onCreate has added this activity as an observer of section, so onDestroy
     * never removes an observer that was not added, for example when the base class finished the
     * activity early.
     */
    private boolean registered;
    /**
     * Raw item id taken from "extra_current_item"; it is kept even when the section has no item
     * with that id.
     */
    protected String currentItemId;
    /** the current item if a single one was passed in. */
    protected FeedItem currentItem;
    /** the current section opened. null if it was not there. */
    protected Section section;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; returning here skips the
        // section lookup and leaves registered false.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        String sectionId = intent.getStringExtra("sid");
        if (sectionId != null) {
            // Lookup order matters: a locally known section wins, the remote-id lookup is tried
            // only if none is found, and a new section is created only as a last resort.
            section = manager.currentUser.findSection(sectionId);
            if (section == null) {
                section = LibraryItemUrlHandler.findSectionByRemoteId(sectionId);
            }
            if (section == null) {
                // Section does not exist locally, create it.
                section = new Section(sectionId, null, "flipboard", null, false);
                // The new section is registered on the user as temporary, so later lookups for the
                // same id within this user find it instead of creating another.
                FlipboardManager.instance.currentUser.addTempSection(section);
            }
        }
        if (section == null) {
            // Reached only when no "sid" was passed, because a passed id always ends with some
            // section. The activity finishes only when the intent carries nothing else: no extras,
            // only "sid", or an empty bundle. With extras {"foo"}, for example, it stays open with
            // section null and leaves those extras to a subclass.
            if (intent.getExtras() == null || (intent.hasExtra("sid") && intent.getExtras().size() == 1) || (!intent.hasExtra("sid") && intent.getExtras().size() == 0)) {
                Log.main.info("section not found: %s, %s", sectionId, intent);
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "FeedActivity_section_null");
                finish();
            }
        } else {
            String currentItem = intent.getStringExtra("extra_current_item");
            if (currentItem != null) {
                this.currentItemId = currentItem;
                this.currentItem = section.findItem(this.currentItemId);
                // currentItem ends up holding whatever getPrimaryItem returns for the item found
                // by id, so it may differ from the item whose id is stored in currentItemId.
                this.currentItem = FeedItemHelper.getPrimaryItem(this.currentItem);
            }

            // The flag is set together with the registration so that onDestroy removes exactly
            // what was added.
            registered = true;
            section.addObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (section != null && registered) {
            section.removeObserver(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Calls markItemRead for this section with a null item whenever the window detaches. This
        // is the same null-item call onPriceTagButtonClicked makes after marking an item read.
        FlipboardManager.instance.markItemRead(section, null);
    }

    @Override
    protected String getDebugContext() {
        // Uses the section's remote id as the debug context when a section exists, and otherwise
        // defers to the base class.
        if (section != null) {
            return section.tocSection.remoteid;
        }
        return super.getDebugContext();
    }

    @Override
    public final Section getCurrentSection() {
        return section;
    }

    /**
     * Populate Menu in ActionBar
     * @param toolbar Toolbar of the Activity
     */
    public static void populateMenu(FLToolbar toolbar, final FeedItem item, final Section section, final FlipboardActivity activity) {
        Menu menu = toolbar.getMenu();
        // Items without an id get no menu entries and no click listener at all.
        if (item.id != null) {
            // The logged-in service is read once and captured by the listener. It decides both the
            // read-later label and whether read-later saves at once or asks the user to log in.
            final ConfigService service = FlipboardManager.instance.currentUser.getLoggedInService();

            if (item.canShareLink) {
                String menuItemName;
                // For a service whose displayName returns "X", the label is save_to_service_format
                // filled with "X"; without a service or a name, the generic read_later string is
                // used.
                if(service != null && service.displayName() != null) {
                    menuItemName = Format.format(activity.getString(R.string.save_to_service_format), service.displayName());
                } else {
                    menuItemName = activity.getString(R.string.read_later);
                }
                menu.add(Menu.NONE, R.id.menu_item_read_later, Menu.NONE, menuItemName);
            }

            menu.add(Menu.NONE, R.id.menu_item_view_on_web, Menu.NONE, R.string.view_on_web_popover);
            menu.add(Menu.NONE, R.id.menu_item_flag_inappropriate, Menu.NONE, R.string.flag_inappropriate);

            // Mark unread is offered only when the item allows both read and unread and is
            // currently marked read.
            if (item.canRead && item.canUnread && item.isRead) {
                menu.add(Menu.NONE, R.id.menu_item_mark_unread, Menu.NONE, R.string.mark_unread_title);
            }

            toolbar.inflateDebugMenu();
            toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    int itemId = menuItem.getItemId();
                    switch (itemId) {
                        case R.id.menu_item_flag_inappropriate: {
                            // Flagging opens a confirmation dialog, so it only runs while the
                            // activity is resumed; otherwise the click is reported as unhandled.
                            if (activity != null && activity.resumed) {
                                SocialHelper.confirmFlagInappropriate(activity, section, item, null);
                                return true;
                            }
                            return false;
                        }

                        case R.id.menu_item_read_later: {
                            // Any earlier pending item is dropped; it is set again only if the
                            // user accepts the login prompt below.
                            activity.feedItem = null;
                            String serviceId = service == null ? null : service.id;
                            if (serviceId == null) {
                                final SimpleDialogFragment dialog = new SimpleDialogFragment();
                                dialog.setTitle(R.string.login_alert_title);
                                dialog.setMessage(R.string.login_alert_read_later_msg_format);
                                dialog.setNeutralText(R.string.cancel_button);
                                dialog.setPositiveText(R.string.login_button);

                                dialog.listener = new DialogListenerAdapter() {
                                    @Override
                                    public void onPositiveClick(android.support.v4.app.DialogFragment dialogFragment) {
                                        // Parks the item on the activity and starts
                                        // ReadLaterActivity for request code 1. When the activity
                                        // is a FeedActivity, its onActivityResult saves the parked
                                        // item once the login succeeds.
                                        activity.feedItem = item;
                                        Intent intent = new Intent(activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
                                        activity.startActivityForResult(intent, 1);
                                    }
                                };
                                dialog.show(activity.getSupportFragmentManager(), "read_later");
                            } else {
                                // A logged-in service exists, so the item is saved straight away
                                // without a prompt.
                                SocialHelper.saveToFlap(item, activity);
                            }
                            break;
                        }

                        case R.id.menu_item_view_on_web: {
                            // Nothing opens when sourceURL is null. Otherwise the first entry of
                            // urls is preferred: with sourceURL "a" and urls ["b","c"], "b" is
                            // opened.
                            if (item.sourceURL != null) {
                                String url = item.sourceURL;
                                if (item.urls != null && !item.urls.isEmpty()) {
                                    url = item.urls.get(0);
                                }
                                if (item.contentService != null) {
                                    Account account = FlipboardManager.instance.currentUser.getAccountByService(item.contentService);
                                    // If the user has an account for the item's content service
                                    // that holds cookies, the page opens in the in-app detail
                                    // activity with the section's remote id, and the external
                                    // browser is skipped.
                                    if (account != null && account.userService.cookies != null) {
                                        String sectionId = null;
                                        if (section != null) {
                                            sectionId = section.tocSection.remoteid;
                                        }
                                        FlipboardUtil.openDetailActivity(activity, url, sectionId);
                                        break;
                                    }
                                }
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                                // Tags the VIEW intent with a fixed application id through the
                                // standard browser extra, which a browser can use to reuse one
                                // window for links from this app.
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
                                activity.startActivity(intent);
                            }
                            break;
                        }

                        case R.id.menu_item_mark_unread: {
                            final User user = FlipboardManager.instance.currentUser;
                            final ArrayList<FeedItem> items = new ArrayList<>();
                            // The local state changes first: the item is flagged unread and the
                            // section touched before the server request. The callbacks only log,
                            // so a failed request leaves the local flag unread.
                            item.isRead = false;
                            section.touch(true);
                            items.add(item);
                            Flap flap = FlipboardManager.instance.getFlap();
                            String remoteId = section.tocSection.remoteid;
                            FlapCallback callback = new FlapCallback() {

                                @Override
                                public void notifySuccess(Object message) {
                                    Log.main.debug("successfully mark unread item %s ", item.id);
                                }

                                @Override
                                public void notifyFailure(String message) {
                                    Log.main.info("failed to mark unread %s ", item.id);
                                }
                            };
                            if (items.size() > 0) {
                                new MarkReadRequest(flap, user).markUnread(remoteId, items, callback);
                            }
                            break;
                        }

                        default:
                            // Ids not handled above, such as any entries from the debug menu,
                            // report the click as unhandled.
                            return false;
                    }
                    return true;
                }
            });
        }
    }



    @Override
    public PageBitmap getFlipTransition() {
        // This screen supplies no page bitmap for a flip transition.
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // completes a pending save started from the read later menu item
        if (requestCode == 1) {
            // The parked item is read and cleared whatever the result, so a cancelled login does
            // not leave a stale item to be saved later.
            final FeedItem item = feedItem;
            feedItem = null;
            if (resultCode == RESULT_OK) {
                if (item != null) {
                    SocialHelper.saveToFlap(item, this);
                }
            }
        }
        // The base class receives every result, including request code 1.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty hook that subclasses may override to react to a changed item.
     */
    public void onFeedItemChanged(FeedItem item) {

    }

    public void onSignInServiceClicked(View v) {
        openServiceLogin(v, false);
    }

    public void onSubscribeServiceClicked(View v) {
        openServiceLogin(v, true);
    }

    public void onPriceTagButtonClicked(View v) {
        // The view's tag must be a FeedItem or null; any other tag type throws ClassCastException
        // on this cast.
        final FeedItem feedItem = (FeedItem)v.getTag();
        if (feedItem != null) {
            final Section section = this.section;

            // When offline, a failure toast is shown and nothing is marked read, recorded or
            // opened.
            if (!NetworkManager.instance.isOnline()) {
                ProgressToast.showFailure(this, getString(R.string.network_not_available));
                return;
            }

            // mark post as read
            if (feedItem.canRead && !feedItem.isRead) {
                // Marks the item read, then repeats the call with a null item, as the comment
                // below describes.
                FlipboardManager.instance.markItemRead(section, feedItem);

                // then clear the current item again
                FlipboardManager.instance.markItemRead(section, (FeedItem) null);
            }

            ItemUsage.recordItemView(feedItem);
            MeteringHelper.AccessType purchaseType = MeteringHelper.checkAccess(this, feedItem);
            boolean thirdPartySale = false;
            // A third-party sale needs both a sourceMagazineURL and an access type other than
            // NONE. In that case DetailActivity opens; in every other case
            // DetailActivityStayOnRotation opens.
            if (feedItem.sourceMagazineURL != null && purchaseType != MeteringHelper.AccessType.NONE) {
                thirdPartySale = true;
            }
            boolean finishOnExit = !thirdPartySale;

            String sectionRemoteId = section.tocSection.remoteid;
            String feedItemRemoteId = feedItem.getIdString();

            Class<? extends Activity> activityClass;
            if (finishOnExit) {
                activityClass = DetailActivityStayOnRotation.class;
            } else {
                activityClass = DetailActivity.class;
            }

            Intent intent = new Intent(this, activityClass);
            intent.putExtra("sid", sectionRemoteId);
            intent.putExtra("extra_current_item", feedItemRemoteId);
            // The detail screen gets the section's remote id and the item id under the same extra
            // keys onCreate reads. Request code 101 is not handled here beyond the base class.
            startActivityForResult(intent, 101);
        }
    }

    private void openServiceLogin(View v, boolean subscribe) {
        // The view's tag must be a MeteringViewSource, since it is cast and used without a type
        // check.
        MeteringViewSource m = (MeteringViewSource) v.getTag();
        String service = m.getService();

        boolean handled = false;
        if (subscribe) {
            //first try to open link to website
            ConfigService configService = FlipboardManager.instance.getConfigService(service);
            // When subscribing, a configured subscribeWebLink is tried first, passing the view
            // type as the source. If the URL handler reports it handled, no login screen opens and
            // this activity stays.
            if (configService != null && !TextUtils.isEmpty(configService.subscribeWebLink)) {
                handled = FlipboardUrlHandler.handleUrl(this, Uri.parse(configService.subscribeWebLink), m.getViewType().toString(), null);
            }
        }
        if (!handled) {

            // Fallback: opens ServiceLoginActivity with the service id, navigation source, usage
            // source and, when subscribing, the subscribe flag. It records the exit path on the
            // view's tag and finishes this activity.
            Intent intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", service);

            if (v.getTag() instanceof MeteringViewSource) {
                final MeteringViewSource tag = (MeteringViewSource) v.getTag();
                intent.putExtra("extra_nav_from", tag.getViewType().toString());
            }

            if (subscribe) {
                intent.putExtra("subscribe", true);
                setExitPath2(v, MeteringHelper.ExitPath.subscribe);
            } else {
                setExitPath2(v, MeteringHelper.ExitPath.signIn);
            }

            intent.putExtra("extra_usage_login_opened_from", m.getViewType().toString());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Records the exit path on the view's tag only when that tag is a MeteringViewSource; for any
     * other tag it does nothing.
     */
    private static void setExitPath2(View v, MeteringHelper.ExitPath exitPath) {
        Object tag = v.getTag();
        if (tag instanceof MeteringViewSource) {
            ((MeteringViewSource) tag).setExitPath(exitPath);
        }
    }

    /** debug tool that clears all metering data */
    public void onMeteringLogoClicked (View logo) {
        // Only available in debug builds. The logo's tag must be the service id string; the
        // metering data for that service is cleared and the activity finishes.
        if (FlipboardManager.instance.isDebug) {
            getToast().showWithIcon(R.drawable.progress_check, "All metering data cleared");
            String service = (String) logo.getTag();
            MeteringHelper.clearMetering(this, service);
            finish();
        }
    }
}
