/*
 * Wires an AlbumItemView's seven view fields to the views with matching resource ids and clears
 * them again. bind looks up each required view in the source through the Finder and casts it to
 * the field's type, except share and flipIt, which are stored as plain View. unbind nulls the same
 * seven fields so the target stops holding those views.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class AlbumItemView$$ViewBinder<T extends flipboard.gui.section.item.AlbumItemView> implements ViewBinder<T> {

  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.attribution, "field 'attribution'");
    target.attribution = finder.castView(view, R.id.attribution, "field 'attribution'");
    // The host id fills hostMention and section_button fills imageCount. The quoted text names the
    // target field for the finder's error report.
    view = finder.findRequiredView(source, R.id.host, "field 'hostMention'");
    target.hostMention = finder.castView(view, R.id.host, "field 'hostMention'");
    view = finder.findRequiredView(source, R.id.section_button, "field 'imageCount'");
    target.imageCount = finder.castView(view, R.id.section_button, "field 'imageCount'");
    view = finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = view;
    view = finder.findRequiredView(source, R.id.flip_it_button, "field 'flipIt'");
    target.flipIt = view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.album_item_action_bar, "field 'itemActionBar'");
    target.itemActionBar = finder.castView(view, R.id.album_item_action_bar, "field 'itemActionBar'");
  }

  @Override public void unbind(T target) {
    target.attribution = null;
    target.hostMention = null;
    target.imageCount = null;
    target.share = null;
    target.flipIt = null;
    target.title = null;
    target.itemActionBar = null;
  }
}
