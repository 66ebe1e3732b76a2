/*
 * Points the app's feed setting at a local feed server, launches the package's launch activity
 * under Robolectric, and follows each activity it starts until one starts none. It then prints the
 * visible texts and renders the last window to a PNG.
 */
package com.ixlefen.android.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.network.HttpRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import feedserver.FeedServer;

/**
 * Starts the app as a phone would, with Robolectric as the host (not a test: README's start
 * command runs it alone): the feed stand-in, then the launcher activity and what it starts.
 * Prints the texts on screen and saves the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 takes a free port, which is read back from the bound address; the setting is made
        // before any activity is built.
        System.setProperty(HttpRequester.BASE_PROPERTY, "http://127.0.0.1:" + FeedServer.start(0).getAddress().getPort());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Robolectric records started intents instead of launching them, so each one is built
            // here in turn.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Runs main-looper work that falls due within one second of fake time before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap throws if the decor view was never laid out and so has zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Recurses depth-first: a shown TextView, including subclasses such as Button, is printed, and
     * other leaves are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
