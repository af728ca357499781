/*
 * Subclass of bj that hands its byte array to bj's constructor and overrides b.
 */
package com.google.android.gms.common;

final class bq$1 extends bj {

    bq$1(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
