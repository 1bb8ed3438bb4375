/*
 * Tests the contacts tab of MainActivity, with its two pager pages of teacher and family lists,
 * the teacher and family card screens, and the avatar viewer. Each test logs in and opens the tab,
 * then reads rows straight from the list adapters. A card is built from the intent that
 * MainActivity started for result, after sending that intent through a Parcel as the OS would. Its
 * result is then fed back with receiveResult, so the list sees a copy rather than a shared object.
 * Work that goes to the server is awaited by polling with waitUntil or waitLoaded. The
 * ImageDecoder shadow registered in @Config lets avatar files load into image views.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.AppTestBase;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.WelcomeActivity;
import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.entity.Contacts_FamilyEntity;
import com.branolor.woxiao_teacher.entity.Contacts_TeacherEntity;
import com.branolor.woxiao_teacher.util.ToolUtils;
import com.branolor.woxiao_teacher.view.LoadingDialog;

import android.graphics.ImageDecoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Contacts tab (teachers / families), the teacher and family cards, the avatar viewer. */
@Config(shadows = ContactsTest.FileImageDecoder.class)
public class ContactsTest extends AppTestBase {
    /**
     * Robolectric's legacy ImageDecoder has no SDK 35 nCreate(FileDescriptor, long, ...): it returns
     * null and ImageView.setImageURI(file) throws. Decoded from the descriptor's stream instead.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * The file-descriptor variant is served by wrapping the descriptor in a stream and passing
         * it to the stream-based nCreate with a 4096-byte buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
        }
    }

    /**
     * Set by openContacts, which every test calls first.
     */
    private MainActivity main;

    @Before
    public void openApp() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(WelcomeActivity.class).create(); // the SD-card folders, as at start
    }

    private void openContacts() throws Exception {
        // loginAsSeedTeacher returns the intent that MainActivity is started with.
        main = Robolectric.buildActivity(MainActivity.class, loginAsSeedTeacher()).setup().get();
        main.findViewById(R.id.id_tab_contacts).performClick();
        // The tab switch and the page setup are posted to the main looper, so they must run before
        // any list is read.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.id_contacts_viewpager);
    }

    /** The list of page 0 (teachers) or 1 (families): MyPagerAdapter adds each page at child 0. */
    private ListView list(int page) {
        // Pages are inserted at child 0, so the last child is page 0: with two children, page 0 is
        // child 1 and page 1 is child 0.
        return (ListView) pager().getChildAt(pager().getChildCount() - 1 - page).findViewById(R.id.id_contacts_listview);
    }

    /** Rows of a list without its footer: teacher names, or "student/parent" for families. */
    private List<String> rows(int page) {
        ListView l = list(page);
        List<String> names = new ArrayList<String>();
        // Footer views are subtracted from the count, so only entity rows are read; the footer is
        // the adapter's last position.
        for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            names.add(o instanceof Contacts_TeacherEntity ? ((Contacts_TeacherEntity) o).getTeacherName()
                    : ((Contacts_FamilyEntity) o).getStudName() + "/" + ((Contacts_FamilyEntity) o).getUserName());
        }
        return names;
    }

    private String footer(int page) {
        ListView l = list(page);
        // The last adapter position is the footer row, which holds the total count text.
        View foot = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
        return ((TextView) foot.findViewById(R.id.tv_total)).getText().toString();
    }

    private void waitLoaded() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The static dialog reference is null once loading has finished.
                return LoadingDialog.mDialog == null;
            }
        });
    }

    private void touchSideBar(String letter) {
        View bar = main.findViewById(R.id.id_contacts_sidrbar);
        // y is the centre of the letter's band when the bar's height is split into 27 equal bands;
        // a letter at index 2 on a 540-pixel bar gives 2.5 × 540 / 27 = 50.
        float y = (java.util.Arrays.asList(com.branolor.woxiao_teacher.view.SideBar.b).indexOf(letter) + 0.5f) * bar.getHeight() / 27f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
    }

    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected Wi-Fi or mobile network; the card screens
        // decide from it whether to download avatars.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps row i of a contacts page; returns the card screen it asked for (with its request code). */
    private <T extends Activity> ActivityController<T> openCard(int page, int i, Class<T> card, int requestCode) {
        // The click is fired with a null view at position i, and the next started-for-result
        // intent must target the expected card class.
        list(page).performItemClick(null, i, i);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(card.getName(), started.intent.getComponent().getClassName());
        lastCardIntent = started.intent;
        return Robolectric.buildActivity(card, viaOs(started.intent)).setup();
    }

    /** The intent as the OS hands it over: parcelled, so the extras are copies. */
    private static Intent viaOs(Intent i) {
        // The intent is written, rewound to position 0 and read back, so the card gets copies of
        // the extras; edits it makes cannot reach the entity objects in the list.
        android.os.Parcel p = android.os.Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /**
     * Kept so receiveResult can pair the card's result with the request that opened it.
     */
    private Intent lastCardIntent;

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void contactsTabPagesSortSearchSideBarAndRefresh() throws Exception {
        openContacts();
        // sorted by pinyin (the user herself is not listed), the count in the footer
        assertEquals("[陈刚, 李强, 张敏]", rows(0).toString());
        assertEquals("[刘小明/刘洋, 孙悦/孙伟, 赵天天/赵丽]", rows(1).toString());
        View family = list(1).getAdapter().getView(0, null, list(1));
        assertEquals("四年级1班", ((TextView) family.findViewById(R.id.id_item_contacts_tv_sectname)).getText().toString());
        assertEquals("共3人", footer(0));
        assertEquals("共3人", footer(1));
        // radio buttons and swipe keep the page and the checked button in step
        main.findViewById(R.id.id_contacts_rb_family).performClick();
        assertEquals(1, pager().getCurrentItem());
        pager().setCurrentItem(0);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.id_contacts_rb_teacher)).isChecked());
        // search by pinyin or by name; empty shows all again
        EditText filter = (EditText) main.findViewById(R.id.id_contacts_tv_filter);
        // The filter matches pinyin or characters; clearing it restores all three teacher rows.
        filter.setText("li");
        assertEquals("[李强]", rows(0).toString());
        filter.setText("张");
        assertEquals("[张敏]", rows(0).toString());
        filter.setText("");
        assertEquals(3, rows(0).size());
        // the side bar jumps to the first row of a letter; a letter with no row leaves the list
        touchSideBar("Z");
        assertEquals(2, list(0).getSelectedItemPosition());
        assertEquals("Z", ((TextView) main.findViewById(R.id.id_contacts_index_dialog)).getText().toString());
        touchSideBar("B");
        assertEquals(2, list(0).getSelectedItemPosition());
        touchSideBar("C");
        assertEquals(0, list(0).getSelectedItemPosition());
        // refresh: both lists come back from the server
        DBHelper.getInstance(app).getWritableDatabase().execSQL("delete from Contacts_Teacher");
        DBHelper.getInstance(app).getWritableDatabase().execSQL("delete from Contacts_Family");
        main.findViewById(R.id.id_contacts_btn_right).performClick();
        waitLoaded();
        assertEquals("[陈刚, 李强, 张敏]", rows(0).toString());
        assertEquals(3, rows(1).size());
    }

    @Test
    public void familyListReloadsItselfWhenTheClassesChanged() throws Exception {
        openContacts();
        // "my classes": long-press class 四(2)班 (10402), confirm, the server drops it, leave
        final ActivityController<MyClsClassActivity> classes = Robolectric.buildActivity(MyClsClassActivity.class).setup();
        final ListView l = (ListView) classes.get().findViewById(R.id.id_myclsclass_listview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return l.getAdapter() != null && l.getAdapter().getCount() == 2;
            }
        });
        // The row whose ClassID is "0402" is chosen, and its index is passed as both position and
        // id.
        int row = "0402".equals(((com.branolor.woxiao_teacher.entity.CrsClassEntity) l.getAdapter().getItem(0)).getClassID()) ? 0 : 1;
        l.getOnItemLongClickListener().onItemLongClick(l, null, row, row);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return l.getAdapter().getCount() == 1;
            }
        });
        // Leaving the classes screen after a change sets the family-update flag; the family page
        // clears it when it reloads.
        classes.get().onBackPressed();
        assertTrue(app.getMySharedPreference().getUpdateContactsFamily());
        // back on the contacts tab: the family page reloads by itself
        main.findViewById(R.id.id_contacts_rb_family).performClick();
        waitLoaded();
        assertEquals("[刘小明/刘洋, 赵天天/赵丽]", rows(1).toString());
        assertEquals("共2人", footer(1));
        assertFalse(app.getMySharedPreference().getUpdateContactsFamily());
    }

    @Test
    public void teacherCardRefreshesDialsChatsShowsTheAvatarAndReturnsTheContact() throws Exception {
        openContacts();
        // the list holds a stale short number; the server has 603
        ((Contacts_TeacherEntity) list(0).getAdapter().getItem(2)).setTeacherMobileShort("000");
        // The cached avatar file is deleted first, so a non-empty file later proves that a
        // download took place.
        File icon = ToolUtils.getIconToFile(app, app.getMySharedPreference().getAppIconPath(), 1, 1003);
        icon.delete();
        wifi(true);
        ActivityController<TeacherDetail_Activity> card = openCard(0, 2, TeacherDetail_Activity.class, 98);
        final TextView shortNo = (TextView) card.get().findViewById(R.id.id_contacts_detail_shortmobile);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "603".equals(shortNo.getText().toString());
            }
        });
        // The list entity still holds the stale value, because the card edited a parcelled copy.
        assertEquals("000", ((Contacts_TeacherEntity) list(0).getAdapter().getItem(2)).getTeacherMobileShort());
        assertEquals("张敏", ((TextView) card.get().findViewById(R.id.id_contacts_detail_teachername)).getText().toString());
        final File f = icon;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return f.length() > 0; // downloaded on Wi-Fi
            }
        });
        // dial the mobile and the short number
        card.get().findViewById(R.id.id_contacts_detail_rl_mobile).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent dial = next(card.get());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());
        card.get().findViewById(R.id.id_contacts_detail_rl_shortmobile).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:603", next(card.get()).getDataString());
        // the avatar full screen: the downloaded file; a tap closes it
        card.get().findViewById(R.id.id_contacts_detail_icon).performClick();
        Intent zoom = next(card.get());
        assertEquals("HEAD", zoom.getAction());
        assertEquals(1, zoom.getIntExtra("targetType", -1));
        assertEquals(1003, zoom.getIntExtra("targetID", -1));
        ZoomImageActivity viewer = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        android.widget.ImageView iv = (android.widget.ImageView) viewer.findViewById(R.id.id_zoom_image_iv);
        assertNotNull(iv.getDrawable());
        iv.performClick();
        assertTrue(viewer.isFinishing());
        // hardware Back returns the refreshed contact (98) and the list takes it
        card.get().onBackPressed();
        assertEquals(98, shadowOf(card.get()).getResultCode());
        Intent data = shadowOf(card.get()).getResultIntent();
        assertEquals("603", ((Contacts_TeacherEntity) data.getSerializableExtra("TeacherEntity")).getTeacherMobileShort());
        shadowOf(main).receiveResult(lastCardIntent, 98, viaOs(data));
        assertEquals("603", ((Contacts_TeacherEntity) list(0).getAdapter().getItem(2)).getTeacherMobileShort());
        // chat: ChatActivity with the teacher, and the card closes
        ActivityController<TeacherDetail_Activity> card2 = openCard(0, 2, TeacherDetail_Activity.class, 98);
        card2.get().findViewById(R.id.id_contacts_detail_btn_chat).performClick();
        Intent chat = next(card2.get());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1003, chat.getIntExtra("TargetID", 0));
        assertEquals(1, chat.getIntExtra("TargetType", -1));
        assertEquals("张敏", chat.getStringExtra("Title"));
        assertTrue(card2.get().isFinishing());
    }

    @Test
    public void familyCardRefreshesWithoutIconOnMobileAndReturnsTheContact() throws Exception {
        openContacts();
        ((Contacts_FamilyEntity) list(1).getAdapter().getItem(0)).setMobile("0");
        File icon = ToolUtils.getIconToFile(app, app.getMySharedPreference().getAppIconPath(), 0, 2001);
        icon.delete();
        ActivityController<FamilyDetail_Activity> card = openCard(1, 0, FamilyDetail_Activity.class, 97);
        final TextView mobile = (TextView) card.get().findViewById(R.id.id_contacts_detail_mobile);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "13900000001".equals(mobile.getText().toString());
            }
        });
        assertEquals("小孩:刘小明", ((TextView) card.get().findViewById(R.id.id_contacts_detail_studname)).getText().toString());
        assertFalse(icon.exists()); // no avatar download on a mobile network
        card.get().findViewById(R.id.id_contacts_detail_icon).performClick();
        // Family avatars use targetType 0, where teacher avatars use 1.
        assertEquals(0, next(card.get()).getIntExtra("targetType", -1));
        card.get().onBackPressed();
        assertEquals(97, shadowOf(card.get()).getResultCode());
        shadowOf(main).receiveResult(lastCardIntent, 97, viaOs(shadowOf(card.get()).getResultIntent()));
        assertEquals("13900000001", ((Contacts_FamilyEntity) list(1).getAdapter().getItem(0)).getMobile());
        // Chatting from a family card uses target type 0 and the parent's name as the title.
        ActivityController<FamilyDetail_Activity> card2 = openCard(1, 0, FamilyDetail_Activity.class, 97);
        card2.get().findViewById(R.id.id_contacts_detail_btn_chat).performClick();
        Intent chat = next(card2.get());
        assertEquals(2001, chat.getIntExtra("TargetID", 0));
        assertEquals(0, chat.getIntExtra("TargetType", -1));
        assertEquals("刘洋", chat.getStringExtra("Title"));
    }
}
