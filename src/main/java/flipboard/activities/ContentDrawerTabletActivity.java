/*
 * Runs the tablet content drawer, a screen with a sections list, a categories list whose selection
 * lives in the categories adapter, and a drill-down flipper. onCreate inflates the layout and
 * wires both lists. It registers an observer on the manager's content drawer handler that refills
 * the category rows on the main thread. It then restores saved selection and applies any category
 * named in the launch intent. The static starters put category and subtab extras into the intent,
 * which openCategoryFromIntent maps to fixed adapter positions both on create and on onNewIntent.
 * Back presses unwind the flipper before closing, and onDestroy removes the observer added in
 * onCreate.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.ContentDrawerAdapter;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.notifications.NotificationsFragment;
import flipboard.gui.section.ProfileFragmentScrolling;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.service.ContentDrawerHandler;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;

import java.util.List;

public class ContentDrawerTabletActivity extends ContentDrawerActivity {
    ListView sectionsList;
    ContentDrawerAdapter sectionsAdapter;

    flipboard.activities.ContentDrawerAdapter categoriesAdapter;
    ListView categoriesList;

    FrameLayout fragmentContainer;
    FLLabelTextView rightListHeader;

    private Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object> contentDrawerListener;

    final BaseFragment profileFragment = ProfileFragmentScrolling.newInstance();
    final BaseFragment tocFragment = new TocSubTabsFragment();
    final BaseFragment notificationsFragment = new NotificationsFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_drawer_tablet);
        initDrillDown();

        rightListHeader = (FLLabelTextView) findViewById(R.id.content_drawer_right_list_header);

        sectionsList = (ListView) findViewById(R.id.content_drawer_sections_list_view);
        sectionsAdapter = new ContentDrawerAdapter(this);
        sectionsList.setAdapter(sectionsAdapter);
        sectionsList.setOnItemClickListener(this);

        fragmentContainer = ((FrameLayout) findViewById(R.id.content_drawer_fragment_container));

        categoriesList = (ListView) findViewById(R.id.content_drawer_categories_list_view);
        categoriesAdapter = new flipboard.activities.ContentDrawerAdapter(this);
        // onNotify may be called off the UI thread, so all adapter work is posted to the main
        // thread, where assertUiThread checks it.
        contentDrawerListener = new Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Object>() {
            @Override
            public void onNotify(ContentDrawerHandler sender, final ContentDrawerHandler.ContentDrawerHandlerMessage message, final Object value) {
                manager.postToMainThread(new Runnable() {
                    public void run() {
                        if (message == ContentDrawerHandler.ContentDrawerHandlerMessage.TOPLEVEL_INVALIDATED) {
                            // Replace the category items and reapply the current selection
                            flipboard.activities.ContentDrawerAdapter adapter = categoriesAdapter;
                            // For TOPLEVEL_INVALIDATED the value is cast to a List; a null value
                            // leaves the adapter with no items rather than failing.
                            List newItems = (List) value;
                            FlipboardUtil.assertUiThread("CategoriesAdapter:setItems");
                            adapter.items.clear();
                            if (newItems != null) {
                                adapter.items.addAll(newItems);
                            }
                            adapter.notifyDataSetChanged();
                            // The current selection is re-applied only when rows exist. For
                            // example, with selectedPosition 2 and four new items, index 2 is
                            // selected again; with an empty list the selection is not touched.
                            if (adapter.items.size() > 0) {
                                adapter.setSelectedPosition(adapter.selectedPosition);
                            }
                        } else if (message == ContentDrawerHandler.ContentDrawerHandlerMessage.FLIPBOARD_ACCOUNT_UPDATED) {
                            // An account update only redraws the existing rows and does not change
                            // the item list.
                            categoriesAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        // This registration is paired with removeObserver in onDestroy; without that, the handler
        // would keep notifying a destroyed activity.
        manager.getContentDrawerHandler().addObserver(contentDrawerListener);
        categoriesList.setAdapter(categoriesAdapter);
        // The categories adapter is its own click listener, so category taps are handled there,
        // while section taps go to this activity.
        categoriesList.setOnItemClickListener(categoriesAdapter);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("social_card");
        // If a social_card fragment survived recreation, a fragment_container page is added and
        // shown with animations cleared, so the drawer comes back already drilled down without a
        // visible transition.
        if (fragment != null) {
            ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.fragment_container, null);
            drillDownFlipper.setInAnimation(null);
            drillDownFlipper.setOutAnimation(null);
            drillDownFlipper.addView(viewGroup);
            drillDownFlipper.showNext();
        }

        // State is restored before the intent is read, so a category named in the intent overrides
        // the restored selection.
        restoreDrawerState(savedInstanceState);
        openCategoryFromIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in onRestoreInstanceState.
        outState.putInt("state_selected_category",
                categoriesAdapter.selectedPosition);
        outState.putInt("state_selected_category_regular",
                categoriesAdapter.scrollTarget);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // scrollTarget is assigned before setSelectedPosition runs, so the selection call sees the
        // restored value.
        categoriesAdapter.scrollTarget = savedInstanceState.getInt("state_selected_category_regular");
        categoriesAdapter.setSelectedPosition(savedInstanceState.getInt("state_selected_category"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with RESULT_OK restarts the activity; any other result is ignored.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            restartActivity();
        }
    }

    @Override
    protected final void onBackPressedDone() {
        overridePendingTransition(R.anim.stack_push, R.anim.slide_out_to_end);
    }

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, SearchTabletActivity.class);
        startActivity(intent);
        // The drawer closes after starting search, using the same exit animation as finishDrawer.
        finishDrawer();
        return true;
    }

    /**
     * Takes a View so it can act as a click handler; any click here just closes the drawer.
     */
    public void onClickOutside(View v) {
        finishDrawer();
    }

    @Override
    public final void finishDrawer() {
        finish();
        overridePendingTransition(R.anim.stack_push, R.anim.slide_out_to_end);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the original one.
        setIntent(intent);
        openCategoryFromIntent(intent);
    }

    private void openCategoryFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String category = bundle.getString("extra_open_to_category");
            if (category != null) {
                // Only these three names map to positions 1, 2 and 3; any other name leaves the
                // selection unchanged.
                switch (category) {
                    case "content_drawer_category_favorites":
                        categoriesAdapter.setSelectedPosition(1);
                        break;
                    case "content_drawer_category_toc":
                        categoriesAdapter.setSelectedPosition(2);
                        break;
                    case "content_drawer_category_notifications":
                        categoriesAdapter.setSelectedPosition(3);
                        break;
                }
            }
        }
    }

    public static void openToCategory(Activity activity, String category) {
        // Passing -1 means no subtab extra is added to the intent.
        startWithCategoryAndSubtab(activity, category, -1);
    }

    public static void startWithCategoryAndSubtab(Activity activity, String category, int subtabIndex) {
        Intent intent = new Intent(activity, ContentDrawerTabletActivity.class);
        if (category != null) {
            intent.putExtra("extra_open_to_category", category);
        }
        if (subtabIndex != -1) {
            intent.putExtra("extra_toc_subtab", subtabIndex);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_end, -1);
    }

    @Override
    public void onBackPressed() {
        // At the first flipper view Back closes the drawer. Deeper in, it first removes any
        // social_card fragment, then drops the current view and every view after it.
        if (drillDownFlipper.isAtFirstView()) {
            finishDrawer();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("social_card");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            drillDownFlipper.removeCurrentAndFollowing();
        }
    }

    @Override
    protected void onDestroy() {
        // Both checks guard the unregister step, in case the listener or the handler is null.
        if (contentDrawerListener != null && manager.getContentDrawerHandler() != null) {
            manager.getContentDrawerHandler().removeObserver(contentDrawerListener);
        }
        super.onDestroy();
    }
}
