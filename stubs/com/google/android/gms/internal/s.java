/*
 * Stand-in for the Play services copy of the nano protocol-buffer extendable message: keeps the
 * unknown fields it reads and writes them back after the message's own, through protobuf-javanano.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class s<M extends s<M>> extends y {
    /** Unknown fields as read, each its tag and value bytes; null while there are none. */
    protected List<byte[]> U;
    /** The size computed last, -1 before the first computation. */
    protected int V;

    /** The size of the unknown fields held. */
    protected int a() {
        int size = 0;
        if (U != null) {
            for (byte[] field : U) {
                size += field.length;
            }
        }
        return size;
    }

    /** Keeps the field of this tag; false when the tag ends the message (an end-group tag). */
    protected final boolean a(q input, int tag) throws IOException {
        int start = input.in.getPosition();
        if (!input.in.skipField(tag)) {
            return false;
        }
        byte[] value = input.in.getData(start, input.in.getPosition() - start);
        byte[] field = new byte[CodedOutputByteBufferNano.computeRawVarint32Size(tag) + value.length];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(field);
        out.writeRawVarint32(tag);
        out.writeRawBytes(value);
        if (U == null) {
            U = new ArrayList<byte[]>();
        }
        U.add(field);
        return true;
    }

    public void a(r output) throws IOException {
        if (U != null) {
            for (byte[] field : U) {
                output.out.writeRawBytes(field);
            }
        }
    }

    @Override
    protected int computeSerializedSize() {
        V = a();
        return V;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        a(new r(output));
    }
}
