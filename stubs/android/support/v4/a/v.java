// Stand-in for the support library's FragmentPagerAdapter (obfuscated name): each page is made once
// by a(position) and, like the real adapter, detached rather than removed when another is shown.
package android.support.v4.a;

import android.app.FragmentTransaction;
import android.util.SparseArray;

public abstract class v {
    private final q fragmentManager;
    private final SparseArray<l> pages = new SparseArray<l>();
    private l current;

    public v(q fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract l a(int position);

    public abstract int b();

    public void show(int containerId, int position) {
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        if (current != null) {
            transaction.detach(current);
        }
        current = pages.get(position);
        if (current == null) {
            current = a(position);
            pages.put(position, current);
            transaction.add(containerId, current);
        } else {
            transaction.attach(current);
        }
        transaction.commit();
    }
}
