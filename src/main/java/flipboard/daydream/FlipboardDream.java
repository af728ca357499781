/*
 * Runs a screensaver that shows a cover page of stories and, while dreaming, refreshes cover
 * stories on the shared app timer at a growing interval. Tapping the image opens the app at the
 * current item and ends the dream. onDreamingStarted schedules the first task, and each run
 * schedules the next one. onDreamingStopped cancels and clears the task under the same lock that
 * each run checks.
 */
package flipboard.daydream;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.dreams.DreamService;
import android.view.View;

import flipboard.activities.FlipboardDreamSettings;
import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.gui.toc.CoverPage;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.util.Log;

import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class FlipboardDream extends DreamService {

    /**
     * The single live task in the refresh chain; a run whose task no longer matches this field
     * stops the chain.
     */
    TimerTask updateTask;
    /**
     * Delay before the next fetch. Example with interval 60 and max 300: the delays are 60000,
     * 60000, 120000, 240000, then 300000 ms onward, because each run schedules before doubling.
     */
    long fetchIntervalMs;
    public static Log log = Log.get("daydream");

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Interactive mode lets taps reach the click listener below.
        setInteractive(true);

        // load views
        View v = View.inflate(this, R.layout.tablet_cover_page, null);
        final CoverPage page = (CoverPage) v;
        page.startLoading();
        page.showItem(true, 0);
        setContentView(page);
        findViewById(R.id.cover_flip_hint).setVisibility(View.GONE);
        findViewById(R.id.image_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent launchIntent = new Intent(FlipboardDream.this, LaunchActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                FeedItem item = page.getCurrent();
                // Without an item id the app is launched plainly, with no extras.
                if (item != null && item.id != null) {
                    launchIntent.putExtra("item", item.id);
                    launchIntent.putExtra("sid", page.getSection().tocSection.remoteid);
                }

                startActivity(launchIntent);
                // Ends the dream once the app has been launched.
                finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();

        NetworkManager.instance.refresh();
        updateTask = createUpdateTask();
        // The config values are in seconds; the long literal keeps the product in long arithmetic.
        fetchIntervalMs = FlipboardManager.instance.getConfigSetting().DaydreamFeedFetchInterval * 1000L;
        FlipboardManager.instance.timer.schedule(updateTask, fetchIntervalMs);
    }

    final TimerTask createUpdateTask() {
        return new TimerTask() {
            @Override
            public void run() {
                FlipboardDreamSettings.UpdateType type = FlipboardDreamSettings.loadUpdateType();
                // When the update type rules out a fetch, only the fetch is skipped and the next
                // run is still scheduled.
                if (type == FlipboardDreamSettings.UpdateType.ALWAYS
                        || (type == FlipboardDreamSettings.UpdateType.WIFI_ONLY && NetworkManager.instance.isOnWifi())) {
                    log.d("Fetching new items");
                    FlipboardManager.instance.currentUser.coverStories.loadItemsWithCallback(true, null, null);
                }
                synchronized (FlipboardDream.this) {
                    // A cancelled chain leaves null here, and a replaced one leaves a newer task,
                    // so this run reschedules nothing.
                    if (updateTask != this) {
                        return;
                    }
                    updateTask = createUpdateTask();
                    log.d("Scheduling next update in " + fetchIntervalMs + " ms");
                    FlipboardManager.instance.timer.schedule(updateTask, fetchIntervalMs);
                }
                // double the interval, capped at the configured maximum
                fetchIntervalMs = Math.min(FlipboardManager.instance.getConfigSetting().DaydreamFeedFetchIntervalMax * 1000L, 2 * fetchIntervalMs);
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();

        // The network is kept active while the app itself is in the foreground.
        if (!AppStateHelper.getInstance().isInForeground()) {
            NetworkManager.instance.pause();
        }
        // This holds the lock each run uses, so a run in progress cannot schedule a new task after
        // this cancellation.
        synchronized (this) {
            updateTask.cancel();
            updateTask = null;
        }
    }
}
