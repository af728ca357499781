/*
 * Fills in the package's links before the text is written. Section and gift items reuse their
 * source URL as the short URL and skip any request. Other items fire two requests, one shortening
 * the section and one shortening the item's source URL. Each request falls back to
 * SharePackageHelper$4$1 on error, and both results come back as the same SharePackage object.
 */
package flipboard.sharepackages;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.ApiService;
import flipboard.service.Section;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.functions.Func1;

final class SharePackageHelper$4 implements Func1 {
    final FeedItem item;
    final Section section;
    final FlipboardActivity activity;

    SharePackageHelper$4(FeedItem item, Section section, FlipboardActivity activity) {
        this.item = item;
        this.section = section;
        this.activity = activity;
    }

    @Override
    public final Object call(Object obj) {
        SharePackage sharePackage = (SharePackage) obj;
        if (this.item.isSection() || this.item.isGift()) {
            sharePackage.shortURL = sharePackage.sourceURL;
            return Observable.just(sharePackage);
        }
        Func1 fallback = new SharePackageHelper$4$1(this, sharePackage);
        // Each mapper writes into the same sharePackage, so every request that succeeds leaves its
        // URL on it, while a failed request leaves its field unset.
        Observable sectionRequest = ApiService.getClient().shortenSection(this.section.tocSection.remoteid, this.section.getTitle(), this.section.tocSection.getImage(), null).subscribeOn(Schedulers.io()).map(new SharePackageHelper$5(sharePackage)).onErrorReturn(fallback);
        Observable urlRequest = ApiService.getClient().shortenURL(sharePackage.sourceURL).map(new SharePackageHelper$6(sharePackage));
        return Observable.merge(sectionRequest, urlRequest.onErrorReturn(fallback)).takeLast(1);
    }
}
