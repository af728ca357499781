/*
 * Binds a MagazinePickerFragment to its inflated layout. bind finds the list, the bottom text and
 * the next button by id in the source and casts each into the matching target field, and it sends
 * debounced clicks on the next button to onClickNext. unbind sets those three fields back to null.
 */
package flipboard.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.IconButton;

public class MagazinePickerFragment$$ViewBinder<T extends MagazinePickerFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.magazine_picker_list, "field 'pickerRecyclerView'");
    target.pickerRecyclerView = finder.castView(view, R.id.magazine_picker_list, "field 'pickerRecyclerView'");
    view = finder.findRequiredView(source, R.id.magazine_picker_bottom_bar_text, "field 'bottomTextView'");
    target.bottomTextView = finder.castView(view, R.id.magazine_picker_bottom_bar_text, "field 'bottomTextView'");
    // One lookup serves both the field and the click handler, so the error description names both.
    // The lookup is a required one, so binding fails if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.magazine_picker_bottom_bar_next_button, "field 'nextButton' and method 'onClickNext'");
    target.nextButton = finder.castView(view, R.id.magazine_picker_bottom_bar_next_button, "field 'nextButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickNext();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared. The click listener set in bind stays on the button
    // view.
    target.pickerRecyclerView = null;
    target.bottomTextView = null;
    target.nextButton = null;
  }
}
