/*
 * Connects a SimplePostItemList to its views. bind finds and casts the required toolbar, then
 * reads the action bar height and the post item height from the context's resources as whole pixel
 * sizes. unbind clears only the toolbar and leaves the two heights in place.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SimplePostItemList$$ViewBinder<T extends flipboard.gui.item.SimplePostItemList> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.simple_post_item_toolbar, "field 'toolbar'"), R.id.simple_post_item_toolbar, "field 'toolbar'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.toolBarHeight = res.getDimensionPixelSize(R.dimen.action_bar_height);
    target.itemHeight = res.getDimensionPixelSize(R.dimen.section_simple_post_item_height);
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
  }
}
