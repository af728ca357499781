/*
 * ButterKnife binder for the issue report form. bind finds each required child by id in the
 * source, casts it to the field's type and stores it on the target. unbind clears the same eleven
 * fields. Every id listed must exist in the inflated layout, and each view must be castable to its
 * field type, or binding throws.
 */
package flipboard.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import flipboard.app.R;

public class ReportIssueView$$ViewBinder<T extends ReportIssueView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The busy indicator and status image form the reporter lookup display, which the
        // text-change and result handlers switch between.
        target.reporterLoading = (FLBusyView) finder.castView((View) finder.findRequiredView(source, R.id.debug_username_loading, "field 'reporterLoading'"), R.id.debug_username_loading, "field 'reporterLoading'");
        target.reporterImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.debug_username_status, "field 'reporterImage'"), R.id.debug_username_status, "field 'reporterImage'");
        // The auto-complete reporter field is the input whose text changes drive the user search
        // and whose adapter receives suggested addresses.
        target.reporter = (MaterialAutoCompleteTextView) finder.castView((View) finder.findRequiredView(source, R.id.debug_reporter, "field 'reporter'"), R.id.debug_reporter, "field 'reporter'");
        // Four enum spinners come first, then the locale spinner; listeners set in onFinishInflate
        // copy their choices into the view's selected fields.
        target.type = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.debug_type, "field 'type'"), R.id.debug_type, "field 'type'");
        target.priority = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.debug_priority, "field 'priority'"), R.id.debug_priority, "field 'priority'");
        target.area = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.debug_area, "field 'area'"), R.id.debug_area, "field 'area'");
        target.repro = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.debug_repro, "field 'repro'"), R.id.debug_repro, "field 'repro'");
        target.locale = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.debug_locale, "field 'locale'"), R.id.debug_locale, "field 'locale'");
        // The free-text fields and the attachment image are only bound here; nothing in this
        // binder attaches listeners to them.
        target.summary = (FLEditText) finder.castView((View) finder.findRequiredView(source, R.id.debug_summary, "field 'summary'"), R.id.debug_summary, "field 'summary'");
        target.description = (FLEditText) finder.castView((View) finder.findRequiredView(source, R.id.debug_description, "field 'description'"), R.id.debug_description, "field 'description'");
        target.attachment = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.debug_attachment, "field 'attachment'"), R.id.debug_attachment, "field 'attachment'");
    }

    @Override
    public void unbind(T target) {
        // After unbind every bound field is null, so no callback that reads these views should run
        // after this point.
        target.reporterLoading = null;
        target.reporterImage = null;
        target.reporter = null;
        target.type = null;
        target.priority = null;
        target.area = null;
        target.repro = null;
        target.locale = null;
        target.summary = null;
        target.description = null;
        target.attachment = null;
    }
}
