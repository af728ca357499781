/*
 * Click listener that keeps one PostItemPhone and, on each click, hands it to
 * PostItemPhone.openComments.
 */
package flipboard.gui.section.item;

import android.view.View;

final class PostItemPhoneClosure implements View.OnClickListener {
    final PostItemPhone phone;

    PostItemPhoneClosure(PostItemPhone postItemPhone) {
        this.phone = postItemPhone;
    }

    @Override
    public final void onClick(View view) {
        PostItemPhone.openComments(this.phone);
    }
}
