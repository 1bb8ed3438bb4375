/*
 * Shows one stored notice on a detail screen. The notice is looked up by the "MSG_ID" extra, then
 * its date, content and sender name are displayed. A long press on the content offers copying it.
 * After the view is filled, updateNotice is called for the same id.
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
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.TimeUtils;
import com.branolor.woxiao_teacher.util.ToolUtils;

public class MessageDetail extends BaseActivity implements View.OnClickListener {

    private MyApp myApp;

    private ImageButton btn_back;
    private ImageButton btn_right;
    private TextView txt_actionbar_title;

    private TextView txt_TeacherName;
    private TextView txt_sdate;
    private TextView txt_content;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_messagedetail2;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=(MyApp)getApplication();

        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);

        btn_right = (ImageButton) findViewById(R.id.id_action_bar_right_imgbutton);
        btn_right.setVisibility(View.GONE);

        txt_actionbar_title = (TextView) findViewById(R.id.id_action_bar_title);

        txt_sdate = (TextView) findViewById(R.id.id_txt_sdate);
        txt_content = (TextView) findViewById(R.id.id_txt_content);
        txt_TeacherName = (TextView) findViewById(R.id.id_txt_teacherName);
        initData();

    }
    /**
     * "MSG_ID" arrives as a string and must parse as an integer, or Integer.valueOf throws. The
     * notice is then read from the database helper.
     */
    void initData(){
        int id = Integer.valueOf(getIntent().getStringExtra("MSG_ID"));
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(this);
        txt_actionbar_title.setText("通知");
        NoticeEntity noticeEntity = db.getNotice(id);
        // The stored date string is parsed to a date and then formatted for display.
        txt_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(noticeEntity.getsDate())));
        txt_content.setText(noticeEntity.getContent().trim());
        // Returning false leaves the long press unconsumed, so default handling still runs after
        // the dialog opens.
        txt_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetail.this);
                String[] items = {"复制"};
                // The dialog has a single copy item, so which is always 0 and is not checked.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ToolUtils.copy(txt_content.getText().toString().trim(), MessageDetail.this);
                        DialogUitls.showToast(MessageDetail.this, "复制成功");
                    }
                });
                builder.show();
                return false;
            }
        });
        txt_TeacherName.setText(noticeEntity.getSend_UserName());
        // Runs only after every field has been filled from the loaded notice.
        db.updateNotice(id);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
        }
    }
}
