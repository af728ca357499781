/*
 * Wires a PostItemPhone's caret wrapper, caret icon and publisher attribution to the views with
 * those ids under the given source. Each lookup fails if its view is absent. The icon and
 * attribution are cast to their field types, and unbind nulls all three fields.
 */
package flipboard.gui.section.item;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import flipboard.app.R;

public class PostItemPhone$$ViewBinder<T extends flipboard.gui.section.item.PostItemPhone> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    target.caretWrapper = finder.findRequiredView(source, R.id.caret_wrapper, "field 'caretWrapper'");
    target.caretIcon = finder.castView(finder.findRequiredView(source, R.id.post_caret, "field 'caretIcon'"), R.id.post_caret, "field 'caretIcon'");
    target.publisherAttribution = finder.castView(finder.findRequiredView(source, R.id.item_post_publisher, "field 'publisherAttribution'"), R.id.item_post_publisher, "field 'publisherAttribution'");
  }

  /**
   * After this runs, the click closures that read caretIcon would pass null, so unbind only once
   * the item is no longer shown.
   */
  @Override public void unbind(T target) {
    target.caretWrapper = null;
    target.caretIcon = null;
    target.publisherAttribution = null;
  }
}
