package com.google.android.gms.common;

final class dd {
  // Each entry is built from one decoded byte array and returns another from b().
  static final h[] a = new h[]{new bj(h.a("")) {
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
                               }};
}
