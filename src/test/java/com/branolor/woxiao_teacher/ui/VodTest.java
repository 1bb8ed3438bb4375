/*
 * Robolectric tests for the teacher's micro-lecture video screens: the tabbed VodActivity, the
 * details screen Vod_WKBCallbackActivity and the Vod_SelectorActivity list it opens. Each test
 * first calls login(), which signs in through the base class, points the app folder at a fresh
 * temporary directory and fetches the database helper. store() then writes a video file and its
 * row, and openVod() builds the list screen and drains the main looper. Upload results are checked
 * in two ways: through the base class's server record of received uploads, or, in one test,
 * through a throwaway local HTTP server the app is pointed at. store() needs db, so login() must
 * run first.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellatro.wk.sdk.extra.wkforthirdparty.WKMp4RecordActivity;
import com.branolor.woxiao_teacher.AppTestBase;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.wkb.WKBEntity;
import com.branolor.woxiao_teacher.ui.vod.Vod_SelectorActivity;
import com.branolor.woxiao_teacher.ui.vod.Vod_WKBCallbackActivity;
import com.branolor.woxiao_teacher.util.DesUtils;
import com.branolor.woxiao_teacher.view.WebView.FullscreenHolder;
import com.branolor.woxiao_teacher.view.WebView.MyWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import schoolserver.SchoolData;

/** Micro-lecture videos: recorder result, local list, details, upload, web "my videos". */
public class VodTest extends AppTestBase {
    /**
     * JUnit makes a new folder for every test and removes it afterwards, so video files and the
     * app folder never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    /**
     * Stays null until login() sets it, so store() and the assertions only work after login().
     */
    private WoXiaoDbHelper db;

    /** Logs in and sets the app folder the way WelcomeActivity does. */
    private void login() throws Exception {
        loginAsSeedTeacher();
        // Set before any activity is built, so every path the app derives, such as the recorder's
        // wkb folder or the per-teacher 1001/wkb folder, falls under the temporary root.
        app.getMySharedPreference().setAppSDCardPath(sd.getRoot().getPath());
        db = WoXiaoDbHelper.getInstance(app);
    }

    /** A stored video of the seed teacher with a file of the given size; details when sect > 0. */
    private WKBEntity store(String key, String title, int size, int sect) throws Exception {
        // The file is named after the key, for example k1.mp4, directly in the temporary root
        // rather than in the app's own per-teacher folder.
        File f = new File(sd.getRoot(), key + ".mp4");
        byte[] b = new byte[size];
        // The cast wraps i into a byte, so a 200 KiB file repeats the same 256-byte pattern; only
        // the length is checked later.
        for (int i = 0; i < size; i++) b[i] = (byte) i;
        Files.write(f.toPath(), b);
        // 1001 is the seed teacher's ID, which every query in these tests uses.
        db.insertWKB(1001, key, title, f.getPath(), System.currentTimeMillis());
        // Read back so the entity carries the fields the database fills in on insert.
        WKBEntity e = db.getWKB(1001, key);
        // With sect 0 the row has no author, section, course or price, which is exactly the case
        // where the upload button opens the details screen instead of uploading.
        if (sect > 0) {
            e.setAuther("张老师");
            e.setSectID(sect);
            e.setSectName("初一");
            // Takes the first course in the database, so the seed data must contain at least one
            // course.
            e.setCourseID(db.getCourseList().get(0).getCourseID());
            e.setPrice(3.5);
            db.updateWKB(e);
        }
        return e;
    }

    private VodActivity openVod() {
        // setup() runs create, start and resume, then idle() runs whatever those steps posted to
        // the main looper, such as filling the list.
        VodActivity a = Robolectric.buildActivity(VodActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.id_vod_localmanager_listview);
    }

    private static Intent details(WKBEntity e) {
        return new Intent().putExtra("path", e.getFilePath()).putExtra("keyID", e.getKeyID()).putExtra("title", e.getTitle());
    }

    private static void confirm() {
        // Needs a dialog to have been shown; the positive button is pressed and the looper drained
        // so that the deletion and the list refresh finish before the assertions.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchAndTheRecorderResultIsStoredAndOpened() throws Exception {
        login();
        VodActivity a = openVod();
        // Tab 2 shows the web view and hides the local list, and tab 1's indicator loses its
        // background; tab 1 reverses this and gives the indicator a solid colour.
        a.findViewById(R.id.id_vod_top_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.id_vod_webmanager_webview).isShown());
        assertFalse(list(a).isShown());
        assertNull(a.findViewById(R.id.id_vod_top_tab1_color).getBackground());
        a.findViewById(R.id.id_vod_top_tab1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list(a).isShown());
        assertFalse(a.findViewById(R.id.id_vod_webmanager_webview).isShown());
        assertEquals(0xff2b579a, ((ColorDrawable) a.findViewById(R.id.id_vod_top_tab1_color).getBackground()).getColor());

        // The record button starts the recorder for a result and hands it a save path in the app
        // folder's wkb directory, outside the teacher's own folder.
        a.findViewById(R.id.id_vod_btn_wkb).performClick();
        ShadowActivity.IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WKMp4RecordActivity.class.getName(), rec.intent.getComponent().getClassName());
        assertEquals(VodActivity.VOD_WKB, rec.requestCode);
        String tmp = sd.getRoot() + "/wkb/wk.mp4";
        assertEquals(tmp, rec.intent.getStringExtra(WKMp4RecordActivity.SAVE_VIDEO_PATH));
        // behind the recorder (it stops at the pen's blank UUID): its result
        Files.write(new File(tmp).toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(rec.intent, Activity.RESULT_OK, new Intent()
                .putExtra(WKMp4RecordActivity.SAVE_VIDEO_PATH, tmp).putExtra(WKMp4RecordActivity.SAVE_VIDEO_TITLE, "第一课"));

        List<WKBEntity> rows = db.getWKBList(1001);
        assertEquals(1, rows.size());
        WKBEntity row = rows.get(0);
        assertEquals("第一课", row.getTitle());
        // The recorded file is moved from root/wkb/wk.mp4 to root/1001/wkb/<keyID>.mp4, named
        // after the new row's key.
        assertEquals(sd.getRoot() + "/1001/wkb/" + row.getKeyID() + ".mp4", row.getFilePath());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(row.getFilePath()).toPath()));
        // Right after storing, the screen opens the details for the new video with the
        // VOD_CALLBACK request code and passes its path and key.
        ShadowActivity.IntentForResult cb = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Vod_WKBCallbackActivity.class.getName(), cb.intent.getComponent().getClassName());
        assertEquals(VodActivity.VOD_CALLBACK, cb.requestCode);
        assertEquals(row.getFilePath(), cb.intent.getStringExtra("path"));
        assertEquals(row.getKeyID(), cb.intent.getStringExtra("keyID"));
    }

    @Test
    public void localListShowsStoredVideosTapOpensLongPressDeletes() throws Exception {
        login();
        WKBEntity one = store("k1", "甲", 10, 0);
        store("k2", "乙", 10, 0);
        VodActivity a = openVod();
        ListView lv = list(a);
        assertEquals(2, lv.getAdapter().getCount());
        // Position 1 holds k1, the video stored first, so this row belongs to the entity kept in
        // one.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("甲", ((TextView) row.findViewById(R.id.id_item_vod_local_tv_title)).getText().toString());
        // The progress bar stays hidden while the video is not uploading.
        assertEquals(View.GONE, row.findViewById(R.id.id_item_vod_local_probar).getVisibility());

        // A tap opens the details as a plain activity start, not one for a result.
        row.findViewById(R.id.id_item_vod_local_item).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Vod_WKBCallbackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(one.getFilePath(), open.getStringExtra("path"));

        // A long press asks for confirmation; once confirmed, the file, the row and the list item
        // are all gone.
        row.findViewById(R.id.id_item_vod_local_item).performLongClick();
        confirm();
        assertFalse(new File(one.getFilePath()).exists());
        assertNull(db.getWKB(1001, "k1"));
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void detailsPickGradeAndSubjectAndSave() throws Exception {
        login();
        WKBEntity e = store("k1", "甲", 10, 0);
        Vod_WKBCallbackActivity d = Robolectric.buildActivity(Vod_WKBCallbackActivity.class,
                details(e).setClass(app, Vod_WKBCallbackActivity.class)).setup().get();
        // The author field is prefilled with the teacher's name from the database.
        assertEquals(db.getUserName(1001), ((EditText) d.findViewById(R.id.id_vod_wkbcallback_et_auther)).getText().toString());
        ((EditText) d.findViewById(R.id.id_vod_wkbcallback_et_title)).setText("二次函数");
        ((EditText) d.findViewById(R.id.id_vod_wkbcallback_et_description)).setText("讲解");
        ((EditText) d.findViewById(R.id.id_vod_wkbcallback_et_price)).setText("12.5");

        // grade: the sections from HTTP 14
        d.findViewById(R.id.id_vod_wkbcallback_sectid).performClick();
        // This local sd shadows the TemporaryFolder field of the same name for the rest of the
        // method.
        final ShadowActivity sd = shadowOf(d);
        // The section list arrives asynchronously, so the test waits until the selector has been
        // started before reading it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sd.peekNextStartedActivityForResult() != null;
            }
        });
        String[] sect = pick(d, sd.getNextStartedActivityForResult());
        assertEquals("小学", sect[0]); // the seed's first section, sectID 11
        // subject: the courses in the database
        d.findViewById(R.id.id_vod_wkbcallback_courseid).performClick();
        // No wait is needed here: the course list comes from the database, and the selector is
        // already started when the click returns.
        String[] course = pick(d, sd.getNextStartedActivityForResult());
        assertEquals(db.getCourseList().get(0).getCourseName(), course[0]);
        assertEquals(course[0], ((TextView) d.findViewById(R.id.id_vod_wkbcallback_tv_courseid)).getText().toString());

        // Saving finishes the screen with RESULT_OK and writes every edited field into the row for
        // k1.
        d.findViewById(R.id.id_action_bar_btn_right).performClick();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, sd.getResultCode());
        WKBEntity saved = db.getWKB(1001, "k1");
        assertEquals("二次函数", saved.getTitle());
        assertEquals(db.getUserName(1001), saved.getAuther());
        assertEquals("讲解", saved.getDescription());
        // A delta of 0 requires the parsed price to be exactly 12.5.
        assertEquals(12.5, saved.getPrice(), 0);
        assertEquals(11, saved.getSectID());
        assertEquals("小学", saved.getSectName());
        // course[1] is the selector's integer VALUE turned into a string by pick(), so it is
        // parsed back before the comparison.
        assertEquals(Integer.parseInt(course[1]), saved.getCourseID());
    }

    /** Starts the selector as asked, taps its first row, hands the answer back; returns TEXT, VALUE. */
    private String[] pick(Vod_WKBCallbackActivity d, ShadowActivity.IntentForResult asked) {
        assertEquals(Vod_SelectorActivity.class.getName(), asked.intent.getComponent().getClassName());
        Vod_SelectorActivity s = Robolectric.buildActivity(Vod_SelectorActivity.class, asked.intent).setup().get();
        ListView lv = (ListView) s.findViewById(R.id.id_vod_selector_listview);
        // The row view comes from the adapter itself, with position 0 and ID 0.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertTrue(s.isFinishing());
        Intent answer = shadowOf(s).getResultIntent();
        shadowOf(d).receiveResult(asked.intent, shadowOf(s).getResultCode(), answer);
        return new String[]{answer.getStringExtra("TEXT"), String.valueOf(answer.getIntExtra("VALUE", 0))};
    }

    @Test
    public void detailsPlayRefuseEmptyPriceAndDelete() throws Exception {
        login();
        // sect 2 makes the details complete, so the saved price of 3.5 shows in the field as
        // "3.5".
        WKBEntity e = store("k1", "甲", 10, 2);
        Vod_WKBCallbackActivity d = Robolectric.buildActivity(Vod_WKBCallbackActivity.class,
                details(e).setClass(app, Vod_WKBCallbackActivity.class)).setup().get();
        assertEquals("3.5", ((EditText) d.findViewById(R.id.id_vod_wkbcallback_et_price)).getText().toString());

        // Tapping the video fires an ACTION_VIEW intent typed video/mp4 whose data is the plain
        // file path.
        d.findViewById(R.id.id_vod_wkbcallback_video).performClick();
        Intent play = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(e.getFilePath(), play.getData().toString());

        ((EditText) d.findViewById(R.id.id_vod_wkbcallback_et_title)).setText(" ");
        d.findViewById(R.id.id_action_bar_btn_right).performClick();
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.id_vod_wkbcallback_et_title)).setText("乙");
        ((EditText) d.findViewById(R.id.id_vod_wkbcallback_et_price)).setText("");
        d.findViewById(R.id.id_action_bar_btn_right).performClick();
        assertEquals("请输入价格！", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertEquals("甲", db.getWKB(1001, "k1").getTitle());

        // Delete also asks for confirmation; once confirmed, the screen finishes and both the file
        // and the row are removed.
        d.findViewById(R.id.id_vod_wkbcallback_btn_delete).performClick();
        confirm();
        assertTrue(d.isFinishing());
        assertFalse(new File(e.getFilePath()).exists());
        assertNull(db.getWKB(1001, "k1"));
    }

    @Test
    public void uploadSendsFileAndDetailsShowsProgressThenDropsTheLocalCopy() throws Exception {
        login();
        // 200 * 1024 = 204800 bytes, big enough for the upload to report progress at least once
        // before it completes.
        final WKBEntity e = store("k1", "甲", 200 * 1024, 2);
        VodActivity a = openVod();
        final ListView lv = list(a);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.id_item_vod_local_btn_upload).performClick();

        // run the main looper one message at a time until a progress report has landed
        long end = System.currentTimeMillis() + 20000;
        // Tasks are run one at a time instead of calling idle(), so the loop stops at the first
        // progress report; idle() could also run the completion, which removes the row. When the
        // queue is empty the test sleeps briefly so the upload thread can post, and it fails after
        // 20 seconds.
        while (((WKBEntity) lv.getAdapter().getItem(0)).getProgress() == 0) {
            assertTrue("no progress", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ProgressBar bar = (ProgressBar) lv.getAdapter().getView(0, null, lv).findViewById(R.id.id_item_vod_local_probar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar shows a value between 1 and 100 inclusive.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() <= 100);

        // A finished upload removes the row, so an empty list means the upload is done.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 0;
            }
        });
        assertEquals(1, server.getVodUploads().size());
        SchoolData.VodUpload up = server.getVodUploads().get(0);
        assertEquals("xueyou-vod-in", up.bucket);
        // The object name is the upload folder plus <keyID>.mp4, here k1.mp4.
        assertEquals("weikebi_in/k1.mp4", up.object);
        assertEquals("甲", up.title);
        // The server received all 204800 bytes.
        assertEquals(200 * 1024, up.content.length);
        // userData is a JSON string carrying the teacher ID, the author, the section, the price
        // and the key as fileIndex.
        JsonObject user = JsonParser.parseString(up.userData).getAsJsonObject();
        assertEquals(1001, user.get("teacherID").getAsInt());
        assertEquals("张老师", user.get("auther").getAsString());
        assertEquals(2, user.get("sectID").getAsInt());
        assertEquals(3.5, user.get("price").getAsDouble(), 0);
        assertEquals("k1", user.get("fileIndex").getAsString());
        // After success the local file and the row are gone, and a toast names the uploaded title.
        assertFalse(new File(e.getFilePath()).exists());
        assertNull(db.getWKB(1001, "k1"));
        assertEquals("甲上传完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCredentialsOrAFailedUploadLeaveTheVideoFreeToUploadAgain() throws Exception {
        login();
        store("k1", "甲", 10, 2);
        // a VOD service that refuses the first credentials, then refuses the file (500)
        final List<String> asked = new ArrayList<String>();
        HttpServer vod = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vod.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                // The request body is read to the end before the response is sent.
                x.getRequestBody().readAllBytes();
                asked.add(x.getRequestMethod());
                byte[] b = ("{\"status\":\"" + (asked.size() == 1 ? "403" : "200") + "\"}").getBytes("UTF-8");
                x.sendResponseHeaders("PUT".equals(x.getRequestMethod()) ? 500 : 200, b.length);
                x.getResponseBody().write(b);
                x.close();
            }
        });
        vod.start();
        String address = server.getAddress();
        app.getMySharedPreference().setServerAddress("127.0.0.1:" + vod.getAddress().getPort());
        VodActivity a = openVod();
        ListView lv = list(a);
        View upload = lv.getAdapter().getView(0, null, lv).findViewById(R.id.id_item_vod_local_btn_upload);
        // First attempt: the credential request gets status 403, and the test waits for the toast
        // saying it failed.
        upload.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "请求STS服务失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Second attempt: the credentials are accepted but the file PUT gets 500, and the test
        // waits for the storage SDK's onfailed log line.
        upload.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("OSS-Android-SDK")) {
                    if (l.msg.startsWith("onfailed")) return true;
                }
                return false;
            }
        });
        // stop(0) shuts the server down without waiting for open exchanges.
        vod.stop(0);
        app.getMySharedPreference().setServerAddress(address);
        // Third attempt, against the base server: the same button still works after both failures,
        // and exactly one upload arrives.
        upload.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.getVodUploads().size() == 1;
            }
        });
    }

    @Test
    public void uploadWithoutDetailsOpensTheDetailsInstead() throws Exception {
        login();
        WKBEntity e = store("k1", "甲", 10, 0);
        VodActivity a = openVod();
        ListView lv = list(a);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.id_item_vod_local_btn_upload).performClick();
        // A video with no details is not uploaded; a toast appears and the details screen opens
        // for key k1.
        assertEquals("完善视频详细内容后再尝试上传", ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Vod_WKBCallbackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("k1", open.getStringExtra("keyID"));
        // The short sleep followed by idle() gives any stray background upload time to report, so
        // the empty upload record and the file that still exists are meaningful.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getVodUploads().isEmpty());
        assertTrue(new File(e.getFilePath()).exists());
    }

    @Test
    public void webTabLoadsMyVideosWithTheSessionHeaderAndBackLeavesFullScreen() throws Exception {
        login();
        VodActivity a = openVod();
        a.findViewById(R.id.id_vod_top_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyWebView web = (MyWebView) a.findViewById(R.id.id_vod_webmanager_webview);
        // Opening the web tab loads the teacher's video page with extra headers: usertype 1 and
        // the session key encrypted with DES, which decrypts back to the stored key.
        assertEquals("http://v.portal-two.example/myvod", shadowOf(web).getLastLoadedUrl());
        Map<String, String> h = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("1", h.get("usertype"));
        assertEquals(app.getMySharedPreference().getSessionKey(), DesUtils.decryptDES(h.get("sessionkey")));

        // A one-element array, because the anonymous callback can only write to a final local
        // variable.
        final boolean[] hidden = new boolean[1];
        // Calling the chrome client directly simulates a page going full screen: the holder is
        // added to the window and shown, and the web view becomes invisible.
        web.getMyWebChromeClient().onShowCustomView(new View(a), new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        View full = fullScreen(a);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // The first back press leaves full screen: it calls the callback, removes the holder from
        // view and shows the web view, without finishing. Only the second press finishes the
        // activity.
        back(a);
        assertTrue(hidden[0]);
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    private static void back(Activity a) {
        // A down event followed by an up event, so handlers that act on either one see a full key
        // press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The full-screen holder the web fragment put on the window. */
    private static View fullScreen(Activity a) {
        // Only the direct children of the window's decor view are searched; null means no holder
        // was added.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FullscreenHolder) return decor.getChildAt(i);
        }
        return null;
    }
}
