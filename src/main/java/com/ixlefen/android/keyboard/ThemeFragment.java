/*
 * Hosts a four-page ViewPager of theme fragments with a row of four tabs. Tapping a tab label
 * switches the page, and the indicator layouts and label colours follow the current page. The
 * first page comes from the "type" string read in a(LayoutInflater, ...), kept in startPage and
 * applied in a(View, Bundle), which also sets up the pager, tabs, button and the interstitialAd
 * object. The image button toggles the soft keyboard through toggleKeyboard and keeps a tap
 * counter in default SharedPreferences under count_white. On the counter branch it may call
 * interstitialAd.b() instead, and the listener's c() override then toggles the keyboard and sends
 * a new request. q() hides the soft input from the focused view's window.
 */
package com.ixlefen.android.keyboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.a_2;

public class ThemeFragment extends android.support.v4.a.l {
    KeyboardSettings settings;
    ViewPager pager;
    ThemePagerAdapter pagerAdapter;
    /**
     * Indicator layouts, one per tab. The page listener keeps exactly one VISIBLE and the other
     * three INVISIBLE, so the row keeps its space.
     */
    LinearLayout tabLayout1,tabLayout2,tabLayout3,tabLayout4;
    SharedPreferences prefs;
    /**
     * The first pager position, 0 by default. a(LayoutInflater, ...) sets it to 3 when type is
     * theme2.
     */
    int startPage = 0;
    private ImageButton actionButton;
    private int pendingPage = 0;
    public com.google.android.gms.ads.f interstitialAd;
    /**
     * Tab labels. Clicking label N selects pager position N-1. The selected label gets
     * text_color_app and the rest get txt_unselected.
     */
    TextView tabLabel1,tabLabel2,tabLabel3,tabLabel4;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.theme_fragment, container, false);
        // The comparison ignores case, so "Theme2" also picks page 3. Any value other than theme1
        // or theme2 leaves startPage at 0.
        if(g().getString("type").equalsIgnoreCase("theme1")){
            startPage = 0;
        }else if(g().getString("type").equalsIgnoreCase("theme2")){
            startPage = 3;
        }
        return view;

    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // The object is built from h(), given the intertitials string resource, and sent a first
        // request before its listener is attached.
        interstitialAd = new com.google.android.gms.ads.f(h());
        interstitialAd.a(a(R.string.intertitials));
        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();

        interstitialAd.a(adRequest);
        interstitialAd.a(new a_2() {
            @Override public void a() { super.a(); }
            @Override public void b() { super.b(); }
            @Override public void c() {
                super.c();
                // toggleKeyboard also runs here, which covers the button branch that calls
                // interstitialAd.b() without toggling.
                toggleKeyboard();
                // load the next interstitial once this one is closed
                com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
                interstitialAd.a(adRequest);
            }
            @Override public void a(int errorCode) { super.a(errorCode); }
            @Override public void d() { super.d(); }
        });
        // prefs stores the count_white counter that the button below reads and writes.
        prefs = PreferenceManager.getDefaultSharedPreferences(h());
        settings = KeyboardSettings.getInstance();

        actionButton = view.findViewById(R.id.imageButton1);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // the interstitial is shown when the tap counter reaches 3
                if (prefs.getInt("count_white",2)==3)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("count_white",0);
                    // commit writes synchronously, so the reset is stored before the next tap
                    // reads the counter.
                    editor.commit();
                    // When interstitialAd.a() is false the keyboard is toggled right away. Every
                    // path through the click therefore ends in either b() or toggleKeyboard.
                    if (interstitialAd.a()) {
                        interstitialAd.b();
                    } else {
                        toggleKeyboard();
                    }
                }else{
                    SharedPreferences.Editor editor = prefs.edit();
                    // The stored value is read again with the same default of 2, so a missing key
                    // becomes 3.
                    editor.putInt("count_white",prefs.getInt("count_white",2)+1);
                    editor.commit();
                    toggleKeyboard();
                }
            }
        });

        tabLayout1 = view.findViewById(R.id.tab1);
        tabLayout2 = view.findViewById(R.id.tab2);
        tabLayout3 = view.findViewById(R.id.tab3);
        tabLayout4 = view.findViewById(R.id.tab4);
        tabLabel1 = view.findViewById(R.id.myTextView1);
        tabLabel2 = view.findViewById(R.id.myTextView2);
        tabLabel3 = view.findViewById(R.id.myTextView3);
        tabLabel4 = view.findViewById(R.id.myTextView4);

        // The result of k() goes to the adapter, whose constructor passes it straight to its
        // superclass.
        android.support.v4.a.q fragmentManager = k();
        pagerAdapter = new ThemePagerAdapter(fragmentManager);
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Reads startPage as set in a(LayoutInflater, ...). Position 3 opens the ThemeFragment2
        // page.
        pager.setCurrentItem(startPage);
        // Label clicks only change the pager position. The highlight is updated by the page
        // listener, not here.
        tabLabel1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { pager.setCurrentItem(0); }
        });
        tabLabel2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        tabLabel3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });
        tabLabel4.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                pager.setCurrentItem(3);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.f() {
            // Highlights the tab for position: 0, 1 and 2 map to tabs 1 to 3. Every other
            // position, including 3, falls to the final branch for tab 4. The offset arguments are
            // ignored.
            @Override public void a(int position, float positionOffset, int positionOffsetPix) {
                if(position == 0){
                    tabLayout1.setVisibility(View.VISIBLE);
                    tabLayout2.setVisibility(View.INVISIBLE);
                    tabLayout3.setVisibility(View.INVISIBLE);
                    tabLayout4.setVisibility(View.INVISIBLE);

                    tabLabel4.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel1.setTextColor(android.support.v4.b.a_2.c(h(),R.color.text_color_app ));
                    tabLabel2.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel3.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                }else if(position == 1){
                    tabLayout1.setVisibility(View.INVISIBLE);
                    tabLayout2.setVisibility(View.VISIBLE);
                    tabLayout3.setVisibility(View.INVISIBLE);
                    tabLayout4.setVisibility(View.INVISIBLE);

                    tabLabel4.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel1.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel2.setTextColor(android.support.v4.b.a_2.c(h(),R.color.text_color_app));
                    tabLabel3.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                }else if(position == 2){
                    tabLayout1.setVisibility(View.INVISIBLE);
                    tabLayout2.setVisibility(View.INVISIBLE);
                    tabLayout3.setVisibility(View.VISIBLE);
                    tabLayout4.setVisibility(View.INVISIBLE);

                    tabLabel4.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel1.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel2.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel3.setTextColor(android.support.v4.b.a_2.c(h(),R.color.text_color_app ));
                }else {
                    tabLayout1.setVisibility(View.INVISIBLE);
                    tabLayout2.setVisibility(View.INVISIBLE);
                    tabLayout3.setVisibility(View.INVISIBLE);
                    tabLayout4.setVisibility(View.VISIBLE);

                    tabLabel4.setTextColor(android.support.v4.b.a_2.c(h(),R.color.text_color_app ));
                    tabLabel1.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel2.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                    tabLabel3.setTextColor(android.support.v4.b.a_2.c(h(),R.color.txt_unselected ));
                }
            }

            @Override public void b(int position) {
                try {
                    // The object returned by pagerAdapter.a(pager, position) is cast to
                    // ThemeItemFragment and sent onPageShown. Any exception, including a failed
                    // cast, is discarded.
                    ThemeItemFragment item = (ThemeItemFragment)pagerAdapter.a(pager, position);
                    item.onPageShown(ThemeFragment.this.h());
                } catch (Exception e) {}
            }

            @Override public void a(int state) {}
        });

    }

    @Override
    public void p() {
        super.p();
    }

    @Override
    public void q() {
        super.q();

        // The input is hidden only when some view has focus, using that view's window token. Any
        // exception is ignored.
        try {
            View vi = h().getCurrentFocus();
            if (vi != null)
            {
                InputMethodManager imm = (InputMethodManager)h().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls toggleSoftInput with SHOW_FORCED and flags 0. Any exception, such as h() failing, is
     * swallowed.
     */
    public void toggleKeyboard(){
        try {
            InputMethodManager imeManager = (InputMethodManager) h().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }catch (Exception e){

        }
    }

    class ThemePagerAdapter extends android.support.v4.a.v {
        public ThemePagerAdapter(android.support.v4.a.q fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public android.support.v4.a.l a(int position) {
            // Position 0 gives CategoryThemeFragment, 1 gives ThemeListFragment and 2 gives
            // ExtraThemeFragment. Any other position gives ThemeFragment2. Each comes from a fresh
            // newInstance call.
            return position == 0 ? CategoryThemeFragment.newInstance() : position == 1 ? ThemeListFragment.newInstance() : position == 2 ? ExtraThemeFragment.newInstance(): ThemeFragment2.newInstance();
        }

        @Override
        public int b() {
            // Fixed at 4, matching the four tab labels and the cases handled in a(int).
            return 4;
        }
    }


}
