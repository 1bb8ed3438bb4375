package com.branolor.woxiao_teacher;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of the screens that host support fragments (getSupportFragmentManager). Needs a
 * Theme.AppCompat theme.
 */
public abstract class BaseActionBarActivity extends ActionBarActivity {

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so a subclass must call super first before it looks up
        // its views.
        setContentView(getLayoutResource());
    }
}
