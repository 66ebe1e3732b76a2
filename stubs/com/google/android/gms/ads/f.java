// Stand-in for Google's interstitial ad (obfuscated name): no ad ever loads, so a() is false and
// callers take their no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public class f {
    public f(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c request) {
    }

    public void a(a_2 listener) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
