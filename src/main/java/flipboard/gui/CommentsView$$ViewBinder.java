/*
 * Binds CommentsView's list and loadingIndicator fields to the views with matching ids found in
 * source, and clears both fields again in unbind.
 */
package flipboard.gui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class CommentsView$$ViewBinder<T extends CommentsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, and
    // castView checks the view's type before the field is assigned.
    view = finder.findRequiredView(source, R.id.comments_list, "field 'list'");
    target.list = finder.castView(view, R.id.comments_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.comments_progress, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.comments_progress, "field 'loadingIndicator'");
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.loadingIndicator = null;
  }
}
