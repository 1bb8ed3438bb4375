/*
 * msgs is the one list behind the adapter, newest last, filled from the chat history table for
 * this user and target. Sending writes the text to the socket, then stores it as an outgoing
 * history row, inserts or updates the conversation entry and rereads the newest row to show it.
 * Pulling down prepends older rows, using msgs.size() as the offset. Incoming chat events for this
 * target append the newest stored row and clear its unread flag.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.adapter.ChatMsgViewAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.util.DialogUitls;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with a parent (TargetType 0) or a teacher (TargetType 1): stored history, paged
 * back by pulling down, text sent over the socket, incoming messages appended live.
 */
public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private MyApp myApp;
    private WoXiaoDbHelper db;
    private SwipeRefreshLayout mRefresh;
    private ListView mListView;
    private EditText et_content;
    private ChatMsgViewAdapter mAdapter;
    /**
     * Its size also serves as the offset for loading older pages.
     */
    private List<ChatMsgEntity> msgs = new ArrayList<ChatMsgEntity>();
    private int targetID;
    private int targetType;
    private String title;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        db = WoXiaoDbHelper.getInstance(this);
        Intent intent = getIntent();
        // Missing extras default to 0.
        targetID = intent.getIntExtra("TargetID", 0);
        targetType = intent.getIntExtra("TargetType", 0);
        title = intent.getStringExtra("Title");

        View bar = findViewById(R.id.id_chat_include);
        ((TextView) bar.findViewById(R.id.id_action_bar_title)).setText(title);
        ((ImageButton) bar.findViewById(R.id.id_action_bar_left_imgbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_chat_swiperefreshlayout);
        mRefresh.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.id_chat_listview);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Copy and delete go through the adapter's dialog for the entry at i.
                mAdapter.showAlertDialog(new String[]{"复制", "删除"}, msgs.get(i));
                return true;
            }
        });
        et_content = (EditText) findViewById(R.id.id_chat_et_content);
        ((Button) findViewById(R.id.id_chat_btn_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Offset 0 loads the newest page.
        for (Chat_HistoryEntity history : db.getChat_HistoryList(uid(), targetID, targetType, 0)) {
            msgs.add(toChatMsg(history));
        }
        mAdapter = new ChatMsgViewAdapter(this, msgs);
        mListView.setAdapter(mAdapter);
        // Scrolls to the end so the newest message is visible.
        mListView.setSelection(mAdapter.getCount());
        // Opening the conversation clears its unread flag.
        db.clear_HaveNew(uid(), targetID, targetType);
        myApp.getUiEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the message router which conversation is open (MainActivity resets it to 0).
        myApp.setCurrent_Chat_TargetID(targetID);
        myApp.setCurrent_Chat_TargetType(targetType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
        // Cleared to 0 once this screen is destroyed.
        myApp.setCurrent_Chat_TargetID(0);
        myApp.setCurrent_Chat_TargetType(0);
    }

    private int uid() {
        return myApp.getMySharedPreference().getUserID();
    }

    private ChatMsgEntity toChatMsg(Chat_HistoryEntity history) {
        ChatMsgEntity msg = new ChatMsgEntity();
        msg.setRowID(history.getID());
        // Stored InOut: 1 = received, 2 = sent; the adapter takes 1 = in, 0 = out.
        msg.setChat_Msg_InOrOut(history.getInOut() == 1 ? ChatMsgViewAdapter.MSG_ITEMS_IN : ChatMsgViewAdapter.MSG_ITEMS_OUT);
        msg.setChat_Msg_Type(history.getMSG_Type());
        msg.setName(title);
        msg.setContent(history.getMSG());
        if (history.getMSG_Type() == ChatMsgViewAdapter.MSG_TYPE_AUDIO) {
            // No voice is stored or played: shown as the conversation list shows it.
            msg.setChat_Msg_Type(ChatMsgViewAdapter.MSG_TYPE_TEXT);
            msg.setContent("[语音]");
        }
        msg.setsDate(history.getSDate());
        msg.setTarget_ID(history.getTarget_User_ID());
        msg.setTarget_Type(history.getTargetType());
        return msg;
    }

    private void send() {
        String text = et_content.getText().toString();
        // Blank or whitespace-only text is dropped, but other text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        MyServerHandler serverHandler = MyServerHandler.getInstance(this);
        // Checked before anything is stored, so nothing is saved while the socket is down.
        if (serverHandler.getSocketClient() == null || !serverHandler.getSocketClient().isAuth) {
            DialogUitls.showToast(this, R.string.sockent_disconnect);
            return;
        }
        serverHandler.send_IM_Submit(targetType, targetID, text);

        Chat_HistoryEntity history = new Chat_HistoryEntity();
        history.setOwn_User_ID(uid());
        history.setTarget_User_ID(targetID);
        history.setTargetType(targetType);
        history.setMSG_Type(ChatMsgViewAdapter.MSG_TYPE_TEXT);
        // 2 marks the row as sent, which toChatMsg maps to MSG_ITEMS_OUT.
        history.setInOut(2);
        history.setMSG(text);
        long now = System.currentTimeMillis();
        history.setSDate(DateUtils.getDateTimeToString(now, "yyyy-MM-dd HH:mm:ss"));
        // sDate2 keeps the epoch milliseconds alongside the formatted time.
        history.setsDate2(now);
        db.addChat_History(history);

        Chat_ListEntity chatList = new Chat_ListEntity();
        chatList.setOwn_User_ID(uid());
        chatList.setTarget_User_ID(targetID);
        chatList.setTargetType(targetType);
        // The user's own message leaves no unread flag.
        chatList.setHaveNew(0);
        chatList.setPreviewMSG(text);
        chatList.setLastDateTime(history.getSDate());
        chatList.setsDate2(now);
        // A count above 0 means the conversation entry exists and is updated; otherwise it is
        // inserted.
        if (db.CheckChat_List(uid(), targetID, targetType) > 0) {
            db.updateChat_List(chatList);
        } else {
            db.addChat_List(chatList);
        }
        // Reloaded from the table so the new row carries its row id (for delete).
        List<Chat_HistoryEntity> last = db.getChat_HistoryList(uid(), targetID, targetType, 0);
        msgs.add(toChatMsg(last.get(last.size() - 1)));
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mAdapter.getCount() - 1);
        et_content.setText("");
    }

    @Override
    public void onRefresh() {
        int rows = db.getChat_History_Count(uid(), targetID, targetType);
        // Stored minus shown: 45 stored and 40 shown leaves 5 to load. At 0 or less, pulling down
        // is switched off for the rest of this screen's life.
        if (rows - msgs.size() <= 0) {
            DialogUitls.showToast(this, "没有更多的聊天记录了.");
            mRefresh.setRefreshing(false);
            mRefresh.setEnabled(false);
            return;
        }
        List<Chat_HistoryEntity> older = db.getChat_HistoryList(uid(), targetID, targetType, msgs.size());
        // Walks backward, inserting each row at 0, so older keeps its order in front: for [a, b,
        // c] it inserts c, then b, then a.
        for (int i = older.size() - 1; i >= 0; i--) {
            msgs.add(0, toChatMsg(older.get(i)));
        }
        mAdapter.notifyDataSetChanged();
        // Selecting older.size() keeps the row that was at the top in view.
        mListView.setSelection(older.size());
        mRefresh.setRefreshing(false);
    }

    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof ServerEvent) {
            ServerEvent serverEvent = (ServerEvent) event;
            switch (serverEvent.getWhat()) {
                // The login screen starts in a new, cleared task, and this screen closes.
                case ServerEvent.SERVER_EXIT:
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                case ServerEvent.SERVER_CHAT:
                    Chat_HistoryEntity history = (Chat_HistoryEntity) serverEvent.getObj();
                    // Events for other conversations are ignored here.
                    if (history.getTarget_User_ID() == targetID && history.getTargetType() == targetType) {
                        // The shown row is read back from the table, as in send.
                        List<Chat_HistoryEntity> last = db.getChat_HistoryList(uid(), targetID, targetType, 0);
                        msgs.add(toChatMsg(last.get(last.size() - 1)));
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mAdapter.getCount() - 1);
                        // The message was seen live, so the unread flag is cleared.
                        db.clear_HaveNew(uid(), targetID, targetType);
                    }
                    break;
            }
        }
    }
}
