/*
 * Click listener for the post button that calls WebViewActivity.onPostClick. The debouncing base
 * decides which clicks reach doClick, so repeated taps in quick succession are dropped.
 */
package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class WebViewActivity$$ViewBinder$2 extends DebouncingOnClickListener {

  final WebViewActivity$$ViewBinder binder;
  final WebViewActivity target;

    WebViewActivity$$ViewBinder$2(WebViewActivity$$ViewBinder viewBinder, WebViewActivity activity) {
        super();
        binder = viewBinder;
        target = activity;
    }

    @Override
    public final void doClick(View v) {
        target.onPostClick(v);
    }
}
