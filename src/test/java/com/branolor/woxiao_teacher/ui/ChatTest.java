/*
 * Drives the chat screen, the chat message adapter and the in-app web page screen under
 * Robolectric, against the server that AppTestBase provides. A second raw socket logs in as
 * teacher 1002 and acts as the other side of the conversation: the tests read relayed packets from
 * it and write IM_Submit packets to it. Packets on that socket start with a big-endian 4-byte
 * length that counts itself, and the command's low byte sits at offset 7. The chat tests log in,
 * then set the OS task list with onTop before building a screen, because the message router routes
 * incoming messages by which screen is on top.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppTestBase;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.WelcomeActivity;
import com.branolor.woxiao_teacher.adapter.ChatMsgViewAdapter;
import com.branolor.woxiao_teacher.adapter.HomeworkDetailForListAdapter;
import com.branolor.woxiao_teacher.adapter.NoticeDetailForListAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.ChatMsgEntity;
import com.branolor.woxiao_teacher.entity.Chat_HistoryEntity;
import com.branolor.woxiao_teacher.entity.Chat_ListEntity;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.protocol.IM_Deliver;
import com.branolor.woxiao_teacher.protocol.IM_Submit;
import com.branolor.woxiao_teacher.protocol.Login;
import com.branolor.woxiao_teacher.protocol.Login_Resp;
import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare;
import com.branolor.woxiao_teacher.view.WebView.MyWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import schoolserver.SchoolData;

/** Chat with a colleague (through the stand-in, the colleague on a second connection) and the in-app web page. */
public class ChatTest extends AppTestBase {
    /**
     * Null in every test that never calls peerLogin, which is why closePeer checks it before
     * closing.
     */
    private Socket peer;
    private DataInputStream peerIn;

    @Before
    public void openApp() throws Exception {
        // The storage state must be set before the welcome screen is created so that its create
        // step sees mounted storage; only create() runs, so the screen is never resumed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(WelcomeActivity.class).create(); // the SD-card folders, as at start
    }

    @After
    public void closePeer() throws Exception {
        if (peer != null) peer.close();
    }

    /** Teacher 1002 (李强) logged in on a connection of its own; returns its session key. */
    private String peerLogin() throws Exception {
        // getAddress is split on the colon into host and port, so it must hold exactly one colon.
        String[] hp = server.getAddress().split(":");
        peer = new Socket(hp[0], Integer.parseInt(hp[1]));
        // The 20-second read timeout makes a packet that never arrives fail the test with a
        // SocketTimeoutException instead of blocking forever.
        peer.setSoTimeout(20000);
        peerIn = new DataInputStream(peer.getInputStream());
        // The peer logs in as the second seed teacher; the call then blocks on the command-2 login
        // response, and the session key is trimmed before being reused in the peer's IM_Submit.
        peer.getOutputStream().write(new Login("13800000002", "654321", "test", 1, 1, "").getBytes());
        return new Login_Resp(peerRead(2)).getSession_Key().trim();
    }

    /** The next packet with the command on the peer's connection. */
    private byte[] peerRead(int cmd) throws Exception {
        // Packets with other commands are read and dropped, so this blocks until a matching packet
        // arrives or the socket timeout fires.
        while (true) {
            // readInt consumes the 4 length bytes, and len counts them too, so len - 4 body bytes
            // remain; a 12-byte packet leaves 8 to read.
            int len = peerIn.readInt();
            byte[] p = new byte[len];
            // The length bytes are written back so the array is the whole packet from offset 0,
            // the form the protocol classes parse.
            p[0] = (byte) (len >>> 24); p[1] = (byte) (len >>> 16); p[2] = (byte) (len >>> 8); p[3] = (byte) len;
            peerIn.readFully(p, 4, len - 4);
            // Byte 7 is the low byte of the big-endian command int at offsets 4 to 7, so only that
            // byte is compared with cmd.
            if (p[7] == cmd) return p;
        }
    }

    /** An IM_Deliver (cmd 15) carrying an image from teacher 1002, as the server sends one. */
    private static byte[] imagePacket(long msgID, String imageID) throws Exception {
        // A 40 by 30 bitmap compressed to JPEG at quality 90 gives real image bytes that the app
        // can decode and display.
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(body);
        // The body is built in field order: an 8-byte message id, one byte, sender 1002, receiver
        // 1001, two bytes, the image with an int length prefix, the image id with an int length
        // prefix, a 17-character time text, and 8 zero bytes.
        o.writeLong(msgID); o.writeByte(1); o.writeInt(1002); o.writeInt(1001); o.writeByte(1); o.writeByte(0);
        o.writeInt(jpg.size()); o.write(jpg.toByteArray());
        o.writeInt(imageID.length()); o.writeBytes(imageID);
        o.writeBytes("20261212 09:30:00"); o.write(new byte[8]);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(packet);
        // The length written is 12 plus the body, covering the three 4-byte header ints: length,
        // command 15, and 77.
        p.writeInt(12 + body.size()); p.writeInt(15); p.writeInt(77); p.write(body.toByteArray());
        return packet.toByteArray();
    }

    /** The OS task list with this screen on top (the message router asks for it). */
    private void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        // With ChatActivity on top of the task list, the router treats the open chat as the
        // foreground screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static void idle() {
        // Runs the tasks posted to the main looper so UI updates from the message handler are
        // applied before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ChatMsgEntity row(ListView l, int i) {
        return (ChatMsgEntity) l.getAdapter().getItem(i);
    }

    /** A laid-out view of row i of a list adapter. */
    private static View layout(View v) {
        // An exact 480-pixel width with unspecified height gives the row its natural height;
        // without a layout, a touch at the text's start would land on nothing.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** A tap on the start of the text (where the link is). */
    private static void tapStart(TextView t) {
        // Two pixels inside the padding hits the first character, where the link text begins.
        float x = t.getTotalPaddingLeft() + 2, y = t.getTotalPaddingTop() + 2;
        long now = SystemClock.uptimeMillis();
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one timestamp, so the text view sees a tap rather than a long press.
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void chatPagesSendsReceivesImagesLongPressAndLeaves() throws Exception {
        loginAsSeedTeacher();
        String peerKey = peerLogin();
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
        // InOut alternates 1, 2, 1, ... with i; minutes run 10 to 34 and message ids 9000 to 9024,
        // so i = 24 is the newest row and it is incoming.
        for (int i = 0; i < 25; i++) { // stored history with 李强, 2 of it unread
            Chat_HistoryEntity h = new Chat_HistoryEntity();
            h.setOwn_User_ID(1001); h.setTarget_User_ID(1002); h.setTargetType(1); h.setInOut(1 + i % 2);
            h.setMSG("旧消息" + i); h.setSDate("2026-12-01 08:" + (10 + i) + ":00"); h.setMsg_ID(9000 + i);
            db.addChat_History(h);
        }
        Chat_ListEntity conv = new Chat_ListEntity();
        // HaveNew 2 is the unread mark that unread() reads back; opening the chat must reset it to
        // 0.
        conv.setOwn_User_ID(1001); conv.setTarget_User_ID(1002); conv.setTargetType(1); conv.setHaveNew(2);
        conv.setPreviewMSG("旧消息24"); conv.setLastDateTime("2026-12-01 08:34:00");
        db.addChat_List(conv);
        onTop(ChatActivity.class);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("TargetID", 1002).putExtra("TargetType", 1).putExtra("Title", "李强")).setup();
        final ListView l = (ListView) chat.get().findViewById(R.id.id_chat_listview);
        assertOnScreen(l);
        assertOnScreen(chat.get().findViewById(R.id.id_chat_btn_send));
        assertEquals("李强", ((TextView) chat.get().findViewById(R.id.id_action_bar_title)).getText().toString());
        // the newest page of 20, in order; the unread mark cleared; pulling down adds the older 5
        assertEquals(20, l.getCount());
        assertEquals("旧消息24", row(l, 19).getContent());
        assertEquals(ChatMsgViewAdapter.MSG_ITEMS_IN, row(l, 19).getChat_Msg_InOrOut());
        assertEquals(ChatMsgViewAdapter.MSG_ITEMS_OUT, row(l, 18).getChat_Msg_InOrOut());
        assertEquals(0, unread());
        // The first pull-down prepends the remaining 5 older rows, so row 0 becomes i = 0; the
        // second finds none left and shows the toast.
        chat.get().onRefresh();
        assertEquals(25, l.getCount());
        assertEquals("旧消息0", row(l, 0).getContent());
        chat.get().onRefresh();
        assertEquals("没有更多的聊天记录了.", ShadowToast.getTextOfLatestToast());
        // While the chat screen is alive, the app records 1002 as the current target, which is how
        // incoming messages are matched to the open chat.
        assertEquals(1002, app.getCurrent_Chat_TargetID());

        // send a text: the server stores it and delivers it to 李强's connection
        ((EditText) chat.get().findViewById(R.id.id_chat_et_content)).setText("明天开会");
        chat.get().findViewById(R.id.id_chat_btn_send).performClick();
        // Blocks on the peer socket until the server relays the sent text as an IM_Deliver.
        IM_Deliver got = new IM_Deliver(peerRead(15));
        assertEquals("明天开会", got.getMsg());
        assertEquals(1001, got.getFrom_UserID());
        SchoolData.Chat stored = server.getChats().get(server.getChats().size() - 1);
        // The sent text is appended to the 25 history rows, giving 26 rows, and the input box is
        // cleared.
        assertEquals(26, l.getCount());
        assertEquals("明天开会", row(l, 25).getContent());
        assertEquals(ChatMsgViewAdapter.MSG_ITEMS_OUT, row(l, 25).getChat_Msg_InOrOut());
        assertEquals("", ((EditText) chat.get().findViewById(R.id.id_chat_et_content)).getText().toString());

        // 李强 answers: it shows at once, no notification (the ringtone branch), no unread mark
        peer.getOutputStream().write(new IM_Submit(1, 1, peerKey, 1001, MsgFMTdeclare.MessageFormate.UTF8,
                "好的 http://127.0.0.1:1/agenda", "20261212 09:00:00", "").getBytes());
        // The reply comes in on the app's background connection, so the list is polled until it
        // reaches 27 rows.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return l.getCount() == 27;
            }
        });
        assertEquals(ChatMsgViewAdapter.MSG_ITEMS_IN, row(l, 26).getChat_Msg_InOrOut());
        // The sender is the current chat target, so the message goes straight into the list and
        // neither a notification nor an unread mark is added.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals(0, unread());

        // an image from 李强 is stored under ChatImg and shown in its row
        MyServerHandler.self.onSocketClientMessageRecv(imagePacket(880001, "img880001"));
        idle();
        assertEquals(28, l.getCount());
        assertEquals(ChatMsgViewAdapter.MSG_TYPE_IMAGE, row(l, 27).getChat_Msg_Type());
        // Passing a null convertView makes the adapter inflate a fresh image row, whose left image
        // view must then hold a decoded drawable.
        View imageRow = l.getAdapter().getView(27, null, l);
        assertNotNull(((ImageView) imageRow.findViewById(R.id.id_chat_item_image_left_tv_content)).getDrawable());

        // a link in a message opens the in-app web page
        View textRow = layout(l.getAdapter().getView(26, null, l));
        TextView answer = (TextView) textRow.findViewById(R.id.id_chat_item_msg_left_tv_content);
        answer.setText("http://127.0.0.1:1/agenda");
        layout(textRow);
        tapStart(answer);
        Intent web = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/agenda", web.getStringExtra("OPEN_URL"));

        // long-press a text: copy, then delete (list and database)
        TextView first = (TextView) l.getAdapter().getView(25, null, l).findViewById(R.id.id_chat_item_msg_right_tv_content);
        first.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("明天开会", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        first.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The history table held 25 rows plus the sent text, the reply and the image, 28 in all,
        // so one delete leaves 27 both in the list and in the table.
        assertEquals(27, l.getCount());
        assertEquals(27, db.getChat_History_Count(1001, 1002, 1));

        // leaving the chat resets the current chat target
        chat.pause().stop().destroy();
        assertEquals(0, app.getCurrent_Chat_TargetID());
    }

    @Test
    public void voiceRowsShowAsTextRowsOfTheirSideAndScrollWithTheOthers() throws Exception {
        // A plain Activity hosts the adapter on its own, so no chat screen or server is involved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        java.util.List<ChatMsgEntity> msgs = new java.util.ArrayList<ChatMsgEntity>();
        // The pattern repeats every 4 rows: i % 4 of 0 is voice in, 1 voice out, 2 text in, 3 text
        // out.
        for (int i = 0; i < 40; i++) { // voice in, voice out, text in, text out, ...
            ChatMsgEntity m = new ChatMsgEntity();
            m.setChat_Msg_InOrOut(i % 2 == 0 ? ChatMsgViewAdapter.MSG_ITEMS_IN : ChatMsgViewAdapter.MSG_ITEMS_OUT);
            m.setChat_Msg_Type(i % 4 < 2 ? ChatMsgViewAdapter.MSG_TYPE_AUDIO : ChatMsgViewAdapter.MSG_TYPE_TEXT);
            m.setContent(i % 4 < 2 ? "[语音]" : "消息" + i);
            m.setsDate("2026-12-12 09:" + (10 + i) + ":00");
            m.setTarget_ID(1002); m.setTarget_Type(1);
            msgs.add(m);
        }
        ListView l = new ListView(host);
        host.setContentView(l);
        l.setAdapter(new ChatMsgViewAdapter(host, msgs));
        // Selecting rows 0, 20, 39 and then 5 on a 400-pixel list forces views of different row
        // types to be recycled; each layout must still show more than one row.
        for (int at : new int[]{0, 20, 39, 5}) { // scrolled down and back: rows are recycled
            l.setSelection(at);
            l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            l.layout(0, 0, 480, 400);
            assertTrue(l.getChildCount() > 1);
        }
        // Row 1 is outgoing voice: it is built with the right-side text view and shows the voice
        // placeholder text.
        View voiceOut = l.getAdapter().getView(1, null, l);
        assertEquals("[语音]", ((TextView) voiceOut.findViewById(R.id.id_chat_item_msg_right_tv_content)).getText().toString());
    }

    @Test
    public void messageForAnotherChatWhileOneIsOpenRaisesANotification() throws Exception {
        loginAsSeedTeacher();
        onTop(ChatActivity.class);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("TargetID", 1003).putExtra("TargetType", 1).putExtra("Title", "张敏")).setup();
        // The message comes from user 2001 while the open chat is with 1003, so it must not go
        // into the open list.
        server.pushChatMessage(2001, 1001, "老师好");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(nm).getAllNotifications().isEmpty();
            }
        });
        // The open chat stays empty, and the conversation list records one pending notification
        // for teacher 1001.
        assertEquals(0, ((ListView) chat.get().findViewById(R.id.id_chat_listview)).getCount());
        assertEquals(1, WoXiaoDbHelper.getInstance(app).getChat_ListNotifyNum(1001));
    }

    /** The hardware Back key, down and up. */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The unread mark of the chat with 李强. */
    private int unread() {
        // HaveNew is read from the Chat_List table with raw SQL; the test adds that row before
        // calling, since getInt needs a current row.
        android.database.Cursor c = com.branolor.woxiao_teacher.db.DBHelper.getInstance(app).getReadableDatabase()
                .rawQuery("select HaveNew from Chat_List where Own_User_ID=1001 and Target_User_ID=1002 and TargetType=1", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void webPageTitleUrlFullScreenVideoAndBack() throws Exception {
        loginAsSeedTeacher();
        String page = "http://" + server.getAddress() + "/report";
        ActivityController<WebAppActivity> c = Robolectric.buildActivity(WebAppActivity.class, new Intent(app, WebAppActivity.class)
                .putExtra("OPEN_URL", page).putExtra("TITLE", "应用情况")).setup();
        WebAppActivity a = c.get();
        MyWebView web = (MyWebView) a.findViewById(R.id.id_webapp_webview);
        // The page's only available room is below the bar, so the bar must end above the bottom of
        // the root view.
        View bar = a.findViewById(R.id.id_webapp_include); // Robolectric lays out no WebView: the room below the bar is the page's
        assertTrue("no room for the page", bar.getBottom() < bar.getRootView().getHeight());
        assertEquals("应用情况", ((TextView) a.findViewById(R.id.id_action_bar_title)).getText().toString());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // a page's video full screen: shown over the page in landscape; Back leaves it first
        final boolean[] hidden = new boolean[1];
        // Showing a custom view hides the WebView and requests landscape; the callback records
        // whether the screen later hides the custom view.
        web.getMyWebChromeClient().onShowCustomView(new View(a), new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // The decor child count is taken while the video view is attached, so one fewer after Back
        // shows that it was removed.
        int decorChildren = ((ViewGroup) a.getWindow().getDecorView()).getChildCount();
        // The first Back only leaves full screen: the callback fires, the page is shown again,
        // portrait is restored, and the screen stays open.
        back(a);
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(decorChildren - 1, ((ViewGroup) a.getWindow().getDecorView()).getChildCount());
        assertFalse(a.isFinishing());
        // then the page history, then the screen closes
        shadowOf(web).setCanGoBack(true);
        back(a);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksInHomeworkAndNoticeTextOpenTheWebPage() throws Exception {
        loginAsSeedTeacher();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeWorkEntity hw = new HomeWorkEntity();
        hw.setContent("http://127.0.0.1:1/homework 预习第三课"); hw.setsDate("2026-12-12 08:00:00");
        hw.setSchoolName(""); hw.setStudName(""); hw.setCourseName("语文");
        NoticeEntity notice = new NoticeEntity();
        notice.setContent("http://127.0.0.1:1/notice 家长会"); notice.setsDate("2026-12-12 08:00:00"); notice.setReaded(1);
        // Both adapters must behave the same way: a tap on the link at the start of the content
        // starts WebAppActivity with the URL, a fixed title, and ISZOME set to true.
        for (android.widget.BaseAdapter adapter : Arrays.asList(
                new HomeworkDetailForListAdapter(host, Collections.singletonList(hw)),
                new NoticeDetailForListAdapter(host, Collections.singletonList(notice)))) {
            View v = layout(adapter.getView(0, null, new ListView(host)));
            tapStart((TextView) v.findViewById(R.id.id_txt_content));
            Intent web = shadowOf(host).getNextStartedActivity();
            assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("OPEN_URL").startsWith("http://127.0.0.1:1/"));
            assertEquals("学优", web.getStringExtra("TITLE"));
            assertTrue(web.getBooleanExtra("ISZOME", false));
        }
    }
}
