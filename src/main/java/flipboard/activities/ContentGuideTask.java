/*
 * Parses a downloaded content guide JSON for a SettingsFragment and reports the outcome on the
 * main thread. A parse failure, missing editions or a load failure shows a load error, and for a
 * non-initial load also posts ContentGuideDoneRunnable. A valid initial load detaches the
 * fragment's listener from the request and posts ContentGuideLoadedRunnable with the config. A
 * valid later load sets the current edition before posting the done runnable. Maintenance only
 * finishes pending work in the manager.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigContentGuide;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;
import flipboard.util.Log;

/**
* Handles the result of loading the content guide.
*/
final class ContentGuideTask implements RemoteFileListener {
    final SettingsFragment owner;
    /**
     * Decides whether a valid result goes to ContentGuideLoadedRunnable or is applied directly as
     * the current edition.
     */
    final boolean initialLoad;

    ContentGuideTask(SettingsFragment owner, boolean initialLoad) {
        this.owner = owner;
        this.initialLoad = initialLoad;
    }

    @Override
    public final void onFileLoaded(String localPath, byte[] fileBytes, boolean wasModified) {
        ConfigContentGuide config = JsonUtils.fromJson(fileBytes, ConfigContentGuide.class);
        // A guide without editions is treated like a failed parse, since the later branches need
        // config.editions.
        if ((config == null) || (config.editions == null)) {
            Log.main.error("Failed to load valid content guide, it or its sections is null");
            owner.getString(R.string.generic_social_error_message_generic);
            FlipboardManager.showLoadError();
            if (!initialLoad) {
                owner.flipboardManager.runOnMainThread(new ContentGuideDoneRunnable(this));
            }
            return;
        }

        if (initialLoad) {
            // Detaches the fragment's stored listener from the request before the parsed config is
            // posted.
            owner.contentGuideRequest.removeListener(owner.contentGuideListener);
            owner.flipboardManager.runOnMainThread(new ContentGuideLoadedRunnable(this, config));
        }
        else {
            owner.flipboardManager.setCurrentEdition(config.editions);
            owner.flipboardManager.runOnMainThread(new ContentGuideDoneRunnable(this));
        }
    }

    @Override
    public final void onLoadFailed(String localPath) {
        FlipboardActivity.activitiesLog.warn("fail loading sections.json: %s", localPath);
        owner.getString(R.string.generic_social_error_message_generic);
        FlipboardManager.showLoadError();
        if (!initialLoad) {
            owner.flipboardManager.runOnMainThread(new ContentGuideDoneRunnable(this));
        }
    }

    @Override
    public final void onMaintenance(String localPath) {
        FlipboardActivity.activitiesLog.warn("fail loading sections.json, maintenance: %s", localPath);
        owner.flipboardManager.finishPending();
    }
}
