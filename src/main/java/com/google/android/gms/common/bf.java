/*
 * Holds a static array of two lazily computed bj entries, bf$1 and bf$2.
 */
package com.google.android.gms.common;

final class bf {
    static final h[] a = {new bf$1(h.a("")), new bf$2(h.a(""))};
}
