/*
 * Stand-in for the Play services copy of the nano protocol-buffer reader: hands on to
 * protobuf-javanano's CodedInputByteBufferNano.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

public final class q {
    final CodedInputByteBufferNano in;

    public q(CodedInputByteBufferNano in) {
        this.in = in;
    }

    /** The next tag, 0 at the end of input. */
    public int a() throws IOException {
        return in.readTag();
    }

    public long c() throws IOException {
        return in.readInt64();
    }

    public String f() throws IOException {
        return in.readString();
    }
}
