// Stand-in for the support library's AppCompatActivity (obfuscated name), handing on to android.app.Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.a.q;

public class d extends Activity {
    public q e() {
        return new q(getFragmentManager());
    }

    public a f() {
        return new a(getActionBar());
    }
}
