/*
 * Dialog listener that deletes the given commentary from the section by sectionId when the
 * positive button is pressed. It hands the outcome to SectionFragment$60$1, which reads magazine
 * and fragment from this object.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.DialogListenerAdapter;
import flipboard.model.Commentary;
import flipboard.model.Magazine;

final class SectionFragment$60 extends DialogListenerAdapter {
    final Commentary commentary;
    final Magazine magazine;
    final String sectionId;
    final SectionFragment fragment;

    SectionFragment$60(SectionFragment sectionFragment, String str, Commentary commentary, Magazine magazine) {
        this.fragment = sectionFragment;
        this.sectionId = str;
        this.commentary = commentary;
        this.magazine = magazine;
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        this.fragment.section.deleteCommentary(this.sectionId, this.commentary, new SectionFragment$60$1(this));
    }
}
