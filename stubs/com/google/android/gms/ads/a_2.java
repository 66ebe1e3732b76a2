// Stand-in for Google's ad listener (obfuscated name): a() loaded, b() opened, c() closed,
// a(int) failed to load, d() left the application. The stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void a(int errorCode) {
    }

    public void d() {
    }
}
