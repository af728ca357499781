/*
 * Holds a static array with a single lazily computed bj entry, bl$1.
 */
package com.google.android.gms.common;

final class bl {
    static final h[] a = {new bl$1(h.a(""))};
}
