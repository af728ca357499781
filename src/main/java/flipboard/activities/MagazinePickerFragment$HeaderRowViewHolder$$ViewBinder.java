/*
 * Fills the title and subtitle fields of a picker header row holder. It finds each view by
 * required id lookup in the row view and casts it into the field, and unbind sets both fields back
 * to null. The holder's constructor calls bind before it writes text into either field.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class MagazinePickerFragment$HeaderRowViewHolder$$ViewBinder<T extends MagazinePickerFragment.HeaderRowViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.picker_introduction_row_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.picker_introduction_row_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'");
    target.subtitleTextView = finder.castView(view, R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields does not change the text the views already show.
    target.titleTextView = null;
    target.subtitleTextView = null;
  }
}
