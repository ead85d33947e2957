package com.google.ads.a.a;

import com.google.android.gms.internal.q;
import com.google.android.gms.internal.r;
import com.google.android.gms.internal.s;
import com.google.android.gms.internal.y;

import java.io.IOException;

public interface a_2 {

  /**
   * Every field is optional: null means unset, and an unset field is neither counted in the size
   * nor written.
   */
  static final class a_3 extends s<a_3> {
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
      this.U = null;
      this.V = -1;
    }

    // Computes the serialized size of the set fields.
    @Override
    protected int a() {
      // These null checks and field numbers mirror the writer below. Keep the two in step, or the
      // computed size and the written output disagree.
      int ret = super.a();
      if (null != this.a) {
        ret += r.b(1, this.a);
      }
      if (null != this.b) {
        ret += r.c(2, this.b.longValue());
      }
      if (null != this.c) {
        ret += r.b(3, this.c);
      }
      if (null != this.d) {
        ret += r.b(4, this.d);
      }
      if (null != this.e) {
        ret += r.b(5, this.e);
      }
      if (null != this.f) {
        ret += r.c(6, this.f.longValue());
      }
      if (null != this.g) {
        ret += r.c(7, this.g.longValue());
      }
      if (null != this.h) {
        ret += r.b(8, this.h);
      }
      if (null != this.i) {
        ret += r.c(9, this.i.longValue());
      }
      if (null != this.j) {
        ret += r.b(10, this.j);
      }
      return ret;
    }

    // Reads fields by tag until the end of input or an unknown field that cannot be skipped.
    public a_3 a(q input)
        throws IOException {
      while (true) {
        int tag = input.a();
        // Each case is the field number times 8 plus a wire type. For example, 10 = 1*8+2 for text
        // field 1, and 16 = 2*8+0 for numeric field 2. Renumbering a field means changing its case
        // too.
        switch (tag) {
          default: {
            // Unlisted tags go to the superclass. When it returns false, reading stops and the
            // fields read so far are kept.
            if (!super.a(input, tag)) {
              return this;
            }
            break;
          }

          // A zero tag ends reading.
          case 0: {
            return this;
          }

          case 10: {
            this.a = input.f();
            break;
          }

          case 16: {
            this.b = input.c();
            break;
          }

          case 26: {
            this.c = input.f();
            break;
          }

          case 34: {
            this.d = input.f();
            break;
          }

          case 42: {
            this.e = input.f();
            break;
          }

          case 48: {
            this.f = input.c();
            break;
          }

          case 56: {
            this.g = input.c();
            break;
          }

          case 66: {
            this.h = input.f();
            break;
          }

          case 72: {
            this.i = input.c();
            break;
          }

          case 82: {
            this.j = input.f();
            break;
          }
        }
      }
    }

    @Override
    public void a(r output) throws IOException {
      if (null != this.a) {
        output.a(1, this.a);
      }
      if (null != this.b) {
        output.a(2, this.b.longValue());
      }
      if (null != this.c) {
        output.a(3, this.c);
      }
      if (null != this.d) {
        output.a(4, this.d);
      }
      if (null != this.e) {
        output.a(5, this.e);
      }
      if (null != this.f) {
        output.a(6, this.f.longValue());
      }
      if (null != this.g) {
        output.a(7, this.g.longValue());
      }
      if (null != this.h) {
        output.a(8, this.h);
      }
      if (null != this.i) {
        output.a(9, this.i.longValue());
      }
      if (null != this.j) {
        output.a(10, this.j);
      }
      // Superclass output is written after all the declared fields.
      super.a(output);
    }

    @Override
    public y b(q input)
        throws IOException {
      return a(input);
    }
  }
}
