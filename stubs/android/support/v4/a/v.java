// Stand-in for the support library's FragmentPagerAdapter (obfuscated name): pages are fragments shown through q.
package android.support.v4.a;

public abstract class v {
    private final q fragmentManager;

    public v(q fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract l a(int position);

    public abstract int b();

    public void show(int containerId, int position) {
        fragmentManager.a().b(containerId, a(position)).b();
    }
}
