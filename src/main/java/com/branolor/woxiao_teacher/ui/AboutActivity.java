/*
 * Shows the About screen: sets the bar title, makes the bar's left button close the screen and
 * fills the version line with the app name, " V" and the version name from ToolUtils.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.ToolUtils;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is an included layout, so its title and back button are looked up inside
        // it, not on the activity.
        View bar = findViewById(R.id.id_about_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText(R.string.about_title);
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.id_about_tv_version)).setText(getString(R.string.app_name) + " V" + ToolUtils.getAPPVersionName(this));
    }
}
