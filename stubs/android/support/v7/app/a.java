// Stand-in for the support library's ActionBar (obfuscated name), handing on to android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

/**
 * Offers only background, display options, title visibility and title, each passed on to the
 * platform action bar.
 */
public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(Drawable background) {
        actionBar.setBackgroundDrawable(background);
    }

    public void a(int options) {
        actionBar.setDisplayOptions(options);
    }

    public void a(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
