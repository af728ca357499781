/*
 * Binds the title and subtitle text views of a picker header row holder from its item view by id,
 * and sets both fields back to null on unbind.
 */
package flipboard.gui.firstrun;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class TopicMagazinePickerCloud$HeaderRowViewHolder$$ViewBinder<T extends TopicMagazinePickerCloud.HeaderRowViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    // findRequiredView fails with the given field description when the id is absent, and castView
    // converts the found view to the field's type.
    target.titleTextView = finder.castView((View) finder.findRequiredView(source, R.id.picker_introduction_row_title, "field 'titleTextView'"), R.id.picker_introduction_row_title, "field 'titleTextView'");
    target.subtitleTextView = finder.castView((View) finder.findRequiredView(source, R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'"), R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'");
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.subtitleTextView = null;
  }
}
