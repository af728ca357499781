/*
 * Connects the picker fragment's annotated fields to views in an inflated hierarchy. bind finds
 * each id through the ButterKnife finder, casts it to the field's type and reads the bottom bar
 * height from resources. unbind drops the view references so the fragment no longer points at
 * views from an old hierarchy.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.IconButton;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.TopicMagazinePickerCloud;

public class TopicMagazinePickerFragment$$ViewBinder<T extends TopicMagazinePickerFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    // Required lookups make ButterKnife throw when the id is absent; the quoted field text is what
    // its error message names.
    target.cloud = ((TopicMagazinePickerCloud)finder.castView((View)finder.findRequiredView(source, R.id.picker_topic_cloud, "field 'cloud'"), R.id.picker_topic_cloud, "field 'cloud'"));
    target.searchBar = ((TopicSearchBar)finder.castView((View)finder.findRequiredView(source, R.id.picker_search_bar, "field 'searchBar'"), R.id.picker_search_bar, "field 'searchBar'"));
    target.exitSearchButton = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.picker_exit_search_button, "field 'exitSearchButton'"), R.id.picker_exit_search_button, "field 'exitSearchButton'"));
    target.bottomBarContainer = ((View)finder.findRequiredView(source, R.id.picker_bottom_bar_container, "field 'bottomBarContainer'"));
    target.bottomTextView = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.picker_bottom_bar_text, "field 'bottomTextView'"), R.id.picker_bottom_bar_text, "field 'bottomTextView'"));
    target.bottomDoneButton = ((IconButton)finder.castView((View)finder.findRequiredView(source, R.id.picker_bottom_bar_done_button, "field 'bottomDoneButton'"), R.id.picker_bottom_bar_done_button, "field 'bottomDoneButton'"));
    // Only the progress bar is looked up as optional, so it can stay null when the inflated bottom
    // bar layout lacks that id; updateBottomBar checks for this.
    target.bottomProgressBar = ((ProgressBar)finder.castView((View)finder.findOptionalView(source, R.id.picker_bottom_bar_progress, null), R.id.picker_bottom_bar_progress, "field 'bottomProgressBar'"));
    // Read once in pixels; animateBottomBar uses it as the distance the bar slides down when
    // hidden.
    target.bottomBarHeight = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height);
  }

  @Override
  public void unbind(T target)
  {
    // bottomBarHeight is a primitive and is left untouched here.
    target.cloud = null;
    target.searchBar = null;
    target.exitSearchButton = null;
    target.bottomBarContainer = null;
    target.bottomTextView = null;
    target.bottomDoneButton = null;
    target.bottomProgressBar = null;
  }
}
