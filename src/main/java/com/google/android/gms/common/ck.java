package com.google.android.gms.common;

final class ck {

    // Two fixed entries, each built from an encoded string and returning its bytes from b().
    static final h[] a = new h[]{
            new bj(h.a("")) {
                @Override
                protected byte[] b() {
                    return h.a("");
                }
            },
            new bj(h.a("")) {
                @Override
                protected byte[] b() {
                    return h.a("");
                }
            }};
}
