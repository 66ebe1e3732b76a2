// Stand-in for Google's ad request (obfuscated name) and its builder c.a.
package com.google.android.gms.ads;

public class c {
    public static class a {
        public c a() {
            return new c();
        }
    }
}
