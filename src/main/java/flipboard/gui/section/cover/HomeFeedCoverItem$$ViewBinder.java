/*
 * Binds the seven view fields of a HomeFeedCoverItem to children looked up by id in source, and
 * nulls them again in unbind. For each id, findRequiredView looks up the view and passes along a
 * field description used for reporting an id that is missing. castView converts the found view to
 * the declared field type.
 */
package flipboard.gui.section.cover;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class HomeFeedCoverItem$$ViewBinder<T extends HomeFeedCoverItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // caretWrapper and rippleView are declared as plain View, so they need no castView. The other
    // five fields have narrower types and go through the cast.
    target.caretWrapper = finder.findRequiredView(source, R.id.home_feed_cover_caret_wrapper, "field 'caretWrapper'");
    target.caretIcon = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_caret, "field 'caretIcon'"), R.id.home_feed_cover_caret, "field 'caretIcon'");
    target.itemImageView = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_item_image, "field 'itemImageView'"), R.id.home_feed_cover_item_image, "field 'itemImageView'");
    target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_item_text, "field 'titleTextView'"), R.id.home_feed_cover_item_text, "field 'titleTextView'");
    target.attributionSmall = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_item_attribution, "field 'attributionSmall'"), R.id.home_feed_cover_item_attribution, "field 'attributionSmall'");
    target.rippleView = finder.findRequiredView(source, R.id.home_feed_cover_ripple, "field 'rippleView'");
    target.logoView = finder.castView(finder.findRequiredView(source, R.id.home_feed_cover_logo, "field 'logoView'"), R.id.home_feed_cover_logo, "field 'logoView'");
  }

  /**
   * After this call every bound field is null, so the target must be bound again before any of
   * these views are used.
   */
  @Override public void unbind(T target) {
    target.caretWrapper = null;
    target.caretIcon = null;
    target.itemImageView = null;
    target.titleTextView = null;
    target.attributionSmall = null;
    target.rippleView = null;
    target.logoView = null;
  }
}
