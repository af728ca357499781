/*
 * Phone drawer: a fixed top-level menu followed by drill-down menus in the flipper. On create it
 * wires up the flipper, replays any launch bundle and reads the intent extras, then subscribes to
 * the content drawer handler. Top-level item lists from that handler refill the menu and can
 * auto-open the folder named by the selection path. Only the currently shown drill-down level is
 * saved and rebuilt across stops. Back pops one level at a time and closes the drawer at the top
 * or when a selection path was given.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigFolder;
import flipboard.model.ContentDrawerListItem;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

import java.util.List;

/**
 * Content drawer used when the tablet layout is not active.
 */
public class ContentDrawerPhoneActivity extends ContentDrawerActivity {
    /**
     * The top-level menu view.
     */
    private ContentDrawerView menuView;
    /**
     * Remote id of a folder to open automatically when the top level loads; while it is set, back
     * closes the drawer outright.
     */
    private String selectionPath;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_drawer);

        // Must precede the restore and the observer, because both use the flipper that this call
        // looks up.
        initDrillDown();

        if (isFinishing()) {
            // Returning here skips the observer registration, so messageSubscription stays null
            // and onDestroy does not try to remove it.
            return;
        }

        menuView = (ContentDrawerView)findViewById(R.id.fl_menu_layout);

        // Replaying the launch bundle may replace the flipper's children with one rebuilt
        // drill-down view.
        restoreDrawerState(savedInstanceState);

        readIntentExtras(getIntent());

        // Handler messages may arrive off the main thread, so every view update is posted to it.
        manager.getContentDrawerHandler().addObserver(messageSubscription = new Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object>() {
            @Override
            public void onNotify(ContentDrawerHandler sender, ContentDrawerHandler.ContentDrawerHandlerMessage msg, final Object arg) {
                switch (msg) {
                    case TOPLEVEL_INVALIDATED: {
                        manager.runOnMainThread(new Runnable() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void run() {
                                // Top-level is being invalidated, so flush the flipper
                                if (drillDownFlipper.getChildCount() > 1) {
                                    drillDownFlipper.removeViews(1, drillDownFlipper.getChildCount() - 1);
                                    drillDownFlipper.invalidate();
                                }

                                // Update the top level items
                                updateTopLevel((List<ContentDrawerListItem>)arg);
                            }
                        });
                        break;
                    }
                    case SECTIONS_RESET:
                        // Ask the handler to invalidate the top level
                        manager.getContentDrawerHandler().loadSections();
                        break;
                    case SECTIONS_INVALIDATED: {
                        // Unlike the case above, drilled views are kept and only the top-level
                        // items are replaced. A null list is ignored.
                        if (drillDownFlipper.getChildCount() > 0 && arg != null) {
                            manager.runOnMainThread(new Runnable() {
                                @Override
                                @SuppressWarnings("unchecked")
                                public void run() {
                                    updateTopLevel((List<ContentDrawerListItem>)arg);
                                }
                            });
                        }
                        break;
                    }
                    case FLIPBOARD_ACCOUNT_LOGGED_IN:
                        ContentDrawerHandler.log.info("ContentDrawerActivity received FLIPBOARD_ACCOUNT_LOGGED_IN");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Replaces the top-level items, then opens the first ConfigFolder whose remote id equals the
     * selection path. The folder is appended and shown, not pushed, so it opens straight to that
     * level. The looked-up account is only logged.
     */
    final void updateTopLevel(List<ContentDrawerListItem> items) {
        Account flipboardAccount = manager.currentUser.getAccountByService("flipboard");
        log.debug("updateTopLevel flipboardAccount is %s", flipboardAccount);
        menuView.adapter.setItems(items);
        menuView.listView.setOnItemClickListener(this);

        // If a selection path was requested, open the matching folder.
        if (items != null && selectionPath != null) {
            for (ContentDrawerListItem listItem : items) {
                if (listItem instanceof ConfigFolder) {
                    ConfigFolder configFolder = (ConfigFolder)listItem;
                    if (selectionPath.equals(configFolder.remoteid)) {
                        showItemMenu(listItem, false);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
    }

    /**
     * An intent without extras leaves both fields as they were. The discovery flag is only ever
     * set to true here.
     */
    private void readIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getBoolean("opened_from_discovery", false)) {
                menuView.adapter.openedFromDiscovery = true;
            }

            if (extras.containsKey("selection_path")) {
                selectionPath = extras.getString("selection_path");
            } else {
                selectionPath = null;
            }
        }
    }

    /**
     * Saves only when a drill-down ContentDrawerView is showing; at the top level no "state_title"
     * key is written, so restore does nothing. The list items cannot go in the bundle, so they are
     * kept in FlipboardManager.contentDrawerItems.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!this.drillDownFlipper.isAtFirstView()) {
            if (drillDownFlipper.getCurrentView() instanceof ContentDrawerView) {
                ContentDrawerView drawerView = (ContentDrawerView)drillDownFlipper.getCurrentView();
                outState.putString("state_title", drawerView.title);
                outState.putString("state_description", drawerView.description);
                outState.putBoolean("state_has_content", drawerView.hasContent);
                if (!drawerView.hasContent) {
                    FLStaticTextView noContentDescription = (FLStaticTextView)drawerView.findViewById(R.id.no_content_description);
                    outState.putString("state_no_content_text", noContentDescription.getText().toString());
                }
                outState.putString("state_service", drawerView.serviceId);
                if (drawerView.pageKey != null) {
                    outState.putString("state_pagekey", drawerView.pageKey);
                }
                FlipboardManager.instance.contentDrawerItems = drawerView.adapter.getItems();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The title key marks a saved drill-down state. Only the last visible level is rebuilt,
        // not the levels between it and the top.
        if (savedInstanceState.containsKey("state_title")) {
            ContentDrawerView view = (ContentDrawerView)View.inflate(this, R.layout.content_drawer_menu, null);
            view.setTitleAndDescription(savedInstanceState.getString("state_title"), savedInstanceState.getString("state_description"));
            view.listView.setOnItemClickListener(this);
            view.setItems(FlipboardManager.instance.contentDrawerItems);
            view.setServiceId(savedInstanceState.getString("state_service"));
            view.setPageKey(savedInstanceState.getString("state_pagekey"));
            view.setHasContent(savedInstanceState.getBoolean("state_has_content"));
            if (!view.hasContent) {
                FLStaticTextView noContentDescription = (FLStaticTextView)view.findViewById(R.id.no_content_description);
                noContentDescription.setText(savedInstanceState.getString("state_no_content_text"));
                view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                view.findViewById(R.id.empty_container).setVisibility(View.GONE);
            }
            // Animations are cleared before showNext so the rebuilt level appears without a
            // transition.
            drillDownFlipper.removeAllViews();
            drillDownFlipper.addView(view);
            drillDownFlipper.setInAnimation(null);
            drillDownFlipper.setOutAnimation(null);
            drillDownFlipper.showNext();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refresh the second view with the featured folder's items
        if (requestCode == 3 && resultCode == 1 && drillDownFlipper.getChildCount() > 1) {
            ContentDrawerView contentDrawer = (ContentDrawerView)drillDownFlipper.getChildAt(1);
            for (ContentDrawerListItem item : FlipboardManager.instance.getContentDrawerHandler().items) {
                if (item.getItemType() == ContentDrawerListItem.ITEM_TYPE_CONFIG_FOLDER
                        && ((ConfigFolder)item).isGroup("featured")) {
                    contentDrawer.adapter.setItems(item.getChildren());
                    contentDrawer.setTitleAndDescription(item.getTitle(), item.getTitleSuffix());
                    break;
                }
            }
        }
    }

    @Override
    public final void finishDrawer() {
        finish();
    }

    /**
     * A pending selection path is cleared and the drawer finishes, at whatever depth. Otherwise
     * one level is popped when the shown list can pop, or when the view is not the first one and
     * the flipper has children. At the top level the drawer finishes.
     */
    @Override
    public void onBackPressed() {
        boolean previousViewShown = true;

        if (selectionPath != null) {
            // Clear the selection path and close the drawer
            selectionPath = null;
            previousViewShown = false;

        } else {
            View topView = drillDownFlipper.getChildAt(drillDownFlipper.getDisplayedChild());
            if (topView instanceof ContentDrawerView
                    && ((ContentDrawerView) topView).listView != null
                    && ((ContentDrawerView) topView).listView.canPop) {
                // Go back one level
                this.drillDownFlipper.removeCurrentAndFollowing();

            } else if (!drillDownFlipper.isAtFirstView() && drillDownFlipper.getChildCount() > 0) {
                // Back out of the drilled-down view if the following is valid:
                // - We're not at the first (top) level view
                // - The view flipper has at least 1 child view
                this.drillDownFlipper.removeCurrentAndFollowing();
            } else {
                previousViewShown = false;
            }
        }

        if (!previousViewShown) {
            finish();
        }
    }

    /**
     * Set in onCreate and unregistered in onDestroy, so the handler stops notifying this activity
     * once it is destroyed.
     */
    private Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> messageSubscription;
    @Override
    protected void onDestroy() {
        if (messageSubscription != null && manager.getContentDrawerHandler() != null) {
            manager.getContentDrawerHandler().removeObserver(messageSubscription);
        }

        super.onDestroy();
    }
}
