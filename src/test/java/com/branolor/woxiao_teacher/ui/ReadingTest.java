/*
 * Robolectric tests of the teacher app's reading screens: school notices, one course's homework,
 * the sent-message status report, subscription article cards and the swipeable image viewer. Each
 * scenario logs in as the seeded teacher, has the test server push or receive content, waits until
 * the app's database or a list reflects it, then drives activities through ActivityController and
 * checks rows, started intents, toasts, dialogs and the clipboard. The helpers share the app, the
 * server and the database helper. row() lays a list out before searching it. Waits poll conditions
 * because pushes and uploads finish off the calling thread.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppTestBase;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.TaskService;
import com.branolor.woxiao_teacher.adapter.SubscriptionsMessageAdapter;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.HomeWorkEntity;
import com.branolor.woxiao_teacher.entity.Message_BodyEntity;
import com.branolor.woxiao_teacher.entity.MessagesEntity;
import com.branolor.woxiao_teacher.entity.NoticeEntity;
import com.branolor.woxiao_teacher.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsActivity;
import com.branolor.woxiao_teacher.ui.subscription.SubscriptionsMessagesActivity;
import com.branolor.woxiao_teacher.view.LoadMoreListView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Inherits app, server, login and waiting helpers from AppTestBase; every scenario starts from a
 * login as the seeded teacher except the adapter-only one.
 */
public class ReadingTest extends AppTestBase {
    /**
     * Base64 text of the picture that uploadImage decodes and writes to disk before sending.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGP4z8AARww4OQD1MQv1NXv7ggAAAABJRU5ErkJggg==";

    /** Uploads a picture the way the send screens do (PutImage 4) and returns the server's id. */
    private String uploadImage() throws Exception {
        // The same cache path is overwritten on every call, so repeated uploads send identical
        // bytes under one name.
        File f = new File(app.getCacheDir(), "up.png");
        FileOutputStream out = new FileOutputStream(f);
        out.write(Base64.getDecoder().decode(PNG));
        out.close();
        // One-element array so the anonymous handler can hand the id back; it stays null until the
        // reply arrives.
        final String[] id = new String[1];
        // The reply comes as a Message on a main-looper handler, and the server's id is taken from
        // the "Result" key of its data bundle.
        new MyHttpHandler(app).postFile(MyHttpHandler.getPutImageUrl(4, app.getMySharedPreference().getSessionKey()), f, "temp_upload",
                new Handler(Looper.getMainLooper()) {
                    public void handleMessage(Message msg) {
                        id[0] = msg.getData().getString("Result");
                    }
                }, 1);
        // Blocks until the handler has stored an id, so callers can join several ids right after
        // one another.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return id[0] != null;
            }
        });
        return id[0];
    }

    /**
     * Fixed subscription id, used both to push news for one account and to look up that account's
     * rows in the database.
     */
    private static final String SID = "5c1d2e3f-0000-4000-8000-000000000001";

    /**
     * Every assertion about stored notices, homework, subscriptions and unread counts reads
     * through this helper.
     */
    private WoXiaoDbHelper db() {
        return WoXiaoDbHelper.getInstance(app);
    }

    /** The list's laid-out row whose view textId shows text (starts with it), or null. */
    private static View row(ListView lv, int textId, String text) {
        // Without populateItems Robolectric has not laid out any rows, so getChildCount would be
        // 0. Only laid-out children are searched, which lets a caller assert that a row off the
        // first page is absent.
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = (TextView) lv.getChildAt(i).findViewById(textId);
            // A prefix match, and the first matching child wins. Rows with no view of that id are
            // skipped.
            if (tv != null && tv.getText().toString().startsWith(text)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** The conversation list's row of the given title, clicked: the intent it started. */
    private static Intent openRow(MainActivity m, String title) {
        // Throws a NullPointerException if no row has that title. getNextStartedActivity removes
        // the intent it returns, so each click's intent is read once.
        row((ListView) m.findViewById(R.id.id_messages_listview), R.id.id_item_messages_title, title).performClick();
        return shadowOf(m).getNextStartedActivity();
    }

    /** The unread count of the conversation row of that title, -1 without one. */
    private int unread(String title) {
        // Reads the stored conversation list of user 1001, not the screen, so it works whether or
        // not MainActivity has refreshed. The first row whose title matches gives the count.
        for (MessagesEntity m : db().getMessageList2(1001)) {
            if (m.getTitle().equals(title)) {
                return m.getNoticeNum();
            }
        }
        return -1;
    }

    /** Pushes n notices, the last one a second later (so it is the newest), and waits until the app holds inDb. */
    private void pushNotices(int n, int inDb, String last, String lastImages) throws Exception {
        // Sends n-1 plain notices titled 通知1 onward. With n = 1 the loop sends none and only the
        // last notice is pushed.
        for (int i = 1; i < n; i++) {
            server.pushSchoolNotice(1001, "教务处", "通知" + i, "");
        }
        // The pause of 1100 ms keeps the last notice's time more than a full second after the
        // others.
        Thread.sleep(1100);
        server.pushSchoolNotice(1001, "教务处", last, lastImages);
        // inDb is given separately because callers may have pushed other notices first. The first
        // scenario pushes one link notice and then 11 here, so it waits for 12.
        final int all = inDb;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return db().getNotice_Count(1001) == all;
            }
        });
    }

    /** The latest dialog's positive button (its click is handled through the main looper). */
    private static void confirm() {
        // The positive click posts work to the main looper, and idle() runs it so the deletion is
        // done before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Succeeds only once the view holds the image library's own drawable class, checked by simple
     * name. A placeholder drawable or no drawable keeps it polling, for up to 20 seconds.
     */
    private static void waitForPicture(final ImageView iv) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (iv.getDrawable() == null || !"PicassoDrawable".equals(iv.getDrawable().getClass().getSimpleName())) {
            // Fails with "picture not loaded" once the deadline has passed.
            assertTrue("picture not loaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso delivers in batches
        }
    }

    /**
     * Twelve notices are stored: the link notice (oldest), 通知1 to 通知10, and 最新通知 with one picture.
     * The list opens on the newest ten, two refreshes load the older two and then report that no
     * more exist, and every shown notice is marked read on the server. A link tap and a picture
     * tap follow, then a live push. The conversation row is then deleted.
     */
    @Test
    public void noticesFromTheirRowPagedMarkedReadWithLinksAndPicturesThenTheRowDeleted() throws Exception {
        Intent loggedIn = loginAsSeedTeacher();
        app.getMySharedPreference().setLastAppVersion(1); // no local "new version" notice among these
        String img = uploadImage();
        server.pushSchoolNotice(1001, "教务处", "http://www.example.com/a", "");
        pushNotices(11, 12, "最新通知", img);
        // MainActivity is built only after all 12 notices are stored, so its conversation row
        // starts with all of them unread.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup();
        assertEquals(12, unread("通知"));
        Intent open = openRow(main.get(), "通知");
        assertEquals(MessageDetailForList.class.getName(), open.getComponent().getClassName());
        ActivityController<MessageDetailForList> c = Robolectric.buildActivity(MessageDetailForList.class, open).setup();
        MessageDetailForList a = c.get();
        ListView lv = (ListView) a.findViewById(R.id.id_messagedetailforlist_listview);
        assertOnScreen(lv);
        View newest = row(lv, R.id.id_txt_content, "最新通知");
        assertEquals(10, lv.getAdapter().getCount());
        // Newest at the bottom: with 10 rows the newest sits at position 9.
        assertEquals(lv.getAdapter().getCount() - 1, lv.getPositionForView(newest));
        // The link notice is the oldest of 12, so it is not among the first page of ten.
        assertNull(row(lv, R.id.id_txt_content, "http"));
        a.onRefresh();
        assertEquals(12, lv.getAdapter().getCount());
        // Captured now, while the older page holding the link notice is laid out, to be tapped
        // later.
        TextView link = (TextView) row(lv, R.id.id_txt_content, "http").findViewById(R.id.id_txt_content);
        a.onRefresh();
        assertEquals("没有更多的通知了.", ShadowToast.getTextOfLatestToast());
        // Snapshot of every stored notice. The wait then requires the server to mark each one
        // read, and afterwards the local notify count must be 0.
        final List<NoticeEntity> shown = db().getNoticesList(1001);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (NoticeEntity n : shown) {
                    if (!server.getDelivery(n.getMsg_ID()).read) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertEquals(0, db().getNoticeNotifyNum(1001));

        // A down and an up at the same point is a real tap on the text's first characters, which
        // are the link, so the text's touch handling runs rather than performClick.
        link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/a", web.getStringExtra("OPEN_URL"));

        // The newest notice carries exactly one uploaded picture, so the viewer opens at index 0.
        ImageView thumb = (ImageView) row(lv, R.id.id_txt_content, "最新通知").findViewById(R.id.id_view_gridview_image);
        waitForPicture(thumb);
        thumb.performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewPegerZomeImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("IMAGE_INDEX", -1));

        // Final copy so the anonymous condition can read the list.
        final ListView live = lv;
        server.pushSchoolNotice(1001, "教务处", "刚到的通知", "");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // 12 shown plus the new push gives 13. The new notice lands at index 12, the
                // bottom, without a refresh.
                return live.getAdapter().getCount() == 13;
            }
        });
        assertEquals("刚到的通知", ((NoticeEntity) lv.getItemAtPosition(12)).getContent());

        // Closing the detail screen and cycling MainActivity makes the conversation list reload,
        // and the unread badge must be hidden.
        c.pause().stop().destroy();
        main.pause().resume();
        View noticesRow = row((ListView) main.get().findViewById(R.id.id_messages_listview), R.id.id_item_messages_title, "通知");
        assertEquals(View.GONE, noticesRow.findViewById(R.id.id_item_messages_notifly).getVisibility());

        // Long press opens a confirmation, and its positive button removes every notice of user
        // 1001.
        noticesRow.performLongClick();
        confirm();
        assertEquals(0, db().getNotice_Count(1001));
        // Another resume so the list drops the deleted row; unread() returns -1 once no stored row
        // has that title.
        main.pause().resume();
        assertEquals(-1, unread("通知"));
        assertNull(row((ListView) main.get().findViewById(R.id.id_messages_listview), R.id.id_item_messages_title, "通知"));
    }

    /**
     * Three uploads joined with "|" make one notice with three pictures. Tapping the second
     * picture opens the viewer on page index 1, shown as "2/3". Moving to index 2 shows "3/3", and
     * tapping a page closes the viewer.
     */
    @Test
    public void imageViewerSwipesANoticesPicturesFromTheTappedOne() throws Exception {
        loginAsSeedTeacher();
        pushNotices(1, 1, "三张图片", uploadImage() + "|" + uploadImage() + "|" + uploadImage());
        // Built without an intent, unlike the first scenario, and the notice still appears.
        ActivityController<MessageDetailForList> c = Robolectric.buildActivity(MessageDetailForList.class).setup();
        View r = row((ListView) c.get().findViewById(R.id.id_messagedetailforlist_listview), R.id.id_txt_content, "三张图片");
        ((ViewGroup) r.findViewById(R.id.id_linear_image)).getChildAt(1).findViewById(R.id.id_view_gridview_image).performClick();
        // The intent the picture tap started is reused verbatim to build the viewer, so the tapped
        // index travels through it.
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        ViewPegerZomeImageActivity v = Robolectric.buildActivity(ViewPegerZomeImageActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) v.findViewById(R.id.id_viewpager_zoom_viewpager);
        TextView index = (TextView) v.findViewById(R.id.id_viewpager_zoom_tv_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        // Only the pages the pager has created are children, and each must finish loading its
        // picture before the tap.
        for (int i = 0; i < pager.getChildCount(); i++) {
            waitForPicture((ImageView) pager.getChildAt(i));
        }
        pager.getChildAt(0).performClick();
        // A tap on a page finishes the viewer rather than starting anything.
        assertTrue(v.isFinishing());
    }

    /**
     * Eleven homework items go to course 1: 作业1 to 作业10 and then 最新作业, more than a second later.
     * The course row opens a chat-style list of the newest ten, with older pages on refresh. A
     * long press offers copy at index 0 and delete at index 1. Live pushes for this course appear
     * at once, and logging out returns to the login screen.
     */
    @Test
    public void homeworkOfOneCourseChatStyleWithOlderPagesCopyDeleteLivePushAndLogout() throws Exception {
        Intent loggedIn = loginAsSeedTeacher();
        for (int i = 1; i <= 10; i++) {
            server.pushHomework(1001, 1002, 3001, 1, "作业" + i);
        }
        Thread.sleep(1100);
        server.pushHomework(1001, 1002, 3001, 1, "最新作业");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return db().getHomeWork_Count(1001, 1) == 11;
            }
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup();
        Intent open = openRow(main.get(), "语文");
        // The clicked row carries its course id as the CourseID extra, here 1.
        assertEquals(1, open.getIntExtra("CourseID", 0));
        final HomeworkDetailForList a = Robolectric.buildActivity(HomeworkDetailForList.class, open).setup().get();
        // Opening the course's list already clears its unread count to 0.
        assertEquals(0, unread("语文"));
        final ListView lv = (ListView) a.findViewById(R.id.id_homework_detailforlist_listview);
        // First page: 10 of the 11, the newest last at position 9.
        assertEquals(10, lv.getCount());
        assertEquals("最新作业", ((HomeWorkEntity) lv.getItemAtPosition(9)).getContent());
        a.onRefresh();
        // The refresh result is handled on the main looper, so it is idled before counting: 10
        // plus the one older item gives 11.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, lv.getCount());
        a.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多的语文作业了.", ShadowToast.getTextOfLatestToast());

        View newest = row(lv, R.id.id_txt_content, "最新作业");
        int pos = lv.getPositionForView(newest);
        // The listener is called directly, with the row's position as both position and id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, newest, pos, pos);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Copy puts the item's text on the system clipboard as its first clip item.
        assertEquals("最新作业", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        lv.getOnItemLongClickListener().onItemLongClick(lv, newest, pos, pos);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Delete asks again, and after confirming both the stored count and the list drop from 11
        // to 10.
        confirm();
        assertEquals(10, db().getHomeWork_Count(1001, 1));
        assertEquals(10, lv.getCount());

        server.pushHomework(1001, 1002, 3001, 1, "刚推送的作业");
        server.pushHomework(1001, 1002, 3001, 2, "数学作业");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both pushes: course 2's homework is stored, yet only course 1's new
                // item joins this list, taking it from 10 to 11.
                return db().getHomeWork_Count(1001, 2) == 1 && lv.getCount() == 11;
            }
        });
        assertEquals("刚推送的作业", ((HomeWorkEntity) lv.getItemAtPosition(10)).getContent());
        // The item arriving while the course is open does not raise its unread count.
        assertEquals(0, unread("语文"));

        // The logout call alone, with the main looper idled, must start LoginActivity and finish
        // the open homework screen.
        MyServerHandler.getInstance(app).login_Exit(app.getMySharedPreference().getSessionKey());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sentReportCachedThenFromTheServerPagedByOffsetWithRowsOpeningTheirReports() throws Exception {
        Intent loggedIn = loginAsSeedTeacher();
        final String key = app.getMySharedPreference().getSessionKey();
        MyServerHandler h = MyServerHandler.getInstance(app);
        for (int i = 1; i <= 12; i++) {
            h.send_HomeWork(key, 1001, 10401, 1, "第" + i + "次作业", "", "");
        }
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.getSent().size() == 12;
            }
        });
        // Called before MainActivity is built, and the test then opens the 已发送 row from that
        // activity's list.
        h.addStatusReport("");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup();
        // Kept so a dialog opened by the long press would be caught by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row((ListView) main.get().findViewById(R.id.id_messages_listview), R.id.id_item_messages_title, "已发送").performLongClick();
        assertTrue("the sent row offers no delete", before == ShadowAlertDialog.getLatestAlertDialog());
        Intent open = openRow(main.get(), "已发送");
        ActivityController<StatusReportActivity> c = Robolectric.buildActivity(StatusReportActivity.class, open).setup();
        final LoadMoreListView lv = (LoadMoreListView) c.get().findViewById(R.id.id_status_report_listview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getCount() == 10;
            }
        });
        assertEquals(0, unread("已发送"));
        // Unlike the notice and homework lists, the newest entry is at the top, position 0.
        assertEquals("第12次作业", ((Message_BodyEntity) lv.getItemAtPosition(0)).getMsg());
        shadowOf(lv).populateItems();
        // With the rows laid out, an idle scroll state asks the list to load more. Counting
        // without footers, 10 plus the remaining 2 gives 12.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getCount() - lv.getFooterViewsCount() == 12;
            }
        });
        shadowOf(lv).populateItems();
        // A second idle scroll finds nothing more and shows the "没有数据了！" toast. The count is then
        // exactly 12, with no footer left.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "没有数据了！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(12, lv.getCount());

        Message_BodyEntity first = (Message_BodyEntity) lv.getItemAtPosition(0);
        View r = row(lv, R.id.id_item_status_report_content, "第12次作业");
        assertEquals("作业布置", ((TextView) r.findViewById(R.id.id_item_status_report_title)).getText().toString());
        lv.performItemClick(r, 0, 0);
        Intent web = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        // The report address ends with the session key and the batch number of the clicked entry.
        assertTrue(web.getStringExtra("OPEN_URL").endsWith("/message_report/detail2/" + key + "/" + first.getBatchNO()));
        c.pause().stop().destroy();

        // A 13th send after the screen is closed, so the reopened screen has something newer to
        // fetch.
        h.send_HomeWork(key, 1001, 10401, 1, "第13次作业", "", "");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.getSent().size() == 13;
            }
        });
        // Only create() runs. Position 0 still holds 第12次作业 from the stored list, and the wait
        // then expects the server's newer 第13次作业 to replace it.
        final ListView again = (ListView) Robolectric.buildActivity(StatusReportActivity.class, open).create().get().findViewById(R.id.id_status_report_listview);
        assertEquals("第12次作业", ((Message_BodyEntity) again.getItemAtPosition(0)).getMsg());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "第13次作业".equals(((Message_BodyEntity) again.getItemAtPosition(0)).getMsg());
            }
        });
    }

    @Test
    public void subscriptionsWithTheirLatestPackageOpenTheirArticleCardsAndClearTheirCounts() throws Exception {
        Intent loggedIn = loginAsSeedTeacher();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup();
        runTaskService();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.hasNews(1001); // the first run fetched and cleared the seeded package
            }
        });
        server.pushSubscriptionNews(SID, "新学期安排", "开学时间");
        runTaskService();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return db().getSubscription(1001, 1, SID) != null && db().getSubscriptionNewPackage(1001, 1, SID).getNews() == 2;
            }
        });
        // MainActivity reloads so the 资讯号 row reflects the stored subscription.
        main.pause().resume();
        Intent open = openRow(main.get(), "资讯号");
        ActivityController<SubscriptionsActivity> subs = Robolectric.buildActivity(SubscriptionsActivity.class, open).setup();
        // Opening the subscription list clears the 资讯号 unread count.
        assertEquals(0, unread("资讯号"));
        ListView lv = (ListView) subs.get().findViewById(R.id.id_subscriptions_listview);
        assertOnScreen(lv);
        View account = row(lv, R.id.id_item_messages_title, "校园新闻");
        assertEquals("新学期安排", ((TextView) account.findViewById(R.id.id_item_messages_content)).getText().toString());
        assertEquals("2", ((TextView) account.findViewById(R.id.id_item_messages_notifly)).getText().toString());
        account.performClick();
        Intent articles = shadowOf(subs.get()).getNextStartedActivity();
        // The account row passes its subscription id as the SubscriptionID extra.
        assertEquals(SID, articles.getStringExtra("SubscriptionID"));

        SubscriptionsMessagesActivity m = Robolectric.buildActivity(SubscriptionsMessagesActivity.class, articles).setup().get();
        ListView cards = (ListView) m.findViewById(R.id.id_subscriptions_messages_listview);
        assertOnScreen(cards);
        View card = row(cards, R.id.id_cardview_tv_title, "新学期安排");
        card.findViewById(R.id.id_card_view).performClick();
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("OPEN_URL").startsWith("https://mp.campus-news.example/article/"));
        // Opening an article card resets the stored news count of the package to 0, and after a
        // resume the badge is gone.
        assertEquals(0, db().getSubscriptionNewPackage(1001, 1, SID).getNews());
        subs.pause().resume();
        View cleared = row((ListView) subs.get().findViewById(R.id.id_subscriptions_listview), R.id.id_item_messages_title, "校园新闻");
        assertEquals(View.GONE, cleared.findViewById(R.id.id_item_messages_notifly).getVisibility());
        // long-press (consumed: its release opens no message list behind the dialog), confirm: the account's news is gone
        assertTrue(cleared.performLongClick());
        confirm();
        // After confirming, no new package is stored for that subscription.
        assertNull(db().getSubscriptionNewPackage(1001, 1, SID));
    }

    @Test
    public void articleCardsWithoutAPictureShowNoneOnAReusedRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String pic = "{\"keyID\":\"1\",\"title\":\"有图\",\"titleImage\":\"img1\"}";
        String none = "{\"keyID\":\"2\",\"title\":\"无图\",\"titleImage\":\"\"}";
        List<ArticlePackageEntity> packages = new ArrayList<ArticlePackageEntity>();
        for (String articles : new String[]{pic, none, pic + "," + none, none + "," + pic}) {
            // Only the articles array differs between packages, and titleImage is empty for the
            // article without a picture.
            packages.add(new Gson().fromJson("{\"keyID\":\"9\",\"publishTime\":\"2026-12-12 08:00:00\",\"articles\":[" + articles + "]}", ArticlePackageEntity.class));
        }
        SubscriptionsMessageAdapter adapter = new SubscriptionsMessageAdapter(host, packages);
        ListView parent = new ListView(host);
        for (int i = 0; i < 4; i += 2) { // the large card, then the card with a list: a picture, then none on the same row
            View row = adapter.getView(i, null, parent);
            ImageView img = (ImageView) row.findViewById(R.id.id_cardview_img);
            assertNotNull(img.getDrawable());
            // assertSame proves the adapter reused the given row rather than inflating a new one,
            // so the cleared image is the stale one.
            assertSame(row, adapter.getView(i + 1, row, parent));
            assertNull(img.getDrawable());
        }
    }

    /** Runs the TaskService the app last asked to start (after login or on subscription news). */
    private void runTaskService() throws Exception {
        // Holder so the anonymous condition can return the intent it found.
        final Intent[] task = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent i;
                // Drains every recorded service start and keeps the last TaskService one. Starts
                // already drained are not run again, so a second call needs a new start.
                while ((i = shadowOf(app).getNextStartedService()) != null) {
                    if (TaskService.class.getName().equals(i.getComponent().getClassName())) {
                        task[0] = i;
                    }
                }
                return task[0] != null;
            }
        });
        // The service is created with that exact intent and handled synchronously, so its work has
        // run by the time this returns.
        Robolectric.buildIntentService(TaskService.class, task[0]).create().handleIntent();
    }
}
