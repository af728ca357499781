/*
 * Connects a RateMeItemView to its layout. bind looks up six required views by id in the source
 * and stores each in the target's field, casting where the field is narrower than View. It
 * attaches the three click listeners that route to rateMe, noThanks and support. unbind clears the
 * same six fields, so the target stops holding the views.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class RateMeItemView$$ViewBinder<T extends RateMeItemView> implements ViewBinder<T> {
  @Override
  public void bind(Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes this description when the id is missing, so
    // a layout without the button breaks binding at once instead of leaving a null field.
    view = (View) finder.findRequiredView(source, R.id.rate_me_yes_button, "field 'yesButton' and method 'rateMe'");
    target.yesButton = view;
    view.setOnClickListener(new RateMeItemView$$ViewBinder$1(this, target));
    view = (View) finder.findRequiredView(source, R.id.rate_me_no_button, "field 'noButton' and method 'noThanks'");
    target.noButton = view;
    view.setOnClickListener(new RateMeItemView$$ViewBinder$2(this, target));
    view = (View) finder.findRequiredView(source, R.id.rate_me_message, "field 'messageView'");
    target.messageView = view;
    view = (View) finder.findRequiredView(source, R.id.rate_me_after_top, "field 'afterTopTextView'");
    // castView checks that the found view is a TextView. A view of any other type makes binding
    // fail with a message that names the field.
    target.afterTopTextView = (TextView) finder.castView(view, R.id.rate_me_after_top, "field 'afterTopTextView'");
    view = (View) finder.findRequiredView(source, R.id.rate_me_after_bottom, "field 'afterBottomTextView'");
    target.afterBottomTextView = (TextView) finder.castView(view, R.id.rate_me_after_bottom, "field 'afterBottomTextView'");
    view = (View) finder.findRequiredView(source, R.id.rate_me_support_button, "field 'supportText' and method 'support'");
    // The listener goes on the same view after the cast, so the support button both fills
    // supportText and sends its clicks to support.
    target.supportText = (FLTextView) finder.castView(view, R.id.rate_me_support_button, "field 'supportText'");
    view.setOnClickListener(new RateMeItemView$$ViewBinder$3(this, target));
  }

  @Override
  public void unbind(T target) {
    // After this, the click handlers and delayed runnables would dereference null fields, so the
    // view must be bound again before it is used.
    target.yesButton = null;
    target.noButton = null;
    target.messageView = null;
    target.afterTopTextView = null;
    target.afterBottomTextView = null;
    target.supportText = null;
  }
}
