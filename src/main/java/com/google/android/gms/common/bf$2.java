/*
 * Supplies the bytes bj.a() computes lazily and recomputes after the weak cache clears.
 */
package com.google.android.gms.common;

final class bf$2 extends bj {
    bf$2(byte[] obj) {
        super(obj);
    }

    @Override // com.google.android.gms.common.bj
    protected final byte[] b() {
        return h.a("");
    }
}
