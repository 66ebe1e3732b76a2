/*
 * Acts as the app's home screen. On creation it reads a "type" extra and may forward straight to
 * MainActivity with a tab position. It then wires five tiles to MainActivity or
 * SmartKeyboardSettings. The wallpaper tile, the settings tile and the settings menu item go
 * through interstitialAd: when its a() returns true they call b() and store pendingTarget, and the
 * listener's c() callback starts the screen that pendingTarget names. Otherwise they start that
 * screen directly. The options menu also offers a plain-text share and a store rating link.
 */
package com.ixlefen.android.keyboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.a_2;

public class Main2Activity extends android.support.v7.app.d{
    LinearLayout themeLayout,emojiLayout,fontLayout,settingsLayout,wallpaperLayout;
    int position;
    String selectedType;
    /**
     * Built and given its unit id and first request in onCreate, then shared by the tile clicks,
     * the menu handler and its own listener.
     */
    com.google.android.gms.ads.f interstitialAd;
    // 1 = open settings, 2 = open wallpapers once the interstitial is closed
    private int pendingTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The type extra selects the start-up route below; the intent must carry extras, since
        // getExtras() is dereferenced directly.
        selectedType=getIntent().getExtras().getString("type");


        interstitialAd = new com.google.android.gms.ads.f(this);
        // The id from the intertitials string resource is passed before the first request built
        // through c.a().a() is handed over on the next line.
        interstitialAd.a(getString(R.string.intertitials));
        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
        interstitialAd.a(adRequest);
        interstitialAd.a(new a_2() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();

                // Branches on the value stored by whichever click called b(). Any other value,
                // including the initial 0, starts nothing. pendingTarget is not cleared
                // afterwards.
                if (pendingTarget == 1) {
                    startActivity(new Intent(Main2Activity.this, SmartKeyboardSettings.class));
                }
                else if (pendingTarget == 2) {
                    startActivity(new Intent(Main2Activity.this, MainActivity.class).putExtra("type", "wallpaper")
                            .putExtra("position", 3));
                }
                // Builds a new request the same way as in onCreate and passes it to
                // interstitialAd.a after the target screen is started.
                com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
                interstitialAd.a(adRequest);
            }

            @Override
            public void a(int i) {
                super.a(i);
            }

            @Override
            public void d() {
                super.d();
            }
        });

        // Example: "emoji" sets position 1 and at once opens MainActivity with type emoji and
        // position 1. "theme1" and unrecognised types stay on this screen with position 0, since
        // only theme2, emoji and font forward.
        if(selectedType.equalsIgnoreCase("theme1")){
            position=0;
        }
        else if(selectedType.equalsIgnoreCase("theme2")){
            position=0;
            startActivity(new Intent(this,MainActivity.class).putExtra("type",selectedType).putExtra("position",position));

        }else if(selectedType.equalsIgnoreCase("emoji")){
            position=1;
            startActivity(new Intent(this,MainActivity.class).putExtra("type",selectedType).putExtra("position",position));
        } else if(selectedType.equalsIgnoreCase("font")){
            position=2;
            startActivity(new Intent(this,MainActivity.class).putExtra("type",selectedType).putExtra("position",position));
        } else {
            position=0;
        }

        //Actionbar Color Change...
        setupActionBar();

        // These ids must exist in activity_main2, or the setOnClickListener calls below fail on a
        // null view.
        themeLayout=findViewById(R.id.theme);
        emojiLayout=findViewById(R.id.emoji);
        fontLayout=findViewById(R.id.font);
        wallpaperLayout=findViewById(R.id.wallpaper);
        settingsLayout=findViewById(R.id.settings);




        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The theme tile always sends theme1 at position 0, whatever type started this
                // activity.
                startActivity(new Intent(Main2Activity.this,MainActivity.class).putExtra("type","theme1")
                        .putExtra("position",0));
            }
        });

        emojiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Main2Activity.this,MainActivity.class).putExtra("type","emoji").
                        putExtra("position",1));
            }
        });

        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Main2Activity.this,MainActivity.class).putExtra("type","font").
                        putExtra("position",2));
            }
        });

        wallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show Intertitial
                if (interstitialAd.a()) {
                    //display interstitial
                    interstitialAd.b();
                    // Stores 2 so c() starts the same wallpaper intent, at position 3, that the
                    // else branch starts directly.
                    pendingTarget = 2;
                } else {
                    startActivity(new Intent(Main2Activity.this, MainActivity.class).putExtra("type", "wallpaper").
                            putExtra("position", 3));
                }

            }
        });
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.a()) {
                    //display interstitial
                    interstitialAd.b();
                    // Stores 1 so c() opens SmartKeyboardSettings, matching the direct start in
                    // the else branch.
                    pendingTarget = 1;
                } else {
                    startActivity(new Intent(Main2Activity.this, SmartKeyboardSettings.class));
                }
            }
        });

    }


    public void setupActionBar() {
        // Takes the bar from f() and applies a(true) and a title. Html.fromHtml turns the font tag
        // into a colored span, so the title shows in that color.
        final android.support.v7.app.a actionBar = f();
        actionBar.a(true);
        actionBar.a(Html.fromHtml("<font color='#a6394c'>Emoji Android Keyboard</font>"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returns the superclass result after inflating main_menu into the given menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Follows the same ad-gated route as the settings tile, storing 1.
            if (interstitialAd.a()) {
                //display interstitial
                interstitialAd.b();
                pendingTarget = 1;
            } else {
                startActivity(new Intent(this, SmartKeyboardSettings.class));
            }
            }else if (id == R.id.action_share) {
            // Any exception while building or launching the chooser is caught and ignored, leaving
            // the user on this screen.
            try
            {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Emoji Android Keyboard");
                String sAux = "\nLet me recommend you this application\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.ixlefen.android.keyboard \n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "choose one"));
            }
            catch(Exception e)
            {
            }
        }
        else if (id == R.id.action_rate) {
            try
            {
                // Tries the market scheme first. If no app handles it, ActivityNotFoundException
                // leads to the same listing over http, which a browser can open.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.ixlefen.android.keyboard")));
            }
            catch (ActivityNotFoundException anfe)
            {
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + "com.ixlefen.android.keyboard")));
            }
        }
        else {
            return super.onOptionsItemSelected(item);
        }

        // Reached for all three handled ids, marking the selection as consumed. Other ids return
        // the superclass result above.
        return true;
    }
}
