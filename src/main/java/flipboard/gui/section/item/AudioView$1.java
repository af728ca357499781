/*
 * Final subscriber of the image chain started in AudioView.bind, receiving on the main thread the
 * darkened blur built by AudioView$2.
 */
package flipboard.gui.section.item;

import android.graphics.drawable.BitmapDrawable;

import flipboard.toolbox.rx.SimpleSubscriber;

// sets the blurred image as the view background
final class AudioView$1 extends SimpleSubscriber {
    final AudioView audioView;

    AudioView$1(AudioView audioView) {
        this.audioView = audioView;
    }

    @Override
    public final void onNext(Object obj) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) obj;
        // AudioView$2 emits null when the blur fails, and then the black fallback background set
        // in bind stays.
        if (bitmapDrawable != null) {
            this.audioView.setBackgroundDrawable(bitmapDrawable);
        }
    }

    @Override
    public final void onError(Throwable th) {
        // Only logs; the background remains the fallback color.
        AudioView.log.error("onDownloadFailed, no bitmap to blur with.");
    }
}
