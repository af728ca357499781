package com.google.android.gms.common;

/**
 * Second entry of the table in {@link ce}.
 */
final class ce$2 extends bj {
    ce$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
