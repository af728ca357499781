package com.google.android.gms.common;

/**
 * Table of two byte-array entries.
 */
final class ce {
    static final h[] a = new h[]{
            new ce$1(h.a("")),
            new ce$2(h.a(""))
    };
}
