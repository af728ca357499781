/*
 * A section page that carries an ad, hides its header and is marked as an image page. Score
 * drawing and view tagging are overridden to do nothing.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import flipboard.model.Ad;
import flipboard.service.Section;

public final class SpecialPage extends SectionPageView {
    private Ad ad;

    public SpecialPage(Context context, Group group, Section section, String sectionLabel, Ad ad) {
        super(context, group, section, sectionLabel);
        this.ad = ad;
        if (this.headerView != null) {
            // The hidden header takes no layout space at all.
            this.headerView.setVisibility(View.GONE);
        }
        setIsImagePage(true);
    }

    @Override // flipboard.gui.section.SectionPageView
    protected final void drawScores(Canvas canvas) {
    }

    public final Ad getAd() {
        return this.ad;
    }

    @Override // flipboard.gui.section.SectionPageView
    public final void applyViewTags() {
    }
}
