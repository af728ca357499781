/*
 * Holds a shared static array of two h instances, one from l$1 and one from l$2.
 */
package com.google.android.gms.common;

final class l {

    static final h[] a = { new l$1(h.a("")), new l$2(h.a("")) };
}
