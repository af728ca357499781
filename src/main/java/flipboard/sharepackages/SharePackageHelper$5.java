/*
 * Stores the permalink from a section-shortening response as the package's sectionUrl and passes
 * the same package on, so the text step can link the section.
 */
package flipboard.sharepackages;

import flipboard.model.flapresponse.ShortenSectionResponse;

import rx.functions.Func1;

final class SharePackageHelper$5 implements Func1 {
    final SharePackage sharePackage;

    SharePackageHelper$5(SharePackage sharePackage) {
        this.sharePackage = sharePackage;
    }

    @Override
    public final Object call(Object obj) {
        this.sharePackage.sectionUrl = ((ShortenSectionResponse) obj).getPermalink();
        return this.sharePackage;
    }
}
