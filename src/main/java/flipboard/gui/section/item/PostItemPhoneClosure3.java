/*
 * Runnable that asks HintManager to try showing inline action hints on the phone layout's action
 * bar buttons. It then has the service info view log its action hints if that view is visible.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.abtest.ExperimentFlags;
import flipboard.gui.section.ItemActionBar;
import flipboard.service.HintManager;

final class PostItemPhoneClosure3 implements Runnable {
    final PostItemPhone phone;

    PostItemPhoneClosure3(PostItemPhone postItemPhone) {
        this.phone = postItemPhone;
    }

    @Override
    public final void run() {
        // The bar must exist and be shown, or every button hint is skipped; the service info step
        // below runs either way.
        if (this.phone.actionBar != null && this.phone.actionBar.isShown()) {
            ItemActionBar itemActionBar = this.phone.actionBar;
            HintManager.instance.tryShowHint(itemActionBar.topicTagView, "topicButtonInlineActionHint");
            // ExperimentFlags.mode108 gates the collect hints: 0 or less shows none, 1 shows the
            // first flip-button hint, and 2 or more shows both on the same button.
            if (ExperimentFlags.mode108 > 0) {
                HintManager.instance.tryShowHint(itemActionBar.flipButton, "collectButtonInlineActionHint");
                if (ExperimentFlags.mode108 > 1) {
                    HintManager.instance.tryShowHint(itemActionBar.flipButton, "collectButtonInlineActionHint2");
                }
            }
            HintManager.instance.tryShowHint(itemActionBar.likeButton, "likeButtonInlineActionHint");
            HintManager.instance.tryShowHint(itemActionBar.commentTextView, "commentButtonInlineActionHint");
        }
        if (this.phone.serviceInfoView.getVisibility() == View.VISIBLE) {
            this.phone.serviceInfoView.logActionHints();
        }
    }
}
