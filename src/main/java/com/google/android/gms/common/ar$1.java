/*
 * Subclass of bj that passes its key bytes to super and overrides b() using h.a.
 */
package com.google.android.gms.common;

final class ar$1 extends bj {
  ar$1(byte[] key) {
    super(key);
  }

  @Override
  protected final byte[] b() {
    return h.a("");
  }
}
