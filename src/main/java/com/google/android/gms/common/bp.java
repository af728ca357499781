/*
 * Like bm, but the static h array holds a single anonymous bj subclass.
 */
package com.google.android.gms.common;

final class bp {
    static final h[] a = new h[]{
            new bj(h.a("")) {
                @Override
                protected final byte[] b() {
                    return h.a("");
                }
            }
    };
}
