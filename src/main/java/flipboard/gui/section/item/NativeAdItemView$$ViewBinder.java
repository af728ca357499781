/*
 * Fills a NativeAdItemView's annotated fields from its inflated layout and wires up the
 * call-to-action click. bind looks up each required view by id, casts it to the field's type and
 * stores it on the target. The Finder throws if a view is missing or has the wrong type, using the
 * field description in its message.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;

public class NativeAdItemView$$ViewBinder<T extends NativeAdItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.promotedCaretWrapper = (View) finder.findRequiredView(source, R.id.item_native_ad_promoted_caret_wrapper, "field \'promotedCaretWrapper\'");
        target.promotedCaret = (FLChameleonImageView) finder.castView((View) finder.findRequiredView(source, R.id.item_native_ad_promoted_caret, "field \'promotedCaret\'"), R.id.item_native_ad_promoted_caret, "field \'promotedCaret\'");
        target.promotedTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.item_native_ad_promoted_text, "field \'promotedTextView\'"), R.id.item_native_ad_promoted_text, "field \'promotedTextView\'");
        // A single lookup serves both the field and the click method, so its description names
        // both of them.
        View view = (View) finder.findRequiredView(source, R.id.item_native_ad_call_to_action, "field \'callToActionButton\' and method \'onCallToActionClick\'");
        target.callToActionButton = (FLButton) finder.castView(view, R.id.item_native_ad_call_to_action, "field \'callToActionButton\'");
        view.setOnClickListener(new NativeAdItemView$$ViewBinder$1(this, target));
        target.container = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.item_native_ad_center_container, "field \'container\'"), R.id.item_native_ad_center_container, "field \'container\'");
    }

    @Override
    public void unbind(T target) {
        // Clears all five fields so the target no longer holds its views; the click listener set
        // in bind stays on the button.
        target.promotedCaretWrapper = null;
        target.promotedCaret = null;
        target.promotedTextView = null;
        target.callToActionButton = null;
        target.container = null;
    }
}
