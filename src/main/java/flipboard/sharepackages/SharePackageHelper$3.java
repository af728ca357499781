/*
 * Starts a SharePackage from the saved card image URI and copies the item's id and source URL.
 * Later steps fill in the short URL, section URL and text.
 */
package flipboard.sharepackages;

import android.net.Uri;

import flipboard.model.FeedItem;

import rx.functions.Func1;

public final class SharePackageHelper$3 implements Func1 {
    final FeedItem item;

    public SharePackageHelper$3(FeedItem item) {
        this.item = item;
    }

    @Override
    public final Object call(Object obj) {
        Uri uri = (Uri) obj;
        SharePackage sharePackage = new SharePackage();
        sharePackage.imageUri = uri;
        sharePackage.id = this.item.getIdString();
        sharePackage.sourceURL = this.item.getSourceURL();
        return sharePackage;
    }
}
