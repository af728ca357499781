/*
 * Creates a new user's first table of contents and starts loading it. startFirstRun checks the
 * network and config state and shows progress. It then runs buildWithPickedSections in the
 * background, polling every half second while the config is still missing;
 * buildWithDefaultCategories does the same for the path without a category picker. Both add
 * sections to the current user, adding default sections that have a config service as
 * placeholders. They then queue a feed update task for the cover stories and the first few
 * sections. A FirstRunHandler observes those loads and finishes the first launch, and the static
 * firstLaunchSent flag, reset at the start of each build, lets that completion run once.
 */
package flipboard.util;

import android.os.Build;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.ConditionalSection;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.ActivityDialogs;
import flipboard.service.FeedUpdateTask;
import flipboard.service.FlipboardManager;
import flipboard.service.HintStateStore;
import flipboard.service.Section;
import flipboard.service.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

/**
 * Builds the initial table of contents for a new user.
 */
public final class TocBuilder {
    /**
     * Tag for the building dialog; FirstRunHandler dismisses the dialog by this tag on success.
     */
    public static String buildingTocDialog = "dialog_building_toc";
    /**
     * Reset by each build and set by FirstRunHandler when it fires onComplete and the activation
     * event.
     */
    protected static boolean firstLaunchSent;

    public static void startFirstRun(FlipboardActivity activity) {
        // The picked sections can be cleared in onComplete because buildWithPickedSections copied
        // them into its own list before building.
        final FirstRunHandler handler = new FirstRunHandler(activity) {
            @Override
            public final void onComplete() {
                super.onComplete();
                HintStateStore.getInstance().enableNewHints();
                FlipboardManager.instance.finishFirstLaunch();
                FlipboardManager.instance.userFlag = false;
                FlipboardManager.instance.firstRunSections.clear();
                FlipboardManager.instance.preferences.edit().remove("key_playstore_flipit_redirect").apply();
                FlipboardManager.instance.uploadAnonymousStats(true);
            }
        };

        // Offline: only an error dialog is shown and nothing is built.
        if (!NetworkManager.instance.isOnline()) {
            SimpleDialogFragment failedOfflineDialog = new SimpleDialogFragment();
            failedOfflineDialog.setTitle(R.string.first_launch_failed_title);
            failedOfflineDialog.message = activity.getString(R.string.fl_account_login_failed_offline_message);
            failedOfflineDialog.setNegativeText(R.string.ok_button);
            failedOfflineDialog.show(activity.getSupportFragmentManager(), "error");
        } else if (!FlipboardManager.instance.isConfigLoaded() && FlipboardManager.instance.ready) {
            ActivityDialogs.showMaintenanceDialog(activity);
        } else {
            activity.createProgressBuilder().setMessageRes(R.string.building_your_flipboard).show();
            final Runnable buildTask = new Runnable() {
                @Override
                public void run() {
                    buildWithPickedSections(activity, FlipboardManager.instance.getFirstLaunchConfig(), FlipboardManager.instance.firstRunSections, handler);
                }
            };
            // fresh_user is recorded before the build starts, whether the build runs now or after
            // the wait.
            FlipboardManager.instance.preferences.edit().putBoolean("fresh_user", true).apply();
            if (!FlipboardManager.instance.isConfigLoaded()) { // schedule build for when these come in
                Log.main.debug("No config settings: waiting until they come in before doing first run");
                // Polls every 500 ms, starting after 500 ms. The task cancels itself once config
                // arrives, starting the build in the background, or once the handler reports
                // finished.
                FlipboardManager.instance.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (FlipboardManager.instance.isConfigLoaded()) {
                            cancel();
                            FlipboardManager.instance.runInBackground("FirstRunActivity:tryBeginBuildingFlipboard:TimerTask:run", buildTask);
                        } else if (handler.finished) {
                            cancel();
                        }
                    }
                }, 500L, 500L);
            } else {
                FlipboardManager.instance.runInBackground("FirstRunActivity:tryBeginBuildingFlipboard:configSettingsLoaded", buildTask);
            }

        }
    }

    /*
     * GENERATE THE TOC BASED ON THE CATEGORIES SELECTED IN THE FIRST RUN ACTIVITY
     */
    public static void buildWithPickedSections(final FlipboardActivity activity, ConfigFirstLaunch config, Set<FirstRunSection> pickedSections, FirstRunHandler handler) {
        final FlipboardManager fm = FlipboardManager.instance;
        User user = fm.currentUser;

        firstLaunchSent = false;
        // Copies the picked set so that later insertions leave the caller's collection alone; the
        // order follows the set's iteration order.
        List<FirstRunSection> allSections = new ArrayList<FirstRunSection>(pickedSections);
        int counter = 2;
        List<FirstRunSection> defaultSections = null;
        boolean isTablet = FlipboardApplication.instance.isTabletLayout;
        // Phones use TopicPickerDefaultSections when the config has them; tablets always use
        // DefaultSections.
        if (!isTablet && config.TopicPickerDefaultSections != null) {
            defaultSections = config.TopicPickerDefaultSections;
        } else {
            defaultSections = config.DefaultSections;
        }
        // Sections backed by a config service go in at positions 2, 3 and onward, or at the end
        // when the list is shorter; the rest are appended. For example, picked A, B, C with
        // defaults S1 (service), D, S2 (service) gives A, B, S1, C, then A, B, S1, C, D, then A,
        // B, S1, S2, C, D.
        for (FirstRunSection section : defaultSections) {
            if (fm.hasConfigService(section.remoteid)) {
                // place placeholder, after some other items in the TOC
                allSections.add(counter <= allSections.size() ? counter : allSections.size(), section);
                ++counter;
            } else {
                allSections.add(section);
            }
        }
                
        List<ConditionalSection> conditionalFirstRunSections = fm.getConfigSetting().ConditionalFirstLaunchSections;
        if (conditionalFirstRunSections != null) {
            for (ConditionalSection cfrs : conditionalFirstRunSections) {
                boolean metConditions = false;

                // Automatically use the section if there are no conditions
                ConditionalSection.Conditions conditions = cfrs.conditions;
                // No conditions means the section is always added; the checks below then
                // short-circuit on metConditions before reading the null conditions.
                if (conditions == null) {
                    metConditions = true;
                }

                // check if a condition-checking field is met for the current device
                if (!metConditions && conditions.devices != null) {
                    // Any single matching list is enough: model, brand, locale or manufacturer,
                    // each compared case-insensitively against whole entries.
                    if (Build.MODEL != null) {
                        metConditions = containsIgnoreCase(Build.MODEL, conditions.devices);
                    }
                }

                if (!metConditions && conditions.brands != null) {
                    if (Build.BRAND != null) {
                        metConditions = containsIgnoreCase(Build.BRAND, conditions.brands);
                    }
                }

                if (!metConditions && conditions.locales != null) {
                    // The locale is matched in its toString form, such as en_US, so entries must
                    // use that form.
                    metConditions = containsIgnoreCase(Locale.getDefault().toString(), conditions.locales);
                }

                if (!metConditions && conditions.manufacturers != null) {
                    if (Build.MANUFACTURER != null) {
                        metConditions = containsIgnoreCase(Build.MANUFACTURER, conditions.manufacturers);
                    }
                }

                if (metConditions) {
                    // An index from 0 up to the current size inserts there, and a negative or
                    // larger index appends. Sections are inserted in config order, so earlier
                    // inserts shift the positions that later indexes land on.
                    if (cfrs.index >= 0 && cfrs.index <= allSections.size()) {
                        allSections.add(cfrs.index, cfrs.section);
                    } else {
                        allSections.add(cfrs.section);
                    }
                }
            }
        }

        List<Section> sectionList = new ArrayList<Section>();
        int i = 0;
        for (FirstRunSection section : allSections) {
            // True only for the last section, passed as the third argument to addSection.
            boolean finished = i == allSections.size() - 1;
            // Service-backed sections become placeholders keyed by their remote id and are left
            // out of sectionList, so finishBuild does not load them.
            if (fm.hasConfigService(section.remoteid)) {
                final Section placeHolder = new Section(section.remoteid, section.title, section.remoteid, null, false);
                placeHolder.setPlaceHolder(true);
                user.addSection(placeHolder, false, finished, "first_launch");
            } else {
                Section sectionToAdd = new Section(section, section.title);
                // The section that addSection returns is kept, and only these sections are marked
                // complete and loaded by finishBuild.
                sectionList.add(user.addSection(sectionToAdd, true, finished, "first_launch"));
            }
            i++;
        }
        
        finishBuild(activity, sectionList, handler);
    }

    /**
     * Build the flipboard sections from default categories.
     */
    public static void buildWithDefaultCategories(final FlipboardActivity activity, final ConfigFirstLaunch config, final FirstRunHandler handler) {
        final FlipboardManager fm = FlipboardManager.instance;
        // Reset first so that completion from this build can fire again.
        firstLaunchSent = false;

        // The offline and maintenance dialogs on this path are posted through runOnMainThread.
        if (!NetworkManager.instance.isOnline()) {
            fm.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    String failedMessage = activity.getString(R.string.fl_account_login_failed_offline_message);
                    SimpleDialogFragment failedOfflineDialog = new SimpleDialogFragment();
                    failedOfflineDialog.setTitle(R.string.first_launch_failed_title);
                    failedOfflineDialog.message = failedMessage;
                    failedOfflineDialog.setNegativeText(R.string.ok_button);
                    failedOfflineDialog.show(activity.getSupportFragmentManager(), "error");
                }
            });
            return;
        } else if (!fm.isConfigLoaded() && fm.ready) {
            fm.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ActivityDialogs.showMaintenanceDialog(activity);
                }
            });
            return;
        }

        // Shown under buildingTocDialog so that FirstRunHandler can dismiss it on success.
        ActivityDialogs.showMessageDialog(activity, activity.getResources().getString(R.string.building_your_flipboard), buildingTocDialog);
        final Runnable buildFlipboardWithDefaultCategories = new Runnable() {
            @Override
            public void run() {
                try {
                    final FlipboardManager fm = FlipboardManager.instance;
                    final User user = fm.currentUser;

                    int currentPage = 0;
                    firstLaunchSent = false;

                    // remaining counts the sections still to visit and reaches 0 on the last one.
                    int remaining = config.SectionsToChooseFrom.size();
                    boolean placeholdersAdded = false;
                    for (FirstRunSection section : config.SectionsToChooseFrom) {
                        remaining--;
                        // Only sections flagged selectedIfNoCategoryPicker are added, each marked
                        // complete; currentPage counts them.
                        if (section.selectedIfNoCategoryPicker) {
                            Section sectionToAdd = new Section(section, section.title);
                            user.addSection(sectionToAdd, false, true, "first_launch");
                            sectionToAdd.endReached = true;
                            currentPage++;
                        }

                        // Placeholders are inserted once, when the flagged-section counter reaches
                        // 2, or after the last section if fewer than two sections are flagged.
                        if (!placeholdersAdded && (currentPage == 2 || remaining == 0)) {
                            // For example, with flagged sections at positions 1 and 3 of five, the
                            // placeholders follow position 3; with only one flagged section, they
                            // come after the last section.
                            placeholdersAdded = true;
                            for (FirstRunSection defaultSection : config.DefaultSections) {
                                if (fm.hasConfigService(defaultSection.remoteid)) {
                                    Section placeHolder = new Section(defaultSection.remoteid, defaultSection.title, defaultSection.remoteid, null, false);
                                    placeHolder.setPlaceHolder(true);
                                    user.addSection(placeHolder, false, true, "first_launch");
                                }
                            }
                        }
                    }

                    // Here the update task gets the user's whole section list rather than only the
                    // sections added by this loop.
                    final List<Section> sectionList = user.sections;

                    FeedUpdateTask sectionImageTask = fm.getFlap().createUpdateTask(user, false);

                    // Only the cover stories are observed on this path, so their load alone
                    // decides whether FirstRunHandler launches or fails.
                    user.coverStories.addObserver(handler);
                    sectionImageTask.addSection(user.coverStories, null, null);
                    // At most the first two sections load right away, one fewer than finishBuild
                    // loads.
                    for (int i = 0; i < 2 && i < sectionList.size(); i++) {
                        Section section = sectionList.get(i);
                        sectionImageTask.addSection(section, null, null);
                    }
                    user.coverStories.loadItems(true);
                    sectionImageTask.setSections(sectionList);
                    // The task's listener posts the maintenance dialog to the main thread.
                    sectionImageTask.listener = new Callback<Object>() {
                        @Override
                        public void accept(Object o) {
                            fm.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityDialogs.showMaintenanceDialog(activity);
                                }
                            });
                        }
                    };
                    sectionImageTask.enqueue();
                } catch (Exception e) {
                    Log.main.error(e.toString());
                }
            }
        };

        // commit writes the flag synchronously here, whereas startFirstRun uses apply.
        fm.preferences.edit().putBoolean("fresh_user", true).commit();
        if (!fm.isConfigLoaded()) { // schedule build for when these come in
            Log.main.debug("No config settings: waiting until they come in before doing first run");
            // Same half-second polling as startFirstRun, stopping when config arrives or the
            // handler is finished.
            fm.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (fm.isConfigLoaded()) {
                        cancel();
                        fm.runInBackground("TOCBuilder:buildFlipboardWithDefaultCategories:TimerTask:run", buildFlipboardWithDefaultCategories);
                    } else if (handler.finished) {
                        cancel();
                    }
                }
            }, 500L, 500L);
        } else {
            fm.runInBackground("TOCBuilder:buildFlipboardWithDefaultCategories", buildFlipboardWithDefaultCategories);
        }
    }

    /**
     * Marks the given sections as complete and starts loading the cover stories
     * together with the first few of these sections.
     */
    private static void finishBuild(final FlipboardActivity activity, final List<Section> additionalSections, FirstRunHandler handler) {
        final FlipboardManager fm = FlipboardManager.instance;
        User user = fm.currentUser;
        for (Section section : additionalSections) {
            section.endReached = true;
        }
        FeedUpdateTask sectionImageTask = fm.getFlap().createUpdateTask(user, false);
        // A null handler is allowed; the loads then run without an observer.
        if (handler != null) {
            user.coverStories.addObserver(handler);
        }
        sectionImageTask.addSection(user.coverStories, null, null);
        // Loads the first few sections right away.
        int lastSection = Math.min(2, additionalSections.size() - 1);
        for (int i = 0; i <= lastSection; i++) {
            Section section = additionalSections.get(i);
            sectionImageTask.addSection(section, null, null);
            // Each of these sections, like the cover stories, reports to the same handler, and the
            // first one to finish with items triggers the launch.
            if (handler != null) {
                section.addObserver(handler);
            }
        }
        user.coverStories.loadItems(true);
        // The task is given the full list, while only the first few sections were added to it
        // explicitly above.
        sectionImageTask.setSections(additionalSections);
        sectionImageTask.listener = new Callback<Object>() {
            @Override
            public void accept(Object o) {
                ActivityDialogs.showMaintenanceDialog(activity);
            }
        };
        sectionImageTask.enqueue();
    }

    /**
     * True when value equals any non-null entry, ignoring case; a null value or an empty
     * collection gives false. Only whole strings match, so abc does not match abcd.
     */
    private static boolean containsIgnoreCase(String value, Collection<String> collection) {
        if (value != null) {
            for (String current : collection) {
                if (current != null && value.equalsIgnoreCase(current)) {
                    return true;
                }
            }
        }
        return false;
    }
}
