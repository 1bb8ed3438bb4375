/*
 * Exercises the app's background link against a local school server. The tests cover CoreService
 * reconnecting with a stored session, refused and ended sessions, the receiver's starts and alarm
 * probes, a failed write, and pushed notices, homework, chat and subscription news being stored
 * and notified. They also cover the core and guard services restarting each other and a schema
 * upgrade from version 5. Most tests call login(), which sets prefs and returns the handler
 * singleton, then act on the server and poll waitUntil until the database, the notification list
 * or the socket state shows the result. Every database read goes through one(), which holds the
 * app's own lock.
 */
package com.branolor.woxiao_teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.protocol.PacketHead;
import com.branolor.woxiao_teacher.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.branolor.woxiao_teacher.protocol.IM_Submit;
import com.branolor.woxiao_teacher.protocol.Login;
import com.branolor.woxiao_teacher.protocol.Login_Resp;
import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare;
import com.branolor.woxiao_teacher.util.DateUtils;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import schoolserver.SchoolData;
import schoolserver.SchoolServer;

/** The background link: CoreService, the receiver, the pushes the server sends. */
public class CoreLinkTest extends AppTestBase {
    /**
     * Set only by login(); tests that skip login read preferences through app instead.
     */
    private MySharedPreference prefs;

    /** Logs in the seed teacher and closes the finished login screen, as the system would. */
    private MyServerHandler login() throws Exception {
        final ActivityController<LoginActivity> c = typeLogin("13800000001", "123456");
        // The finishing login screen together with stored family contacts means the whole login
        // chain has run; destroy then tears the screen down.
        waitUntil(() -> c.get().isFinishing() && n("Contacts_Family") > 0);
        c.destroy();
        prefs = app.getMySharedPreference();
        return MyServerHandler.self;
    }

    /** First column of the first row, read under the app's own database lock (its writers close the database). */
    public static String one(MyApp app, String sql, Object... args) throws Exception {
        String[] a = new String[args.length];
        // rawQuery binds only strings, so each argument is converted, e.g. a long message ID of 42
        // becomes "42".
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        // The private lock is fetched by reflection, so this read never overlaps a writer that
        // closes the database.
        Field lock = WoXiaoDbHelper.class.getDeclaredField("dbLock");
        lock.setAccessible(true);
        synchronized (lock.get(WoXiaoDbHelper.getInstance(app))) {
            Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery(sql, a);
            try {
                // Returns null when there is no row; the tests use that to assert a value is
                // absent.
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }
    }

    private String one(String sql, Object... args) throws Exception {
        return one(app, sql, args);
    }

    private int n(String table) throws Exception {
        // count(*) always yields one row, so the parse never sees null.
        return Integer.parseInt(one("select count(*) from " + table));
    }

    private List<String> notificationTitles() {
        List<String> l = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            l.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return l;
    }

    /** Drops the connection the way the app itself does; CoreService logs in again with Connect. */
    private void dropAndWaitForConnect(final MyServerHandler h) throws Exception {
        // Keeps the old socket so the wait can tell a new socket from it; isAuth must also hold,
        // which means the reconnect completed its login.
        final Socket old = h.socketClient.socket;
        h.socketClient.socketClose();
        waitUntil(() -> h.socketClient.socket != old && h.socketClient.isAuth);
    }

    /** The colleague 1002 logs in on a socket of its own and sends a chat message to 1001. */
    public static void colleagueSends(SchoolServer server, String text) throws Exception {
        // A plain socket of the test's own, separate from the app's handler.
        try (Socket s = new Socket("127.0.0.1", server.getPort())) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            s.getOutputStream().write(new Login("13800000002", "654321", "10", 1, 1, "").getBytes());
            // Sizes the buffer by the length prefix and fills it from offset 4, leaving the first
            // four slots for the prefix already read; e.g. a length of 40 gives 36 bytes read into
            // slots 4 to 39.
            byte[] p = new byte[in.readInt()];
            in.readFully(p, 4, p.length - 4);
            String key = new Login_Resp(p).getSession_Key().trim();
            s.getOutputStream().write(new IM_Submit(1, 1, key, 1001, MsgFMTdeclare.MessageFormate.UTF8, text,
                    DateUtils.getCurrentDateTime("yyyyMMdd HH:mm:ss"), "").getBytes());
            // Waiting for the reply ensures the message was taken before try-with-resources closes
            // the socket.
            in.readInt(); // its reply
        }
    }

    @Test
    public void coreServiceConnectsWithTheStoredSessionAndAgainAfterADrop() throws Exception {
        final MyServerHandler h = login();
        String key = prefs.getSessionKey();
        h.closeConnectServer();
        // Waits until the server sees 1001 offline, so coming back online below is proved to be
        // CoreService's doing.
        waitUntil(() -> !server.isOnline(1001));

        Robolectric.buildService(CoreService.class).create();
        waitUntil(() -> h.socketClient.isAuth && server.isOnline(1001));
        assertTrue(h.onUse);
        // An unchanged key shows the reconnect reused the stored session rather than logging in
        // afresh.
        assertEquals(key, prefs.getSessionKey());
        // The service also schedules an alarm whose type must be ELAPSED_REALTIME_WAKEUP.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getType());

        dropAndWaitForConnect(h);
        assertEquals(key, prefs.getSessionKey());
        assertTrue(server.isOnline(1001));
    }

    @Test
    public void aSessionTheServerRefusesIsCleared() throws Exception {
        // The server refuses this key; the wait expects the key emptied, the user ID at 0, and the
        // handler neither in use nor online.
        app.getMySharedPreference().setSessionKey("0123456789abcdef0123456789abcdef0000");
        app.getMySharedPreference().setUserID(1001);
        Robolectric.buildService(CoreService.class).create();
        // cleared, and no reconnect follows
        waitUntil(() -> "".equals(app.getMySharedPreference().getSessionKey()) && app.getMySharedPreference().getUserID() == 0
                && !MyServerHandler.self.onUse && !MyServerHandler.self.socketClient.isOnLine);
    }

    @Test
    public void exitIsWrittenBeforeTheSocketClosesSoTheSessionEnds() throws Exception {
        MyServerHandler h = login();
        String key = prefs.getSessionKey();
        h.login_Exit(key);
        // The key is cleared at once, before the server drops the session.
        assertEquals("", prefs.getSessionKey());
        waitUntil(() -> !server.isOnline(1001));
        // the same key again: the server ended that session, so Connect is refused
        prefs.setSessionKey(key);
        prefs.setUserID(1001);
        Robolectric.buildService(CoreService.class).create();
        waitUntil(() -> "".equals(prefs.getSessionKey()));
    }

    @Test
    public void receiverStartsTheServiceAndProbesTheLink() throws Exception {
        final MyServerHandler h = login();
        MyBroadcastReceiver r = new MyBroadcastReceiver();
        // A boot intent starts CoreService without checking whether it runs.
        r.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // unlock / package change: started only when CoreService is not running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CoreService.class);
        // ActivityManager now reports CoreService as running, so the unlock intent starts nothing;
        // once the list is emptied, a package change starts it again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        r.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        r.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the 5-minute alarm: heartbeats answered by the server keep a healthy link open
        final Field activeNum = MyServerHandler.class.getDeclaredField("activeNum");
        activeNum.setAccessible(true);
        Socket socket = h.socketClient.socket;
        for (int i = 0; i < 5; i++) {
            r.onReceive(app, new Intent("com.ymtx.xueyou.alarm"));
            waitUntil(() -> activeNum.getInt(h) == 0);
        }
        assertTrue(h.socketClient.isOnLine);
        assertTrue(socket == h.socketClient.socket);

        // nothing from the server for over 5 minutes: the link is dropped and made again
        prefs.setLastMessageTime("2026-01-01 00:00:00");
        r.onReceive(app, new Intent("com.ymtx.xueyou.alarm"));
        assertFalse(h.socketClient.isOnLine);
        waitUntil(() -> h.socketClient.isOnLine && h.socketClient.socket != socket);
    }

    @Test
    public void aWriteErrorEmptiesTheSendQueueInsteadOfSpinning() throws Exception {
        final MyServerHandler h = login();
        // Shutting the output makes the next write fail; the send queue must still drain to empty.
        h.socketClient.socket.shutdownOutput();
        h.socketClient.send(new PacketHead(0, 5, 1).getBytes());
        waitUntil(() -> h.socketClient.bufferList.isEmpty());
    }

    @Test
    public void schoolNoticeAndHomeworkAreStoredAnsweredNotifiedAndNotStoredTwice() throws Exception {
        final MyServerHandler h = login();
        Robolectric.buildService(CoreService.class).create();
        // The returned message IDs identify both the server's delivery records and the stored
        // rows.
        final long notice = server.pushSchoolNotice(1001, "教务处", "周五下午开会", "");
        final long homework = server.pushHomework(1001, 1002, 3001, 2, "练习册第5页");
        waitUntil(() -> server.getDelivery(notice).delivered && server.getDelivery(homework).delivered && notificationTitles().size() == 2);
        assertEquals("周五下午开会", one("select Content from Notice where Msg_ID=?", notice));
        assertEquals("练习册第5页", one("select Content from HomeWork where Msg_ID=? and CourseID=2", homework));
        // The notice is listed under type 2 by the teacher's ID, and the homework under type 3 by
        // course 2.
        assertEquals("周五下午开会", one("select PreviewMSG from Chat_List where TargetType=2 and Target_User_ID=1001"));
        assertEquals("练习册第5页", one("select PreviewMSG from Chat_List where TargetType=3 and Target_User_ID=2"));
        assertTrue(notificationTitles().containsAll(java.util.Arrays.asList("通知", "数学")));

        // the receipts were lost: the server sends both again on the next connect
        SchoolData.Delivery n = server.getDelivery(notice), w = server.getDelivery(homework);
        // Clearing both flags makes the server send each again on the next connect; an attempts
        // count of 2 with a single row in each table shows the repeat was not stored twice.
        n.delivered = false;
        w.delivered = false;
        dropAndWaitForConnect(h);
        waitUntil(() -> n.delivered && w.delivered);
        assertEquals(2, n.attempts);
        assertEquals(1, n("Notice"));
        assertEquals(1, n("HomeWork"));
    }

    @Test
    public void chatMessagesAreStoredAndAnUnknownSenderIsFetchedFirst() throws Exception {
        login();
        // Sender 2001 is already a family contact, so this message needs no fetch.
        final long known = server.pushChatMessage(2001, 1001, "老师好");
        waitUntil(() -> server.getDelivery(known).delivered && !notificationTitles().isEmpty());
        assertEquals("老师好", one("select MSG from Chat_History where Msg_ID=? and Target_User_ID=2001", known));
        assertEquals("老师好", one("select PreviewMSG from Chat_List where TargetType=0 and Target_User_ID=2001"));
        assertTrue(notificationTitles().contains("刘洋"));

        // 2004 is no family of this teacher's classes: fetched (G5), receipt 1, the server sends again
        assertNull(one("select UserName from Contacts_Family where UserID=2004"));
        final long unknown = server.pushChatMessage(2004, 1001, "我是周宇的家长");
        waitUntil(() -> server.getDelivery(unknown).delivered);
        // Two attempts show the server sent once more before the contact and the history row
        // appeared.
        assertEquals(2, server.getDelivery(unknown).attempts);
        assertEquals("周洁", one("select UserName from Contacts_Family where UserID=2004"));
        assertEquals("我是周宇的家长", one("select MSG from Chat_History where Msg_ID=?", unknown));

        // from a colleague; the user is in the chat with 2001: that one only rings, another one notifies
        colleagueSends(server, "下午开会");
        waitUntil(() -> one("select MSG from Chat_History where TargetType=1 and Target_User_ID=1002") != null
                && notificationTitles().contains("李强"));
        // Makes ChatActivity the top task with the current chat set to type 0 and ID 2001; the
        // message from 2001 then adds no notification and the one from 2002 adds one, so the count
        // grows by exactly one.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, "com.branolor.woxiao_teacher.ui.ChatActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        app.setCurrent_Chat_TargetType(0);
        app.setCurrent_Chat_TargetID(2001);
        int shown = notificationTitles().size();
        server.pushChatMessage(2001, 1001, "在吗");
        server.pushChatMessage(2002, 1001, "请假");
        waitUntil(() -> notificationTitles().contains("赵丽"));
        assertEquals(shown + 1, notificationTitles().size());
        // The open chat's message still updates its list preview.
        assertEquals("在吗", one("select PreviewMSG from Chat_List where TargetType=0 and Target_User_ID=2001"));
    }

    @Test
    public void subscriptionNewsIsFetchedByTaskServiceAndListed() throws Exception {
        login();
        server.pushSubscriptionNews("5c1d2e3f-0000-4000-8000-000000000001", "运动会通知", "下周举行运动会");
        final Intent[] task = new Intent[1];
        // The assignment inside the lambda keeps the matching intent for the lines after the wait;
        // non-matching started services are consumed on the way.
        waitUntil(() -> (task[0] = shadowOf(app).getNextStartedService()) != null
                && TaskService.class.getName().equals(task[0].getComponent().getClassName()));
        assertEquals(1001, task[0].getIntExtra("userId", 0));
        // The started service is only recorded, so the test runs TaskService itself with that
        // intent.
        Robolectric.buildIntentService(TaskService.class, task[0]).create().startCommand(0, 1);
        waitUntil(() -> n("Subscription") == 1 && one("select PreviewMSG from Chat_List where TargetType=5") != null);
        assertEquals(1, n("Subscription_NewsPackage"));
        assertEquals("运动会通知", one("select PreviewMSG from Chat_List where TargetType=5"));
    }

    @Test
    public void coreAndGuardServicesRestartEachOtherOverLoopback() throws Exception {
        org.robolectric.android.controller.ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        org.robolectric.android.controller.ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create().startCommand(0, 1);
        // guardSocket is private; it is non-null once the guard's connection reaches CoreService.
        final Field coreSide = CoreService.class.getDeclaredField("guardSocket");
        coreSide.setAccessible(true);
        final CoreService c = core.get();
        waitUntil(() -> coreSide.get(c) != null); // the guard connected to port 8910
        // Clearing the started services first means startedService sees only starts that follow
        // the destroy.
        shadowOf(app).clearStartedServices();
        guard.destroy(); // the guard's end closes: the core starts GuardService again
        waitUntil(() -> startedService(GuardService.class));
        // A fresh guard must connect to the same core before the core side is torn down in turn.
        guard = Robolectric.buildService(GuardService.class).create().startCommand(0, 1);
        waitUntil(() -> coreSide.get(c) != null);
        shadowOf(app).clearStartedServices();
        core.destroy(); // the core's end closes: the guard starts CoreService again
        waitUntil(() -> startedService(CoreService.class));
        guard.destroy();
    }

    @Test
    public void theGuardKeepsStartingCoreServiceWhileNothingListens() throws Exception {
        // No CoreService is listening, so the guard's failed connect leads it to start
        // CoreService, and it must keep retrying until one appears.
        org.robolectric.android.controller.ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();
        waitUntil(() -> startedService(CoreService.class)); // its connect to port 8910 failed
        org.robolectric.android.controller.ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        final Field coreSide = CoreService.class.getDeclaredField("guardSocket");
        coreSide.setAccessible(true);
        // The guard retried and reached the newly created core.
        waitUntil(() -> coreSide.get(core.get()) != null); // the guard tried again and connected
        core.destroy();
        guard.destroy();
    }

    @Test
    public void anInstallFiveSchemaVersionsOldGetsEveryLaterUpgradeStep() throws Exception {
        // Simulates an install at version 5 by dropping the later tables and columns, setting
        // version 5 and closing; the next open through WoXiaoDbHelper runs the upgrade.
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        // back to version 5: without the tables and columns of the steps 6 to 11
        for (String t : new String[]{"CustomModuleJson", "ADList", "Subscription", "Subscription_NewsPackage", "WKB"}) {
            db.execSQL("drop table " + t);
        }
        db.execSQL("alter table Users drop column TeacherMobileShort");
        db.execSQL("alter table Contacts_Teacher drop column TeacherMobileShort");
        db.execSQL("alter table Notice drop column imageIds");
        db.setVersion(5);
        db.close();
        WoXiaoDbHelper.getInstance(app).setCustomModuleJson(1001, 4, "[]"); // opens it: onUpgrade(5, 11)
        assertEquals("[]", WoXiaoDbHelper.getInstance(app).getCustomModuleJson(1001, 4));
        // These counts pass only if the dropped tables exist again.
        assertEquals("0", one("select count(*) from WKB"));
        assertEquals("0", one("select count(*) from Subscription_NewsPackage"));
        // SQLite matches column names regardless of case, so ImageIDs is the imageIds column
        // dropped above; the query compiles only if both columns were re-added, and the empty
        // tables give 0.
        assertEquals("0", one("select count(ImageIDs) + count(TeacherMobileShort) from Notice, Users"));
    }

    /**
     * Drains the started-service queue until the class matches; intents checked on the way are
     * lost, and it returns false when the queue is empty so waitUntil polls again.
     */
    private boolean startedService(Class<?> c) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (c.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }
}
