/*
 * Stand-in for the Play services copy of the nano protocol-buffer message base: a
 * protobuf-javanano MessageNano that reads through b(q).
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public abstract class y extends MessageNano {
    public abstract y b(q input) throws IOException;

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return b(new q(input));
    }
}
