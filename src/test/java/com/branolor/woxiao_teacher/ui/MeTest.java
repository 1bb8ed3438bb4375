/*
 * Robolectric tests of the Me tab and the screens it leads to: profile edits, avatar pick and
 * clip, mobile and password changes, password reset by SMS, classes, groups, about and log out.
 * Most tests log in the seed teacher, start screens straight from intents, click and type into
 * their views, and hand results back with receiveResult. Results are checked on screen, in
 * WoXiaoDbHelper's user row, and on the server by fetching the same GetJSON URLs the app builds,
 * with the current session key. Forced layout passes make lists create their rows.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppTestBase;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.WelcomeActivity;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.entity.GroupMemberEntity;
import com.branolor.woxiao_teacher.entity.UserEntity;
import com.branolor.woxiao_teacher.module.MyHttpHandler;
import com.branolor.woxiao_teacher.module.MyServerHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.ClipImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Me tab, profile, avatar, mobile, passwords, classes, groups, about, log out. */
public class MeTest extends AppTestBase {

    /** The app's start: the splash lays out the folders and opens the login screen. */
    private Intent welcomeIntent() {
        // The splash needs mounted external storage to lay out its folders; 1700 ms of main-looper
        // time lets its delayed start of the login screen run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        Intent i = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * A login screen started from the splash's own intent, for tests that do not log in.
     */
    private LoginActivity welcome() {
        return start(LoginActivity.class, welcomeIntent());
    }

    /** Logs in; the login screen, finished by then, is destroyed as the system would. */
    private Intent login() throws Exception {
        // Starting from the splash intent makes the screen begin as at app launch;
        // loginAsSeedTeacher logs in through it and returns the intent for MainActivity.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, welcomeIntent()).setup();
        Intent main = loginAsSeedTeacher(screen.get());
        screen.destroy();
        return main;
    }

    /**
     * Logs in, then removes the avatar the login downloaded: ImageView.setImageURI decodes through
     * the native ImageDecoder, which under Robolectric here decodes no image (BitmapFactory does).
     */
    private void loginWithoutAvatar() throws Exception {
        login();
        // The avatar file is named after user 1001 and downloaded asynchronously; waiting for a
        // non-empty file makes the delete remove the finished download, not a file still being
        // written.
        final File icon = new File(app.getMySharedPreference().getAppIconPath(), "icon_1_1001.jpg");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return icon.length() > 0;
            }
        });
        // The test fails if the file could not be removed.
        assertTrue(icon.delete());
    }

    /**
     * setup drives create, start, resume and visible, so views are laid out and usable on return.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * getNextStartedActivity consumes the entry, so two calls see two different starts.
     */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    /** The intent a screen started for a result (the recorded list is app-wide: others skipped). */
    private Intent forResult(final Activity from, final Class<?> c) throws Exception {
        // The one-element array lets the anonymous callable hand back the intent it finds.
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ShadowActivity.IntentForResult r;
                // Each call consumes the recorded entries, so non-matching starts are dropped for
                // good; the loop stops at the first match or when none are left.
                while (found[0] == null && (r = shadowOf(from).getNextStartedActivityForResult()) != null) {
                    if (c.getName().equals(r.intent.getComponent().getClassName())) found[0] = r.intent;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText delivers the whole string at once to any text watchers.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Only the latest toast counts, so a later toast with other text hides an earlier match.
     */
    private void waitToast(final String t) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return t.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitFinished(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    private void waitRows(final ListView lv, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Layout runs on every try because a ListView has children only after a layout
                // pass; requiring both counts to equal n means the rows are loaded and also
                // created.
                layout(lv);
                return lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n;
            }
        });
    }

    /** A frame's layout pass, so a list makes (and rebinds) its rows. */
    private static void layout(View v) {
        // The whole tree is measured from its root at 480 by 800; a long list still creates only
        // as many children as fit in that height.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * which is one of DialogInterface's BUTTON_ constants; the idle lets the work that the click
     * posts run.
     */
    private static void clickDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GetJSON answer of the stand-in for the session, read the way the app's URLs reach it. */
    private String serverJson(int cmd) throws Exception {
        // getJSONUrl builds the app's URL for a command and session key, and toServerUrl turns it
        // into an address on the configured server.
        return serverGet(MyHttpHandler.getJSONUrl(cmd, app.getMySharedPreference().getSessionKey()));
    }

    private String serverGet(String appUrl) throws Exception {
        InputStream in = new URL(app.getMySharedPreference().toServerUrl(appUrl)).openStream();
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    private UserEntity user() {
        return WoXiaoDbHelper.getInstance(app).getUsers(1001);
    }

    /**
     * With the stored name blanked, the Me tab must show the name fetched from the server, store
     * it and download the avatar again, and each of its four entries must start its screen.
     */
    @Test
    public void meTabShowsTheNameOrFetchesItAndOpensItsEntries() throws Exception {
        loginWithoutAvatar();
        WoXiaoDbHelper.getInstance(app).setUsers(1001, "teacherName", "");
        final File icon = new File(app.getMySharedPreference().getAppIconPath(), "icon_1_1001.jpg");
        final MainActivity main = start(MainActivity.class, new Intent().setAction("LOGIN_ACTIVITY"));
        main.findViewById(R.id.id_tab_settings).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The icon was deleted by loginWithoutAvatar, so a non-empty file proves that it
                // was fetched again.
                return "王芳".equals(text(main, R.id.id_fragment_settings_tv_name)) && icon.length() > 0;
            }
        });
        assertEquals("王芳", WoXiaoDbHelper.getInstance(app).getUserName(1001).trim());
        // The entries and screens arrays are aligned by index.
        int[] entries = {R.id.id_btn_userinfo, R.id.id_btn_myclsclass, R.id.id_btn_mygroup, R.id.id_btn_about};
        Class<?>[] screens = {MyInfos.class, MyClsClassActivity.class, MyGroupActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Edits the name, signature and short number through the editor, then the sex through its
     * dialog, and checks both the database and the server's answer to command 6. It also checks
     * that the dialog preselects whatever the label currently shows.
     */
    @Test
    public void profileEditsAreSavedOnTheServerAndInTheDatabase() throws Exception {
        loginWithoutAvatar();
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<MyInfos> screen = Robolectric.buildActivity(MyInfos.class, new Intent()).setup();
        MyInfos infos = screen.get();
        assertEquals("王芳", text(infos, R.id.id_myinfos_tv_nickname));
        int[] rows = {R.id.id_myinfos_btn_nickname, R.id.id_myinfos_btn_personal_msg, R.id.id_myinfos_btn_shortmobile};
        String[] values = {"王小芳", "因材施教", "688"};
        for (int i = 0; i < rows.length; i++) {
            infos.findViewById(rows[i]).performClick();
            // Each row opens the editor; the right action-bar button saves, and the editor
            // finishes after a successful save.
            MyInfoEditorActivity editor = next(infos, MyInfoEditorActivity.class);
            type(editor, R.id.id_myinfoeditor_et_value, values[i]);
            editor.findViewById(R.id.id_action_bar_btn_right).performClick();
            waitFinished(editor);
        }
        UserEntity u = user();
        // The fields are joined with | so that one assertion shows all three values.
        assertEquals("王小芳|因材施教|688", u.getTeacherName() + "|" + u.getPersonal_MSG() + "|" + u.getTeacherMobileShort());
        JSONObject s = new JSONObject(serverJson(6));
        assertEquals("王小芳|因材施教|688", s.getString("teacherName") + "|" + s.getString("personal_msg") + "|" + s.getString("teacherMobileShort"));

        // sex: the dialog preselects the label's value; the choice is saved on both sides
        infos.findViewById(R.id.id_myinfos_btn_sex).performClick();
        // The dialog's item 0 is chosen and confirmed; the database then holds the matching value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "男".equals(user().getSex().trim());
            }
        });
        assertEquals("男", new JSONObject(serverJson(6)).getString("sex"));

        // the dialog preselects what the label says, also after an earlier "女" was left unsaved
        WoXiaoDbHelper.getInstance(app).setUsers(1001, "sex", "女");
        // Pausing and resuming the screen lets it reload the label from the value just written to
        // the database.
        screen.pause().resume();
        infos.findViewById(R.id.id_myinfos_btn_sex).performClick();
        // Position 1 matches the label's value rather than item 0, the last choice made in the
        // dialog, so the dialog follows the label.
        assertEquals(1, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCheckedItemPosition());
        // The negative button closes the dialog without saving.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        WoXiaoDbHelper.getInstance(app).setUsers(1001, "sex", "男");
        screen.pause().resume();
        infos.findViewById(R.id.id_myinfos_btn_sex).performClick();
        assertEquals(0, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCheckedItemPosition());
    }

    /**
     * A blank name is refused with a toast before any request is sent. An editor of a VTYPE the
     * server refuses shows the failure toast, stays open and leaves the stored name unchanged.
     */
    @Test
    public void emptyNameIsRefusedByTheEditorAndTheServerRefusalKeepsTheOldValue() throws Exception {
        login();
        MyInfoEditorActivity editor = start(MyInfoEditorActivity.class, new Intent().putExtra("VTYPE", 1).putExtra("EditContent", "王芳"));
        // Two spaces count as empty; the toast is read at once, so this check runs synchronously.
        type(editor, R.id.id_myinfoeditor_et_value, "  ");
        editor.findViewById(R.id.id_action_bar_btn_right).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // an empty signature is sent; a type the server does not know is refused: nothing stored
        MyInfoEditorActivity unknown = start(MyInfoEditorActivity.class, new Intent().putExtra("VTYPE", 5));
        type(unknown, R.id.id_myinfoeditor_et_value, "x");
        unknown.findViewById(R.id.id_action_bar_btn_right).performClick();
        waitToast("保存失败");
        assertFalse(unknown.isFinishing());
        assertEquals("王芳", user().getTeacherName().trim());
    }

    /**
     * Adds an image to the gallery and picks it from MyInfos, then clips it and checks that the
     * clipped file is uploaded, that the shown bitmap is still usable, and that leaving returns
     * result code 99.
     */
    @Test
    public void newAvatarIsClippedSavedUploadedAndReported99() throws Exception {
        loginWithoutAvatar();
        // an image in the device's gallery
        ContentResolver resolver = app.getContentResolver();
        // The query reads back the file path that the gallery row has, and a 300 by 200 JPEG is
        // written there so the picker has an image to offer.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        android.database.Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File photo = new File(c.getString(0));
        c.close();
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        MainActivity main = start(MainActivity.class, new Intent().setAction("LOGIN_ACTIVITY"));
        main.findViewById(R.id.id_tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.id_btn_userinfo).performClick();
        // The Me tab starts MyInfos for a result, so that the result code can come back to the
        // tab.
        Intent toInfos = forResult(main, MyInfos.class);
        final MyInfos infos = start(MyInfos.class, toInfos);

        infos.findViewById(R.id.id_myinfos_btn_icon).performClick();
        Intent toPicker = forResult(infos, MultiImageSelectorActivity.class);
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, toPicker);
        ViewGroup content = (ViewGroup) picker.findViewById(android.R.id.content);
        // The grid is the second child of the picker's root LinearLayout.
        GridView grid = (GridView) ((LinearLayout) content.getChildAt(0)).getChildAt(1);
        grid.performItemClick(null, 1, 1); // cell 0 is the camera
        // receiveResult hands the picker's result to MyInfos as onActivityResult would.
        shadowOf(infos).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent toClip = forResult(infos, ClipImageActivity.class);
        // The clip screen receives the picked photo's path, which shows the pick went through.
        assertEquals(photo.getPath(), toClip.getStringExtra("path"));
        ClipImageActivity clip = start(ClipImageActivity.class, toClip);
        clip.findViewById(me.nereo.multi_image_selector.R.id.commit).performClick();
        shadowOf(infos).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        File saved = new File(app.getMySharedPreference().getAppIconPath(), "icon_1_1001.jpg");
        // The saved bytes are read once; the wait ends when the server holds exactly those bytes
        // under 1_1001.
        final byte[] bytes = Files.readAllBytes(saved.toPath());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return java.util.Arrays.equals(bytes, server.getImage("1_1001"));
            }
        });
        // the new avatar on the screen is not recycled under the view
        assertFalse(((BitmapDrawable) ((ImageView) infos.findViewById(R.id.id_myinfos_iv_icon)).getDrawable()).getBitmap().isRecycled());

        // 99 tells the Me tab to reload the icon (its setImageURI is not run: see loginWithoutAvatar)
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Back is pressed on each try until the result code read afterwards is 99.
                infos.onBackPressed();
                return shadowOf(infos).getResultCode() == 99;
            }
        });
    }

    /**
     * Changing the mobile number requires the current password, and the code is requested for the
     * new number. Checks that a number that already has an account gets no code, that a wrong code
     * is refused, and that the new number ends up in the database, the preferences and on the
     * server.
     */
    @Test
    public void mobileChangeNeedsThePasswordAndACodeSentToTheNewNumber() throws Exception {
        loginWithoutAvatar();
        MyInfos infos = start(MyInfos.class, new Intent());
        infos.findViewById(R.id.id_myinfos_btn_mobile).performClick();
        // Confirms the dialog that opens before the account check.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ValidateAccountActivity validate = next(infos, ValidateAccountActivity.class);
        assertEquals("13800000001", text(validate, R.id.id_vaccount_txt_mobile));
        type(validate, R.id.id_vaccount_txt_pwd, "000000");
        validate.findViewById(R.id.id_vaccount_btn_validate).performClick();
        waitToast("账号或密码不正确");
        // A wrong password starts no next screen.
        assertNull(shadowOf(validate).getNextStartedActivity());
        type(validate, R.id.id_vaccount_txt_pwd, "123456");
        validate.findViewById(R.id.id_vaccount_btn_validate).performClick();
        waitFinished(validate);
        ChangeMobileActivity change = next(validate, ChangeMobileActivity.class);
        assertOnScreen(change.findViewById(R.id.id_changemobile_btn_submit));

        // a number that already has an account gets no code
        type(change, R.id.id_changemobile_et_mobile, "13800000002");
        change.findViewById(R.id.id_changemobile_btn_vcode).performClick();
        waitToast("获取验证码失败，请重试...");
        // No code was recorded for the number that already has an account.
        assertNull(server.getLastSmsCode("13800000002"));
        type(change, R.id.id_changemobile_et_mobile, "13800000099");
        change.findViewById(R.id.id_changemobile_btn_vcode).performClick();
        waitToast("验证码已发送到您手机上，请注意查收短信内容...");
        String code = server.getLastSmsCode("13800000099");
        // The wrong code is derived from the real one, 000001 if the real one is 000000 and 000000
        // otherwise, so it always differs.
        type(change, R.id.id_changemobile_et_vcode, code.equals("000000") ? "000001" : "000000");
        change.findViewById(R.id.id_changemobile_btn_submit).performClick();
        // This check runs at once, so the code is compared locally before any request.
        assertEquals("输入的验证码错误", ShadowToast.getTextOfLatestToast());
        type(change, R.id.id_changemobile_et_vcode, code);
        change.findViewById(R.id.id_changemobile_btn_submit).performClick();
        waitFinished(change);
        assertEquals("13800000099", user().getMobile().trim());
        assertEquals("13800000099", app.getMySharedPreference().getLoginName());
        assertEquals("13800000099", new JSONObject(serverJson(6)).getString("mobile"));
    }

    /**
     * Checks that mismatched new entries and then a wrong old password are refused, that the
     * change succeeds with the right old password, and that after logging out the new password
     * logs in.
     */
    @Test
    public void passwordChangeRefusesAWrongOldOneAndTheNewOneLogsIn() throws Exception {
        loginWithoutAvatar();
        MyInfos infos = start(MyInfos.class, new Intent());
        infos.findViewById(R.id.id_myinfos_btn_changepwd).performClick();
        ChangePasswordActivity change = next(infos, ChangePasswordActivity.class);
        assertOnScreen(change.findViewById(R.id.id_changepwd_btn_submit));
        type(change, R.id.id_changepwd_et_old, "123456");
        type(change, R.id.id_changepwd_et_new1, "abcdef");
        // The two new entries differ only in their last letter; the toast is read at once, so the
        // mismatch is caught before any request.
        type(change, R.id.id_changepwd_et_new2, "abcdeg");
        change.findViewById(R.id.id_changepwd_btn_submit).performClick();
        assertEquals("两次输入的新密码不一致...", ShadowToast.getTextOfLatestToast());
        // The new entries now match, so only the wrong old password stops the change.
        type(change, R.id.id_changepwd_et_old, "111111");
        type(change, R.id.id_changepwd_et_new2, "abcdef");
        change.findViewById(R.id.id_changepwd_btn_submit).performClick();
        waitToast("原密码不正确，修改失败");
        type(change, R.id.id_changepwd_et_old, "123456");
        change.findViewById(R.id.id_changepwd_btn_submit).performClick();
        waitToast("密码已修改");
        assertTrue(change.isFinishing());

        // the next login (after logging out) takes the new password
        infos.findViewById(R.id.btn_loginout).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        final LoginActivity again = next(infos, LoginActivity.class);
        waitUntil(new Callable<Boolean>() { // the user types while the old link closes
            public Boolean call() {
                // Typing starts only once the previous socket reports itself offline.
                return !MyServerHandler.getInstance(app).getSocketClient().isOnLine;
            }
        });
        typeLogin(again, "13800000001", "abcdef");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the entry in place, so every retry sees the same
                // start.
                Intent i = shadowOf(again).peekNextStartedActivity();
                return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
            }
        });
        assertEquals(1001, app.getMySharedPreference().getUserID());
    }

    /**
     * Checks that an unregistered number gets the matching toast. For the registered number a
     * wrong code keeps the password fields hidden, a code arriving by SMS fills them in and shows
     * them, and the reset returns to a login screen that signs in by itself.
     */
    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheAppLogsIn() throws Exception {
        LoginActivity loginScreen = welcome();
        // The number typed on the login screen is carried over to the reset screen.
        type(loginScreen, R.id.et_username, "13800000999");
        loginScreen.findViewById(R.id.id_btn_forget_pwd).performClick();
        final Forget_Password forget = next(loginScreen, Forget_Password.class);
        assertEquals("13800000999", text(forget, R.id.id_forgetpwd_et_mobile));
        forget.findViewById(R.id.id_forgetpwd_btn_vcode).performClick();
        waitToast("手机号未注册学优账号");

        type(forget, R.id.id_forgetpwd_et_mobile, "13800000001");
        forget.findViewById(R.id.id_forgetpwd_btn_vcode).performClick();
        waitToast("验证码已发送到您手机上，请注意查收短信内容...");
        String code = server.getLastSmsCode("13800000001");
        type(forget, R.id.id_forgetpwd_et_vcode, code.equals("000000") ? "000001" : "000000");
        // The error shows as soon as the wrong code is typed, with no button press.
        assertEquals("输入的验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forget.findViewById(R.id.id_forgetpwd_layout_pwd).getVisibility());

        // the SMS arrives: the device's SMS provider gets the message and tells its observers
        Uri inbox = Uri.parse("content://sms/inbox");
        String body = "【学优】您的验证码是" + code + "，10分钟内有效。";
        // A cursor with _id and body columns is what the inbox query will return.
        RoboCursor sms = new RoboCursor();
        sms.setColumnNames(java.util.Arrays.asList("_id", "body"));
        sms.setResults(new Object[][]{{1L, body}});
        ContentResolver resolver = forget.getContentResolver();
        shadowOf(resolver).setCursor(inbox, sms);
        ContentValues v = new ContentValues();
        v.put("body", body);
        // notifyChange on the inserted uri tells content observers of the inbox; the screen then
        // fills in the code, as the next checks show.
        resolver.notifyChange(resolver.insert(inbox, v), null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return forget.findViewById(R.id.id_forgetpwd_layout_pwd).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(code, text(forget, R.id.id_forgetpwd_et_vcode));

        type(forget, R.id.id_forgetpwd_et_pwd1, "newpw1");
        type(forget, R.id.id_forgetpwd_et_pwd2, "newpw1");
        forget.findViewById(R.id.id_forgetpwd_btn_submite).performClick();
        waitFinished(forget);
        Intent back = shadowOf(forget).getNextStartedActivity();
        // The reset returns to login with its own action and flags that clear the task.
        assertEquals("FORGETPASSWORD", back.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        final LoginActivity auto = start(LoginActivity.class, back);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(auto).peekNextStartedActivity();
                return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
            }
        });
        assertEquals(1001, app.getMySharedPreference().getUserID());
    }

    /**
     * Checks that the classes list loads and refreshes, that a class can be deleted by long press
     * and another added through the section and class pickers, and that leaving sets the
     * family-reload flag only after changes.
     */
    @Test
    public void myClassesListRefreshDeleteAddAndTheFamilyReloadFlag() throws Exception {
        login();
        // The flag starts false, so a true seen later comes from this test.
        app.getMySharedPreference().setUpdateContactsFamily(false);
        // unchanged classes: leaving sets no flag
        final MyClsClassActivity same = start(MyClsClassActivity.class, new Intent());
        final ListView sameList = (ListView) same.findViewById(R.id.id_myclsclass_listview);
        waitRows(sameList, 2);
        assertEquals("四年级1班(四(1)班)", ((TextView) sameList.getChildAt(0).findViewById(R.id.id_itme_myclsclass_tv_title)).getText().toString());
        // Leaving with no changes leaves the flag false.
        same.onBackPressed();
        assertFalse(app.getMySharedPreference().getUpdateContactsFamily());

        final MyClsClassActivity cls = start(MyClsClassActivity.class, new Intent());
        final ListView lv = (ListView) cls.findViewById(R.id.id_myclsclass_listview);
        waitRows(lv, 2);
        // A refresh reloads the same two classes.
        cls.onRefresh();
        waitRows(lv, 2);
        // long-press the second class (四(2)班) and confirm
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // One class remains after the delete is confirmed.
        waitRows(lv, 1);

        cls.findViewById(R.id.id_myclsclass_btn_add).performClick();
        Intent toSect = forResult(cls, MyClsClassSelector_SectActivity.class);
        MyClsClassSelector_SectActivity sect = start(MyClsClassSelector_SectActivity.class, toSect);
        ListView sects = (ListView) sect.findViewById(R.id.id_myclsclass_selector_sect_listview);
        assertOnScreen(sects);
        assertEquals(2, sects.getAdapter().getCount());
        sects.performItemClick(sects.getChildAt(0), 0, 0); // 小学
        waitFinished(sect);
        // The section pick goes back to the classes screen, which then opens the class picker.
        shadowOf(cls).receiveResult(toSect, shadowOf(sect).getResultCode(), shadowOf(sect).getResultIntent());

        Intent toClass = forResult(cls, MyClsClassSelector_ClassActivity.class);
        MyClsClassSelector_ClassActivity pick = start(MyClsClassSelector_ClassActivity.class, toClass);
        ListView classes = (ListView) pick.findViewById(R.id.id_myclsclass_selector_class_listview);
        assertEquals(2, classes.getAdapter().getCount()); // 四(2)班 again and 五(1)班
        classes.getChildAt(1).performClick();
        pick.findViewById(R.id.id_action_bar_btn_right).performClick();
        waitFinished(pick);
        // Null data is passed, so only the result code reaches the classes screen; the list then
        // reloads to two rows.
        shadowOf(cls).receiveResult(toClass, shadowOf(pick).getResultCode(), null);
        waitRows(lv, 2);
        // Command 7 lists the teacher's classes on the server: the picked class is present and the
        // deleted one is gone.
        assertTrue(serverJson(7).contains("0501"));
        assertFalse(serverJson(7).contains("0402"));

        // Leaving after changes sets the flag that makes the family contacts reload.
        cls.findViewById(R.id.id_action_bar_left_imgbutton).performClick();
        assertTrue(cls.isFinishing());
        assertTrue(app.getMySharedPreference().getUpdateContactsFamily());
    }

    /**
     * Checks that the group shows its member count, that two colleagues are added, that Back
     * leaves multi-select with taps ticking nobody, and that removing two of three members leaves
     * one on screen and on the server.
     */
    @Test
    public void myGroupsShowCountsMembersAndMembersAreRemovedAndAdded() throws Exception {
        login();
        MyGroupActivity groups = start(MyGroupActivity.class, new Intent());
        ListView glv = (ListView) groups.findViewById(R.id.id_mygroup_listview);
        assertOnScreen(glv);
        final ListView g = glv;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return g.getAdapter() != null && g.getAdapter().getCount() == 1;
            }
        });
        // getView with a null convertView builds the row directly, without a layout pass.
        View row = glv.getAdapter().getView(0, null, glv);
        assertEquals("四年级老师(1)", ((TextView) row.findViewById(R.id.id_item_selector_item_tv_title)).getText().toString());
        glv.performItemClick(row, 0, 0);
        final MyGroupMemberActivity members = next(groups, MyGroupMemberActivity.class);
        assertEquals("四年级老师", text(members, R.id.id_action_bar_title));
        final ListView mlv = (ListView) members.findViewById(R.id.id_mygroup_member_listview);
        waitRows(mlv, 1);

        // add: the candidates are the colleagues not in the group
        members.findViewById(R.id.id_mygroup_member_btn_add).performClick();
        // The same activity class opens again, as the add screen.
        Intent toAdd = forResult(members, MyGroupMemberActivity.class);
        MyGroupMemberActivity add = start(MyGroupMemberActivity.class, toAdd);
        ListView alv = (ListView) add.findViewById(R.id.id_mygroup_member_listview);
        waitRows(alv, 2); // 1003, 1004
        alv.getChildAt(0).findViewById(R.id.id_view_selector_itme_rl).performClick();
        alv.getChildAt(1).findViewById(R.id.id_view_selector_itme_rl).performClick();
        add.findViewById(R.id.id_action_bar_right_button).performClick();
        waitFinished(add);
        shadowOf(members).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        // 1 member plus 2 added makes 3.
        waitRows(mlv, 3);

        // multi-select left with Back: a tap on a row then ticks no one
        mlv.getOnItemLongClickListener().onItemLongClick(mlv, mlv.getChildAt(0), 0, 0);
        // The layout rebinds the rows after the long press enters multi-select.
        layout(mlv);
        members.onBackPressed();
        layout(mlv);
        mlv.getChildAt(1).findViewById(R.id.id_view_selector_itme_rl).performClick();
        // Row 1 is still unticked, so Back really ended multi-select.
        assertFalse(((GroupMemberEntity) mlv.getAdapter().getItem(1)).isCheck());

        // remove: long-press one, tick another, delete
        mlv.getOnItemLongClickListener().onItemLongClick(mlv, mlv.getChildAt(0), 0, 0);
        layout(mlv);
        // Row 0 is ticked by the long press and row 2 by this tap; deleting them leaves one of
        // three.
        mlv.getChildAt(2).findViewById(R.id.id_view_selector_itme_rl).performClick();
        members.findViewById(R.id.id_action_bar_right_button).performClick();
        waitRows(mlv, 1);
        // The delete button hides once multi-select ends.
        assertEquals(View.GONE, members.findViewById(R.id.id_action_bar_right_button).getVisibility());
        // onResume is called by hand so the groups screen reloads; the wait then reads command 10
        // until the server reports one member.
        groups.onResume();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverJson(10).contains("\"groupMemberCount\":1");
            }
        });
    }

    /**
     * Starts the member screen directly with a group id and type, which lists two rows; pressing
     * the right button with nothing ticked shows the refusal toast and keeps the screen open.
     */
    @Test
    public void memberDeleteWithNothingTickedIsRefused() throws Exception {
        login();
        MyGroupMemberActivity add = start(MyGroupMemberActivity.class, new Intent().putExtra("GROUPID", 11).putExtra("GTYPE", 1));
        waitRows((ListView) add.findViewById(R.id.id_mygroup_member_listview), 2);
        add.findViewById(R.id.id_action_bar_right_button).performClick();
        assertEquals("至少选择一个成员！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /**
     * With the server at port 1 on the local host, the member list never arrives; select all, a
     * touch on the side bar and a typed filter must still leave the screen running.
     */
    @Test
    public void memberScreenTakesSelectAllLetterAndSearchBeforeItsListHasLoaded() throws Exception {
        login();
        app.getMySharedPreference().setServerAddress("127.0.0.1:1"); // the list does not come
        MyGroupMemberActivity add = start(MyGroupMemberActivity.class, new Intent().putExtra("GROUPID", 11).putExtra("GTYPE", 1));
        ((CheckBox) add.findViewById(R.id.id_action_bar_right_chkbox)).setChecked(true);
        long t = SystemClock.uptimeMillis();
        // A touch-down event at (1, 1) with meta state 0 is sent straight to the side bar.
        add.findViewById(R.id.id_mygroup_member_sidrbar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        type(add, R.id.id_mygroup_member_tv_filter, "张");
        assertFalse(add.isFinishing());
    }

    /**
     * The Me tab is destroyed right after it asks for the name, and the name must still reach the
     * database.
     */
    @Test
    public void meTabLeftBeforeTheFetchedNameArrivesStoresIt() throws Exception {
        loginWithoutAvatar();
        WoXiaoDbHelper.getInstance(app).setUsers(1001, "teacherName", "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().setAction("LOGIN_ACTIVITY")).setup();
        main.get().findViewById(R.id.id_tab_settings).performClick();
        // Running the pending transactions makes the tab's fragment start now, before the activity
        // is torn down.
        main.get().getSupportFragmentManager().executePendingTransactions(); // the tab asks for the name
        main.pause().stop().destroy();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "王芳".equals(WoXiaoDbHelper.getInstance(app).getUserName(1001).trim());
            }
        });
    }

    /**
     * The version text must be the app name, " V", a digit and anything after it, for example a
     * name followed by V1.2.
     */
    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        AboutActivity a = start(AboutActivity.class, new Intent());
        String v = text(a, R.id.id_about_tv_version);
        assertOnScreen(a.findViewById(R.id.id_about_tv_version));
        // The message argument is the text itself, so a failure shows what was displayed.
        assertTrue(v, v.matches(a.getString(R.string.app_name) + " V\\d.*"));
    }

    /**
     * Checks that logging out starts the login screen in a cleared task, finishes the profile
     * screen, takes user 1001 offline on the server and empties the session key.
     */
    @Test
    public void logOutExitsTheServerClearsTheSessionAndClearsTheTask() throws Exception {
        loginWithoutAvatar();
        MyInfos infos = start(MyInfos.class, new Intent());
        infos.findViewById(R.id.btn_loginout).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent i = shadowOf(infos).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // Both flags and nothing else: the login starts in a new task with the old one cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        assertTrue(infos.isFinishing());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !server.isOnline(1001);
            }
        });
        assertEquals("", app.getMySharedPreference().getSessionKey());
        // With the session key now empty, the server's answer to command 6 is the literal text
        // null.
        assertEquals("null", serverJson(6).trim());
    }
}
