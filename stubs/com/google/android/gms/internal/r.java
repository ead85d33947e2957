/*
 * Stand-in for the Play services copy of the nano protocol-buffer writer: hands on to
 * protobuf-javanano's CodedOutputByteBufferNano.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class r {
    final CodedOutputByteBufferNano out;

    public r(CodedOutputByteBufferNano out) {
        this.out = out;
    }

    public static int b(int field, String value) {
        return CodedOutputByteBufferNano.computeStringSize(field, value);
    }

    public static int c(int field, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(field, value);
    }

    public void a(int field, String value) throws IOException {
        out.writeString(field, value);
    }

    public void a(int field, long value) throws IOException {
        out.writeInt64(field, value);
    }
}
