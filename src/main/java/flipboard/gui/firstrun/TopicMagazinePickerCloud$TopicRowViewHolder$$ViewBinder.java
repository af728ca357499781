/*
 * Fills the four topic tag fields of a topic row holder from its item view by id, and sets them
 * back to null on unbind. Binding succeeds only when the layout has all four ids.
 */
package flipboard.gui.firstrun;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class TopicMagazinePickerCloud$TopicRowViewHolder$$ViewBinder<T extends TopicMagazinePickerCloud.TopicRowViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    // Each lookup is required, so a layout missing any of the four ids makes bind fail, and the
    // message names the field.
    target.topicTextView1 = finder.castView((View) finder.findRequiredView(source, R.id.topic_1, "field 'topicTextView1'"), R.id.topic_1, "field 'topicTextView1'");
    target.topicTextView2 = finder.castView((View) finder.findRequiredView(source, R.id.topic_2, "field 'topicTextView2'"), R.id.topic_2, "field 'topicTextView2'");
    target.topicTextView3 = finder.castView((View) finder.findRequiredView(source, R.id.topic_3, "field 'topicTextView3'"), R.id.topic_3, "field 'topicTextView3'");
    target.topicTextView4 = finder.castView((View) finder.findRequiredView(source, R.id.topic_4, "field 'topicTextView4'"), R.id.topic_4, "field 'topicTextView4'");
  }

  /**
   * Clearing the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.topicTextView1 = null;
    target.topicTextView2 = null;
    target.topicTextView3 = null;
    target.topicTextView4 = null;
  }
}
