/*
 * Shows one image full screen and closes on a tap. For the "HEAD" action it decodes a local icon
 * file. ToolUtils.getIconToFile locates that file from the stored icon path, the target type and
 * the target ID. Any other action leaves the layout's image as it is.
 */
package com.branolor.woxiao_teacher.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.ToolUtils;

/**
 * An avatar (action "HEAD": "targetType" 0 parent / 1 teacher, "targetID") shown full screen from
 * the downloaded icon file; a tap closes it.
 */
public class ZoomImageActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_zoom_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv_image = (ImageView) findViewById(R.id.id_zoom_image_iv);
        if ("HEAD".equals(getIntent().getAction())) {
            MyApp myApp = (MyApp) getApplicationContext();
            // The defaults are targetType 1 and targetID 0. decodeFile returns null for a missing
            // or unreadable file, which leaves the view blank.
            iv_image.setImageBitmap(BitmapFactory.decodeFile(ToolUtils.getIconToFile(this, myApp.getMySharedPreference().getAppIconPath(),
                    getIntent().getIntExtra("targetType", 1), getIntent().getIntExtra("targetID", 0)).getPath()));
        }
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
