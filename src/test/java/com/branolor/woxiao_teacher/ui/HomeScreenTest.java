/*
 * Robolectric tests of the home screen. Each test first logs in the seed teacher through the login
 * screen and builds MainActivity from the intent that login started. The tests then click tabs,
 * rows and dialog buttons, send server pushes and connectivity broadcasts, and check the visible
 * fragment, list rows, unread label, notifications, started services and activities, and database
 * values read with CoreLinkTest.one. The main looper is idled before reading state that posted
 * work changes, and waitUntil covers work that completes elsewhere.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppTestBase;
import com.branolor.woxiao_teacher.CoreLinkTest;
import com.branolor.woxiao_teacher.CoreService;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.weyye.hipermission.PermissionActivity;

/** The home screen: tabs, permission prompt, conversation list, unread count, notifications, update check. */
public class HomeScreenTest extends AppTestBase {

    /** Logs in the seed teacher, closes the finished login screen, opens the home screen as login does. */
    private MainActivity home() throws Exception {
        // typeLogin fills in and submits the seed teacher's credentials, so the login succeeds and
        // starts loading data.
        final ActivityController<LoginActivity> c = typeLogin("13800000001", "123456");
        // Waiting for isFinishing alone is not enough, because the family contacts are still
        // loading after login; the count comes back as a string, hence the comparison with "0".
        waitUntil(() -> c.get().isFinishing() && !"0".equals(CoreLinkTest.one(app, "select count(*) from Contacts_Family")));
        // The intent that login handed to the system is reused, so MainActivity gets the same
        // action and extras as after a real login.
        Intent started = shadowOf(c.get()).getNextStartedActivity();
        c.destroy();
        // setup runs create, start, resume and makes the activity visible, so the tabs and the
        // first fragment exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /**
     * Returns the visible fragment, or null if none is visible; the idle first lets a pending tab
     * transaction commit, so a tab clicked just before is reflected.
     */
    private Fragment shown(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    /**
     * Lists every notification posted through the app's NotificationManager, as recorded by its
     * shadow; cancelled ones drop out, which the tap test relies on.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Checks that the home screen opens on the messages tab, starts both background services and
     * switches among the four tabs with the pressed colour following the chosen tab. It also
     * checks that granting only the first requested permission produces the warning toast.
     */
    @Test
    public void fourTabsSwitchAndThePermissionPromptReports() throws Exception {
        MainActivity a = home();
        assertTrue(shown(a) instanceof MessagesFragment);
        List<String> started = new ArrayList<>();
        // Drains every recorded service start until the shadow returns null; order is not checked,
        // only that both classes appear.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.containsAll(Arrays.asList(CoreService.class.getName(), TaskService.class.getName())));
        // The pressed colour is read once as an int and compared with the tab label's current text
        // colour.
        int pressed = a.getResources().getColor(R.color.color_bottom_text_press);
        a.findViewById(R.id.id_tab_found).performClick();
        assertTrue(shown(a) instanceof FoundFragment);
        assertEquals(pressed, ((TextView) a.findViewById(R.id.id_tab_found_tv)).getCurrentTextColor());
        a.findViewById(R.id.id_tab_settings).performClick();
        assertTrue(shown(a) instanceof SettingsFragment);
        a.findViewById(R.id.id_tab_contacts).performClick();
        assertTrue(shown(a) instanceof ContactsFragment);
        // After the move to contacts, the found label must have lost the pressed colour, which
        // shows that the previous tab is reset.
        assertFalse(pressed == ((TextView) a.findViewById(R.id.id_tab_found_tv)).getCurrentTextColor());
        a.findViewById(R.id.id_tab_messages).performClick();
        assertTrue(shown(a) instanceof MessagesFragment);

        // the prompt lists what is missing; camera allowed, the rest refused: the home screen says so
        Intent prompt = shadowOf(app).getNextStartedActivity();
        while (!PermissionActivity.class.getName().equals(prompt.getComponent().getClassName())) prompt = shadowOf(app).getNextStartedActivity();
        // Building PermissionActivity from its recorded intent shows its explanation dialog, which
        // is then the latest AlertDialog.
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("拍照"));
        // The idle after the click lets the posted permission request run before it is read back.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(p).getLastRequestedPermission().requestedPermissions;
        assertEquals(5, asked.length);
        // A new int array holds zeros, which equal PERMISSION_GRANTED, so index 0 stays granted
        // and indices 1 to 4 become denied: one granted, four denied.
        int[] results = new int[asked.length];
        for (int i = 1; i < results.length; i++) results[i] = PackageManager.PERMISSION_DENIED;
        // The results are delivered directly, as the system's reply would be, and the handler
        // shows the toast checked next.
        p.onRequestPermissionsResult(1, asked, results);
        assertEquals("你未允许学优的手机权限申请，会导致部分功能不能正常使用！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that the conversation list grows from two rows to six as the server pushes a notice,
     * homework and two chats, with the unread total on the tab and in a badge broadcast. It then
     * checks each row's title, preview, time, count and target screen, and that deleting the
     * notices row by long press clears the notices from the database.
     */
    @Test
    public void conversationRowsShowPreviewTimeUnreadOpenTheirScreenAndDelete() throws Exception {
        // a home launcher that takes badge counts
        PackageManager pm = app.getPackageManager();
        // The fake launcher entry is registered for both the home query and the badge action, so
        // both lookups resolve to it.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "fr.neamar.kiss";
        launcher.activityInfo.name = "fr.neamar.kiss.MainActivity";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(pm).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

        final MainActivity a = home();
        // CoreService is created explicitly because Robolectric records startService calls without
        // running the service.
        Robolectric.buildService(CoreService.class).create();
        final TextView unread = (TextView) a.findViewById(R.id.id_tab_messages_notify);
        final ListView list = (ListView) a.findViewById(R.id.id_messages_listview);
        // the sent-reports row from the login, and the update check's system notice (this version, first seen)
        waitUntil(() -> list.getAdapter().getCount() == 2 && "1".equals(unread.getText().toString()));

        // MainActivity started TaskService (the subscriptions); then the server pushes a notice, homework and a chat
        Intent task = shadowOf(app).getNextStartedService();
        while (!TaskService.class.getName().equals(task.getComponent().getClassName())) task = shadowOf(app).getNextStartedService();
        // Runs the recorded TaskService intent in the test, with flags 0 and start id 1.
        Robolectric.buildIntentService(TaskService.class, task).create().startCommand(0, 1);
        server.pushSchoolNotice(1001, "教务处", "周五下午开会", "");
        server.pushHomework(1001, 1002, 3001, 2, "练习册第5页");
        server.pushChatMessage(2001, 1001, "老师好");
        CoreLinkTest.colleagueSends(server, "下午开会");
        // Six rows and 5 unread: the notices row now holds the system notice and the school notice
        // (2), homework 1, each chat row 1, and the sent-reports and subscriptions rows add no
        // count, so 2+1+1+1 = 5.
        waitUntil(() -> list.getAdapter().getCount() == 6 && "5".equals(unread.getText().toString()));
        assertEquals(View.VISIBLE, unread.getVisibility());
        // The loop keeps overwriting, so the last badge broadcast wins; a missing extra yields -1
        // and fails the check.
        Intent badge = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) badge = i;
        }
        assertEquals(5, badge.getIntExtra("badge_count", -1));

        // Rows are matched by title because their order is not checked; a null third entry means
        // that row's unread label is not checked, and opens is aligned with rows by index.
        String[][] rows = {{"通知", "周五下午开会", "2"}, {"数学", "练习册第5页", "1"}, {"刘洋", "老师好", "1"}, {"李强", "下午开会", "1"}, {"已发送", "[已发送的通知与状态报告]", null}, {"资讯号", "期末考试安排", null}};
        Class<?>[] opens = {MessageDetailForList.class, HomeworkDetailForList.class, ChatActivity.class, ChatActivity.class, StatusReportActivity.class, SubscriptionsActivity.class};
        ListAdapter ad = list.getAdapter();
        // A manual measure and layout at 480 by 2000 makes the ListView create child views for all
        // six rows; without it getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < ad.getCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.id_item_messages_title)).getText().toString();
            for (int r = 0; r < rows.length; r++) {
                if (!rows[r][0].equals(title)) continue;
                assertEquals(rows[r][1], ((TextView) row.findViewById(R.id.id_item_messages_content)).getText().toString());
                assertTrue(((TextView) row.findViewById(R.id.id_item_messages_sdate)).getText().length() > 0);
                if (rows[r][2] != null) assertEquals(rows[r][2], ((TextView) row.findViewById(R.id.id_item_messages_notifly)).getText().toString());
                row.performClick();
                assertEquals(opens[r].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
                // A matched entry is replaced by one with an empty title, so it cannot match
                // twice, and the final loop can check that every expected row was seen.
                rows[r] = new String[]{""};
            }
        }
        // Any expected row that never appeared still carries its title and fails here.
        for (String[] r : rows) assertEquals("", r[0]);

        // long-press the notices row (consumed: its release opens nothing behind the dialog), confirm: the row and the notices are gone
        int at = 0;
        while (!"通知".equals(((TextView) list.getChildAt(at).findViewById(R.id.id_item_messages_title)).getText().toString())) at++;
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(list.getChildAt(at).performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the deletion posted by the dialog reach the adapter before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Five rows remain once the notices row goes, the Notice table is empty, and the Chat_List
        // query for TargetType 2 yields null.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("0", CoreLinkTest.one(app, "select count(*) from Notice"));
        assertNull(CoreLinkTest.one(app, "select PreviewMSG from Chat_List where TargetType=2"));
    }

    /**
     * Moves to the contacts tab so that a pushed notice arrives while the messages tab is hidden.
     * It then checks the notification's title and tap intent, that opening MainActivity with that
     * intent shows the messages tab, and that doing so removes the notification.
     */
    @Test
    public void aNotificationShownWhileAwayOpensTheMessagesTab() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.id_tab_contacts).performClick();
        server.pushSchoolNotice(1001, "教务处", "周五下午开会", "");
        waitUntil(() -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals("通知", n.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent wrapped in the PendingIntent, which is what a tap would
        // deliver.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("NOTIFICCATION", tap.getAction());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(shown(opened) instanceof MessagesFragment);
        assertTrue(notifications().isEmpty());
    }

    /**
     * Drives the network label through three states: no active network shows the offline text, a
     * connected Wi-Fi network hides the label, and a stopped server shows the reconnecting text.
     */
    @Test
    public void networkStateShowsOfflineOnlineAndReconnecting() throws Exception {
        final MainActivity a = home();
        Robolectric.buildService(CoreService.class).create();
        final TextView state = (TextView) a.findViewById(R.id.id_messages_tv_network);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With the active network set to null, the CONNECTIVITY_ACTION broadcast makes receivers
        // read back a state with no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.messages_network_off), state.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The socket must also be authenticated, so that stopping the server next really drops a
        // live link.
        waitUntil(() -> state.getVisibility() == View.GONE && MyServerHandler.self.socketClient.isAuth);

        // The device still reports Wi-Fi, so losing the server shows the reconnecting text rather
        // than the offline one.
        server.stop();
        waitUntil(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.messages_network_connect), state.getText().toString());
    }

    /**
     * A versionCode below the server's gives the update dialog and no notice. A versionCode equal
     * to the server's, on a second home screen, gives no dialog, a system notice with Msg_ID 0,
     * and a stored last version of 1.
     */
    @Test
    public void updateCheckShowsTheDialogForANewerVersionAndASystemNoticeForTheSameOne() throws Exception {
        // Changes the PackageInfo from which the app reads its own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MainActivity a = home(); // app version 0, the server has 1
        // String.valueOf turns a missing title into "null", so the comparison fails instead of
        // throwing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "软件版本更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertNull(CoreLinkTest.one(app, "select Content from Notice"));

        // Clearing the recorded dialogs lets the later null check show that the second start
        // opened none.
        ShadowAlertDialog.reset();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        final ListView list = (ListView) Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup().get()
                .findViewById(R.id.id_messages_listview);
        // Two rows: sent reports, plus the notices row holding the new system notice.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("系统通知", CoreLinkTest.one(app, "select Send_UserName from Notice where Msg_ID=0"));
        assertEquals(1, app.getMySharedPreference().getLastAppVersion());
    }
}
