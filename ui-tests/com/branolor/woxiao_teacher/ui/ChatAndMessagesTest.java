package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.entity.SectEntity;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsActivity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsMessagesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** The screens added for tab 0 and the settings, logged in as the seed teacher 1001 against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndMessagesTest {
    private SchoolServer server;
    private MyApp app;
    private WoXiaoDbHelper db;
    private int uid;

    @Before
    public void setUp() throws Exception {
        server = new SchoolServer().start(0);
        app = (MyApp) RuntimeEnvironment.getApplication();
        app.getMySharedPreference().setServerAddress(server.getAddress());
        db = WoXiaoDbHelper.getInstance(app);
        final MyServerHandler handler = MyServerHandler.getInstance(app);
        handler.connectToServer();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return handler.getSocketClient().isOnLine;
            }
        });
        handler.login("13800000001", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                uid = app.getMySharedPreference().getUserID();
                return uid != 0 && !db.getContacts_FamilyList(uid).isEmpty();
            }
        });
    }

    @After
    public void tearDown() {
        MyServerHandler.getInstance(app).closeConnectServer();
        MyServerHandler.self = null;
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private MessagesEntity row(int msgType) {
        for (MessagesEntity m : db.getMessageList2(uid)) {
            if (m.getMsg_Type() == msgType) return m;
        }
        return null;
    }

    @Test
    public void chatSendsAndReceivesAndTab0ListsTheConversation() throws Exception {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("TargetID", 2001).putExtra("TargetType", 0).putExtra("Title", "刘洋");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        assertEquals(2001, app.getCurrent_Chat_TargetID());
        final ListView list = (ListView) chat.get().findViewById(R.id.id_chat_listview);
        ((EditText) chat.get().findViewById(R.id.id_chat_et_content)).setText("明天带尺子");
        chat.get().findViewById(R.id.id_chat_btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.getChats().isEmpty();
            }
        });
        assertEquals("明天带尺子", server.getChats().get(0).text);
        assertEquals(2001, server.getChats().get(0).toID);
        assertEquals(1, list.getAdapter().getCount());

        server.pushChatMessage(2001, 1001, "好的");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals(2, db.getChat_History_Count(uid, 2001, 0));
        assertEquals(0, row(0).getNoticeNum());
        chat.pause().stop().destroy();
        assertEquals(0, app.getCurrent_Chat_TargetID());

        Intent main = new Intent(app, MainActivity.class).setAction("LOGIN_ACTIVITY");
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ListView messages = (ListView) mainActivity.findViewById(R.id.id_messages_listview);
        View first = messages.getAdapter().getView(0, null, messages);
        assertEquals("刘洋", ((TextView) first.findViewById(R.id.id_item_messages_title)).getText().toString());
        assertEquals("好的", ((TextView) first.findViewById(R.id.id_item_messages_content)).getText().toString());
        first.performClick();
        Intent next = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2001, next.getIntExtra("TargetID", 0));
    }

    @Test
    public void noticeListMarksTheNoticeRead() throws Exception {
        final long msgID = server.pushSchoolNotice(1001, "教务处", "周五下午放假", "");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(2) != null;
            }
        });
        assertEquals(1, row(2).getNoticeNum());
        ActivityController<MessageDetailForList> list = Robolectric.buildActivity(MessageDetailForList.class).setup();
        ListView listView = (ListView) list.get().findViewById(R.id.id_messagedetailforlist_listview);
        assertEquals(1, listView.getAdapter().getCount());
        listView.getAdapter().getView(0, null, listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.getDelivery(msgID).read;
            }
        });
        list.pause();
        assertEquals(0, row(2).getNoticeNum());

        // deleting the notice conversation on tab 0 removes the row and the notices
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setAction("LOGIN_ACTIVITY")).setup().get();
        ListView messages = (ListView) main.findViewById(R.id.id_messages_listview);
        int position = 0;
        while (((MessagesEntity) messages.getAdapter().getItem(position)).getMsg_Type() != 2) position++;
        messages.getChildAt(position - messages.getFirstVisiblePosition()).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(2));
        assertEquals(0, db.getNotice_Count(uid));
    }

    @Test
    public void changePasswordAnswersWrongAndRightOldPassword() throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.id_changepwd_et_old)).setText("000000");
        ((EditText) activity.findViewById(R.id.id_changepwd_et_new1)).setText("abcdef");
        ((EditText) activity.findViewById(R.id.id_changepwd_et_new2)).setText("abcdef");
        activity.findViewById(R.id.id_changepwd_btn_submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("原密码不正确，修改失败", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.id_changepwd_et_old)).setText("123456");
        activity.findViewById(R.id.id_changepwd_btn_submit).performClick();
        final Activity a = activity;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myGroupsListAndOpenTheMembers() throws Exception {
        MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.id_mygroup_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("四年级老师(1)", ((TextView) row.findViewById(R.id.id_item_selector_item_tv_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyGroupMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("GROUPID", 0));
        assertEquals("四年级老师", next.getStringExtra("TITLE"));
    }

    @Test
    public void sectionPickerReturnsTheClassesNotYetTaught() throws Exception {
        List<SectEntity> sects = new ArrayList<SectEntity>();
        for (int appSectID = 1; appSectID <= 2; appSectID++) {
            SectEntity s = new SectEntity();
            s.setAppSectID(appSectID);
            s.setSectName(appSectID == 1 ? "小学" : "初中");
            sects.add(s);
        }
        Intent intent = new Intent(app, MyClsClassSelector_SectActivity.class).putExtra("SCHSECT", (Serializable) sects);
        final MyClsClassSelector_SectActivity activity = Robolectric.buildActivity(MyClsClassSelector_SectActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.id_myclsclass_selector_sect_listview);
        list.performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(MyClsClassActivity.MYCLSCLASS_CLASS, shadow.getResultCode());
        List<CrsClassEntity> classes = (List<CrsClassEntity>) shadow.getResultIntent().getSerializableExtra("SCHCLASS");
        assertEquals(1, classes.size());
        assertEquals("0701", classes.get(0).getClassID());
    }

    @Test
    public void subscriptionNewsListedAndOpened() throws Exception {
        server.pushSubscriptionNews("5c1d2e3f-0000-4000-8000-000000000001", "运动会通知", "下周三举行运动会");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(TaskService.class.getName(), task.getComponent().getClassName());
        Robolectric.buildService(TaskService.class, task).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(5) != null;
            }
        });
        SubscriptionsActivity subscriptions = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        ListView list = (ListView) subscriptions.findViewById(R.id.id_subscriptions_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, row(5).getNoticeNum());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("校园新闻", ((TextView) item.findViewById(R.id.id_item_messages_title)).getText().toString());
        item.performClick();
        Intent next = shadowOf(subscriptions).getNextStartedActivity();
        assertEquals(SubscriptionsMessagesActivity.class.getName(), next.getComponent().getClassName());

        SubscriptionsMessagesActivity articles = Robolectric.buildActivity(SubscriptionsMessagesActivity.class, next).setup().get();
        assertEquals("校园新闻", ((TextView) articles.findViewById(R.id.id_action_bar_title)).getText().toString());
        ListView articleList = (ListView) articles.findViewById(R.id.id_subscriptions_messages_listview);
        assertTrue(articleList.getAdapter().getCount() >= 1);
        assertEquals(0, db.getSubscriptionNewPackage(uid, 1, next.getStringExtra("SubscriptionID")).getNews());
    }
}
