/*
 * Shows one stored homework message in full. The id arrives as a string extra, the record is
 * loaded from the local database, and its fields are written into the text views found by
 * initView. initView must run before initData because initData writes to those views. After
 * display the record is passed to updateHomeWork, and a long press on the content offers to copy
 * it to the clipboard.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

public class HomeworkDetail  extends BaseActivity implements View.OnClickListener{
    private MyApp myApp;
    private TextView txt_actionbar_title;
    private ImageButton btn_back ;
    private ImageButton btn_right;
    private TextView  txt_coursename;
    private TextView txt_schoolname;
    private TextView txt_sectname;
    private TextView txt_studname;
    private TextView txt_sdate;
    private TextView txt_content;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_homework_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=(MyApp)getApplication();
        initView();
        initData();
    }
    void initView(){
        btn_back=(ImageButton)findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_right=(ImageButton)findViewById(R.id.id_action_bar_right_imgbutton);
        // The shared action bar's right button is hidden here; only the back button is used.
        btn_right.setVisibility(View.GONE);
        txt_actionbar_title=(TextView)findViewById(R.id.id_action_bar_title);
        txt_coursename=(TextView)findViewById(R.id.id_txt_coursename);
        txt_sectname=(TextView)findViewById(R.id.id_txt_sectname);
        txt_studname=(TextView)findViewById(R.id.id_txt_studname);
        txt_schoolname=(TextView)findViewById(R.id.id_txt_schoolname);
        txt_sdate=(TextView)findViewById(R.id.id_txt_sdate);
        txt_content=(TextView)findViewById(R.id.id_txt_content);
        txt_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeworkDetail.this);
                // A one-item list dialog; picking its only entry copies the trimmed content and
                // confirms with a toast.
                builder.setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    ToolUtils.copy(txt_content.getText().toString().trim(),HomeworkDetail.this);
                    DialogUitls.showToast(HomeworkDetail.this,"复制成功");
                    }
                });
                builder.show();
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }
    void initData(){
        txt_actionbar_title.setText("作业");
        // MSG_ID must be a decimal string such as "42"; a missing or non-numeric extra makes
        // Integer.valueOf throw before anything is shown.
        int id=Integer.valueOf(getIntent().getStringExtra("MSG_ID"));
        WoXiaoDbHelper db=WoXiaoDbHelper.getInstance(HomeworkDetail.this);
        HomeWorkEntity homeWorkEntity=db.getHomeWork(id);
        txt_coursename.setText(homeWorkEntity.getCourseName());
        txt_sectname.setText(ToolUtils.convetSectName(homeWorkEntity.getSectID()));
        txt_schoolname.setText(homeWorkEntity.getSchoolName());
        txt_studname.setText(homeWorkEntity.getStudName());
        // The stored date string is parsed to a Date, then formatted for display by TimeUtils.
        txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(homeWorkEntity.getsDate())));
        txt_content.setText(homeWorkEntity.getContent().trim());
        // Runs after every field is filled, so the values shown are those read before the update.
        db.updateHomeWork(id);
    }
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so no other id arrives here.
        switch (v.getId()){
            case R.id.id_action_bar_left_imgbutton:
                HomeworkDetail.this.finish();
                break;

        }
    }
}
