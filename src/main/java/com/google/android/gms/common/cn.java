/*
 * Builds a fixed two-element array of anonymous bj subclasses, each overriding b.
 */
package com.google.android.gms.common;

final class cn {
  static final h[] a;
  
  static {
    h[] items = new h[2];
    items[0] = new bj(h.a("")) {
      @Override
      protected final byte[] b() {
        return h.a("");
      }
    };
    items[1] = new bj(h.a("")) {
      @Override
      protected final byte[] b() {
        return h.a("");
      }
    };
    // Assigned only after both slots are filled, so a never holds a partly built array.
    a = items;
  }
}
