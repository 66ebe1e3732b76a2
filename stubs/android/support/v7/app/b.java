// Stand-in for the support library's ActionBarActivity (obfuscated name), the older name of d.
package android.support.v7.app;

public class b extends d {
}
