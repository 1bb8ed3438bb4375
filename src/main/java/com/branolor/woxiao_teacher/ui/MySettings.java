/*
 * Shows a settings screen whose only behaviour is the action-bar title "设置" and a back button that
 * closes the activity. No settings are read or written by this code, and the layout comes from
 * getLayoutResource for BaseActivity to apply.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.R;

/**
 * 应用设置界面
 */
public class MySettings extends BaseActivity implements View.OnClickListener {
    private ImageButton btn_Back;// actionbar左边按钮
    private TextView tv_Actionbar_Title;// actionbar的title

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mysettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        btn_Back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_Back.setOnClickListener(this);
        tv_Actionbar_Title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_Actionbar_Title.setText("设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back only finishes, with no result set, so a caller expecting a result receives
            // RESULT_CANCELED.
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
        }
    }

}
