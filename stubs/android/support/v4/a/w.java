// Stand-in for the support library's FragmentTransaction (obfuscated name), handing on to android.app.FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentTransaction;

/**
 * Offers only add, replace and commit, each passed on to the platform transaction.
 */
public class w {
    private final FragmentTransaction transaction;

    w(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public w a(int containerId, l fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public w b(int containerId, l fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
