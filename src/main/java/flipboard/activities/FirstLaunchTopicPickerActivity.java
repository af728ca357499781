/*
 * Runs the first-launch onboarding screen, a vertical pager of pages, and only while
 * FlipboardManager reports a first launch and has a first-launch config. onCreate checks that
 * state, switches to an anonymous user if needed, optionally listens for a referral URL from
 * ReferredHandler, builds the pager, and reacts to intent extras. onResume cancels any pending
 * reminder and hands off to the normal launch once first launch is over. onDestroy schedules a
 * reminder if the flow closes while first launch is still pending. Sign-in goes through
 * LoginActivity under request code 10612, and a successful result closes this screen.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.app.R;
import flipboard.gui.ForceAllowInterceptVerticalViewPager;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.LengthenURLResponse;
import flipboard.receivers.FirstLaunchReminderReceiver;
import flipboard.service.FlipboardManager;
import flipboard.service.ReferredHandler;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.Log;
import flipboard.util.StartupDialogs;
import flipboard.util.UrlLinkHandler;
import rx.android.schedulers.AndroidSchedulers;

public class FirstLaunchTopicPickerActivity extends FlipboardActivity {
    private ForceAllowInterceptVerticalViewPager viewPager;
    private boolean hideCover;
    private FirstLaunchPagerAdapter pagerAdapter;
    /**
     * Cleared on every resume; onDestroy schedules a reminder only while this is false.
     */
    private boolean reminderScheduled;
    /**
     * Wall-clock time of the first tap in the current debug tap sequence; 0 means no sequence has
     * started yet.
     */
    private long firstTapTime = 0L;
    /**
     * Taps counted so far in the current sequence; the fifth tap within the window sets userFlag.
     */
    private int tapCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each failed check returns right after finish() so that no views or subscriptions are set
        // up for a screen that is closing.
        if (!FlipboardManager.instance.isFirstLaunch()) {
            finish();
            return;
        } else if (FlipboardManager.instance.getFirstLaunchConfig() == null) {
            Log.main.error("Exception loading first launch config, can't create a new flipboard now");
            finish();
            return;
        }
        gesturesEnabled = false;
        if (!manager.currentUser.isValidUser()) {
            manager.switchToAnonymousUser();
            // This is read before anything else writes data, so it records whether the install had
            // prior data.
            manager.userFlag = !manager.isFreshInstall();
        }

        Intent intent = getIntent();
        if (intent.getBooleanExtra(LaunchActivity.subscribeReferralKey, false)) {
            // Uses elapsedRealtime so the later timeout check is not affected by changes to the
            // wall clock.
            final long referralArrivedTimestamp = SystemClock.elapsedRealtime();

            // Task may have timed out. If so, report to user instead of quietly subscribing to them.
            ReferredHandler.lengthenedUrlSubject
                    .compose(RxLifecycle.bindUntilActivityEvent(lifecycle(), ActivityEvent.DESTROY))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<LengthenURLResponse>() {
                @Override
                public final void onNext(LengthenURLResponse response) {
                    // A response that arrives more than TIMEOUT_MS after the referral was noted
                    // only shows the gift dialog. A faster response is opened directly, and this
                    // screen then closes.
                    if (SystemClock.elapsedRealtime() - referralArrivedTimestamp > ReferredHandler.TIMEOUT_MS) {
                        Log.main.info("FirstLaunchTopicPickerActivity handle timeout");

                        SimpleDialogFragment dialog = StartupDialogs.createGiftOfFlipboardDialog(FirstLaunchTopicPickerActivity.this, response);
                        if (dialog != null) {
                            dialog.showIfActive(FirstLaunchTopicPickerActivity.this, "gift_receive");
                        }
                    } else {
                        Log.main.info("FirstLaunchTopicPickerActivity handling flipit referral");
                        UrlLinkHandler.handleLengthenedUrl(FirstLaunchTopicPickerActivity.this, response.result, "first_launch", null);
                        finish();
                    }
                }

                @Override
                public final void onError(Throwable e) {
                    // Errors are printed only in debug builds and are otherwise dropped.
                    if (FlipboardManager.instance.isDebug) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // When true, the pager adapter is built without the cover page, and Back is not turned
        // into a drag back toward it.
        hideCover = intent.getBooleanExtra("extra_hide_cover", false);
        setContentView(R.layout.first_run_vertical_pager);
        viewPager = (ForceAllowInterceptVerticalViewPager) findViewById(R.id.vertical_pager);
        pagerAdapter = new FirstLaunchPagerAdapter(getSupportFragmentManager(), hideCover);
        viewPager.setAdapter(pagerAdapter);
        // Shown only on a fresh creation; after recreation the fragment manager restores the
        // dialog under its tag.
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_invite_dialog", false)) {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            dialog.setMessage(R.string.first_launch_required_message);
            dialog.setTitle(R.string.first_launch_required_title);
            dialog.setPositiveText(R.string.ok_button);
            dialog.show(getSupportFragmentManager(), "account_required");
        }

        if (intent.getBooleanExtra("extra_from_reminder_notification", false)) {
            FirstLaunchReminderReceiver.notifyFirstLaunchEnteredFromNotification();
            // Removed so a later read of this Intent object does not report the notification entry
            // a second time.
            intent.removeExtra("extra_from_reminder_notification");
        }
    }

    @Override
    public void onBackPressed() {
        // Page type 1 is the page reached by moving forward from the cover
        if (!hideCover && viewPager != null && viewPager.getCurrentItem() == pagerAdapter.pageTypes.indexOfValue(1)) {
            // Drags the pager backward toward the cover instead of leaving the activity;
            // onContinueClicked drags with true to move forward.
            viewPager.animateFakeDrag(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StartupDialogs.showFirstLaunchDialogs(this);
        FirstLaunchReminderReceiver.cancelReminder(this);
        reminderScheduled = false;

        // Covers the case where first launch finished while another activity was in front, for
        // example after signing in.
        if (!FlipboardManager.instance.isFirstLaunch()) {
            startActivity(LaunchActivity.createLaunchIntent(this));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reminder is scheduled only on API 16 or later, and only if first launch is still
        // pending when the activity is destroyed.
        if (!reminderScheduled && FlipboardManager.instance.isFirstLaunch() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The first launch flow has been closed. Schedule a reminder.
            FirstLaunchReminderReceiver.scheduleReminder(this);
        }
    }

    public void onFirstLaunchClick(View v) {
        // The tap gesture works only in debug builds and only until userFlag is set.
        if (!FlipboardManager.instance.isDebug || FlipboardManager.instance.userFlag) {
            return;
        }
        int time = 7000;
        // Trace: the first tap (tapCount 0, stale time) records the time and sets the count to 1.
        // Taps within 7000 ms raise it to 2, 3 and 4, showing "3", "2" and "1 more". The fifth tap
        // finds 4, sets userFlag, and falls through to reset the count.
        if (firstTapTime > System.currentTimeMillis() - time) {
            if (tapCount == 4) {
                ProgressToast.showSuccess(this, "Build Flipboard Enabled");
                FlipboardManager.instance.userFlag = true;
            } else {
                tapCount++;
                // create a telescoping toast count: 3,2,1 so as not to confuse the user
                if (tapCount > 1) {
                    ProgressToast.showSuccess(FirstLaunchTopicPickerActivity.this, "Tap " + (5 - tapCount) + " more times to enable Build Flipboard");
                }
                return;
            }
        } else if (tapCount == 0) {
            firstTapTime = System.currentTimeMillis();
            tapCount++;
            return;
        }
        tapCount = 0;
    }

    public void onContinueClicked(View v) {
        viewPager.animateFakeDrag(true);
    }

    public void onSignInClicked(View v) {
        FlipboardManager.instance.launchBundle = null;
        startActivityForResult(new Intent(this, LoginActivity.class).putExtra("in_first_launch", true), 10612);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the first-launch login closes this screen; super still receives
        // every result.
        if (requestCode == 10612 && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getScreenName() {
        return "firstlaunch";
    }
}
