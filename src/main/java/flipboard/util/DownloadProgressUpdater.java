/*
 * Carries a download fraction from the decoding thread to the main thread. The reader sets
 * progress and posts this Runnable; run applies it to the media view. Nulling mediaView stops
 * later updates.
 */
package flipboard.util;

import android.widget.ImageView;

import flipboard.gui.FLMediaView;

final class DownloadProgressUpdater implements Runnable {
	float progress;
	FLMediaView mediaView;
	ImageView view;
	com.bumptech.glide.request.Request request;

	public DownloadProgressUpdater(FLMediaView mediaView, ImageView view, com.bumptech.glide.request.Request request) {
		this.mediaView = mediaView;
		this.view = view;
		this.request = request;
	}

	@Override
	public final void run() {
		if (mediaView != null) {
			mediaView.setDownloadProgress(progress);
		}
	}
}
