/*
 * Drives the app from its launcher entry to the main tabs, saving a PNG of each screen on the way.
 * splash() opens the launch intent and advances the main looper until the welcome screen finishes,
 * then returns the intent it started. open() builds each activity the way the system would and
 * shoots either its window or a dialog showing over it. tabs() cancels the permission prompt and
 * then checks every tab. Name-ascending order runs the fresh-start test before the stored-session
 * test.
 */
package com.branolor.woxiao_teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.branolor.woxiao_teacher.ui.ContactsFragment;
import com.branolor.woxiao_teacher.ui.FoundFragment;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.ui.MessagesFragment;
import com.branolor.woxiao_teacher.ui.SettingsFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.weyye.hipermission.PermissionActivity;

/**
 * The start command (README): the program as a launcher starts it, with the school server stand-in
 * running and the setting pointed at it. Prints each screen's class and the PNG it wrote.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStart extends AppTestBase {
    /**
     * Static counter that is pre-incremented in shot(), so the first file is numbered 1 and the
     * files list in the order they were taken.
     */
    private static int shots;

    @Test
    public void a_freshStartGoesFromTheSplashToLoginAndIntoTheMainTabs() throws Exception {
        // With no stored session the splash must forward to LoginActivity; that same login
        // instance is then typed into, so the shot and the login act on one screen.
        Intent next = splash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = (LoginActivity) open(next);
        next = loginAsSeedTeacher(login);
        tabs((MainActivity) open(next));
    }

    @Test
    public void b_aStoredSessionStartsIntoTheMainTabs() throws Exception {
        // Seeding a session key and user ID before the splash runs is what makes it skip login;
        // the next two assertions check that choice by class and by action.
        app.getMySharedPreference().setSessionKey("stored");
        app.getMySharedPreference().setUserID(1001);
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WELCOME_ACTIVITY", next.getAction());
        tabs((MainActivity) open(next));
    }

    /** Launches WelcomeActivity as the launcher does and lets its splash run out. */
    private Intent splash() throws Exception {
        // Reports external storage as mounted before the launch, so the welcome screen starts with
        // storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = open(launch);
        assertTrue(welcome instanceof WelcomeActivity);
        // Advances the looper clock by 1700 ms so the splash's delayed work runs; only after that
        // is the welcome activity finishing and its next intent recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    /**
     * Answers the permission prompt MainActivity opens (cancel), then clicks the four tabs and
     * checks each shows its own fragment.
     */
    private void tabs(MainActivity main) throws Exception {
        // MainActivity starts PermissionActivity as it opens; going through open() also shoots
        // that prompt's dialog.
        Activity prompt = open(shadowOf(main).getNextStartedActivity());
        assertTrue(prompt instanceof PermissionActivity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the cancel click run before the prompt is checked as finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isFinishing());
        // Parallel arrays: clicking tabs[i] must leave shown[i] as the only visible fragment, e.g.
        // i = 1 clicks the settings tab and expects only SettingsFragment.
        int[] tabs = {R.id.id_tab_found, R.id.id_tab_settings, R.id.id_tab_contacts, R.id.id_tab_messages};
        Class<?>[] shown = {FoundFragment.class, SettingsFragment.class, ContactsFragment.class, MessagesFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            int visible = 0;
            // Null entries in the fragment list are skipped, and every visible fragment is
            // counted.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    assertEquals(shown[i], f.getClass());
                    visible++;
                }
            }
            // Exactly one must be visible, which catches the previous tab's fragment still
            // showing.
            assertEquals(1, visible);
            shot(main, main.getWindow().getDecorView(), " / " + shown[i].getSimpleName());
        }
    }

    /** Starts the activity the intent names, as the system would, and shoots what it shows on top. */
    private Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog may belong to an earlier screen, so it is shot only while it is still
        // showing.
        Dialog d = ShadowDialog.getLatestDialog();
        boolean onTop = d != null && d.isShowing();
        shot(a, (onTop ? d.getWindow() : a.getWindow()).getDecorView(), onTop ? " (dialog)" : "");
        return a;
    }

    /** Draws the window into a PNG under target/screens and prints the screen and the file. */
    private void shot(Activity a, View v, String part) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // For example, the third shot taken of a MainActivity becomes 3-MainActivity.png, resolved
        // against the working directory.
        File f = new File("target/screens", (++shots) + "-" + a.getClass().getSimpleName() + ".png").getAbsoluteFile();
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + a.getClass().getName() + part + " -> " + f);
    }
}
