/*
 * Lets the user pick recipients from a list the caller supplies. The caller sends a SEND_MODE
 * string, a Title and a serializable SelectorItems list, and the adapter shows that list.
 * Confirming requires at least one checked item and returns the whole list. Back, from the action
 * bar or the hardware key, returns an empty string instead. Both paths use send_Mode as the result
 * code, so the caller tells confirm from cancel by the extra, not by the code.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.SelectorGroupItemAdapter;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送对象选择
 */
public class PublicSelectorGroupItems extends BaseActivity implements View.OnClickListener {
    private MyApp myApp;
    private ListView listView;
    private ImageButton btn_back;
    private TextView btn_submit;
    private TextView tv_title;
    private int send_Mode;
    /**
     * Replaced in initData by the caller's list. The submit check reads getItemsCheck on the same
     * list object given to the adapter.
     */
    private List<SelectorItemsEntity> items = new ArrayList<SelectorItemsEntity>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_publicselectorgroupitems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        initView();
        initData();
    }

    /**
     * 界面控件初始化
     */
    void initView() {
        btn_back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        btn_submit = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        btn_submit.setOnClickListener(this);
        btn_submit.setText("确定");
        tv_title = (TextView) findViewById(R.id.id_action_bar_title);
        listView = (ListView) findViewById(R.id.id_selectoritems_listview);
    }

    void initData() {
        Intent intent = getIntent();
        // SEND_MODE must arrive as a decimal string, for example "2" gives 2. A missing or
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        send_Mode = Integer.valueOf(intent.getStringExtra("SEND_MODE"));
        tv_title.setText(intent.getStringExtra("Title").trim());
        items = (List<SelectorItemsEntity>) intent.getExtras().getSerializable("SelectorItems");
        adapter = new SelectorGroupItemAdapter(myApp.getApplicationContext(), items);
        listView.setAdapter(adapter);
    }

    private SelectorGroupItemAdapter adapter;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                intent.putExtra("SelectorItems", "");
                // Cancel still returns send_Mode as the result code, with an empty string in place
                // of the list.
                setResult(send_Mode, intent);
                finish();
                break;
            case R.id.id_action_bar_right_tvbutton:
                boolean chk = false;
                // Stops at the first checked item. An empty list, or one with nothing checked,
                // leaves chk false and shows the toast instead of closing.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getItemsCheck()) {
                        chk = true;
                        break;
                    }
                }
                if (chk) {
                    // Returns every item, checked or not, so the caller must filter by
                    // getItemsCheck itself.
                    intent.putExtra("SelectorItems", (Serializable) items);
                    setResult(send_Mode, intent);
                    finish();
                } else {
                    DialogUitls.showToast(this, "至少选择一个发送对象");
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only when the repeat count is 0 handles a held key once. Returning true consumes
        // the event, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("SelectorItems", "");
            setResult(send_Mode, intent);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
