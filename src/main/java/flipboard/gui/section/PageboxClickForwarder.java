/*
 * Forwards clicks, such as a tablet pagebox list's more row, to the page's titleClickListener,
 * read at click time; does nothing when it is null.
 */
package flipboard.gui.section;

import android.view.View;

final class PageboxClickForwarder implements View.OnClickListener {
    PageboxClickForwarder(SectionPageView sectionPageView) {
        this.sectionPageView = sectionPageView;
    }

    final SectionPageView sectionPageView;

    @Override
    public final void onClick(View view) {
        if (sectionPageView.titleClickListener != null) {
            sectionPageView.titleClickListener.onClick(view);
        }
    }
}
