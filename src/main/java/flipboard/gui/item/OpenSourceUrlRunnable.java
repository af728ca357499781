/*
 * On the main thread, opens the item's source URL with an ACTION_VIEW intent and finishes the
 * detail activity; it is posted when the template server reports maintenance.
 */
package flipboard.gui.item;

import android.content.Intent;
import android.net.Uri;

final class OpenSourceUrlRunnable implements Runnable {

    final RssDetailView rssDetail;

    @Override
    public final void run() {
        rssDetail.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(rssDetail.item.sourceURL)));
        rssDetail.activity.finish();
    }

    OpenSourceUrlRunnable(RssDetailView rssDetail) {
        this.rssDetail = rssDetail;
    }
}
