/*
 * Connects a SimplePostItemView to its inflated layout. Each of the five view fields is found by
 * id as a required view and cast to its field type. The flip button gets a listener that calls
 * onFlipClicked, and the row itself gets one that calls onClick. unbind clears the five fields but
 * leaves both listeners attached.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SimplePostItemView$$ViewBinder<T extends flipboard.gui.item.SimplePostItemView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simple_post_item_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.simple_post_item_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.simple_post_item_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.simple_post_item_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.simple_post_item_publisher, "field 'publisher'");
    target.publisher = finder.castView(view, R.id.simple_post_item_publisher, "field 'publisher'");
    view = finder.findRequiredView(source, R.id.simple_post_item_topic_flip_button, "field 'flipButtonView' and method 'onFlipClicked'");
    target.flipButtonView = finder.castView(view, R.id.simple_post_item_topic_flip_button, "field 'flipButtonView'");
    view.setOnClickListener(new SimplePostItemView$$ViewBinder$1(this, target));
    // The touch feedback field is a plain View, so no cast is needed.
    target.touchFeedbackView = finder.findRequiredView(source, R.id.simple_post_item_touch_feedback, "field 'touchFeedbackView'");
    // This listener goes on the row itself, not on a child view.
    target.setOnClickListener(new SimplePostItemView$$ViewBinder$2(this, target));
  }

  @Override
  public void unbind(T target) {
    target.imageView = null;
    target.titleTextView = null;
    target.publisher = null;
    target.flipButtonView = null;
    target.touchFeedbackView = null;
  }
}
