// Stand-in for the support library's FragmentManager (obfuscated name), handing on to android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class q {
    final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    public w a() {
        return new w(manager.beginTransaction());
    }
}
