/*
 * Watches first-run sections as they load and acts when one of them stops loading. Sections report
 * errors and progress through onNotify. The first error is kept. When a section reports it is no
 * longer in progress, the handler stops observing it and checks whether it got items. With items,
 * it dismisses the building dialog, completes the first launch and opens the launch screen.
 * Without items, it shows either the governor alert carried by the error or a generic failure
 * alert, and shows nothing for a maintenance outage. All UI work is posted to the main thread
 * through the manager.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.AlertBuilder;
import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.ActivityDialogs;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;

public class FirstRunHandler implements Observer {
    /**
     * Set once an observed section finishes with items; completions from other observed sections
     * then stop early, so the launch runs once per handler.
     */
    boolean loaded;
    /**
     * Only the first exception reported by any observed section is kept, and it decides which
     * failure dialog appears.
     */
    Exception lastException;
    /**
     * When true, completions no longer show dialogs or launch, and TocBuilder's config-waiting
     * timers cancel themselves.
     */
    public boolean finished;
    /**
     * Activity that hosts the dialogs and that is finished and replaced by the launch screen on
     * success.
     */
    FlipboardActivity activity;

    public FirstRunHandler(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNotify(Object sender, Object message, Object arg) {
        // The handler is only registered on sections, so the sender is the section that changed.
        Section eventSection = (Section) sender;
        final FlipboardManager fm = FlipboardManager.instance;
        switch ((Section.Message) message) {
            case EXCEPTION: {
                // Keeping the first one means a later error cannot replace the cause of the
                // failure.
                if (lastException == null) {
                    lastException = (Exception) arg;
                }
                break;
            }
            case IN_PROGRESS: {
                boolean inProgress = (Boolean) arg;
                // Only the end of a load matters; the start of a load is ignored.
                if (inProgress) {
                    break;
                }
                // Each section is judged on its first completed load; detaching here stops a
                // reload from triggering the handler again.
                eventSection.removeObserver(this);
                if (loaded) {
                    break;
                }
                // A section that finished without items leaves loaded false, which leads to one of
                // the failure paths below.
                loaded = eventSection.hasItems();
                // Once finished, the result is recorded but nothing is shown.
                if (finished) {
                    return;
                }
                // A governor refusal carries a feed item; only an item with action alert and a
                // message produces a dialog, otherwise nothing is shown for this section.
                if (!loaded && lastException instanceof Flap.GovernorException) {
                    final Flap.GovernorException governorException = (Flap.GovernorException) lastException;
                    final FeedItem item = governorException.item;
                    if (item != null) {
                        if (item.action != null && item.action.equals("alert") && item.alertMessage != null) {
                            fm.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    SimpleDialogFragment governorDialog = new SimpleDialogFragment();
                                    governorDialog.setTitle(R.string.first_launch_failed_title);
                                    governorDialog.message = item.alertMessage;
                                    governorDialog.setPositiveText(R.string.ok_button);
                                    governorDialog.setNegativeText(R.string.more_button);
                                    governorDialog.listener = new DialogListenerAdapter() {
                                        @Override
                                        public void onNegativeClick() {
                                            super.onNegativeClick();
                                            // The More button opens help at the link given by the
                                            // governor item.
                                            HelpshiftHelper.openHelp(activity, item.alertLink);
                                        }
                                    };
                                    governorDialog.show(activity.getSupportFragmentManager(), "governor");
                                }
                            });
                            break;
                        }
                    }
                } else if (loaded) {
                    fm.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the progress dialog that TocBuilder opened under this tag.
                            ActivityDialogs.dismissDialog(activity, TocBuilder.buildingTocDialog);
                            fm.finishFirstLaunch();
                            Intent intent = LaunchActivity.createLaunchIntent(activity);
                            // On tablets the launch screen is asked to open on page index 1.
                            if (FlipboardApplication.instance.isTabletLayout) {
                                intent.putExtra("extra_start_page_index", 1);
                            }
                            // The first-run activity is finished before the launch screen starts,
                            // so back does not return to it.
                            activity.finish();
                            activity.startActivity(intent);
                            // Tells message-bus observers that the table of contents now exists,
                            // passing the user's current sections.
                            fm.messageBus.notifyObservers(FlipboardManager.SectionsAndAccountMessage.TOC_SECTIONS_CREATED,
                                    fm.currentUser.sections);
                            // firstLaunchSent is static and reset by each TocBuilder build, so
                            // onComplete and the activation event fire once per build even across
                            // handlers.
                            if (!TocBuilder.firstLaunchSent) {
                                TocBuilder.firstLaunchSent = true;

                                onComplete();

                                UsageEvent event = UsageEvent.create(UsageEvent.EventAction.activated, UsageEvent.EventCategory.firstlaunch);
                                // The activation event is tagged as a gift when the manager
                                // reports one.
                                if (fm.hasGift()) {
                                    event.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift);
                                }
                                event.submit();
                            }
                        }
                    });
                } else if (!(lastException instanceof Flap.ServiceDownForMaintenanceException)) {
                    fm.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertBuilder alert = new AlertBuilder(activity)
                                    .setTitle(R.string.first_launch_failed_title)
                                    .setTitle(R.string.first_launch_failed_title)
                                    .setMessage(R.string.please_try_again_later)
                                    .setPositiveButton(R.string.ok_button, null);
                            // The Help button opens the help screen with no specific link.
                            alert.setNeutralButton(R.string.help_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HelpshiftHelper.openHelp(activity, null);
                                }
                            });
                            activity.showBuiltDialog(alert);
                        }
                    });
                }
                break;
            }
        }
    }

    // Subclasses can override this method to get the completion event.
    public void onComplete() {
    }
}
