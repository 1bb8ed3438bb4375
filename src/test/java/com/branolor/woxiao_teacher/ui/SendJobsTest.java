/*
 * Robolectric tests that drive the three send screens (homework to a class, a notice to families,
 * a notice to colleagues) against the test server that `AppTestBase` supplies as `server`. Most
 * tests first go through the welcome screen and the seed teacher's login. They then fill a form
 * through its pickers, check the toast for each missing field, send, and read back what the server
 * stored through `getSent` and `getImage`. The private helpers share three kinds of state: the
 * main looper, which they drain after each click so posted work runs; the latest toast, alert and
 * static loading dialog, which the wait helpers poll; and the server address in the preferences,
 * which is switched to an unreachable port to make an upload fail. A few tests check smaller parts
 * directly: the homework packet layout, day counting and the class list adapter.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppTestBase;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.WelcomeActivity;
import com.branolor.woxiao_teacher.adapter.MyClsClassAdapter;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.entity.CrsClassEntity;
import com.branolor.woxiao_teacher.protocol.HomeWrok_TeacherToFamily;
import com.branolor.woxiao_teacher.protocol.Login;
import com.branolor.woxiao_teacher.protocol.MsgFMTdeclare;
import com.branolor.woxiao_teacher.util.ACache;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.DateUtils;
import com.branolor.woxiao_teacher.view.AutoSaveEditText;
import com.branolor.woxiao_teacher.view.LoadingDialog;
import com.branolor.woxiao_teacher.view.SwitchButton.SwitchButton;
import com.branolor.woxiao_teacher.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import schoolserver.SchoolData;

/** Homework to a class, notices to families and to colleagues: pickers, photos, drafts, send. */
public class SendJobsTest extends AppTestBase {

    /** A JPEG in the app's files; with rot90 its EXIF says "turn 90 degrees". */
    private String photo(String name, int w, int h, boolean rot90) throws Exception {
        // Maps the flag onto the int overload, where 0 means no EXIF orientation is written.
        return photo(name, w, h, rot90 ? ExifInterface.ORIENTATION_ROTATE_90 : 0);
    }

    /** A JPEG in the app's files; a non-zero orientation is written to its EXIF. */
    private String photo(String name, int w, int h, int orientation) throws Exception {
        // The file goes in the app's private files dir, so the returned path can be handed to the
        // screens the same way a picked gallery path is.
        File f = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // The bitmap is blank, so only its width and height matter to the tests, for example
        // 1300x700 to check scaling and rotation.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // EXIF is written after the JPEG is closed because `ExifInterface` rewrites the finished
        // file in place.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return f.getPath();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // `setup()` runs create, start, resume and visible, so the returned activity is laid out
        // and its views can be clicked at once.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Clicks often post their work to the main looper. Idling it here lets toasts, dialogs and
        // started screens appear before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(AdapterView<?> list, int pos) {
        // Builds a fresh view for the row and passes the position as the item id too. Listeners
        // that read the list's own child views would not see this row.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the sender started last, checked to be of class c. */
    private static Intent started(Activity from, Class<?> c) {
        // `getNextStartedActivity` takes the intent off the shadow's queue, so each call returns
        // the next screen started. Callers that must not lose it use `peekNextStartedActivity`
        // instead.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Hands the picker's result back to the screen that started it, as the system does. */
    private static void giveBack(Activity to, Intent request, Activity picker) {
        // The picker must have called `finish()` after setting its result, just as a real confirm
        // does, or the result would not reach the caller on a device.
        assertTrue(picker.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image picker returns these paths (RESULT_OK, EXTRA_RESULT) for the add tile. */
    private static void pickPhotos(Activity to, int gridId, String... paths) {
        // Position 0 of a photo grid is the add tile while the grid takes photos, and tapping it
        // starts the image picker.
        clickRow((GridView) to.findViewById(gridId), 0);
        Intent req = started(to, MultiImageSelectorActivity.class);
        // Each screen asks the picker for at most 5 images.
        assertEquals(5, req.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        Intent data = new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<String>(Arrays.asList(paths)));
        shadowOf(to).receiveResult(req, Activity.RESULT_OK, data);
        // The grid holds the picked photos plus the add tile: two paths give a count of 3.
        assertEquals(paths.length + 1, ((GridView) to.findViewById(gridId)).getAdapter().getCount());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown since the last `ShadowAlertDialog.reset()`.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private SQLiteDatabase db() {
        return DBHelper.getInstance(app).getWritableDatabase();
    }

    /**
     * Reads column 0 of the first row, so the query must return one row whose first column is an
     * int, such as `select count(*)`.
     */
    private int sql(String countQuery) {
        Cursor c = db().rawQuery(countQuery, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Runs the app until the latest alert's message holds msg. */
    private void waitAlert(final String msg) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // `alert()` is called again for the `contains` check, which is harmless because it
                // only reads the latest dialog.
                return alert() != null && alert().contains(msg);
            }
        });
    }

    /** Clicks (alerts shown before forgotten) and waits for the alert holding msg. */
    private void clickForAlert(Activity a, int id, String msg) throws Exception {
        // Without the reset, an earlier alert with the same message would end the wait before this
        // click had been answered.
        ShadowAlertDialog.reset();
        click(a, id);
        waitAlert(msg);
    }

    /** Turns the important switch on; waits for the check's answer (the loading dialog gone). */
    private void important(SwitchButton sw) throws Exception {
        // Resets alerts so that the refusal message the caller reads afterwards belongs to this
        // check and not to an earlier one.
        ShadowAlertDialog.reset();
        sw.setChecked(true);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // `LoadingDialog.mDialog` is static and is read here as null once the server's
                // answer to the important check has been handled.
                return LoadingDialog.mDialog == null;
            }
        });
    }

    /** Runs the app until its latest toast reads msg. */
    private void waitToast(final String msg) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return msg.equals(toast());
            }
        });
    }

    /** Runs the app until the screen has started another one. */
    private void waitStarted(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
    }

    /** Taps a row of a tick list (on its own click area where it has one). */
    private static void tick(ListView list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
        // Some tick rows give only an inner area a click listener. Clicking the whole row there
        // would not toggle anything, so that area is used when it listens.
        View area = row.findViewById(R.id.id_view_selector_itme_rl);
        (area != null && area.hasOnClickListeners() ? area : row).performClick();
    }

    /** Opens the multi class picker from SendNotice, toggles these rows, confirms. */
    private void toggleClasses(SendNotice a, int... rows) throws Exception {
        click(a, R.id.id_sendnotice_btn_sect);
        waitStarted(a);
        Intent req = started(a, MyClsClassSelectorActivity.class);
        // `VIEWTYPE` 99 is what SendNotice sends for its picker. The homework screen sends 88 for
        // its one-class picker.
        assertEquals(99, req.getIntExtra("VIEWTYPE", 0));
        MyClsClassSelectorActivity picker = open(MyClsClassSelectorActivity.class, req);
        for (int r : rows) {
            tick((ListView) picker.findViewById(R.id.id_myclass_selector_listview), r);
        }
        // The picker's right action bar button confirms the ticks and is expected to finish it
        // with a result, which `giveBack` then checks.
        click(picker, R.id.id_action_bar_btn_right);
        giveBack(a, req, picker);
    }

    /**
     * Sends with photos; the first upload's answer is let in, then the network goes so the second
     * comes back as "-1" ("上传失败"); with the network back a second send goes out in full.
     */
    private void sendWithUploadLost(Activity a) throws Exception {
        // The real address is kept so it can be restored after the simulated loss.
        String address = server.getAddress();
        a.findViewById(R.id.id_action_bar_right_tvbutton).performClick();
        // The send is clicked without idling. The loop then sleeps until the main looper has work,
        // which is taken to mean the first upload's answer has come in, and it fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Port 1 on localhost is pointed at so the next upload cannot connect, and the toast below
        // checks that it failed.
        app.getMySharedPreference().setServerAddress("127.0.0.1:1");
        waitToast("上传失败");
        // After a failed upload the loading dialog must be closed, or the screen would stay
        // blocked.
        assertEquals(null, LoadingDialog.mDialog);
        app.getMySharedPreference().setServerAddress(address);
        // With the real address back, the same form is sent again. It has to succeed in full, so
        // the test afterwards reads this send as the first in `getSent()`.
        clickForAlert(a, R.id.id_action_bar_right_tvbutton, "发送成功");
    }

    /** A colleague's phone: logs in on its own connection (the app's Login packet). */
    private Socket colleague(String mobile, String password) throws Exception {
        // A second connection to the test server stands for a colleague's phone that is online
        // while the app sends.
        Socket s = new Socket("127.0.0.1", server.getPort());
        // The 20 s read timeout makes `readPacket` fail rather than hang when nothing is
        // delivered.
        s.setSoTimeout(20000);
        s.getOutputStream().write(new Login(mobile, password, "test", 1, 1, "").getBytes());
        // The int at offset 4 of the server's reply to the login has to be 2.
        assertEquals(2, BitConverter.bytes2Int(readPacket(s), 4));
        return s;
    }

    /** The next packet on the connection, head included. */
    private static byte[] readPacket(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        // Every packet starts with a 12-byte head.
        byte[] head = new byte[12];
        in.readFully(head);
        // The int at offset 0 of the head is the whole packet's length, head included. The buffer
        // is sized to it with the head already copied in, so a length of 100 leaves 88 bytes still
        // to read.
        byte[] p = Arrays.copyOf(head, BitConverter.bytes2Int(head, 0));
        // Fills the body after the head with exactly the remaining bytes, so the next call starts
        // on the following packet.
        in.readFully(p, 12, p.length - 12);
        return p;
    }

    /** The app as started, then the seed teacher logs in. */
    private void start() throws Exception {
        welcome();
        loginAsSeedTeacher();
    }

    /** On a device with its card mounted the welcome screen lays out the app's folders. */
    private void welcome() {
        // Marks external storage as mounted so the welcome screen can lay out the app's folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700)); // the splash runs out
        // Checks that the splash handed over to the login screen, and takes that intent off the
        // queue.
        started(splash, LoginActivity.class);
        ACache.get(app).put("homework", ""); // ACache is one per process: no draft from another test
    }

    @Test
    public void sendHomework_classCourseSignatureDraftPhotos_storedWithImageIds() throws Exception {
        start();
        // Clears earlier rows of target type 4 so the count after the send below is exactly 1.
        db().execSQL("delete from Chat_List where TargetType=4");
        SendHomeWork a = open(SendHomeWork.class, new Intent());
        // The first send, with nothing filled in, is refused on the course first.
        click(a, R.id.id_action_bar_right_tvbutton);
        assertEquals("请选择科目...", toast());

        // the course is recognised from the text; the draft is kept 3 s after the last key
        AutoSaveEditText et = (AutoSaveEditText) a.findViewById(R.id.id_sendhomework_et_content);
        // No course was picked, yet setting this text makes the course label show "数学", taken from
        // the text.
        et.setText("数学练习第5页，看照片");
        assertEquals("数学", text(a, R.id.id_sendhomework_tv_course));
        // Three seconds of looper time pass with no key, which is enough for the draft to be
        // written to `ACache` under "homework".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("数学练习第5页，看照片", ACache.get(app).getAsString("homework"));
        click(a, R.id.id_action_bar_right_tvbutton);
        assertEquals("请选择班级...", toast());

        // Closing and reopening the screen shows that the draft, and not just the open form, holds
        // the text.
        a.finish();
        a = open(SendHomeWork.class, new Intent());
        assertEquals("数学练习第5页，看照片", text(a, R.id.id_sendhomework_et_content));

        // one class, from HTTP 7, in the radio picker
        click(a, R.id.id_sendhomework_btn_class);
        // The class picker is started after posted work, so the test waits for it instead of
        // reading the queue at once.
        waitStarted(a);
        Intent req = started(a, MyClsClassSelectorActivity.class);
        // `VIEWTYPE` 88 selects the one-class radio picker.
        assertEquals(88, req.getIntExtra("VIEWTYPE", 0));
        MyClsClassSelectorActivity picker = open(MyClsClassSelectorActivity.class, req);
        ListView rows = (ListView) picker.findViewById(R.id.id_myclass_selector_listview);
        // The seed teacher has 2 classes, and row 0 is the one sent as range 10401 below.
        assertEquals(2, rows.getAdapter().getCount());
        clickRow(rows, 0);
        giveBack(a, req, picker);
        assertEquals("四年级1班(四(1)班)", text(a, R.id.id_sendhomework_tv_class));

        // course by hand, then signature "王芳老师"
        click(a, R.id.id_sendhomework_btn_course);
        req = started(a, CourseSelectorActivity.class);
        CourseSelectorActivity courses = open(CourseSelectorActivity.class, req);
        // A course picked by hand replaces the one recognised from the text, so the label changes
        // to "语文".
        clickRow((ListView) courses.findViewById(R.id.id_course_seletor_listView), 0);
        giveBack(a, req, courses);
        assertEquals("语文", text(a, R.id.id_sendhomework_tv_course));
        click(a, R.id.id_sendhomework_btn_sendname);
        // Row 1 of the signature dialog gives the "王芳老师" signature, which the sent text carries
        // after a full stop.
        clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        assertEquals("王芳老师", text(a, R.id.id_sendhomework_tv_sendname));

        // two photos, one 1300x700 turned 90 degrees by EXIF
        pickPhotos(a, R.id.id_sendhomework_gridview, photo("p1.jpg", 1300, 700, true), photo("p2.jpg", 200, 100, false));
        // The send is awaited through its alert because the uploads and the send run off the main
        // thread.
        clickForAlert(a, R.id.id_action_bar_right_tvbutton, "发送成功");
        SchoolData.Sent s = server.getSent().get(0);
        // 25 is the command the test server records for homework. Notices are recorded as 27,
        // notices to colleagues as 62.
        assertEquals(25, s.cmd);
        assertEquals("10401", s.range);
        assertEquals("数学练习第5页，看照片.王芳老师", s.text);
        // The server keeps the uploaded image ids joined by "|", in the order the photos were
        // picked.
        String[] ids = s.imageIDs.split("\\|");
        assertEquals(2, ids.length);
        byte[] img = server.getImage(ids[0]);
        Bitmap up = BitmapFactory.decodeByteArray(img, 0, img.length);
        // The 1300x700 photo, tagged to be turned 90 degrees, comes up taller than wide, so it was
        // rotated, and less than 1300 high, so it was scaled down as well.
        assertTrue(up.getWidth() < up.getHeight() && up.getHeight() < 1300);

        // the form is cleared, the "sent" row is there
        assertEquals("", text(a, R.id.id_sendhomework_et_content));
        // A count of 1 means only the add tile is left in the grid.
        assertEquals(1, ((GridView) a.findViewById(R.id.id_sendhomework_gridview)).getAdapter().getCount());
        // After a send the chat list holds exactly one row of target type 4.
        assertEquals(1, sql("select count(*) from Chat_List where TargetType=4"));
    }

    @Test
    public void sendHomework_draftLongerThanTheLimitIsCutToIt() throws Exception {
        welcome();
        // 600 characters is more than the content field takes.
        char[] draft = new char[600];
        Arrays.fill(draft, '练');
        ACache.get(app).put("homework", new String(draft));
        SendHomeWork a = open(SendHomeWork.class, new Intent());
        // The restored draft is cut to the 500-character limit, and the counter shows it as full.
        assertEquals(500, text(a, R.id.id_sendhomework_et_content).length());
        assertEquals("500/500", text(a, R.id.id_sendhomework_tv_content_count));
    }

    @Test
    public void sendHomework_refusedByServer_failedUploadSendsNothing() throws Exception {
        start();
        // last week's choice restored: a class the teacher no longer has
        new MySharedPreference(app).setHomeWorkSession(2, "数学", 10501, "五(1)班", System.currentTimeMillis());
        // The session set just before puts class 10501 on the screen, a class the seed teacher no
        // longer has, while the course "数学" comes back on the label.
        SendHomeWork a = open(SendHomeWork.class, new Intent());
        assertEquals("数学", text(a, R.id.id_sendhomework_tv_course));
        click(a, R.id.id_action_bar_right_tvbutton);
        assertEquals("请输入作业内容...", toast());
        ((TextView) a.findViewById(R.id.id_sendhomework_et_content)).setText("背诵课文");
        // The server refuses the class, which shows as the failure alert.
        clickForAlert(a, R.id.id_action_bar_right_tvbutton, "发送失败");

        // an upload with no answer ("-1") stops the send
        new MySharedPreference(app).setHomeWorkSession(2, "数学", 10401, "四(1)班", System.currentTimeMillis());
        // A new session with the valid class 10401 lets the send get past the class check, so only
        // the upload can stop it.
        a = open(SendHomeWork.class, new Intent());
        ((TextView) a.findViewById(R.id.id_sendhomework_et_content)).setText("背诵课文");
        pickPhotos(a, R.id.id_sendhomework_gridview, photo("p.jpg", 200, 100, false));
        // The address is not restored afterwards, since nothing later in this test connects.
        app.getMySharedPreference().setServerAddress("127.0.0.1:1");
        click(a, R.id.id_action_bar_right_tvbutton);
        waitToast("上传失败");
        assertEquals(null, LoadingDialog.mDialog);
        // The failed upload stopped the send, so the server stored nothing.
        assertTrue(server.getSent().isEmpty());
    }

    @Test
    public void homeworkPackets_carryTheClassDate() {
        for (String images : new String[]{"", "a1|a2"}) {
            // The packet is built once with no images and once with two ids.
            byte[] p = new HomeWrok_TeacherToFamily("k", MsgFMTdeclare.MessageFormate.UTF8, 1001, 10401, 2,
                    "背诵课文", "20261213 08:00:00", images, "").getBytes();
            // The int at offset 58 is the length of a variable field, and the 17-byte date starts
            // right after it at 62 plus that length. The date is found at the same place whether
            // or not images are given.
            assertEquals("20261213 08:00:00", new String(p, 62 + BitConverter.bytes2Int(p, 58), 17, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void homeworkChoice_daysAreCountedOverALeapYear() throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // The count includes both ends, so two days next to each other give 2.
        assertEquals(2, DateUtils.hasDays(f.parse("2024-12-31"), f.parse("2025-01-01")));
        // The span covers a 366-day year and gives 367 days of difference, plus one for the end
        // day, which is 368.
        assertEquals(368, DateUtils.hasDays(f.parse("2023-12-31"), f.parse("2025-01-01")));
    }

    @Test
    public void sendNotice_classesImportantCheckPhotos_storedAndRefusals() throws Exception {
        start();
        SendNotice a = open(SendNotice.class, new Intent());
        SwitchButton sw = (SwitchButton) a.findViewById(R.id.id_sendnotice_btn_switch);
        click(a, R.id.id_action_bar_right_tvbutton);
        assertEquals("请选择班级...", toast());

        // 四(2)班 has another head teacher: important refused
        toggleClasses(a, 0, 1);
        // With two classes chosen, the label is cut short and ends with "…".
        assertTrue(text(a, R.id.id_sendnotice_tv_sect).endsWith("…"));
        important(sw);
        assertTrue(alert().contains("您没有此权限"));
        assertFalse(sw.isChecked());
        // Toggling row 1 a second time takes that class out again, so the label shows one class in
        // full and the important check for that class alone is allowed.
        toggleClasses(a, 1);
        assertFalse(text(a, R.id.id_sendnotice_tv_sect).endsWith("…"));
        important(sw);
        assertTrue(sw.isChecked());

        click(a, R.id.id_sendnotice_btn_sendname);
        // Row 2 of the signature dialog signs with the bare name and no title.
        clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 2);
        assertEquals("王芳", text(a, R.id.id_sendnotice_tv_sendname));
        pickPhotos(a, R.id.id_sendnotice_gridview, photo("a.jpg", 200, 100, false), photo("b.jpg", 100, 200, false));
        // Photos alone are not enough: the content is still required.
        click(a, R.id.id_action_bar_right_tvbutton);
        assertEquals("请输入通知内容...", toast());
        ((TextView) a.findViewById(R.id.id_sendnotice_et_content)).setText("明天春游");
        // The first upload goes through, the second fails, and the resend succeeds, so `getSent()`
        // holds one notice.
        sendWithUploadLost(a);
        SchoolData.Sent s = server.getSent().get(0);
        assertEquals(27, s.cmd);
        assertEquals("10401", s.range);
        assertEquals("明天春游", s.text);
        // The important flag chosen on the switch reaches the server with the notice.
        assertTrue(s.important);
        assertEquals(2, s.imageIDs.split("\\|").length);
        assertTrue(server.getImage(s.imageIDs.split("\\|")[1]).length > 0);
        // A successful send empties the class label, turns the switch off and leaves only the add
        // tile in the grid.
        assertEquals("", text(a, R.id.id_sendnotice_tv_sect));
        assertFalse(sw.isChecked());
        assertEquals(1, ((GridView) a.findViewById(R.id.id_sendnotice_gridview)).getAdapter().getCount());

        // allowed for 四(1)班, then 四(2)班 added: the server refuses
        toggleClasses(a, 0);
        // With 四(1)班 alone chosen, the important check passes and the switch stays on.
        important(sw);
        assertTrue(sw.isChecked());
        toggleClasses(a, 1);
        ((TextView) a.findViewById(R.id.id_sendnotice_et_content)).setText("家长会");
        // Once the class with another head teacher is added after the check, the server refuses
        // the send, which the screen reports as a failure.
        clickForAlert(a, R.id.id_action_bar_right_tvbutton, "发送失败");
        // Taking that class out again lets the same form go through, which makes two stored
        // notices in all.
        toggleClasses(a, 1);
        clickForAlert(a, R.id.id_action_bar_right_tvbutton, "发送成功");
        assertEquals(2, server.getSent().size());

        // the month's quota (2) is used up
        toggleClasses(a, 0);
        // Another important check for 四(1)班 is now refused on the monthly quota, and the switch
        // goes back off.
        important(sw);
        assertTrue(alert().contains("配额已用完"));
        assertFalse(sw.isChecked());
    }

    @Test
    public void sendTeacherNotice_departmentsTeachers_storedAndDeliveredToConnected() throws Exception {
        start();
        // The colleague logs in before the send, so the server can deliver the notice to a live
        // connection.
        Socket zhang = colleague("13800000003", "111111");
        SendTeacherNotice a = open(SendTeacherNotice.class, new Intent());
        SwitchButton sw = (SwitchButton) a.findViewById(R.id.id_sendteacher_btn_switch);
        click(a, R.id.id_action_bar_right_tvbutton);
        assertEquals("请选择发送范围", toast());

        // by department: 语文组 (王芳, 张敏)
        range(a, 1);
        // Range mode 1 (department) starts the grouped picker.
        Intent req = started(a, PublicSelectorGroupItems.class);
        PublicSelectorGroupItems depts = open(PublicSelectorGroupItems.class, req);
        // Confirming with nothing ticked gives a toast and keeps the picker open.
        click(depts, R.id.id_action_bar_right_tvbutton);
        assertEquals("至少选择一个发送对象", toast());
        tick((ListView) depts.findViewById(R.id.id_selectoritems_listview), 0);
        click(depts, R.id.id_action_bar_right_tvbutton);
        giveBack(a, req, depts);
        assertEquals("语文组", text(a, R.id.id_sendteachernotice_tv_range));
        // The department has 2 members, so the panel counts two recipients before anything is
        // sent.
        assertEquals("共发送2人", text(a, R.id.id_sendteachernotice_drawer_tv));
        click(a, R.id.id_sendteachernotice_btn_drawer);
        final TagFlowLayout tags = (TagFlowLayout) a.findViewById(R.id.id_sendteachernotice_TagFlowLayout);
        // The tags are filled only once the drawer opens, and maybe after posted work, so the test
        // waits for both of them.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tags.getChildCount() == 2;
            }
        });
        assertEquals("张敏", ((TextView) tags.getChildAt(1)).getText().toString());

        // not an admin: important refused
        important(sw);
        // The seed teacher is not an admin, so the important switch is refused and turned back
        // off.
        assertTrue(alert().contains("您不是“管理员”身份"));
        assertFalse(sw.isChecked());

        ((TextView) a.findViewById(R.id.id_sendteachernotice_et_content)).setText("教研活动改到周五");
        // Two photos are picked so that `sendWithUploadLost` can let the first upload through and
        // lose the second.
        pickPhotos(a, R.id.id_sendteachernotice_gridview, photo("t.jpg", 200, 100, false), photo("u.jpg", 200, 100, false));
        sendWithUploadLost(a);
        SchoolData.Sent s = server.getSent().get(0);
        assertEquals(62, s.cmd);
        // Range "1" is what the server stores for a department send.
        assertEquals("1", s.range);
        // Only the other member is a recipient: the sender's own id 1001 is left out of the
        // department's two.
        assertEquals(Arrays.asList(1003), s.recipients);
        assertEquals(2, s.imageIDs.split("\\|").length);
        // The colleague's connection has to receive the notice pushed by the server.
        byte[] p = readPacket(zhang);
        // The delivered packet has 64 at offset 4, not the 62 of the command the sender used.
        assertEquals(64, BitConverter.bytes2Int(p, 4));
        assertTrue(new String(p, StandardCharsets.UTF_8).contains("教研活动改到周五"));
        // After a successful send the range label is emptied.
        assertEquals("", text(a, R.id.id_sendteachernotice_tv_range));
        zhang.close();

        // chosen teachers: the panel shows them as tags at once
        range(a, 3);
        // Range mode 3 (chosen teachers) starts the flat teacher picker.
        req = started(a, PublicSelectorItems.class);
        PublicSelectorItems teachers = open(PublicSelectorItems.class, req);
        ListView list = (ListView) teachers.findViewById(R.id.id_publicselectoritems_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            tick(list, i);
        }
        click(teachers, R.id.id_action_bar_right_tvbutton);
        giveBack(a, req, teachers);
        // Chosen teachers show as tags at once, one per ticked row, without the drawer being
        // opened.
        assertEquals(list.getAdapter().getCount(), tags.getChildCount());
        ((TextView) a.findViewById(R.id.id_sendteachernotice_et_content)).setText("周五聚餐");
        clickForAlert(a, R.id.id_action_bar_right_tvbutton, "发送成功");
        // All three other teachers are ticked. 1001 is the sender and is not in the list.
        assertEquals(Arrays.asList(1002, 1003, 1004), server.getSent().get(1).recipients);
    }

    /** Picks a range in the range dialog and waits for its picker to be started. */
    private void range(SendTeacherNotice a, int mode) throws Exception {
        click(a, R.id.id_sendteachernotice_btn_range);
        // The range dialog is a single-choice list, and the tap only selects a row until the
        // positive button confirms it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        clickRow(d.getListView(), mode);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Modes above 0 start a picker, so the helper waits for it. Mode 0 is the whole school and
        // starts nothing.
        if (mode > 0) {
            waitStarted(a);
        }
    }

    @Test
    public void sendTeacherNotice_noGroupsOpensMyGroups_wholeSchool() throws Exception {
        welcome();
        // This login is the colleague's, not the seed teacher's, so the sender here owns no group.
        final LoginActivity login = typeLogin("13800000003", "111111").get(); // 张敏 owns no group
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        SendTeacherNotice a = open(SendTeacherNotice.class, new Intent());
        // Mode 2 (my groups) opens the group screen when the teacher has none, and no range is
        // set.
        range(a, 2);
        started(a, MyGroupActivity.class);
        assertEquals("", text(a, R.id.id_sendteachernotice_tv_range));
        click(a, R.id.id_action_bar_right_tvbutton);
        assertEquals("请选择发送范围", toast());

        // Whole school needs no picker and sets the label directly.
        range(a, 0);
        assertEquals("发全校同事", text(a, R.id.id_sendteachernotice_tv_range));
        ((TextView) a.findViewById(R.id.id_sendteachernotice_et_content)).setText("全校大扫除");
        clickForAlert(a, R.id.id_action_bar_right_tvbutton, "发送成功");
        // The sender 1003 is left out of the whole school list.
        assertEquals(Arrays.asList(1001, 1002, 1004), server.getSent().get(0).recipients);
    }

    /** One photo picked, then long-pressed into delete mode (the add tile leaves the grid). */
    private static void deleteMode(Activity a, int gridId, String path) {
        pickPhotos(a, gridId, path);
        GridView g = (GridView) a.findViewById(gridId);
        // A long press on position 0 turns on delete mode, in which the add tile leaves the grid
        // and only the photo is left.
        g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
        assertEquals(1, g.getAdapter().getCount());
    }

    /** A picked photo that is gone by the time of sending: the send stops and says so. */
    private void sendPhotoGone(Activity a, int gridId, int sendId) throws Exception {
        String path = photo("gone.jpg", 200, 100, false);
        pickPhotos(a, gridId, path);
        // The file is deleted after it was picked, so the path in the grid no longer points to
        // anything.
        assertTrue(new File(path).delete());
        // Clears older toasts so the check below can only see this send's answer.
        ShadowToast.reset();
        click(a, sendId);
        // The toast is read straight after the click, so the missing file is reported before
        // anything leaves the looper.
        assertEquals("上传失败", toast());
        assertEquals(null, LoadingDialog.mDialog);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is gone decodes to null, as on a device
    public void sendScreens_photoGoneBeforeSending_reportedAndDialogClosed() throws Exception {
        start();
        // The saved session supplies the course and class, so the send reaches the photo step.
        new MySharedPreference(app).setHomeWorkSession(2, "数学", 10401, "四(1)班", System.currentTimeMillis());
        SendHomeWork h = open(SendHomeWork.class, new Intent());
        ((TextView) h.findViewById(R.id.id_sendhomework_et_content)).setText("背诵课文");
        sendPhotoGone(h, R.id.id_sendhomework_gridview, R.id.id_action_bar_right_tvbutton);
        SendNotice n = open(SendNotice.class, new Intent());
        toggleClasses(n, 0);
        ((TextView) n.findViewById(R.id.id_sendnotice_et_content)).setText("明天春游");
        sendPhotoGone(n, R.id.id_sendnotice_gridview, R.id.id_action_bar_right_tvbutton);
        SendTeacherNotice t = open(SendTeacherNotice.class, new Intent());
        range(t, 0);
        ((TextView) t.findViewById(R.id.id_sendteachernotice_et_content)).setText("全校大扫除");
        sendPhotoGone(t, R.id.id_sendteachernotice_gridview, R.id.id_action_bar_right_tvbutton);
        // None of the three screens sent anything with a missing photo.
        assertTrue(server.getSent().isEmpty());
    }

    @Test
    public void sendScreens_sentFromDeleteMode_gridTakesPhotosAgain_photosUpright_cancelledRangeKept() throws Exception {
        start();
        new MySharedPreference(app).setHomeWorkSession(2, "数学", 10401, "四(1)班", System.currentTimeMillis());
        SendHomeWork h = open(SendHomeWork.class, new Intent());
        ((TextView) h.findViewById(R.id.id_sendhomework_et_content)).setText("背诵课文");
        deleteMode(h, R.id.id_sendhomework_gridview, photo("h.jpg", 200, 100, false));
        // The send succeeds from delete mode.
        clickForAlert(h, R.id.id_action_bar_right_tvbutton, "发送成功");
        // `pickPhotos` asserts the grid's count, which shows that the add tile is back after the
        // send and that photos can be picked again.
        pickPhotos(h, R.id.id_sendhomework_gridview, photo("h2.jpg", 200, 100, false));

        // a photo turned 270 degrees by EXIF goes up upright
        SendNotice n = open(SendNotice.class, new Intent());
        toggleClasses(n, 0);
        ((TextView) n.findViewById(R.id.id_sendnotice_et_content)).setText("明天春游");
        deleteMode(n, R.id.id_sendnotice_gridview, photo("n.jpg", 1300, 700, ExifInterface.ORIENTATION_ROTATE_270));
        clickForAlert(n, R.id.id_action_bar_right_tvbutton, "发送成功");
        // The notice has a single image, so the whole `imageIDs` string is its id.
        byte[] img = server.getImage(server.getSent().get(1).imageIDs);
        Bitmap up = BitmapFactory.decodeByteArray(img, 0, img.length);
        // A 1300x700 photo tagged to be turned 270 degrees comes up taller than wide.
        assertTrue(up.getWidth() < up.getHeight());
        pickPhotos(n, R.id.id_sendnotice_gridview, photo("n2.jpg", 200, 100, false));

        // a range tapped in the dialog and then cancelled leaves the whole school
        SendTeacherNotice t = open(SendTeacherNotice.class, new Intent());
        // The whole school is chosen first so there is a range to keep.
        range(t, 0);
        click(t, R.id.id_sendteachernotice_btn_range);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        clickRow(d.getListView(), 1);
        // A department row is tapped but the dialog is left through its neutral button, so the
        // earlier choice must stand.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ((TextView) t.findViewById(R.id.id_sendteachernotice_et_content)).setText("全校大扫除");
        deleteMode(t, R.id.id_sendteachernotice_gridview, photo("t.jpg", 200, 100, false));
        clickForAlert(t, R.id.id_action_bar_right_tvbutton, "发送成功");
        // The whole school minus the sender shows that the cancelled tap changed nothing.
        assertEquals(Arrays.asList(1002, 1003, 1004), server.getSent().get(2).recipients);
        pickPhotos(t, R.id.id_sendteachernotice_gridview, photo("t2.jpg", 200, 100, false));
    }

    @Test
    public void classTicks_followTheEntityOnRecycledRows() {
        ArrayList<CrsClassEntity> classes = new ArrayList<CrsClassEntity>();
        for (int i = 0; i < 2; i++) {
            CrsClassEntity c = new CrsClassEntity();
            c.setAppSectID(1);
            c.setClassID("040" + (i + 1));
            c.setCu_ClassName("");
            // Only the first class is ticked, so the two rows must show different ticks.
            c.setIsCheck(i == 0);
            classes.add(c);
        }
        MyClsClassAdapter adapter = new MyClsClassAdapter(app, classes, MyClsClassAdapter.VIEWTYPE_SCHCLASS);
        ListView parent = new ListView(app);
        View row = adapter.getView(0, null, parent);
        CheckBox box = (CheckBox) row.findViewById(R.id.id_view_selector_itme_check);
        assertTrue(box.isChecked());
        // Passing row 0's view for position 1 makes the adapter reuse it, as a scrolling list
        // would.
        assertTrue(adapter.getView(1, row, parent) == row);
        // The reused checkbox takes the second class's state rather than keeping the tick from the
        // first.
        assertFalse(box.isChecked());
        // Binding did not write the old checkbox state back, so the first entity stays ticked and
        // the second does not.
        assertFalse(classes.get(0).isCheck() == classes.get(1).isCheck());
    }
}
