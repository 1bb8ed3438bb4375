package com.branolor.woxiao_teacher;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the plain screens: the subclass names its layout, which is set before its own onCreate
 * code looks up the views.
 */
public abstract class BaseActivity extends Activity {

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the rest of the subclass's onCreate, so views can be found once super has
        // been called.
        setContentView(getLayoutResource());
    }
}
