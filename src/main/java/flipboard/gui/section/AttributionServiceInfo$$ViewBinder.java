/*
 * Assigns the four annotated fields of AttributionServiceInfo from the inflated hierarchy by id,
 * casting where the field type needs it. A required view that is missing fails with the field name
 * in the message.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class AttributionServiceInfo$$ViewBinder<T extends AttributionServiceInfo> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.attribution_caret, "field 'caretIcon'");
        target.caretIcon = finder.castView(view, R.id.attribution_caret, "field 'caretIcon'");
        view = finder.findRequiredView(source, R.id.caret_wrapper, "field 'caretIconWrapper'");
        target.caretIconWrapper = view;
        view = finder.findRequiredView(source, R.id.attribution_reason, "field 'reasonTextField'");
        target.reasonTextField = finder.castView(view, R.id.attribution_reason, "field 'reasonTextField'");
        view = finder.findRequiredView(source, R.id.attribution_reason_divider, "field 'reasonDivider'");
        target.reasonDivider = view;
    }

    /**
     * Nulls the same four fields. The views found with findViewById in onFinishInflate are not
     * touched.
     */
    @Override
    public void unbind(T target) {
        target.caretIcon = null;
        target.caretIconWrapper = null;
        target.reasonTextField = null;
        target.reasonDivider = null;
    }
}
