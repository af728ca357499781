/*
 * Subclass of bj that passes its constructor array to bj and overrides b() to return the result of
 * h.a.
 */
package com.google.android.gms.common;

final class l$2 extends bj {

    l$2(byte[] arr) {
        super(arr);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }

}
