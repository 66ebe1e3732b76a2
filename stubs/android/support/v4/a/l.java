// Stand-in for the support library's Fragment (obfuscated name), handing on to android.app.Fragment.
package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends android.app.Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        p();
    }

    @Override
    public void onPause() {
        super.onPause();
        q();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        r();
    }

    public void p() {
    }

    public void q() {
    }

    public void r() {
    }

    public Bundle g() {
        return getArguments();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Activity h() {
        return getActivity();
    }

    public Resources i() {
        return getResources();
    }

    /**
     * Each call wraps the child manager in a new q object, while the support Fragment hands back
     * the same manager object each time.
     */
    public q k() {
        return new q(getChildFragmentManager());
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
