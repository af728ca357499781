/*
 * Holds a fixed array of two ByteCodec values, each an anonymous WeakByteArray whose computeBytes
 * converts the same string literal its constructor received through ByteCodec.toBytes.
 */
package com.google.android.gms.common;

final class HashSources {
    static final ByteCodec[] sources = {
            new WeakByteArray(ByteCodec.toBytes("")) {
                @Override
                protected final byte[] computeBytes() {
                    return ByteCodec.toBytes("");
                }
            },
            new WeakByteArray(ByteCodec.toBytes("")) {
                @Override
                protected final byte[] computeBytes() {
                    return ByteCodec.toBytes("");
                }
            }
    };
}
