package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import flipboard.app.FlipboardApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's web view, with JavaScript and DOM storage on. Its scheme sets tell FLWebViewClient
 * which links it may load, which go to other apps, and which the app handles itself.
 */
public class FLWebView extends WebView {

    /** Schemes the web view may follow; any other link is not loaded. */
    public static final Set<String> allowedSchemes = new HashSet<>(Arrays.asList("http", "https", "file", "about", "data", "javascript", "mailto", "flipmag", "flipboard"));
    /** Schemes that are not loaded but handed to another app. */
    public static final Set<String> externalSchemes = new HashSet<>(Arrays.asList("market", "tel", "sms", "geo", "intent"));
    /** Links of these schemes and hosts are handled as app links (FlipboardUrlHandler). */
    public static final Set<String> flipboardSchemes = new HashSet<>(Arrays.asList("flipboard"));
    public static final Set<String> flipboardHosts = new HashSet<>(Arrays.asList("addsection", "authorize", "openurl", "showconnectsocial", "showcontentguide", "showfriendfinder", "showgiftpicker", "showhomefeed", "showlibraryitem", "shownotificationsettings", "showprofile", "showsearch", "showsection", "showsignin", "showsignup", "showtoc", "showtopicpicker", "showverifyemail"));

    public FLWebView(Context context) {
        super(context);
        init();
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /** Drops the characters that may not stand in an HTTP header (outside printable ASCII). */
    public static String sanitizeUserAgent(String userAgent) {
        StringBuilder sb = new StringBuilder(userAgent.length());
        for (int i = 0; i < userAgent.length(); i++) {
            char c = userAgent.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The web view's user agent with the app's name and version added. */
    public static String buildUserAgent(String userAgent) {
        return sanitizeUserAgent(userAgent) + " NewsReader/" + FlipboardApplication.instance.getVersionName();
    }
}
