/*
 * Lets the user type a web address or search terms, browse in a web view, and post the current
 * page with a caption to a magazine chosen by the "remoteId" extra. The GO action on the address
 * field turns the text into a URL, loads it, shows the caption and enables the post button. The
 * chrome client drives the progress bar; the page client hides it, shows the caption and copies
 * the final URL back into the field. The post button sends the web view's current URL with the
 * caption text.
 */
package flipboard.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.squareup.okhttp.HttpUrl;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.FLWebView;
import flipboard.gui.TriangleView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DisplayUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageLoader;

import java.util.regex.Matcher;

public class WebViewActivity extends FlipboardActivity {
    @Bind(R.id.search_edit_text) FLEditText urlText;
    @Bind(R.id.toolbar) FLToolbar toolbar;
    @Bind(R.id.choose_link_web_view) FLWebView webView;
    @Bind(R.id.web_loading_progress) ProgressBar webProgressBar;
    @Bind(R.id.link_post_button) FLTextView postButton;
    @Bind(R.id.caption_layout) LinearLayout captionLayout;
    @Bind(R.id.caption_text) FLEditText captionText;
    @Bind(R.id.account_avatar) ImageView avatar;
    @Bind(R.id.triangle) TriangleView triangle;

    /**
     * Destination for posts, looked up among the user's magazines by the "remoteId" extra.
     */
    Magazine magazine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        String remoteId = getIntent().getStringExtra("remoteId");
        magazine = FlipboardManager.instance.currentUser.getMagazineByRemoteId(remoteId);

        WebSettings webSettings = webView.getSettings();
        // Pinch zoom works through the built-in controls, while setDisplayZoomControls(false)
        // hides their on-screen buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        // Overview mode with a wide viewport lays pages out at their own width and fits them to
        // the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);

        webView.setWebChromeClient(new WebViewActivity$1(this));

        webView.setWebViewClient(new WebViewActivity$2(this, this));


        urlText.setHintTextColor(Color.BLACK);
        triangle.setColor(getResources().getColor(R.color.gray_90));

        // The avatar is loaded, circle-cropped, only when the user has a "flipboard" account;
        // otherwise the layout's image is left unchanged.
        Account account = FlipboardManager.instance.currentUser.getAccountByService("flipboard");
        if (account != null) {
            ImageLoader.with(this).circleCrop().load(account.userService.getProfileImage())
                    .placeholder(R.drawable.avatar_default)
                    .into(avatar);
        }
    }

    @OnEditorAction(R.id.search_edit_text)
    public boolean onUrlEditorChange(TextView v, int actionId, KeyEvent event) {
        // Only GO is handled; other actions return false so the field keeps its default behavior.
        // GO with empty text is consumed and does nothing.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String value = urlText.getText().toString();
            if (value.length() != 0) {
                Matcher matcher = Patterns.WEB_URL.matcher(value);
                // The text counts as a URL only when the WEB_URL match covers all of it.
                // "example.com" qualifies, while "red shoes" does not, since the space can't be
                // part of the match.
                if (matcher.find() && matcher.group().equals(value)) {
                    // The text is a valid URL.
                    if (!value.contains("://")) {
                        value = "http://" + value;
                    }
                } else {
                    // treat as a search
                    value = new HttpUrl.Builder()
                            .scheme("https")
                            .host("www.google.com")
                            .addPathSegment("search")
                            .addQueryParameter("q", value).build().toString();
                }
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(value);
                webProgressBar.setVisibility(View.VISIBLE);
                // The field shows the resolved address, so the user sees the added scheme or the
                // search URL that was loaded.
                urlText.setText(value);
                showCaption();

                // The post button stays disabled until the first GO with non-empty text.
                postButton.setEnabled(true);
                postButton.setBackgroundResource(R.drawable.paperbutton_round_blue);
                postButton.setTextColor(getResources().getColor(R.color.white));
                DisplayUtil.hideKeyboard(this);
            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.link_post_button)
    public void onPostClick(View v) {
        String metaString = captionText.getText().toString();
        // Posts webView.getUrl(), the page now shown. After links or redirects, this can differ
        // from the text that was entered.
        FlipboardUtil.sendItemToMagazine(this, magazine, webView.getUrl(), metaString);
    }

    /**
     * Sets the caption row to alpha 0 and visible before passing it to the ViewCompat.animate chain with 1.0F,
     * 100L, 300L and a DecelerateInterpolator. The page client calls this only when the row is not
     * yet visible, while GO always calls it.
     */
    final void showCaption() {
        captionLayout.setAlpha(0.0F);
        captionLayout.setVisibility(View.VISIBLE);
        ViewCompat.animate(captionLayout).alpha(1.0F).setStartDelay(100L).setDuration(300L)
                .setInterpolator(new DecelerateInterpolator())
                .withLayer().start();
    }

    @Override
    public final String getScreenName() {
        return "flip_compose_web_view";
    }
}
