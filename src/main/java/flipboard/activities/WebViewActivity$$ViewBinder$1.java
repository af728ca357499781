/*
 * Editor action listener for the address field. It hands every action to
 * WebViewActivity.onUrlEditorChange and returns that result, so only a GO action is consumed.
 */
package flipboard.activities;

import android.view.KeyEvent;
import android.widget.TextView;

final class WebViewActivity$$ViewBinder$1 implements TextView.OnEditorActionListener {
  final WebViewActivity$$ViewBinder binder;
  final WebViewActivity target;

    WebViewActivity$$ViewBinder$1(WebViewActivity$$ViewBinder viewBinder, WebViewActivity activity) {
        super();
        binder = viewBinder;
        target = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.onUrlEditorChange(v, actionId, event);
    }
}
