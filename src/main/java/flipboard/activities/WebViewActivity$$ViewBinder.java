/*
 * Wires WebViewActivity's fields to its layout. bind finds each required view by id in the source
 * and casts it into the matching field. It also attaches the editor-action listener to the address
 * field and the click listener to the post button. A missing view fails the bind, and the
 * description string names the field and method in that error. unbind sets every field back to
 * null.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The address field is both a bound field and the source of onUrlEditorChange, so its
    // description names both.
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'urlText' and method 'onUrlEditorChange'");
    target.urlText = finder.castView(view, R.id.search_edit_text, "field 'urlText'");
    ((TextView) view).setOnEditorActionListener(new WebViewActivity$$ViewBinder$1(this, target));
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.choose_link_web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.choose_link_web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.web_loading_progress, "field 'webProgressBar'");
    target.webProgressBar = finder.castView(view, R.id.web_loading_progress, "field 'webProgressBar'");
    // The post button is bound the same way, and its click listener is attached to the found view
    // right after the field is set.
    view = finder.findRequiredView(source, R.id.link_post_button, "field 'postButton' and method 'onPostClick'");
    target.postButton = finder.castView(view, R.id.link_post_button, "field 'postButton'");
    view.setOnClickListener(new WebViewActivity$$ViewBinder$2(this, target));
    view = finder.findRequiredView(source, R.id.caption_layout, "field 'captionLayout'");
    target.captionLayout = finder.castView(view, R.id.caption_layout, "field 'captionLayout'");
    view = finder.findRequiredView(source, R.id.caption_text, "field 'captionText'");
    target.captionText = finder.castView(view, R.id.caption_text, "field 'captionText'");
    view = finder.findRequiredView(source, R.id.account_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.account_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.triangle, "field 'triangle'");
    target.triangle = finder.castView(view, R.id.triangle, "field 'triangle'");
  }

  /**
   * unbind only clears fields; the listeners attached during bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.urlText = null;
    target.toolbar = null;
    target.webView = null;
    target.webProgressBar = null;
    target.postButton = null;
    target.captionLayout = null;
    target.captionText = null;
    target.avatar = null;
    target.triangle = null;
  }
}
