/*
 * Binds the topic header's tag text and follower-count label by resource id into the target's
 * fields, with the finder reporting either one if it is missing, and clears both on unbind.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class TopicHeaderView$$ViewBinder<T extends TopicHeaderView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_header_tag, "field 'topicTextView'");
    target.topicTextView = finder.castView(view, R.id.topic_header_tag, "field 'topicTextView'");
    view = finder.findRequiredView(source, R.id.topic_header_follower_count, "field 'followerCountTextView'");
    target.followerCountTextView = finder.castView(view, R.id.topic_header_follower_count, "field 'followerCountTextView'");
  }

  @Override public void unbind(T target) {
    target.topicTextView = null;
    target.followerCountTextView = null;
  }
}
