/*
 * Opens the action button's link with a from parameter appended, through a VIEW intent started
 * from the prompt's context.
 */
package flipboard.gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import flipboard.util.Log;

final class ServicePromptView$3 implements View.OnClickListener {

    ServicePromptView$3(ServicePromptView promptView, String url) {
        this.promptView = promptView;
        this.url = url;
    }

    final ServicePromptView promptView;
    final String url;

    public final void onClick(View v) {
        Uri uri = null;
        // A failure while building the link is logged as a warning instead of being thrown.
        try {
            // Appends the parameter with "&" if the link already has a query string, else with "?".
            uri = Uri.parse(url + (url.indexOf('?') >= 0 ? "&" : "?") + "from=usageSocialLoginOriginFSS");
        } catch (Throwable t) {
            Log.main.warn("%-e", t);
        }
        if (uri == null) {
            Uri.parse(url);
        }

        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        promptView.getContext().startActivity(myIntent);
    }
}
