/*
 * Runs an offline sync over a set of sections: one FeedUpdateTask refreshes them, and as each
 * section reports the end of its update, the task requests activity data for its items and
 * downloads their images and prefetchable content. A SimpleProgressDialog shows completed
 * downloads as a percentage of the downloads requested so far, and a NetworkManager listener fails
 * the sync when connectivity drops. pendingSections, pendingFetches and finished change under the
 * task's monitor. Only the first of completion, failure or cancellation takes effect, after which
 * finish dismisses the dialog and unregisters the listener. Callers construct the task and then
 * call start.
 */
package flipboard.service;

import android.content.DialogInterface;
import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ProgressToast;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.gui.dialog.SimpleProgressDialog;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.util.DownloadCache;
import flipboard.util.ImageLoader;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Updates the given sections and prefetches their images and content for offline reading.
 */
public final class FeedSyncTask {
    static final Log log = Log.get("sync");
    final FlipboardActivity activity;
    final User user;
    final SimpleProgressDialog progressDialog;

    /**
     * Progress numerator: downloads that emitted a value. totalRequests keeps growing while the
     * streams run, so the percentage can fall: 3 of 4 gives 75, then two more requests give 3 of
     * 6, which is 50.
     */
    int completedCount;
    int totalRequests;
    /**
     * Set once by finish; after that every onSync outcome is ignored.
     */
    boolean finished;
    /**
     * True if the device was on Wi-Fi when the task was built; in that case leaving Wi-Fi fails
     * the sync even while still connected.
     */
    boolean wasConnected;

    final List<Section> sections;
    /**
     * Sections whose download stream has not yet completed; the completion that brings it to zero
     * triggers onSyncCompleted.
     */
    int pendingSections;

    /**
     * number of activity fetch requests pending
     */
    int pendingFetches;

    Observer<NetworkManager, Boolean, Boolean> networkListener;

    public FeedSyncTask(final FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        user = FlipboardManager.instance.currentUser;

        // Works on a copy so that the removal below does not change the caller's list.
        this.sections = new ArrayList<>(sections);
        if (this.sections.size() > 0) {
            Iterator<Section> i = this.sections.iterator();
            while (i.hasNext()) {
                if (i.next().refreshing) {
                    // Remove sections that are already being refreshed
                    i.remove();
                }
            }
        }

        // Created here but shown only by start; cancelling the dialog routes to onSyncCancelled.
        progressDialog = new SimpleProgressDialog(activity, activity.getString(R.string.sync_fetching));
        progressDialog.setProgress(0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                onSyncCancelled();
            }
        });

        wasConnected = NetworkManager.instance.isOnWifi();
    }

    public final void start() {
        // Without a usable network, only a failure toast appears: no dialog, no listener and no
        // update, so finish is never needed.
        if (!NetworkManager.instance.isUsable()) {
            ProgressToast.showFailure(activity, activity.getString(R.string.toc_no_internet));
        } else {
            progressDialog.show();

            networkListener = new Observer<NetworkManager, Boolean, Boolean>() {
                @Override
                public final void onNotify(NetworkManager sender, Boolean connected, Boolean onWiFi) {
                    // Example: the sync started on Wi-Fi and the device moves to mobile data, so
                    // connected is true and onWiFi is false, and the sync fails. A sync started on
                    // mobile data fails only on a full disconnect.
                    if (!connected || (wasConnected && !onWiFi)) {
                        onSyncFailed();
                    }
                }
            };
            NetworkManager.instance.addListener(networkListener);

            // The listener is registered before the sections are queued, so a drop during the
            // update is caught.
            syncSections();
        }
    }

    /**
     * Queues an update of the sections and prefetches their content once each update ends.
     */
    private synchronized void syncSections() {
        // Snapshot of the network byte counter; the difference at completion is the traffic this
        // sync used.
        final long totalBytes = NetworkManager.instance.totalBytes;
        final Observer<Section, Section.Message, Object> logAndMarkReadObserver;

        logAndMarkReadObserver = new Observer<Section, Section.Message, Object>() {
            @Override
            public final void onNotify(Section sender, Section.Message message, Object arg2) {
                // Only the end message matters, and the observer detaches itself so each section
                // is handled once.
                if (message.isEndMessage) {
                    Section section = sender;
                    section.removeObserver(this);
                    FeedSyncTask.log.debug("updated %s, %s, %s", section.numericId, section.tocSection.remoteid, section.getTitle());
                    // Fetch FB activity
                    long now = System.currentTimeMillis();
                    List<String> toFetch = new ArrayList<>();
                    if (section.items != null) {
                        for (FeedItem item : section.items) {
                            // Collects the activity ids of items whose activity is due for a fetch
                            // at the current time.
                            if (item.shouldFetchActivity(now)) {
                                toFetch.add(item.getActivityId());
                            }
                        }
                    }

                    // Raised before the request and lowered on success and on failure alike, each
                    // time under the task's monitor.
                    pendingFetches++;
                    FlipboardManager.instance.fetchActivityForIds(toFetch, new ResponseCallback() {
                        @Override
                        public void notifySuccess(Object responseObject) {
                            synchronized (FeedSyncTask.this) {
                                pendingFetches--;
                            }
                        }

                        @Override
                        public void notifyFailure(String errorMessage) {
                            synchronized (FeedSyncTask.this) {
                                pendingFetches--;
                            }
                        }
                    });

                    Observable<Pair<byte[], String>> observable;
                    if (section.items != null) {
                        // Image downloads and content prefetches are merged into one stream; its
                        // first error ends the whole task.
                        observable = Observable.merge(
                            // Download images
                            Observable.from(section.items)
                                    .flatMap(new Func1<FeedItem, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(FeedItem item) {
                                            List<String> urls = new ArrayList<>(2);

                                            // Each item contributes up to two image URLs: its best
                                            // image for the screen size and its primary item's
                                            // author image.
                                            String url = item.getBestUrl(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
                                            if (url != null) {
                                                urls.add(url);
                                            }

                                            FeedItem primary = item.getPrimaryItem();
                                            if (primary != null) {
                                                if (primary != null && primary.authorImage != null && primary.authorImage.getImage() != null) {
                                                    urls.add(primary.authorImage.getImage());
                                                }
                                            }

                                            return Observable.from(urls);
                                        }
                                    })
                                    .flatMap(new Func1<String, Observable<Pair<byte[], String>>>() {
                                        @Override
                                        public Observable<Pair<byte[], String>> call(String url) {
                                            // Counted when the download is requested, not when it
                                            // ends; the progress update is posted to the main
                                            // thread because it touches the dialog.
                                            totalRequests++;
                                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int progress = completedCount * 100;
                                                    if (totalRequests > 0) {
                                                        progress /= totalRequests;
                                                    }
                                                    progressDialog.setProgress(progress);
                                                }
                                            });

                                            // A failed image load becomes a null value instead of
                                            // an error, so it still counts as completed and never
                                            // fails the sync.
                                            return ImageLoader
                                                    .with(FlipboardApplication.instance)
                                                    .load(url)
                                                    .getBytes()
                                                    .onErrorReturn(new Func1<Throwable, Pair<byte[], String>>() {
                                                        @Override
                                                        public Pair<byte[], String> call(Throwable error) {
                                                            return null;
                                                        }
                                                    });
                                        }
                                    }),
                            // Prefetch item content
                            Observable.from(section.items)
                                    .flatMap(new Func1<FeedItem, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(FeedItem item) {
                                            // Content URLs for each item come from
                                            // FeedItemHelper.getUrlsToPrefetch.
                                            return Observable.from(FeedItemHelper.getUrlsToPrefetch(item, true));
                                        }
                                    })
                                    .flatMap(new Func1<String, Observable<Pair<byte[], String>>>() {
                                        @Override
                                        public Observable<Pair<byte[], String>> call(String s) {
                                            totalRequests++;
                                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int progress = completedCount * 100;
                                                    if (totalRequests > 0) {
                                                        progress /= totalRequests;
                                                    }
                                                    progressDialog.setProgress(progress);
                                                }
                                            });
                                            // Unlike image loads, a DownloadCache error is not
                                            // caught here, so it reaches onError and fails the
                                            // sync.
                                            return DownloadCache.download(s);
                                        }
                                    })
                    ).doOnNext(new Action1<Pair<byte[], String>>() {
                        @Override
                        public final void call(Pair<byte[], String> value) {
                            // Runs once for each value from either branch, including the nulls
                            // from failed images. Example: 3 done of 12 requested gives 300 / 12 =
                            // 25 percent; while totalRequests is 0 the division is skipped and
                            // progress stays 0.
                            completedCount++;
                            FlipboardManager.instance.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    int progress = completedCount * 100;
                                    if (totalRequests > 0) {
                                        progress /= totalRequests;
                                    }
                                    progressDialog.setProgress(progress);
                                }
                            });
                        }
                    });
                    } else {
                        // A section with no items yields an empty stream, which completes at once.
                        observable = Observable.empty();
                    }

                    observable.subscribe(new SimpleSubscriber<Pair<byte[], String>>() {
                        @Override
                        public final void onCompleted() {
                            // The task finishes only once every observed section's stream has
                            // completed.
                            synchronized (FeedSyncTask.this) {
                                // Example: with three observed sections, the first two completions
                                // leave 2 and then 1 and return; the third reaches 0 and reports
                                // completion.
                                if (--pendingSections > 0) {
                                    return;
                                }
                            }
                            // Bytes used are the current counter minus the snapshot, for example
                            // 7,500,000 − 5,000,000 = 2,500,000.
                            FeedSyncTask.this.onSyncCompleted(NetworkManager.instance.totalBytes - totalBytes);
                        }

                        @Override
                        public final void onError(Throwable e) {
                            // Stack traces are printed only in debug builds.
                            if (FlipboardManager.instance.isDebug) {
                                e.printStackTrace();
                            }
                            FeedSyncTask.this.onSyncFailed();
                        }
                    });

                }
            }
        };

        // One update task carries all the sections; placeholder sections are neither added nor
        // observed, so pendingSections does not count them.
        FeedUpdateTask task = FlipboardManager.instance.getFlap().createUpdateTask(user, false);
        for (Section section : sections) {
            if (!section.meta.isPlaceHolder) {
                task.addSection(section, null, null);
                section.addObserver(logAndMarkReadObserver);
                pendingSections++;
            }
        }

        // Enqueued only after every observer is attached and pendingSections holds its full count,
        // so no section can end before it is counted.
        task.enqueue();
    }

    /**
     * Completion, failure and cancellation all check finished first, so the first one to arrive
     * wins; %,d groups the byte count with separators.
     */
    synchronized void onSyncCompleted(final long bytes) {
        if (!finished) {
            log.info("sync completed, %,d bytes", bytes);
            finish();
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @SuppressWarnings("hiding")
                private FlipboardActivity activity = FeedSyncTask.this.activity;

                @Override
                public void run() {
                    // The result dialog appears only if the activity is resumed when the runnable
                    // runs; otherwise no result is shown.
                    if (activity.resumed) {
                        SimpleDialogFragment dialog = new SimpleDialogFragment();
                        dialog.setTitle(R.string.sync_complete);
                        dialog.setPositiveText(R.string.ok_button);
                        dialog.show(activity.getSupportFragmentManager(), "success");
                    }
                }
            });
        }
    }

    synchronized void onSyncFailed() {
        if (!finished) {
            log.notice("sync failed");
            finish();
            // As on success, the failure dialog is posted to the main thread and shown only to a
            // resumed activity.
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @SuppressWarnings("hiding")
                private FlipboardActivity activity = FeedSyncTask.this.activity;

                @Override
                public void run() {
                    if (activity.resumed) {
                        SimpleDialogFragment dialog = new SimpleDialogFragment();
                        dialog.setTitle(R.string.sync_failed);
                        dialog.setMessage(R.string.please_try_again_later);
                        dialog.setPositiveText(R.string.ok_button);
                        dialog.show(activity.getSupportFragmentManager(), "success");
                    }
                }
            });
        }
    }

    /**
     * No result dialog is shown; downloads already running continue, but their outcomes are
     * ignored because finished is set.
     */
    synchronized void onSyncCancelled() {
        if (!finished) {
            log.notice("sync cancelled");
            finish();
        }
    }

    /**
     * Also guarded by finished, so the progress dialog is dismissed and the listener removed at
     * most once.
     */
    private synchronized void finish() {
        if (!finished) {
            finished = true;

            activity.dismissDialogSafely(progressDialog);
            NetworkManager.instance.removeListener(networkListener);
        }
    }
}
