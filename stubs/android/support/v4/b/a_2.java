// Stand-in for the support library's ContextCompat (obfuscated name).
package android.support.v4.b;

import android.content.Context;

public class a_2 {
    public static int c(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
