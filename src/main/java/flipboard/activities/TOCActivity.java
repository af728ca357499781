/*
 * Hosts the table-of-contents screen, a TocDrawerHost paging through the current user's sections.
 * onCreate seeds default sections when the user has at most one, sends first launches to the
 * first-launch flow, and otherwise builds the host, handles intent extras and installs a network
 * observer. Each onResume registers a sync-failure observer for users without state and resets
 * cached items of sections off the visible page in the background. It then calls refreshIfStale,
 * which syncs user info and sections only past time thresholds. onPause closes the drawer and
 * drops the observer. Menu items open compose or settings, start a feed sync, or clear caches and
 * restart the app.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.gui.toc.TOCPage;
import flipboard.gui.toc.TocDrawerHost;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFirstLaunch;
import flipboard.service.FeedSyncTask;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageTracker;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;
import flipboard.util.StartupDialogs;
import flipboard.widget.FlipboardWidgetManager;

import java.util.TimerTask;

/**
 * Owns the {@link TocDrawerHost}.
 */
public class TOCActivity extends FlipboardActivity {
    /**
     * tocView is built only when onCreate does not divert to the first launch; the lifecycle and
     * menu methods dereference it.
     */
    TocDrawerHost tocView;
    /**
     * Cleared after the first onResume; both branches there call refreshIfStale.
     */
    private boolean firstResume = true;

    /**
     * Non-null only between an onResume for a user without state and the next onPause.
     */
    private Observer<User, User.Message, Object> userObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base creation runs.
        gesturesEnabled = false;
        super.onCreate(savedInstanceState);
        // The base onCreate may have started finishing the activity; in that case nothing else is
        // set up.
        if (isFinishing()) {
            return;
        }
        User user = FlipboardManager.instance.currentUser;

        // Having at most one section counts as empty here. For example, a user with exactly one
        // section still gets the first-run sections unless a removal was recorded, in which case
        // only a warning is logged.
        if (user.sections == null || user.sections.size() <= 1) {
            // Load 'first-run' default sections if the user has no sections, except when user has explicitly
            // removed all tiles from the home screen.
            if (!User.hasRemovedSection()) {
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "TOC_no_sections");
                Log.main.warn("Have to load default TOC, because it's empty.");
                ConfigFirstLaunch firstLaunch = FlipboardManager.instance.getFirstLaunchConfig();
                if (firstLaunch != null) {
                    user.addFirstRunSections(firstLaunch, 0, "sstream_default");
                }
            } else {
                UsageTracker.logPerformance(UsageEvent.EventAction.unwanted, "TOC_user_removed_all");
                Log.main.warn("User removed all TOC tiles");
            }
        }

        Intent intent = getIntent();
        // A first launch starts the first-launch screen, reordered to the front if it already
        // exists, and finishes this activity, leaving tocView null.
        if (FlipboardManager.instance.isFirstLaunch()) {
            Intent firstLaunchIntent = NavigationHelper.firstLaunchIntent(this);
            firstLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(firstLaunchIntent);
            finish();
        } else {
            handleIntent(intent);
            // The start page defaults to 0; a saved "flip_position" is applied later in
            // onRestoreInstanceState and replaces it.
            int startPageIndex = intent.getIntExtra("extra_start_page_index", 0);
            // The section count is captured before the host is built, for the log line.
            int initialSectionsSize = user.sections.size();
            tocView = new TocDrawerHost(this);
            setFlipper(tocView);
            tocView.setCurrentViewIndex(startPageIndex);
            setContentView(tocView);
            TocDrawerHost.log.info("Starting TOC activity: N sections = %d", initialSectionsSize);

            if (user.hasUserId() && !user.hasUserState()) {
                user.addListener((Observer) null);
            }
            FlipboardWidgetManager.getInstance().updateWidgets();

            // networkListener is inherited. Finding it already set means this instance already ran
            // this setup, which is treated as an error.
            if (networkListener != null) {
                throw new IllegalStateException("Network observer already created for: "
                        + String.valueOf(getClass()));
            }
            // On every network notification, and once immediately below, the launcher icon upgrade
            // is applied when the icon should not be shown and the connection is Wi-Fi.
            networkListener = new Observer() {
                @Override
                public void onNotify(Object source, Object message, Object arg) {
                    if (!FlipboardUtil.shouldShowLauncherIcon() && NetworkManager.instance.isOnWifi()) {
                        applyLauncherIconUpgrade();
                    }
                }
            };
            if (!FlipboardUtil.shouldShowLauncherIcon() && NetworkManager.instance.isOnWifi()) {
                applyLauncherIconUpgrade();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reused instances get later intents here, so their extras are handled the same way as at
        // creation.
        handleIntent(intent);
    }

    /**
     * A "selection_path" extra opens the content drawer at that path. A "launch_from" value of
     * "widget" records the widget tap and hides the widget logo hint.
     */
    private void handleIntent(Intent intent) {
        String selectionPath = intent.getStringExtra("selection_path");
        if (selectionPath != null) {
            ContentDrawerActivity.openContentDrawer(this, selectionPath);
        }

        String launchFrom = intent.getStringExtra("launch_from");
        if (launchFrom != null && launchFrom.equals("widget")) {
            FlipboardWidgetManager.trackWidgetTap(intent, null, null, null);
            FlipboardManager.instance.hideWidgetLogoHint();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        User user = manager.currentUser;
        // Only users without state get this observer. It shows a failure toast on SYNC_FAILED and
        // ignores other messages; onPause removes it, so at most one is registered per resume.
        if (!user.hasUserState()) {
            userObserver = new Observer<User, User.Message, Object>() {
                @Override
                public void onNotify(User user, User.Message message, Object arg) {
                    switch (message) {
                        case SYNC_FAILED:
                            ProgressToast.showFailure(TOCActivity.this, getResources().getString(R.string.never_synced_message));
                            break;
                        default:
                            break;
                    }
                }
            };
            user.addObserver(userObserver);
        }
        // Temporary sections are cleared each time the screen resumes.
        manager.currentUser.clearTempSections();

        // The background task finds the position range of the sections on the current page, which
        // is -1 to -1 when there is no valid page or it is empty. Sections that are refreshing
        // lose their items. Others are reset unless the phone layout is in use and they fall in
        // that range; for example, with a page holding positions 4 to 7, those four are kept on a
        // phone.
        manager.runInBackground("TOCActivity:onResume", new Runnable() {
            @Override
            public void run() {
                int firstVisiblePosition = -1;
                int lastVisiblePosition = -1;
                // The field is read once into a local so every check and the lookup use the same
                // reference.
                TocDrawerHost host = tocView;
                TOCPage currentPage;
                // The index is bounds-checked before get. The page is assigned inside the
                // condition, so its sections are read only when it exists and is non-empty.
                if (host != null && host.getPages() != null && host.getCurrentViewIndex() < host.getPages().size()
                        && host.getCurrentViewIndex() >= 0
                        && (currentPage = host.getPages().get(host.getCurrentViewIndex())).getSections().size() > 0) {
                    firstVisiblePosition = currentPage.getSections().get(0).position;
                    lastVisiblePosition = currentPage.getSections().get(currentPage.getSections().size() - 1).position;
                }
                for (Section section : manager.currentUser.sections) {
                    if (section.refreshing) {
                        section.clearItems();
                    } else {
                        // Sections of the current page are kept unless the tablet layout is in use.
                        if (!FlipboardApplication.instance.isTabletLayout && section.position >= firstVisiblePosition && section.position <= lastVisiblePosition) {
                            continue;
                        }
                        section.reset();
                    }
                }
            }
        });

        manager.checkForUpdateOrRate(this);
        // Startup dialogs are scheduled with a 1500 ms delay.
        StartupDialogs.scheduleStartupDialogs(this, 1500L);
        
        if (firstResume) {
            refreshIfStale();
            firstResume = false;
        } else {
            refreshIfStale();
        }
        // Each page's no-internet view reflects the online state at resume time.
        boolean online = NetworkManager.instance.isOnline();
        for (TOCPage page : tocView.getPages()) {
            page.updateNoInternetView(online);
        }
    }

    /**
     * Does nothing when the network is unusable. A user with state, not on on-demand mobile, whose
     * last user info request was at least 120000 ms (2 minutes) ago gets a user info sync first.
     * After it, a full sync follows if the last refresh was at least 600000 ms (10 minutes) ago;
     * otherwise the TOC refreshes. For example, info requested 3 minutes ago and refreshed 5
     * minutes ago means info sync, then refresh only. A failed info sync does nothing further.
     */
    private void refreshIfStale() {
        if (NetworkManager.instance.isUsable()) {
            final User user = manager.currentUser;
            // The time is captured once, so both thresholds are measured from the same moment.
            final long currentTimeMillis = System.currentTimeMillis();
            boolean didCheckFlap = user.hasUserState() && !NetworkManager.instance.isOnDemandMobile() && currentTimeMillis - user.lastUserInfoRequest >= 120000L;
            if (didCheckFlap) {
                user.requestUserInfo(new FlapCallback() {
                    @Override
                    public void notifySuccess(Object data) {
                        boolean didSync = user.hasUserState() && !NetworkManager.instance.isOnDemandMobile() && currentTimeMillis - user.lastRefreshTime >= 600000L;
                        if (didSync) {
                            user.refreshSections(false);
                        } else {
                            if (tocView != null) {
                                tocView.refresh(false);
                            }
                        }
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                    }
                });
            } else {
                if (tocView != null) {
                    tocView.refresh(false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // An open drawer is closed before the screen goes to the background.
        if (tocView != null && tocView.isDrawerOpen()) {
            tocView.closeDrawer();
        }

        if (userObserver != null) {
            manager.currentUser.removeObserver(userObserver);
            // Nulling the field lets the next onResume register a fresh observer without
            // duplicates.
            userObserver = null;
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current page index is saved under "flip_position"; onRestoreInstanceState applies it
        // to the host before calling super.
        outState.putInt("flip_position", tocView.getCurrentViewIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("flip_position")) {
            tocView.setCurrentViewIndex(savedInstanceState.getInt("flip_position"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Requests a user sync when online, otherwise shows an error.
     */
    public final void syncUser() {
        User user = manager.currentUser;
        if (NetworkManager.instance.isOnline()) {
            user.refreshSections(true);
        } else {
            ProgressToast.showFailure(this, getResources().getString(R.string.network_not_available));
        }

        // The drawer closes whether or not the sync was started.
        if (tocView.isDrawerOpen()) {
            tocView.closeDrawer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toc_compose:
                Intent intent = new Intent(this, ComposeActivity.class);
                startActivity(intent);
                return true;
            case R.id.toc_settings:
                // With the drawer open, it is closed first and settings start 350 ms later from
                // the manager's timer task; with it closed, settings start at once. Both paths log
                // the same hint action.
                if (tocView.isDrawerOpen()) {
                    tocView.closeDrawer();
                    TimerTask action = new TimerTask() {
                        @Override
                        public void run() {
                            startActivity(new Intent(TOCActivity.this, SettingsActivity.class));
                        }
                    };
                    manager.timer.schedule(action, 350L);
                } else {
                    startActivity(new Intent(this, SettingsActivity.class));
                }
                HintManager.instance.logLocalAction("tocSettingsButtonPressed");
                return true;
            case R.id.toc_synchronize: {
                // Starts a feed sync task over all of the user's current sections.
                new FeedSyncTask(this, FlipboardManager.instance.currentUser.sections).start();
                Log.main.debug("returning");
                return true;
            }
            case R.id.toc_clear_cache: {
                // Create a progress dialog in case clearing memory takes a long time.
                final FLProgressDialog progressDialog = new FLProgressDialog(this, R.string.clearing);
                // Cancelling only dismisses the dialog; the background work keeps running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissDialogSafely(dialog);
                    }

                });
                progressDialog.show();
                // The network is paused and static caches are reset before the app restarts into a
                // new instance of this activity.
                FlipboardManager.instance.runInBackground("TOCActivity:onOptionsItemSelected", new Runnable() {
                    @Override
                    public void run() {
                        NetworkManager.instance.pause();
                        FlipboardUtil.resetStaticCaches();
                        dismissDialogSafely(progressDialog);

                        // Restart the app.
                        Intent intent = new Intent(TOCActivity.this, TOCActivity.class);
                        FlipboardApplication.restartApp(TOCActivity.this, intent);

                    }
                });
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Search always opens the tablet search screen and reports the request as handled.
        startActivity(new Intent(this, SearchTabletActivity.class));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when no drawer is open.
        if (tocView.isDrawerOpen()) {
            tocView.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void onPageClicked(View e) {
        // Tapping a page only closes an open drawer.
        if (tocView.isDrawerOpen()) {
            tocView.closeDrawer();
        }
    }

    @Override
    protected final void handleNetworkReconnect() {
        // A reconnect goes through the same staleness check, so the 2- and 10-minute thresholds
        // still apply.
        refreshIfStale();
    }

    public void openContentDrawer(View v) {
        // A null category opens the content drawer at its default; onAccountClicked opens it at
        // the favorites category.
        ContentDrawerTabletActivity.openToCategory(this, null);
    }

    public void onAccountClicked(View v) {
        ContentDrawerTabletActivity.openToCategory(this, "content_drawer_category_favorites");
    }

    @Override
    public final String getScreenName() {
        return "toc";
    }
}
