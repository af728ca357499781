/*
 * Click listener that does nothing; attaching it makes the prompt view clickable.
 */
package flipboard.gui;

import android.view.View;

final class ServicePromptView$1 implements View.OnClickListener {

    ServicePromptView$1(ServicePromptView promptView) {
        this.promptView = promptView;
    }

    final ServicePromptView promptView;

    public final void onClick(View v) {
    }
}
