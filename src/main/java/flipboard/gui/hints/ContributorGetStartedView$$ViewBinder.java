/*
 * ButterKnife binder that fills ContributorGetStartedView's message field and wires its button to
 * onGetStartedButtonClick when ButterKnife.bind runs. findRequiredView fails with the quoted
 * description if either view id is missing from the inflated layout.
 */
package flipboard.gui.hints;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class ContributorGetStartedView$$ViewBinder<T extends ContributorGetStartedView> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        target.message = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.education_contributor_message, "field 'message'"), R.id.education_contributor_message, "field 'message'");
        ((View) finder.findRequiredView(source, R.id.education_contributor_button, "method 'onGetStartedButtonClick'")).setOnClickListener(new DebouncingOnClickListener() {
            public final void doClick(View p0) {
                target.onGetStartedButtonClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared; the click listener stays attached to the button.
        target.message = null;
    }
}
