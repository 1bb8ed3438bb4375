/*
 * Shows the homework messages of one course as a chat-style list, with the newest at the bottom.
 * initData loads the first batch from the local database for the course id in the intent and
 * clears the course's unread flag. Pulling down calls loadHistoryMsg, which prepends older records
 * until the list holds as many as the database counts. Long press offers copy or delete, and a
 * quick second tap pops up the full content. New homework posted on the UI event bus is appended
 * live when its course matches; the activity registers with the bus in onCreate and unregisters in
 * onDestroy.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseWhiteBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.HomeworkDetailForListAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.LogUtil;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeworkDetailForList extends BaseWhiteBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    private WoXiaoDbHelper db;
    private MyApp myApp;
    private TextView txt_actionbar_title;
    private ImageButton btn_back;
    private ImageButton btn_right;
    //刷新控件
    private SwipeRefreshLayout mRefresh;
    private ListView mListView;
    private HomeworkDetailForListAdapter mAdapter;
    private List<HomeWorkEntity> homeworks;
    /**
     * Message codes for mHandler: the first only stops the spinner, and the second also reports
     * that nothing older exists.
     */
    private final int REFRESH_COMPLETE = 0X100;
    private final int REFRESH_NOTDATA_COMPLETE = 0X101;
    private int courseID;
    //上一次单击列表项的时间，用于判断双击
    private long mListViewOnClick = 0;

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    mRefresh.setRefreshing(false);
                    break;
                case REFRESH_NOTDATA_COMPLETE:
                    DialogUitls.showToast(HomeworkDetailForList.this, "没有更多的" + txt_actionbar_title.getText().toString() + "了.");
                    mRefresh.setRefreshing(false);
                    // Disabling the layout stops further pull gestures, so no more history queries
                    // run once the oldest record is reached.
                    mRefresh.setEnabled(false);
                    break;
            }
        }
    };



    @Override
    protected int getLayoutResource() {
        return R.layout.activity_homework_detailforlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        // Registering here and unregistering in onDestroy limits event delivery to the lifetime of
        // this screen.
        myApp.getUiEventBus().register(this);
        db = WoXiaoDbHelper.getInstance(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    private void initView() {
        View view = findViewById(R.id.id_homework_detailforlist_include);
        btn_back = (ImageButton) view.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeworkDetailForList.this.finish();
            }
        });
        btn_right = (ImageButton) view.findViewById(R.id.id_action_bar_right_imgbutton);
        btn_right.setVisibility(View.GONE);
        txt_actionbar_title = (TextView) view.findViewById(R.id.id_action_bar_title);
        //刷新控件
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_homework_detailforlist_swiperefreshlayout);
        mRefresh.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.id_homework_detailforlist_listview);
        //给ListView加长按点击
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entity is captured final so the nested dialog listeners can still use it
                // after the press returns.
                final HomeWorkEntity entity = (HomeWorkEntity) adapterView.getAdapter().getItem(i);
                AlertDialog.Builder menuBuilder = new AlertDialog.Builder(HomeworkDetailForList.this);
                String menuChoseDelete = "删除";
                String menuChoseCopy = "复制";
                // Item index 0 is copy and 1 is delete, matching the order of the array passed
                // here.
                menuBuilder.setItems(new String[]{menuChoseCopy, menuChoseDelete}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i==0) {
                            ToolUtils.copy(entity.getContent(), HomeworkDetailForList.this);
                            DialogUitls.showToast(HomeworkDetailForList.this, "已复制到粘贴板");
                        }else if (i==1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeworkDetailForList.this);
                            builder.setMessage("是否要删除该条信息内容？");
                            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The row is removed from the database, then from the backing
                                    // list, then from the adapter view, in that order.
                                    db.deleteHomeWork(entity.getID());
                                    //删除该会话在内存中对应的记录项
                                    homeworks.remove(entity);
                                    mAdapter.notifyDataSetChanged();
                                    //如果删除条目后，会话页面里面没有信息，则删除会话记录项
                                    if(db.getHomeWork_Count(myApp.getMySharedPreference().getUserID(),courseID)<=0){
                                        db.deleteChat_List(myApp.getMySharedPreference().getUserID(),courseID,3);
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                            builder.show();
                        }
                    }
                });
                menuBuilder.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        //给ListView设置单击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //若前后两次点击时间小于一定的时间，则判定为双击行为
                if((System.currentTimeMillis() - mListViewOnClick)<800){
                    HomeWorkEntity entity = (HomeWorkEntity) adapterView.getAdapter().getItem(i);
                    DialogUitls.popDialog2(HomeworkDetailForList.this,entity.getContent());
                }
                mListViewOnClick= System.currentTimeMillis();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        txt_actionbar_title.setText(intent.getStringExtra("Title") + "作业");
        // A missing CourseID extra gives 0, which is then used for every query and event match.
        courseID = intent.getIntExtra("CourseID", 0);
        // The last argument is 0 here; loadHistoryMsg passes the current list count in that
        // position to fetch older rows.
        homeworks = db.getHomeWorkList(myApp.getMySharedPreference().getUserID(), courseID, 0);
        // With no rows the adapter stays null, and later paths create it on demand.
        if(homeworks.size()>0) {
            mAdapter = new HomeworkDetailForListAdapter(HomeworkDetailForList.this, homeworks);
            mListView.setAdapter(mAdapter);
            //滚动到数据最低下
            mListView.setSelection(mAdapter.getCount());
            //清除“有新消息”的标记
            cleraHaveNew();
        }
    }

    private void loadHistoryMsg() {
        //计算listview滑动的顶部距离，解决ListView加载历史信息后，稍微滑动问题
        int topOffset = 0;
        // getChildAt(0) is the first visible row, not item 0 of the data.
        View v = mListView.getChildAt(0);
        if (v == null) {
            topOffset = 0;
        } else {
            topOffset = v.getTop();
        }
        //如果ListView展示的数量与数据库中存储的总数量一致，则直接通知加载完毕，否则，加载更早的记录
        int SmsRows = db.getHomeWork_Count(myApp.getMySharedPreference().getUserID(), courseID);
        // For example, 30 stored rows with 30 shown gives 0, so the spinner stops and pulling is
        // disabled; 30 stored with 20 shown fetches more.
        if ((SmsRows - mListView.getCount()) <= 0) {
            mHandler.sendEmptyMessage(REFRESH_NOTDATA_COMPLETE);
        } else {
            List<HomeWorkEntity> list_ChatDetail = db.getHomeWorkList(myApp.getMySharedPreference().getUserID(), courseID, mListView.getCount());
            // Reversing and then inserting each row at index 0 keeps the fetched order. [a,b,c]
            // becomes [c,b,a], and inserting c, then b, then a at the front yields [a,b,c] ahead
            // of the existing rows.
            Collections.reverse(list_ChatDetail);
            if (homeworks == null) {
                homeworks = new ArrayList<HomeWorkEntity>();
            }
            for (int i = 0; i < list_ChatDetail.size(); i++) {
                homeworks.add(0, list_ChatDetail.get(i));
            }
            if (mAdapter == null) {
                mAdapter = new HomeworkDetailForListAdapter(HomeworkDetailForList.this, homeworks);
            }
            mHandler.sendEmptyMessage(REFRESH_COMPLETE);
            mAdapter.notifyDataSetChanged();
            //不滚动到最低，也需要置顶加载完记录后，开的顶部位置
            int topIndex = 9;
            // For example, with 4 items topIndex becomes 3, and with 10 or more it stays 9.
            // setSelectionFromTop then places that row topOffset pixels below the list's top.
            if (10 > homeworks.size()) {
                topIndex = homeworks.size() - 1;
            }
            mListView.setSelectionFromTop(topIndex, topOffset);
        }
    }

    @Override
    public void onRefresh() {
        loadHistoryMsg();
    }

    private void cleraHaveNew() {
        // Clears the unread mark for this user and course; 3 is the same value passed to
        // deleteChat_List.
        db.clear_HaveNew(myApp.getMySharedPreference().getUserID(), courseID, 3);
    }

    /**
     * Receives posts from the UI event bus; only ServerEvent instances are handled, and other
     * MyServerEvent types are ignored.
     */
    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) event;
            LogUtil.d("MainAcitivity", "onEventMainThread:" + serverEvent.getWhat());
            switch (serverEvent.getWhat()) {
                case ServerEvent.SERVER_EXIT:
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot
                    // return here after the exit event.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                case ServerEvent.SERVER_HOMEWORK:
                    // getObj must carry a HomeWorkEntity here; any other type would throw
                    // ClassCastException.
                    HomeWorkEntity entity = (HomeWorkEntity) serverEvent.getObj();
                    //如果收到的作业刚好属于该会话页面的课程，则添加到listview展示，并清空小红点
                    if (courseID == entity.getCourseID()) {
                        if (homeworks == null) {
                            homeworks = new ArrayList<HomeWorkEntity>();
                        }
                        homeworks.add(entity);
                        if (mAdapter == null) {
                            mAdapter = new HomeworkDetailForListAdapter(this, homeworks);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Jumps to the last row so the newly appended homework is visible.
                        mListView.setSelection(mListView.getCount() - 1);
                        //会话页面有消息，则直接清空小红点
                        cleraHaveNew();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
