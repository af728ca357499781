/*
 * Once its task has loaded the content guide, shows the edition dialog on the task's owning
 * fragment with the guide's editions.
 */
package flipboard.activities;

import flipboard.model.ConfigContentGuide;

final class ContentGuideLoadedRunnable implements Runnable {
    final ConfigContentGuide contentGuide;
    final ContentGuideTask task;

    ContentGuideLoadedRunnable(ContentGuideTask task, ConfigContentGuide contentGuide) {
        this.task = task;
        this.contentGuide = contentGuide;
    }

    @Override
    public final void run() {
        SettingsFragment.showEditionDialog(this.task.owner, this.contentGuide.editions);
    }
}
