package com.ixlefen.android.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Launcher: opens the home screen with the type it expects.
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Main2Activity.class).putExtra("type", "theme1"));
        finish();
    }
}
