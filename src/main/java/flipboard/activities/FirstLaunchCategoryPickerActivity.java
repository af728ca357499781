/*
 * Runs the first-launch category picker, where the user chooses categories into the shared
 * FlipboardManager.firstRunSections set. onCreate leaves unless this is the first launch and a
 * config exists. It switches an invalid user to anonymous, seeds the set with the preselected
 * sections and builds flippable pages holding 18 tiles each. Tile taps toggle set membership and
 * enable the done button once minSelection is met. Finishing either builds the table of contents
 * or starts account creation for request code 7737, whose result leads to the TOC build or a
 * login. Lifecycle callbacks submit usage events and schedule or cancel a reminder notification.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.model.LengthenURLResponse;
import flipboard.receivers.FirstLaunchReminderReceiver;
import flipboard.service.FlipboardManager;
import flipboard.service.ReferredHandler;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;
import flipboard.util.NavigationHelper;
import flipboard.util.StartupDialogs;
import flipboard.util.TocBuilder;
import flipboard.util.UrlLinkHandler;

import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class FirstLaunchCategoryPickerActivity extends FlipboardActivity {
    /**
     * Static, so it is shared by all instances. The sign-in paths set it, onResume resets it and
     * onPause reports it as the success value.
     */
    private static boolean signedIn;

    private FirstRunView runView;
    private boolean doneSelecting;
    /**
     * Minimum number of selected categories before the done button is enabled.
     */
    private static int minSelection = 1;
    /**
     * onResume resets this to false, and onDestroy schedules a reminder only while it is false.
     */
    private boolean keepReminder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not a first launch: the activity finishes, and the return skips all setup.
        if (!FlipboardManager.instance.isFirstLaunch()) {
            finish();
            return;
        }
        ConfigFirstLaunch config = FlipboardManager.instance.getFirstLaunchConfig();
        // Without a config the activity finishes; the else branch holds all remaining setup, so
        // there is no return here.
        if (config == null) {
            Log.main.error("Exception loading first launch config, can't create a new flipboard now");
            finish();
        } else {
            // Turns off the base class's general dialogs on this screen.
            dialogsAllowed = false;

            if (!manager.currentUser.isValidUser()) {
                manager.switchToAnonymousUser();
                // For an existing install userFlag becomes true, which makes doneSelecting skip
                // account creation and disables the debug tap sequence.
                manager.userFlag = !manager.isFreshInstall();
            }
            for (FirstRunSection section : config.SectionsToChooseFrom) {
                if (section.preselected) {
                    // firstRunSections is a Set, so re-running onCreate adds each preselected
                    // section only once.
                    FlipboardManager.instance.firstRunSections.add(section);
                }
            }

            Intent intent = getIntent();
            if (intent.getBooleanExtra(LaunchActivity.subscribeReferralKey, false)) {
                // Start time used to tell whether the referral answer arrived too late to take
                // over navigation.
                final long startTime = SystemClock.elapsedRealtime();
                // The subscription ends at DESTROY and delivers on the main thread, so the
                // callbacks can touch the UI.
                Observable<LengthenURLResponse> observable = ReferredHandler.lengthenedUrlSubject
                        .compose(RxLifecycle.bindUntilActivityEvent(lifecycle(), ActivityEvent.DESTROY))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

                observable.subscribe(new SimpleSubscriber<LengthenURLResponse>() {
                    @Override
                    public void onNext(LengthenURLResponse response) {
                        // A late answer, past TIMEOUT_MS, finds the user already in the picker, so
                        // only a gift dialog is shown. A timely one handles the lengthened URL and
                        // finishes this activity.
                        if (SystemClock.elapsedRealtime() - startTime > ReferredHandler.TIMEOUT_MS) {
                            Log.main.info("FirstLaunchCategoryPickerActivity handle timeout");
                            SimpleDialogFragment dialog = StartupDialogs.createGiftOfFlipboardDialog(FirstLaunchCategoryPickerActivity.this, response);
                            if (dialog != null) {
                                dialog.showIfActive(FirstLaunchCategoryPickerActivity.this, "gift_receive");
                            }
                        } else {
                            Log.main.info("FirstLaunchCategoryPickerActivity handling flipit referral");
                            UrlLinkHandler.handleLengthenedUrl(FirstLaunchCategoryPickerActivity.this, response.result, "first_launch", null);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable ) {
                        // Errors are printed only in debug builds and are otherwise ignored.
                        if (FlipboardManager.instance.isDebug) {
                            throwable.printStackTrace();
                        }
                    }
                });
            }

            runView = new FirstRunView(this);
            setFlipper(runView);
            Set<FirstRunSection> selectedSections = FlipboardManager.instance.firstRunSections;
            if (config != null) {
                // categories are laid out 18 per page
                SelectCategoriesGrid grid = null;
                // Example: 40 sections give ceil(40 / 18.0) = 3 pages.
                int pageCount = (int) Math.ceil(config.SectionsToChooseFrom.size() / 18.0);
                int index = 0;
                for (FirstRunSection section : config.SectionsToChooseFrom) {
                    // A new page starts at indexes 0, 18, 36 and so on; grid is always set before
                    // the first tile, because index 0 creates a page.
                    if (index % 18.0 == 0.0) {
                        View page = FirstRunView.inflate(runView.getContext(), R.layout.first_run_pick_categories, null);
                        grid = (SelectCategoriesGrid) page.findViewById(R.id.first_run_categories_grid);
                        View flipHint = page.findViewById(R.id.flip_hint);
                        // index / 18 + 1 is the page number counted from one. Pages before the
                        // last show the flip hint, and the last gets the done button, the terms
                        // and the contentView. With 3 pages, index 36 gives 3, which is not less
                        // than 3, so it is the last page.
                        if ((int) (index / 18.0 + 1.0) < pageCount) {
                            flipHint.setVisibility(View.VISIBLE);
                        } else {
                            runView.signInButton = (Button) page.findViewById(R.id.first_run_done_button);
                            if (FlipboardManager.instance.isFreshInstall()) {
                                // On a fresh install the done button reads next instead of its
                                // default label.
                                runView.signInButton.setText(R.string.next_button);
                            }
                            runView.signInButton.setVisibility(View.VISIBLE);
                            runView.contentView = page;
                            runView.showTerms();
                        }
                        runView.appendFlippableView(page);
                    }
                    index++;
                    boolean selected = selectedSections.contains(section);
                    View tile = SelectCategoriesGrid.inflate(grid.getContext(), R.layout.first_run_category_tile, null);
                    tile.setTag(section);
                    if (section.selectedImageName == null && section.maskImageName != null) {
                        // Derives the selected image by replacing "mask" with "active" in the mask
                        // name, only when none is set. This changes the shared config object.
                        section.selectedImageName = section.maskImageName.replace("mask", "active");
                    }
                    FLStaticTextView title = (FLStaticTextView) tile.findViewById(R.id.first_run_tile_title);
                    title.setText(section.title);
                    grid.addView(tile);
                    if (grid.compact) {
                        ((ImageView) tile.findViewById(R.id.first_run_tile_overlay)).setVisibility(View.GONE);
                    }
                    SelectCategoriesGrid.updateTile(grid.getContext(), tile, title, section, selected);
                }
            }
            // The start page from the intent applies first; a saved flip position, when present,
            // overrides it.
            runView.setCurrentViewIndex(intent.getIntExtra("extra_first_launch_start_page", 0));
            if (savedInstanceState != null) {
                int pos = savedInstanceState.getInt("flip_position");
                runView.setCurrentViewIndex(pos);
            }
            setContentView(runView);
            // Enables the done button if the seeded preselected sections already meet the minimum.
            runView.setSignInEnabled(FlipboardManager.instance.firstRunSections.size() >= minSelection);
            // The account-required dialog appears only on a fresh creation, not when the activity
            // is recreated from saved state.
            if (savedInstanceState == null && intent.getBooleanExtra("extra_show_invite_dialog", false)) {
                SimpleDialogFragment dialog = new SimpleDialogFragment();
                dialog.setMessage(R.string.first_launch_required_message);
                dialog.setTitle(R.string.first_launch_required_title);
                dialog.setPositiveText(R.string.ok_button);
                dialog.show(getSupportFragmentManager(), "account_required");
            }
            if (intent.getBooleanExtra("extra_from_reminder_notification", false)) {
                FirstLaunchReminderReceiver.notifyFirstLaunchEnteredFromNotification();
                // The extra is removed so a later onCreate with the same intent does not report
                // the notification entry again.
                intent.removeExtra("extra_from_reminder_notification");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, the startup dialogs are shown, any pending reminder is cancelled and
        // both flags are reset.
        StartupDialogs.showFirstLaunchDialogs(this);
        FirstLaunchReminderReceiver.cancelReminder(this);
        keepReminder = false;
        signedIn = false;
        boolean newUser = !FlipboardManager.instance.currentUser.isValidUser();
        if (!doneSelecting) {
            FirstRunView.PageType type = runView.getCurrentPageType();
            // Enter events are sent for the cover page only for new users, and for the category
            // page for any user.
            if ((newUser && FirstRunView.PageType.cover == type) || FirstRunView.PageType.category_selector == type) {
                UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
                event.set(UsageEvent.CommonEventData.type, type);

                if (newUser && FirstRunView.PageType.cover == type) {
                    int app_view_count = preferences.getInt("app_view_count", 0);
                    app_view_count += 1;
                    // Counts views of the cover page by new users in preferences. For example, a
                    // stored 2 becomes 3 and is sent with the event.
                    preferences.edit().putInt("app_view_count", app_view_count).apply();
                    event.set(UsageEvent.CommonEventData.view_count, app_view_count);
                }

                if (newUser) {
                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                } else {
                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                }

                event.submit();
            }
        }

        // If first launch was completed while this activity was in the background, the normal
        // launch flow starts instead.
        if (!FlipboardManager.instance.isFirstLaunch()) {
            startActivity(LaunchActivity.createLaunchIntent(this));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean newUser = !FlipboardManager.instance.currentUser.isValidUser();
        // Exit events go out only for new users who have not finished selecting. Success is 1 only
        // if sign-in was clicked since the last resume.
        if (!doneSelecting && newUser) {
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
            event.set(UsageEvent.CommonEventData.type, runView.getCurrentPageType());
            if (!signedIn) {
                event.set(UsageEvent.CommonEventData.success, 0);
            } else {
                event.set(UsageEvent.CommonEventData.success, 1);
            }
            event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user).submit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While still in first launch, a reminder is scheduled on destroy, but only on API 16 and
        // above and when keepReminder is false.
        if (!keepReminder && FlipboardManager.instance.isFirstLaunch()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                FirstLaunchReminderReceiver.scheduleReminder(this);
            }
        }
    }

    @Override
    public final String getScreenName() {
        return "firstlaunch";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page; onCreate restores it under the same key.
        outState.putInt("flip_position", runView.getCurrentViewIndex());
    }

    private long lastTap = 0;
    private int tapCount = 0;

    @SuppressWarnings("UnusedDeclaration")
    public void onFirstLaunchClick(View v) {
        // Hidden debug gesture: five taps, all within 7 seconds of the first, set userFlag. Tap 1
        // records the time. Taps 2 to 4 raise tapCount to 4 and show a countdown of 3, 2 and 1
        // taps. Tap 5 enables it and resets the count. A tap after the window resets the count to
        // 0, so the next tap starts over.
        if (FlipboardManager.instance.isDebug) {
            if (!FlipboardManager.instance.userFlag) {
                // if they stop for more than 7 seconds, break the link.
                long now = System.currentTimeMillis();
                if (lastTap > now - 7000) {
                    // user kept tapping
                    if (tapCount != 4) {
                        tapCount++;
                        if (tapCount > 1) {
                            ProgressToast.showSuccess(this, "Tap " + (5 - tapCount) + " more times to enable Build Flipboard");
                        }
                        return;
                    } else {
                        ProgressToast.showSuccess(this, "Build Flipboard Enabled");
                        FlipboardManager.instance.userFlag = true;
                    }
                } else {
                    if (tapCount == 0) {
                        lastTap = System.currentTimeMillis();
                        tapCount++;
                        return;
                    }
                }
                tapCount = 0;
            }
        }
    }

    public void onSignInClicked(View v) {
        // Marks sign-in for the exit event and clears the launch bundle. A RESULT_OK from this
        // login (request 1) finishes the picker through onActivityResult.
        signedIn = true;
        FlipboardManager.instance.launchBundle = null;
        Intent intent = new Intent(this, LoginActivity.class).putExtra("in_first_launch", true);
        startActivityForResult(intent, 1);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void doneSelecting(View v) {
        // The exit event reports success before any branch runs, including the date dialog branch.
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
        event.set(UsageEvent.CommonEventData.type, FirstRunView.PageType.category_selector);
        event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
        event.set(UsageEvent.CommonEventData.success, 1);
        event.submit();
        doneSelecting = true;

        if (!FlipboardApplication.instance.isAfterBuildTime()) {
            // With the device clock before the build time, only a date dialog is shown, yet
            // doneSelecting stays true.
            StartupDialogs.showDateNotSetDialog(this);
        } else if (FlipboardManager.instance.userFlag) {
            TocBuilder.startFirstRun(this); //skip account creation
        } else {
            startActivityForResult(NavigationHelper.createAccountIntent(FirstLaunchCategoryPickerActivity.this, true, null, "first_launch"), 7737);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onTileClicked(View v) {
        FirstRunSection section = (FirstRunSection) v.getTag();
        boolean selected;
        // Toggles membership: remove returning true means the section was selected; otherwise it
        // is added.
        if (FlipboardManager.instance.firstRunSections.remove(section)) {
            selected = false;
        } else {
            FlipboardManager.instance.firstRunSections.add(section);
            selected = true;
        }
        runView.setSignInEnabled(FlipboardManager.instance.firstRunSections.size() >= minSelection);
        SelectCategoriesGrid.updateTile(this, v, (FLStaticTextView) v.findViewById(R.id.first_run_tile_title), section, selected);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 7737) {
            if (resultCode == RESULT_OK) {
                // Success requires that the user now has a Flipboard account. The TOC build is
                // posted to the main thread; otherwise selection counts as unfinished again.
                boolean success = !FlipboardManager.instance.currentUser.isFlipboardAccountMissing();
                if (success) {
                    doneSelecting = true;
                    FlipboardManager.instance.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // now that the user selected first categories, build the TOC
                            TocBuilder.startFirstRun(FirstLaunchCategoryPickerActivity.this);
                        }
                    });
                } else {
                    doneSelecting = false;
                }
            } else {
                // A cancelled account creation that returns result 101 in its data sends the user
                // to the login screen instead.
                if (data != null && data.getIntExtra("result", 0) == 101) {
                    signedIn = true;
                    FlipboardManager.instance.launchBundle = null;
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, 1);
                }
            }
        } else {
            // Any other request, here the login started with code 1, finishes the picker when it
            // returns RESULT_OK.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        // The base class receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
