// Stand-in for the support library's FragmentPagerAdapter (obfuscated name): each page is made once
// by a(position) and, like the real adapter, detached rather than removed when another is shown.
package android.support.v4.a;

import android.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class v {
    private final q fragmentManager;
    private final SparseArray<l> pages = new SparseArray<l>();
    private l current;

    public v(q fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract l a(int position);

    public abstract int b();

    // instantiateItem: the page shown at this position, made once
    public Object a(ViewGroup container, int position) {
        l page = pages.get(position);
        if (page == null) {
            page = a(position);
            pages.put(position, page);
        }
        return page;
    }

    public void show(int containerId, int position) {
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        if (current != null) {
            transaction.detach(current);
        }
        current = pages.get(position);
        if (current == null) {
            current = (l) a(null, position);
            transaction.add(containerId, current);
        } else {
            transaction.attach(current);
        }
        transaction.commit();
    }
}
