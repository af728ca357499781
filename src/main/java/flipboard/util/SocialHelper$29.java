/*
 * Click handler for a report-author choice. It shows a confirmation dialog with a cancel button
 * and a flag-inappropriate button. The attached SocialHelper$29$1 makes the report happen only on
 * the positive button. The dialog is shown on the activity's support fragment manager with an
 * empty tag.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import flipboard.app.R;
import flipboard.gui.dialog.SimpleDialogFragment;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$29 implements DialogInterface.OnClickListener {
    final FragmentActivity activity;
    final FeedItem item;
    final Section section;

    SocialHelper$29(FragmentActivity activity, FeedItem item, Section section) {
        this.activity = activity;
        this.item = item;
        this.section = section;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SimpleDialogFragment df = new SimpleDialogFragment();
        df.setTitle(R.string.are_you_sure);
        df.message = this.activity.getResources().getString(R.string.report_author_alert_message);
        df.setNeutralText(R.string.cancel_button);
        df.setPositiveText(R.string.flag_inappropriate);
        df.listener = new SocialHelper$29$1(this);
        df.show(this.activity.getSupportFragmentManager(), "");
    }
}
