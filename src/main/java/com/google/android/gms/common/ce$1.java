package com.google.android.gms.common;

/**
 * First entry of the table in {@link ce}.
 */
final class ce$1 extends bj {
    ce$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
