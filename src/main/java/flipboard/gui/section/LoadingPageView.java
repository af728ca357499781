/*
 * A placeholder section page that shows a no-content view while its section loads. The constructor
 * builds a synthetic LOADING group and adds an inflated NoContentView as the page's only item
 * view. hideLoading later posts a LoadingStopTask to the main thread to turn that view's loading
 * state off.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.NoContentView;
import flipboard.gui.section.item.InflatedItemView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public final class LoadingPageView extends SectionPageView {
    NoContentView noContentView;

    public LoadingPageView(Context context, Section section, String sectionLabel) {
        // The group uses the first valid template and a synthetic feed item, so validTemplates
        // must hold at least one entry when this page is built.
        super(context, new Group(null, FlipboardApplication.instance.validTemplates.get(0), new FeedItem("synthetic-client-unknown-item-type"), Group.Type.LOADING), section, sectionLabel);
        setBackgroundColor(getResources().getColor(R.color.background_light));
        // The page holds its items through PostItemHolders; InflatedItemView holds the inflated view.
        InflatedItemView holder = new InflatedItemView(context, this, R.layout.no_content);
        this.noContentView = (NoContentView) holder.getView();
        this.noContentView.setSection(section);
        addItemView(holder);
    }

    @Override // flipboard.gui.section.SectionPageView
    protected final void drawScores(Canvas canvas) {
    }

    @Override // flipboard.gui.section.SectionPageView
    public final boolean shouldLoadContent() {
        // Always reports that no content should be loaded for this page, whatever the section
        // holds.
        return false;
    }

    @Override // flipboard.gui.section.SectionPageView
    public final void applyViewTags() {
    }

    /** Shows the page loading again, as when it was made. */
    public final void reset() {
        this.noContentView.setLoading(true);
    }

    public final void hideLoading() {
        FlipboardManager.instance.runOnMainThread(new LoadingStopTask(this));
    }
}
