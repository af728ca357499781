/*
 * Stores the response's result, the shortened item URL, as the package's shortURL and re-emits the
 * same package for the next step.
 */
package flipboard.sharepackages;

import flipboard.model.flapresponse.ShortenURLResponse;

import rx.functions.Func1;

final class SharePackageHelper$6 implements Func1 {
    final SharePackage sharePackage;

    SharePackageHelper$6(SharePackage sharePackage) {
        this.sharePackage = sharePackage;
    }

    @Override
    public final Object call(Object obj) {
        this.sharePackage.shortURL = ((ShortenURLResponse) obj).result;
        return this.sharePackage;
    }
}
