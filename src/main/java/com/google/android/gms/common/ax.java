/*
 * Builds a static array of two anonymous bj subclasses, each constructed with an h.a result.
 */
package com.google.android.gms.common;

final class ax {
  static final h[] a =
      new h[]{
          new bj(h.a("")) {
            // Each call to b() calls h.a again rather than returning a stored array.
            @Override
            protected final byte[] b() {
              return h.a("");
            }
          },
          new bj(h.a("")) {
            @Override
            protected final byte[] b() {
              return h.a("");
            }
          }
      };
}
