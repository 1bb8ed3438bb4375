/*
 * Shows a list of image URLs as full-screen pages in a ViewPager, opened at a given index, with an
 * "n/total" counter. One ImageView is built per URL up front. Picasso loads each one, with a
 * fallback image on error, and a tap on any of them closes the screen. The page listener and the
 * first setup both write the counter through showIndex.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a notice ("IMAGES_URI": their URLs) full screen, swiped one by one, starting at
 * "IMAGE_INDEX"; a tap closes it.
 */
public class ViewPegerZomeImageActivity extends BaseActivity {
    private TextView tv_index;
    private List<String> imageUris;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_viewpager_zoom_image;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUris = (List<String>) getIntent().getSerializableExtra("IMAGES_URI");
        int index = getIntent().getIntExtra("IMAGE_INDEX", 0);
        tv_index = (TextView) findViewById(R.id.id_viewpager_zoom_tv_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager_zoom_viewpager);
        List<View> views = new ArrayList<View>();
        // All pages are created at once, one per URL, so each image load starts as the screen
        // opens.
        for (String uri : imageUris) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // the school server's address comes from the setting, as for every other request
            Picasso.with(this).load(MyApp.getInstance().getMySharedPreference().toServerUrl(uri)).error(R.mipmap.no_image).into(iv);
            views.add(iv);
        }
        viewPager.setAdapter(new MyPagerAdapter(views));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // onPageSelected is not called for the page already shown, such as index 0, so the counter
        // is also set by hand.
        viewPager.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Example: position 2 of 5 pictures shows "3/5".
        tv_index.setText((position + 1) + "/" + imageUris.size());
    }
}
