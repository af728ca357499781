package com.google.android.gms.common;

final class ar {
  // Fixed table of the two entries below, each built from its decoded bytes.
  static final h[] a = new h[] {
    new ar$1(h.a("")),
    new ar$2(h.a("")),
  };
}
