/*
 * Main-thread task that writes the title chosen by SectionTitleUpdater into that updater's title
 * view.
 */
package flipboard.gui.section;

final class TitleSetter implements Runnable {
    final SectionTitleUpdater updater;
    final String title;

    TitleSetter(SectionTitleUpdater sectionTitleUpdater, String title) {
        this.updater = sectionTitleUpdater;
        this.title = title;
    }

    public final void run() {
        this.updater.titleView.setText(this.title);
    }
}
