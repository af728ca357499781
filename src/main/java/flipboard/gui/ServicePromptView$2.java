/*
 * Opens the given link through a VIEW intent, started from the prompt view's context, when the
 * action button is clicked.
 */
package flipboard.gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ServicePromptView$2 implements View.OnClickListener {

    ServicePromptView$2(ServicePromptView promptView, String url) {
        this.promptView = promptView;
        this.url = url;
    }

    final ServicePromptView promptView;
    final String url;

    public final void onClick(View v) {

        Uri uri = Uri.parse(url);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        promptView.getContext().startActivity(myIntent);
    }
}
