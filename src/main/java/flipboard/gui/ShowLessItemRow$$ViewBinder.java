/*
 * Binds ShowLessItemRow for ButterKnife: bind finds and casts the two required text views into the
 * row's fields and makes the whole row clickable through a listener that calls onRowClicked;
 * unbind clears the two fields.
 */
package flipboard.gui;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ShowLessItemRow$$ViewBinder<T extends ShowLessItemRow> implements ViewBinder<T> {

    @Override
    public void bind(final Finder finder, final T target, Object source) {
        target.showLessTextView = finder.castView(finder.findRequiredView(source, R.id.show_less_text, "field 'showLessTextView'"), R.id.show_less_text, "field 'showLessTextView'");
        target.showLessTitleView = finder.castView(finder.findRequiredView(source, R.id.show_less_title, "field 'showLessTitleView'"), R.id.show_less_title, "field 'showLessTitleView'");
        // The listener goes on the row itself because onRowClicked's OnClick names no view id.
        target.setOnClickListener(new ShowLessItemRow$$ViewBinder$1(this, target));
    }

    @Override
    public void unbind(T target) {
        target.showLessTextView = null;
        target.showLessTitleView = null;
    }
}
