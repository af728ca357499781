/*
 * Shows a web page's fullscreen video in a VideoDialogFragment kept on the detail view. That
 * fragment is created once, with a FullscreenDismissListener, so dismissing the dialog comes back
 * to onHideCustomView. That method releases the custom view and dismisses the dialog.
 */
package flipboard.gui.item;

import android.view.View;
import android.webkit.WebChromeClient;

import flipboard.gui.BaseWebChromeClient;
import flipboard.gui.dialog.VideoDialogFragment;

final class RssChromeClient extends BaseWebChromeClient {

    final RssDetailView rssDetail;

    RssChromeClient(RssDetailView rssDetail) {
        this.rssDetail = rssDetail;
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // Ignored when the activity is missing or not resumed, so no dialog is shown on a paused
        // activity.
        if (rssDetail.activity != null && rssDetail.activity.resumed) {
            if (rssDetail.videoFragment == null) {
                rssDetail.videoFragment = new VideoDialogFragment();
                rssDetail.videoFragment.listener = new FullscreenDismissListener(this);
            }

            final VideoDialogFragment dialogFragment = rssDetail.videoFragment;
            // Only one custom view at a time: a second request is declined at once through its own
            // callback.
            if (dialogFragment.customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            } else {
                dialogFragment.customView = view;
                dialogFragment.customViewCallback = customViewCallback;
            }

            rssDetail.videoFragment.show(rssDetail.activity.getSupportFragmentManager(), "video_fragment");
        }
    }

    @Override
    public final void onHideCustomView() {
        if (rssDetail.videoFragment != null) {
            rssDetail.videoFragment.hideCustomView();
            // Allows state loss so dismissal still goes through after the activity has saved its
            // state.
            rssDetail.videoFragment.dismissAllowingStateLoss();
        }
    }
}
