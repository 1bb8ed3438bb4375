/*
 * Keeps notices as the adapter's list, newest last, loaded for the logged-in user and paged by
 * offset. Notices appear in the chat list as a conversation whose target is the user's own ID with
 * type 2. Deleting the last notice removes that entry, and leaving the screen clears its unread
 * flag. Server events either append the newest stored notice or, on SERVER_EXIT, return to the
 * login screen.
 */
package com.branolor.woxiao_teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseWhiteBarActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.NoticeDetailForListAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.util.DialogUitls;
import com.branolor.woxiao_teacher.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The school notices, chat style like the homework list: newest at the bottom, pull down for
 * older pages, long-press copy / delete, new notices appended live. A notice counts as read once
 * its row is shown (the adapter does that).
 */
public class MessageDetailForList extends BaseWhiteBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    private WoXiaoDbHelper db;
    private MyApp myApp;
    private SwipeRefreshLayout mRefresh;
    private ListView mListView;
    private NoticeDetailForListAdapter mAdapter;
    /**
     * Its size also serves as the offset for loading older pages.
     */
    private List<NoticeEntity> notices = new ArrayList<NoticeEntity>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_messagedetailforlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        db = WoXiaoDbHelper.getInstance(this);
        View bar = findViewById(R.id.id_messagedetailforlist_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText("通知");
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_messagedetailforlist_swiperefreshlayout);
        mRefresh.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.id_messagedetailforlist_listview);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // final so the dialog callback can use it later; the same object is later removed
                // from notices by remove(Object).
                final NoticeEntity entity = (NoticeEntity) adapterView.getAdapter().getItem(i);
                new AlertDialog.Builder(MessageDetailForList.this).setItems(new String[]{"复制", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Index 0 copies, and any other index deletes.
                        if (which == 0) {
                            ToolUtils.copy(entity.getContent(), MessageDetailForList.this);
                            DialogUitls.showToast(MessageDetailForList.this, "已复制到粘贴板");
                        } else {
                            // Deleted from the table first, so the count check below sees the
                            // deletion.
                            db.deleteNotice(entity.getID());
                            notices.remove(entity);
                            mAdapter.notifyDataSetChanged();
                            // With no notices left, the notice entry (target = own user ID, type
                            // 2) is removed from the chat list.
                            if (db.getNotice_Count(uid()) <= 0) {
                                db.deleteChat_List(uid(), uid(), 2);
                            }
                        }
                    }
                }).show();
                return true;
            }
        });
        // Offset 0 gives the newest page.
        notices.addAll(db.getNoticesList(uid(), 0));
        mAdapter = new NoticeDetailForListAdapter(this, notices);
        mListView.setAdapter(mAdapter);
        // Scrolls to the end so the newest notice is visible.
        mListView.setSelection(mAdapter.getCount());
        myApp.getUiEventBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The rows shown have been read; the conversation's badge goes.
        db.clear_HaveNew(uid(), uid(), 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    private int uid() {
        return myApp.getMySharedPreference().getUserID();
    }

    @Override
    public void onRefresh() {
        // 25 stored and 20 shown leaves 5 to load; at 0 or less, pulling down is switched off.
        if (db.getNotice_Count(uid()) - notices.size() <= 0) {
            DialogUitls.showToast(this, "没有更多的通知了.");
            mRefresh.setRefreshing(false);
            mRefresh.setEnabled(false);
            return;
        }
        List<NoticeEntity> older = db.getNoticesList(uid(), notices.size());
        // Inserted as a block at 0, which keeps its order: [a, b] in front of [c, d] gives [a, b,
        // c, d].
        notices.addAll(0, older);
        mAdapter.notifyDataSetChanged();
        // Keeps the row that was at the top in view.
        mListView.setSelection(older.size());
        mRefresh.setRefreshing(false);
    }

    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) event;
            switch (serverEvent.getWhat()) {
                case ServerEvent.SERVER_EXIT:
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                case ServerEvent.SERVER_NOTICE:
                    // The event's entity has no row id yet: the newest stored row is taken.
                    List<NoticeEntity> last = db.getNoticesList(uid(), 0);
                    // Guards the last-element lookup when the table is empty.
                    if (!last.isEmpty()) {
                        // The last row of the newest page is taken as the new notice.
                        notices.add(last.get(last.size() - 1));
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mAdapter.getCount() - 1);
                    }
                    break;
            }
        }
    }
}
