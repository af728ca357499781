package com.google.android.gms.common;

final class cj {
    // Two entries, each built from decoded bytes and supplying further decoded bytes on request.
    static final h[] a = new h[]{new bj(h.a("")) {
        @Override
        protected final byte[] b() {
            return h.a("");
        }
    }, new bj(h.a("")) {
        @Override
        protected final byte[] b() {
            return h.a("");
        }
    }};
}
