/*
 * Builds the article page off the main thread. The template bytes are scanned with the shared
 * placeholder pattern from RssDetailView, and each token is either replaced by an item field or
 * copied through. A javascript: URL that sets page globals is written into the caller's builder.
 * onPostExecute then runs that script on the main thread and loads the finished HTML into the
 * detail view's web view. Whatever the outcome, the detail view stops listening to the template
 * loader once the build ends.
 */
package flipboard.gui.item;

import android.os.AsyncTask;
import android.text.format.DateUtils;

import flipboard.regex.RegexPattern;
import flipboard.regex.RegexScanner;
import flipboard.toolbox.Strings;

import java.io.IOException;
import java.util.Locale;

final class HtmlBuildTask extends AsyncTask {

    final RssDetailView rssDetail;
    final byte[] html;
    /**
     * Arrives holding only "javascript:" from onFileLoaded; it is filled in the background and
     * read in onPostExecute.
     */
    final StringBuilder script;

    HtmlBuildTask(RssDetailView rssDetail, byte[] html, StringBuilder script) {
        this.rssDetail = rssDetail;
        this.html = html;
        this.script = script;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return buildHtml();
    }

    @Override
    protected final void onPostExecute(Object raw) {
        StringBuilder html = (StringBuilder) raw;
        // A null result from a failed scan loads nothing at all.
        if (html != null) {
            // The RSS base URL resolves relative links only when it is set and differs from the
            // source URL; otherwise null leaves the web view's default base.
            String baseUrl =
                    rssDetail.item.rssBaseURL != null && !rssDetail.item.rssBaseURL.equals(rssDetail.item.sourceURL) ?
                            rssDetail.item.rssBaseURL : null;
            rssDetail.webView.loadUrl(script.toString());
            // Loads the built HTML as UTF-8 text with the chosen base URL and no history URL.
            rssDetail.webView.loadDataWithBaseURL(baseUrl, html.toString(), "text/html", "utf-8", null);
        }
    }

    private StringBuilder buildHtml() {
        StringBuilder html = null;
        try {
            // Decodes the bytes with the platform default charset.
            String template = new String(this.html);
            RegexPattern pattern = RssDetailView.pattern;
            RegexScanner scanner = new RegexScanner(template);
            // Scanning needs the DFA built in RssDetailView's static initializer; an uncompiled
            // pattern fails at once instead of scanning.
            if (!pattern.compiled) {
                throw new RuntimeException("Regex not compiled: " + pattern);
            }
            // The pattern is pushed before the first next() call, which scans with it.
            scanner.patternStack.push(pattern);
            // Leaves room for growth from substitutions: a 2,000-character template starts with
            // capacity 3,000.
            html = new StringBuilder((int) (template.length() * 1.5f));
            while (true) {
                scanner.next();
                // Token -1 marks the end of input and ends the loop.
                if (scanner.token == -1) {
                    break;
                }
                switch (scanner.token) {
                    // Literal text between placeholders, including a lone "{" or "<", is copied
                    // unchanged.
                    case 0:
                        html.append(scanner.text.toString());
                        break;
                    case 1:
                        html.append(Locale.getDefault().getLanguage());
                        break;
                    case 2:
                        html.append(Strings.htmlEscape(rssDetail.getCustomClasses()));
                        break;
                    case 3:
                        // Text fields are HTML-escaped, and a null field becomes an empty string.
                        html.append(rssDetail.item.title != null ? Strings.htmlEscape(rssDetail.item.title) : "");
                        break;
                    case 4:
                        html.append(rssDetail.item.feedTitle != null ? Strings.htmlEscape(rssDetail.item.feedTitle) : "");
                        break;
                    case 5:
                        // dateCreated is taken as seconds; the long multiply gives the
                        // milliseconds DateUtils expects, formatted for the activity's locale.
                        html.append(Strings.htmlEscape(
                                String.valueOf(DateUtils.formatDateTime(rssDetail.activity, rssDetail.item.dateCreated * 1000L, 20))));
                        break;
                    case 6:
                        // Encodes "/#" as "/%23" before escaping;
                        // RssWebViewClient.shouldOverrideUrlLoading turns it back.
                        html.append(rssDetail.item.sourceURL != null ? Strings.htmlEscape(rssDetail.item.sourceURL.replaceAll("/#", "/%23")) : "");
                        break;
                    case 7:
                        html.append(rssDetail.item.authorDisplayName != null ? Strings.htmlEscape(rssDetail.item.authorDisplayName) : "");
                        break;
                    case 8:
                        // The article body is inserted as raw markup, without escaping.
                        html.append(rssDetail.item.rssText);
                        break;
                    case 9:
                        // Only the first <head> gets the font-face styles. The flag lives on the
                        // detail view, so later <head> tokens, and any later build for the same
                        // view, copy the tag unchanged.
                        if (!rssDetail.headAdded) {
                            html.append("<head>");
                            html.append("<style type=\"text/css\">")
                                    .append("@font-face{font-family: HelveticaNeueLTW1G-MdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-MdCn.otf)}")
                                    .append("@font-face{font-family: HelveticaNeueLTW1G-LtCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-LtCn.otf)}")
                                    .append("@font-face{font-family: HelveticaNeueLTW1G-Cn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-Cn.otf)}")
                                    .append("@font-face{font-family: HelveticaNeueLTW1G-BdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-BdCn.otf)}")
                                    .append("</style>");
                            rssDetail.headAdded = true;
                        } else {
                            html.append(scanner.text.toString());
                        }
                        break;
                    default:
                }
            }
            // Reached only after a full scan; on a phone the script ends up as
            // "javascript:window.flipboardShowImageEnabled = true;window.flipboardFormFactor =
            // 'phone';".
            script.append("window.flipboardShowImageEnabled = true;");
            script.append("window.flipboardFormFactor = ");
            if (rssDetail.tablet) {
                script.append("'tablet'");
            } else {
                script.append("'phone'");
            }
            script.append(";");
        } catch (IOException ioException) {
            ioException.printStackTrace();
            // a failed scan yields no page at all
            html = null;
        } finally {
            // Runs on success and on failure alike, so the detail view is removed as a template
            // listener after one build.
            if (rssDetail.htmlLoader != null) {
                rssDetail.htmlLoader.removeListener(rssDetail);
            }
        }
        return html;
    }
}
