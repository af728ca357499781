/*
 * Butter Knife binder that fills AudioView's nine view fields from its inflated layout and clears
 * them again. bind looks up each id in source through the Finder and casts the result to the
 * field's type. The quoted field name appears in the error text if a view is missing or has the
 * wrong type. unbind sets the same nine fields back to null.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

public class AudioView$$ViewBinder<T extends AudioView> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        // Reused for each lookup; only the cast result is kept in the target.
        View view;
        // findRequiredView fails rather than returning null, so every field here is non-null once
        // bind returns, and a layout lacking any of these ids cannot be bound to AudioView.
        view = finder.findRequiredView(source, R.id.item_title, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.item_title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.item_duration, "field 'durationView'");
        target.durationView = finder.castView(view, R.id.item_duration, "field 'durationView'");
        view = finder.findRequiredView(source, R.id.item_subtitle, "field 'subtitleView'");
        target.subtitleView = finder.castView(view, R.id.item_subtitle, "field 'subtitleView'");
        view = finder.findRequiredView(source, R.id.item_image, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.item_image, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.attribution_service, "field 'attributionService'");
        target.attributionService = finder.castView(view, R.id.attribution_service, "field 'attributionService'");
        view = finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
        target.itemActionBar = finder.castView(view, R.id.item_action_bar, "field 'itemActionBar'");
        view = finder.findRequiredView(source, R.id.item_play_overlay, "field 'playOverlay'");
        target.playOverlay = finder.castView(view, R.id.item_play_overlay, "field 'playOverlay'");
        view = finder.findRequiredView(source, R.id.audio_item_center_container, "field 'centerContainer'");
        target.centerContainer = finder.castView(view, R.id.audio_item_center_container, "field 'centerContainer'");
        view = finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
        target.contentContainer = finder.castView(view, R.id.content_container, "field 'contentContainer'");
    }

    @Override
    public void unbind(T target) {
        // busyView is left alone because it is not bound from the layout; AudioView$5 creates it
        // at runtime. AudioView$3 checks playOverlay for null, which covers a view that has been
        // unbound.
        target.titleView = null;
        target.durationView = null;
        target.subtitleView = null;
        target.imageView = null;
        target.attributionService = null;
        target.itemActionBar = null;
        target.playOverlay = null;
        target.centerContainer = null;
        target.contentContainer = null;
    }
}
