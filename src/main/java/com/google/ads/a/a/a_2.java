/*
 * Holds one protobuf nano message with ten optional fields, strings and 64-bit integers numbered 1
 * to 10, and keeps it in wire form through three matching methods. A null field means absent: it
 * adds no size, is not written, and stays null after parsing unless its tag appears. Unknown
 * fields met while parsing are kept by the superclass and written back after the known ones.
 */
package com.google.ads.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

public interface a_2 {

  static final class a_3 extends ExtendableMessageNano<a_3> {
    /**
     * Every field starts null, and mergeFrom only overwrites fields whose tags it reads, so
     * merging into a used instance keeps earlier values for missing fields.
     */
    public String a = null;
    public Long b = null;
    public String c = null;
    public String d = null;
    public String e = null;
    public Long f = null;
    public Long g = null;
    public String h = null;
    public Long i = null;
    public String j = null;

    public a_3() {
      // A cached size of -1 marks the size as not yet computed, so the base class computes it when
      // it is first asked for.
      this.unknownFieldData = null;
      this.cachedSize = -1;
    }

    // Computes the serialized size of the set fields.
    @Override
    protected int computeSerializedSize() {
      // Starting from the superclass size counts the bytes of any stored unknown fields, which
      // writeTo also emits.
      int ret = super.computeSerializedSize();
      if (null != this.a) {
        ret += CodedOutputByteBufferNano.computeStringSize(1, this.a);
      }
      if (null != this.b) {
        ret += CodedOutputByteBufferNano.computeInt64Size(2, this.b.longValue());
      }
      if (null != this.c) {
        ret += CodedOutputByteBufferNano.computeStringSize(3, this.c);
      }
      if (null != this.d) {
        ret += CodedOutputByteBufferNano.computeStringSize(4, this.d);
      }
      if (null != this.e) {
        ret += CodedOutputByteBufferNano.computeStringSize(5, this.e);
      }
      if (null != this.f) {
        ret += CodedOutputByteBufferNano.computeInt64Size(6, this.f.longValue());
      }
      if (null != this.g) {
        ret += CodedOutputByteBufferNano.computeInt64Size(7, this.g.longValue());
      }
      if (null != this.h) {
        ret += CodedOutputByteBufferNano.computeStringSize(8, this.h);
      }
      if (null != this.i) {
        ret += CodedOutputByteBufferNano.computeInt64Size(9, this.i.longValue());
      }
      if (null != this.j) {
        ret += CodedOutputByteBufferNano.computeStringSize(10, this.j);
      }
      return ret;
    }

    // Reads fields by tag until the end of input or an unknown field that cannot be skipped.
    @Override
    public a_3 mergeFrom(CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        // Each tag packs field number and wire type as number*8+type, so 10 is field 1 with type 2
        // (length-delimited), 16 is field 2 with type 0 (varint), and 82 is field 10 with type 2.
        int tag = input.readTag();
        switch (tag) {
          default: {
            // Tags not matched below, including a known number with another wire type, go to the
            // superclass, and a false return stops parsing with the fields read so far.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }

          case 0: {
            // A tag of 0 marks the end of input.
            return this;
          }

          case 10: {
            // A repeated tag overwrites the earlier value, so the last one read wins.
            this.a = input.readString();
            break;
          }

          case 16: {
            this.b = input.readInt64();
            break;
          }

          case 26: {
            this.c = input.readString();
            break;
          }

          case 34: {
            this.d = input.readString();
            break;
          }

          case 42: {
            this.e = input.readString();
            break;
          }

          case 48: {
            this.f = input.readInt64();
            break;
          }

          case 56: {
            this.g = input.readInt64();
            break;
          }

          case 66: {
            this.h = input.readString();
            break;
          }

          case 72: {
            this.i = input.readInt64();
            break;
          }

          case 82: {
            this.j = input.readString();
            break;
          }
        }
      }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Fields go out in ascending number order, one for one with computeSerializedSize, and the
      // two must stay in step for the cached size to match the bytes written.
      if (null != this.a) {
        output.writeString(1, this.a);
      }
      if (null != this.b) {
        output.writeInt64(2, this.b.longValue());
      }
      if (null != this.c) {
        output.writeString(3, this.c);
      }
      if (null != this.d) {
        output.writeString(4, this.d);
      }
      if (null != this.e) {
        output.writeString(5, this.e);
      }
      if (null != this.f) {
        output.writeInt64(6, this.f.longValue());
      }
      if (null != this.g) {
        output.writeInt64(7, this.g.longValue());
      }
      if (null != this.h) {
        output.writeString(8, this.h);
      }
      if (null != this.i) {
        output.writeInt64(9, this.i.longValue());
      }
      if (null != this.j) {
        output.writeString(10, this.j);
      }
      super.writeTo(output);
    }
  }
}
