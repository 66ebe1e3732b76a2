package com.ixlefen.android.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @Test
    public void launcherOpensHomeScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("theme1", next.getStringExtra("type"));
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        assertEquals("Emoji Android Keyboard", home.getActionBar().getTitle().toString());
        assertEquals("Themes", ((TextView) home.themeLayout.getChildAt(0)).getText().toString());
    }
}
