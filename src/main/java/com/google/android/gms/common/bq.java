package com.google.android.gms.common;

final class bq {

    /**
     * Static, fixed array of two entries: one bq$1 and one bq$2, both usable as h.
     */
    static final h[] a = new h[] { new bq$1(h.a("")), new bq$2(h.a("")) };
}
