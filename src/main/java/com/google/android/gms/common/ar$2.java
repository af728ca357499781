/*
 * A second bj subclass with the same structure: it forwards its key bytes and supplies b() through
 * h.a.
 */
package com.google.android.gms.common;

final class ar$2 extends bj {
  ar$2(byte[] key) {
    super(key);
  }

  @Override
  protected final byte[] b() {
    return h.a("");
  }
}
