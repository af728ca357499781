/*
 * Click listener for the call-to-action button; DebouncingOnClickListener ignores rapid repeat
 * clicks, and doClick forwards each click it accepts to the target view's onCallToActionClick.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class NativeAdItemView$$ViewBinder$1 extends DebouncingOnClickListener {
    final NativeAdItemView$$ViewBinder binder;
    final NativeAdItemView target;

    NativeAdItemView$$ViewBinder$1(NativeAdItemView$$ViewBinder binder, NativeAdItemView target) {
        this.binder = binder;
        this.target = target;
    }

    @Override
    public final void doClick(View p0) {
        this.target.onCallToActionClick();
    }
}
