/*
 * Subclass of bj, built like bq$1, whose b override returns h.a of a string.
 */
package com.google.android.gms.common;

final class bq$2 extends bj {

    bq$2(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
