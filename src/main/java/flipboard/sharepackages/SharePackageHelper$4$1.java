/*
 * Error fallback for the shortening requests: it swallows the failure, printing its stack trace
 * only in debug builds, and emits the package unchanged so the share continues without that URL.
 */
package flipboard.sharepackages;

import flipboard.service.FlipboardManager;

import rx.functions.Func1;

final class SharePackageHelper$4$1 implements Func1 {
    final SharePackage sharePackage;

    SharePackageHelper$4$1(SharePackageHelper$4 parent, SharePackage sharePackage) {
        this.sharePackage = sharePackage;
    }

    @Override
    public final Object call(Object obj) {
        Throwable th = (Throwable) obj;
        if (FlipboardManager.instance.isDebug) {
            th.printStackTrace();
        }
        return this.sharePackage;
    }
}
