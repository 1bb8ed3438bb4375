/*
 * Lets the user choose one course from the list passed in the "COURSE" extra and returns it to the
 * caller. Tapping an item returns its name and ID under "COURSENAME" and "COURSEID" with result
 * code SELECTOR_COURSE. The back button finishes without setting any result.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.CourseAdapter;
import com.branolor.woxiao_teacher.entity.CourseEntity;

import java.util.ArrayList;
import java.util.List;

public class CourseSelectorActivity extends BaseActivity{

    /**
     * Used as the result code, not a request code, so callers must compare resultCode with 100.
     */
    public static final int SELECTOR_COURSE=100;

    ListView mListView;//科目列表
    CourseAdapter adapter;
    /**
     * The initial empty list is replaced in onCreate by the list taken from the intent.
     */
    List<CourseEntity> courseList = new ArrayList<>();
    ImageButton btn_back;//左边按钮
    TextView title;//标题
    MyApp myApp;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_course_selector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        View view = findViewById(R.id.id_course_seletor_include);

        btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) view.findViewById(R.id.id_action_bar_title);
        title.setText("选择科目");

        // The extra must hold a serialized List of CourseEntity. The cast is unchecked, so a wrong
        // element type would only fail when an item is used.
        courseList = (List<CourseEntity>) getIntent().getSerializableExtra("COURSE");
        mListView = (ListView) findViewById(R.id.id_course_seletor_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseEntity course = (CourseEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("COURSENAME",course.getCourseName());
                intent.putExtra("COURSEID",course.getCourseID());
                // The result must be set before finish() for the caller to receive the chosen
                // course.
                CourseSelectorActivity.this.setResult(SELECTOR_COURSE, intent);
                finish();
            }
        });
        adapter = new CourseAdapter(this,courseList);
        mListView.setAdapter(adapter);

    }

}
