/*
 * Supplies the bytes that bj.a() computes on first use and caches weakly.
 */
package com.google.android.gms.common;

final class bl$1 extends bj {
    bl$1(byte[] obj) {
        super(obj);
    }

    @Override // com.google.android.gms.common.bj
    protected final byte[] b() {
        return h.a("");
    }
}
