/*
 * Lets the user tick entries from a list handed over by the caller, then returns that list. The
 * intent supplies the result code, the title and the SelectorItemsEntity list. The adapter, the
 * A-Z bar and the search filter all work on those same entity objects, so a tick made in a
 * filtered view stays on the entry in the full list. Confirm, the left bar button and the back key
 * each finish with the result code taken from "SEND_MODE".
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.SelectorItemAdapter;
import com.branolor.woxiao_teacher.entity.SelectorItemsEntity;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.view.ClearEditText;
import com.branolor.woxiao_teacher.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tick individual teachers ("SelectorItems") with an A-Z bar and a search box. Returns resultCode
 * SEND_MODE with the ticked list, or "" on back.
 */
public class PublicSelectorItems extends BaseActivity implements View.OnClickListener {
    /**
     * Parsed from a string extra, and used as the result code of every exit.
     */
    private int send_Mode;
    private List<SelectorItemsEntity> items = new ArrayList<SelectorItemsEntity>();
    private SelectorItemAdapter adapter;
    private ListView listView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_publicselectoritems;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ImageButton) findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(this);
        TextView btn_submit = (TextView) findViewById(R.id.id_action_bar_right_tvbutton);
        btn_submit.setText("确定");
        btn_submit.setOnClickListener(this);
        Intent intent = getIntent();
        // The extra is a string; Integer.valueOf throws if it is missing or not a number.
        send_Mode = Integer.valueOf(intent.getStringExtra("SEND_MODE"));
        ((TextView) findViewById(R.id.id_action_bar_title)).setText(intent.getStringExtra("Title").trim());
        items = (List<SelectorItemsEntity>) intent.getSerializableExtra("SelectorItems");
        listView = (ListView) findViewById(R.id.id_publicselectoritems_listview);
        adapter = new SelectorItemAdapter(this, items);
        listView.setAdapter(adapter);

        SideBar sideBar = (SideBar) findViewById(R.id.id_publicselectoritems_sidrbar);
        sideBar.setTextView((TextView) findViewById(R.id.id_publicselectoritems_index_dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Scrolls to the position the adapter gives for the touched letter. A value of -1
                // leaves the list where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        ((ClearEditText) findViewById(R.id.id_publicselectoritems_tv_filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the teachers whose pinyin or name contains the text (ticks stay on the shared items).
     */
    private void filterData(String filterStr) {
        // Matches on pinyin and name joined and upper-cased, as a substring. Example: pinyin
        // "ZHANGSAN" with name "张三" gives "ZHANGSAN张三", which the filter "san" matches as "SAN".
        // An empty filter shows the full list again.
        List<SelectorItemsEntity> filterList = new ArrayList<SelectorItemsEntity>();
        if (TextUtils.isEmpty(filterStr)) {
            filterList = items;
        } else {
            for (SelectorItemsEntity item : items) {
                String name = item.getItemsPinyin().toUpperCase() + item.getItemsText().toUpperCase();
                if (name.indexOf(filterStr.toUpperCase()) != -1) {
                    filterList.add(item);
                }
            }
        }
        adapter.updateListView(filterList);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.id_action_bar_right_tvbutton) {
            // Only the full list is checked, so entries ticked and then filtered out still count.
            // The whole list goes back, ticked or not, and the caller reads each entry's check
            // flag.
            for (SelectorItemsEntity item : items) {
                if (item.getItemsCheck()) {
                    intent.putExtra("SelectorItems", (Serializable) items);
                    setResult(send_Mode, intent);
                    finish();
                    return;
                }
            }
            // With nothing ticked, the screen stays open.
            DialogUitls.showToast(this, "至少选择一个发送对象");
        } else {
            // Any other click, here the left bar button, cancels with an empty string in place of
            // the list.
            intent.putExtra("SelectorItems", "");
            setResult(send_Mode, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the same way as the left button. Repeats of a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("SelectorItems", "");
            setResult(send_Mode, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
