/*
 * Lists the members of one group and lets the user either remove them or add new ones, picked by
 * the GTYPE extra: manage mode lists current members, and a long press starts multi-select for
 * deletion; add mode lists candidates and is always in multi-select for adding. updateData builds
 * a URL from the session key and GroupID and asks MyHttpHandler to fetch JSON, and the reply comes
 * back on handler as what 1. There it is parsed by Gson into members, and initData wraps that list
 * in a new adapter. Submitting joins the checked member IDs with underscores and sends them, and
 * the reply comes back as what 2 (remove) or 3 (add). The add button opens this same activity in
 * add mode for a result, and a RESULT_OK from it reloads the list.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.MyGroupMemberAdapter;
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.ClearEditText;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级班组成员
 *
 * gType 0-管理成员，1-添加成员。
 */
public class MyGroupMemberActivity extends BaseActivity implements View.OnClickListener{

    ImageButton btn_back;
    RelativeLayout btn_add;
    TextView title;
    Button btn_submit;
    SwipeRefreshLayout mSwipeRefreshLayout;
    CheckBox chkbox_all;
    ListView mListView;
    MyGroupMemberAdapter mAdapter;

    private String mTitle;
    private int groupID;
    private int gType;
    MyApp myApp;
    Gson gson;
    MyHttpHandler httpHandler;
    /**
     * Shared by the handler, the filter, the select-all box, long press and submit; it is
     * replaced, not mutated, on each successful fetch, and the checked flags on its entities
     * decide what submit sends.
     */
    List<GroupMemberEntity> members = new ArrayList<>();

    /**
     * The two values of the GTYPE extra, which choose the endpoints, the submit label, which
     * controls are visible and whether multi-select starts on.
     */
    public static final int MYGROUPMEMBER_GTYPE_DEFAULT = 0;
    public static final int MYGROUPMEMBER_GTYPE_ADD = 1;

    private SideBar mSideBar;//右侧A-Z字母索引表

    private TextView mDialog;//中部显示A-Z字母的TextView

    private ClearEditText mClearEditText;//搜索输入框

    /**
     * Each reply carries its text under the bundle key "JSON": what 1 is a list fetch, 2 a removal
     * and 3 an add; the text "null" in any letter case counts as no data, and for 2 and 3 exactly
     * "0" counts as success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1://获取成员列表
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {

                        // Replaces members with a fresh list, so any existing adapter still points
                        // at the old one until initData builds a new adapter around this list.
                        members = gson.fromJson(msg.getData().getString("JSON"), new TypeToken<List<GroupMemberEntity>>() {}.getType());

                        initData();
                    } else {
                        members.clear();
                        mListView.setAdapter(null);
                    }
                    break;
                case 2://移除本班班组成员
                    LoadingDialog.dismissLoadingDialog();
                    if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {

                        // After a successful removal the select controls are hidden and the list
                        // is refetched; the new adapter that initData makes is not in multi-select
                        // in manage mode, so the screen returns to plain browsing.
                        if("0".equals(msg.getData().getString("JSON"))==true){
                            chkbox_all.setChecked(false);
                            chkbox_all.setVisibility(View.GONE);
                            btn_submit.setVisibility(View.GONE);
                            updateData();
                        }else{
                            DialogUitls.showToast(MyGroupMemberActivity.this, "删除失败");
                        }
                    } else {
                        // A "null" reply to a removal empties the list on screen, the same as an
                        // empty fetch.
                        members.clear();
                        mListView.setAdapter(null);
                    }
                    break;
                case 3://添加成员到班组
                    LoadingDialog.dismissLoadingDialog();
                    if (!"null".equals(msg.getData().getString("JSON").toLowerCase())) {

                        if("0".equals(msg.getData().getString("JSON"))==true){
                            // RESULT_OK tells the opening manage screen, which used request code
                            // 1, to reload its members.
                            setResult(RESULT_OK);
                            finish();

                        }else{
                            DialogUitls.showToast(MyGroupMemberActivity.this, "添加失败");
                        }
                    } else {
                        DialogUitls.showToast(MyGroupMemberActivity.this, "添加失败");
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mygroup_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplicationContext();
        httpHandler = new MyHttpHandler(myApp);
        gson = new Gson();

        View view = findViewById(R.id.id_mygroup_member_include);
        btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.id_action_bar_title);
        chkbox_all = (CheckBox)view.findViewById(R.id.id_action_bar_right_chkbox);
        // Select-all sets the flag on every entry in members, including entries the search filter
        // is hiding, so submit also sends those hidden entries.
        chkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < members.size(); i++) {
                    members.get(i).setIsCheck(isChecked);
                }
                // The adapter is null until the first non-empty reply.
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }
        });
        btn_submit = (Button) view.findViewById(R.id.id_action_bar_right_button);
        btn_submit.setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_mygroup_member_swiperefreshlayout);
        // Pull-to-refresh refetches; it is turned off in add mode further down.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });

        mListView = (ListView) findViewById(R.id.id_mygroup_member_listview);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press only acts outside multi-select, so in add mode, where the adapter is
                // always multi, it does nothing. The item comes from the adapter, which may hold a
                // filtered subset, so it is found in members by indexOf on the same object.
                if (mAdapter.isMulti() == false) {
                    GroupMemberEntity member = (GroupMemberEntity)parent.getAdapter().getItem(position);
                    members.get(members.indexOf(member)).setIsCheck(true);
                    mAdapter.setIsMulti(true);
                    mAdapter.notifyDataSetChanged();
                    btn_submit.setVisibility(View.VISIBLE);
                    chkbox_all.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        btn_add = (RelativeLayout) findViewById(R.id.id_mygroup_member_btn_add);
        btn_add.setOnClickListener(this);

        mDialog = (TextView) findViewById(R.id.id_mygroup_member_index_dialog);
        mSideBar = (SideBar) findViewById(R.id.id_mygroup_member_sidrbar);
        mSideBar.setTextView(mDialog);

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter == null ? -1 : mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });

        //根据输入框输入值的改变来过滤搜索
        mClearEditText = (ClearEditText) findViewById(R.id.id_mygroup_member_tv_filter);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("TITLE");
        groupID = intent.getIntExtra("GROUPID", 0);
        // Missing extras fall back to GroupID 0 and manage mode.
        gType = intent.getIntExtra("GTYPE", MYGROUPMEMBER_GTYPE_DEFAULT);

        title.setText(mTitle);
        // In manage mode the select-all box and delete button stay hidden until a long press turns
        // on multi-select.
        if (gType == MYGROUPMEMBER_GTYPE_DEFAULT) {
            btn_submit.setText("删除");
            btn_add.setVisibility(View.VISIBLE);
            chkbox_all.setVisibility(View.GONE);
            btn_submit.setVisibility(View.GONE);

            ToolUtils.setEmptyViewHint(this, mListView, "您还未添加成员哦。");
        }
        else if (gType == MYGROUPMEMBER_GTYPE_ADD) {
            btn_submit.setText("添加");
            btn_add.setVisibility(View.GONE);
            chkbox_all.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);

            ToolUtils.setEmptyViewHint(this, mListView, "没有新成员可添加了。");
            mSwipeRefreshLayout.setEnabled(false);
        }

        // First load; the spinner it starts is stopped when the what 1 reply arrives.
        updateData();
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // An empty filter hands the adapter members itself. Otherwise each entry matches when the
        // upper-cased filter occurs in its upper-cased pinyin followed directly by its upper-cased
        // name; for example, pinyin "zhangsan" gives "ZHANGSAN…", which the filter "zhang"
        // matches. Because the two strings are joined, a match can also span the end of the pinyin
        // and the start of the name.
        List<GroupMemberEntity> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = members;
        } else {
            filterDateList.clear();
            for (GroupMemberEntity item : members) {
                String name = item.getMemberName_PinYin().toUpperCase() + item.getMemberName().toUpperCase();
                if (name.indexOf(filterStr.toUpperCase().toString()) != -1) {
                    filterDateList.add(item);
                }
            }
        }

        // Before the first reply there is no adapter, so typing has no visible effect.
        if (mAdapter != null) mAdapter.updateListView(filterDateList);
    }

    private void updateData() {

        mSwipeRefreshLayout.setRefreshing(true);
        if (gType == MYGROUPMEMBER_GTYPE_DEFAULT) {//获取本班班组成员

            // Both modes send their list reply as what 1, so the handler treats them alike; only
            // the endpoint code differs.
            String url= MyHttpHandler.getJSONUrl(10, myApp.getMySharedPreference().getSessionKey()) + "&GroupID=" + groupID;
            httpHandler.getHttpJson(url, handler, 1);
        } else if (gType == MYGROUPMEMBER_GTYPE_ADD) {//获取新成员列表

            String url= MyHttpHandler.getJSONUrl(23, myApp.getMySharedPreference().getSessionKey()) + "&GroupID=" + groupID;
            httpHandler.getHttpJson(url, handler, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back in manage mode while multi-select is on clears every check and leaves multi-select
        // instead of closing; in add mode it always closes.
        if (mAdapter == null) {
            super.onBackPressed();
        } else if (mAdapter.isMulti() == true && gType == MYGROUPMEMBER_GTYPE_DEFAULT) {
            mAdapter.setIsMulti(false);
            for (int i = 0; i < members.size(); i++) {
                members.get(i).setIsCheck(false);
            }
            mAdapter.notifyDataSetChanged();
            chkbox_all.setVisibility(View.GONE);
            btn_submit.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void initData() {
        // An empty list hides select-all and submit, which add mode had shown.
        if (members.size() <= 0) {
            chkbox_all.setVisibility(View.GONE);
            btn_submit.setVisibility(View.GONE);
        }
        // A new adapter on every load resets multi-select, so add mode has to switch it back on
        // each time.
        mAdapter = new MyGroupMemberAdapter(this, members);

        if (gType == MYGROUPMEMBER_GTYPE_ADD) {//如果是添加成员模式则默认多选中
            mAdapter.setIsMulti(true);
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_bar_left_imgbutton:
                finish();
                break;
            case R.id.id_action_bar_right_button:
                // Builds an underscore-separated ID list from all of members, not only the
                // filtered view; for example, checked IDs 5 and 9 give "5_9_", which the trailing
                // trim turns into "5_9".
                String tids = "";
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).isCheck()) {
                        tids += members.get(i).getMemberID() + "_";
                    }
                }
                if (tids.length() <= 0) {
                    DialogUitls.showToast(MyGroupMemberActivity.this, "至少选择一个成员！");
                    break;
                } else {
                    tids = tids.substring(0, tids.length() - 1);
                }
                // Both actions use the same endpoint code and differ by OType (2 remove, 1 add)
                // and by the reply code they are routed to.
                LoadingDialog.showLoadingDialog(this);
                if (gType == MYGROUPMEMBER_GTYPE_DEFAULT){//移除本班班组成员
                    String url = MyHttpHandler.getJSONUrl(22, myApp.getMySharedPreference().getSessionKey()) + "&OType=2&GroupID=" + groupID + "&TID=" + tids;
                    LogUtil.e("URL", "OType=2&GroupID=" + groupID + "&TID=" + tids);
                    httpHandler.getHttpJson(url, handler, 2);
                } else if (gType == MYGROUPMEMBER_GTYPE_ADD) {//添加成员到班组
                    String url = MyHttpHandler.getJSONUrl(22, myApp.getMySharedPreference().getSessionKey()) + "&OType=1&GroupID=" + groupID + "&TID=" + tids;
                    LogUtil.e("URL", "OType=1&GroupID=" + groupID + "&TID=" + tids);
                    httpHandler.getHttpJson(url, handler, 3);
                }
                break;
            case R.id.id_mygroup_member_btn_add:
                // Opens this screen again in add mode with the same title and group; request code
                // 1 is what onActivityResult checks for.
                Intent intent = new Intent(this, MyGroupMemberActivity.class);
                intent.putExtra("TITLE", mTitle);
                intent.putExtra("GROUPID", groupID);
                intent.putExtra("GTYPE", MyGroupMemberActivity.MYGROUPMEMBER_GTYPE_ADD);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches only when the add screen reported a successful add.
        if (resultCode == RESULT_OK && 1 == requestCode) {
            updateData();
        }
    }
}
