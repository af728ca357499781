/*
 * Looks up the three views an AttributionSmall needs by resource id and stores them in its public
 * fields, then clears them on unbind. Each lookup is required, so a layout that lacks any of these
 * ids makes ButterKnife throw during bind instead of leaving a null field.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class AttributionSmall$$ViewBinder<T extends flipboard.gui.section.AttributionSmall> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.attribution_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.attribution_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.attribution_topic_tag, "field 'topicTagView'");
    target.topicTagView = finder.castView(view, R.id.attribution_topic_tag, "field 'topicTagView'");
    view = finder.findRequiredView(source, R.id.item_action_bar_flip_button, "field 'flipButton'");
    target.flipButton = finder.castView(view, R.id.item_action_bar_flip_button, "field 'flipButton'");
  }

  /**
   * Nulling the fields drops the target's references to the inflated views.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.topicTagView = null;
    target.flipButton = null;
  }
}
