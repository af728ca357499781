package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class bj extends h {
    private static final WeakReference<byte[]> b = new WeakReference<>(null);
    private WeakReference<byte[]> a = b;

    bj(byte[] bArr) {
        super(bArr);
    }

    // Lazily computes the bytes and caches them weakly so they can be recomputed after collection.
    @Override // com.google.android.gms.common.h
    final byte[] a() {
        byte[] bytes;
        synchronized (this) {
            bytes = this.a.get();
            if (bytes == null) {
                bytes = b();
                this.a = new WeakReference<>(bytes);
            }
        }
        return bytes;
    }

    protected abstract byte[] b();
}
