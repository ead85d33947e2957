/*
 * Stand-in for the Google+ share API (obfuscated PlusShare): its builder a_2 makes a plain
 * ACTION_SEND intent that carries the type, text and link, for any app that shares.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class b {
    public static class a_2 {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text = "";
        private Uri link;

        public a_2(Activity activity) {
        }

        public a_2 a(String type) {
            intent.setType(type);
            return this;
        }

        public a_2 a(CharSequence text) {
            this.text = text;
            return this;
        }

        public a_2 a(Uri link) {
            this.link = link;
            return this;
        }

        public Intent a() {
            intent.putExtra(Intent.EXTRA_TEXT, link == null ? text : text + " " + link);
            return intent;
        }
    }
}
