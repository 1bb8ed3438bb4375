package com.branolor.woxiao_teacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.branolor.woxiao_teacher.db.DBHelper;
import com.branolor.woxiao_teacher.db.WoXiaoDbHelper;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.util.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/**
 * Every app test: the school server stand-in on a free loopback port, the app's server setting
 * pointed at it, and the app's context-holding singletons dropped so each test starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer server;
    protected MyApp app;

    @Before
    public void startServer() throws Exception {
        // Also dropped before the test, so singletons left by an earlier test class cannot hold on
        // to another Application.
        dropSingletons();
        // Port 0 lets the system pick a free port, so parallel or repeated runs do not clash.
        server = new SchoolServer().start(0);
        app = (MyApp) RuntimeEnvironment.getApplication();
        // Must be set before any activity or service is built, or the app would not connect to
        // this server.
        app.getMySharedPreference().setServerAddress(server.getAddress());
    }

    @After
    public void stopServer() throws Exception {
        // self is null when the test never connected.
        MyServerHandler h = MyServerHandler.self;
        if (h != null) {
            // The app's connection is closed before the server stops, so the server does not end
            // its side under a live client.
            h.closeConnectServer();
        }
        server.stop();
        dropSingletons();
    }

    private static void dropSingletons() throws Exception {
        // Public fields are cleared directly; the private ones are cleared through reflection.
        MyServerHandler.self = null;
        WoXiaoDbHelper.instance = null;
        Field f = DBHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = ACache.class.getDeclaredField("instance"); // holds the first test's cache folder
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (fails after 60 s, room for a loaded machine). */
    protected void waitUntil(Callable<Boolean> done) throws Exception {
        // Wall-clock time, not looper time: the server and socket threads run in real time.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Runs the work that other threads have posted to the main thread, so the condition
            // can see it.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the socket and server threads time between checks instead of busy-spinning.
            Thread.sleep(20);
        }
    }

    /** Fails unless the view has room on the screen: some height, and all of it inside the window. */
    protected static void assertOnScreen(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For example, in a 640-pixel window, a view at y 600 with a height of 60 ends at 660 and
        // fails.
        assertTrue("no room on screen", v.getHeight() > 0 && at[1] + v.getHeight() <= v.getRootView().getHeight());
    }

    /** Rows in a table of the app's database. */
    protected int count(String table) {
        // The brackets quote the table name; count(*) always yields one row, so moveToFirst cannot
        // miss.
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery("select count(*) from [" + table + "]", null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** Opens the login screen, types the given mobile and password and taps the button. */
    protected ActivityController<LoginActivity> typeLogin(String mobile, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        typeLogin(login.get(), mobile, password);
        return login;
    }

    protected void typeLogin(LoginActivity a, String mobile, String password) {
        ((EditText) a.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Logs in the seed teacher (13800000001 / 123456) through LoginActivity and waits until the
     * login chain has started MainActivity and stored the family contacts; returns that intent.
     */
    protected Intent loginAsSeedTeacher() throws Exception {
        return loginAsSeedTeacher(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    protected Intent loginAsSeedTeacher(final LoginActivity login) throws Exception {
        typeLogin(login, "13800000001", "123456");
        // A one-element array lets the anonymous class keep the first started intent, because
        // getNextStartedActivity hands each intent out only once.
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                if (started[0] == null) {
                    started[0] = shadowOf(login).getNextStartedActivity();
                }
                // Waits for both the start of MainActivity and the stored family contacts, which
                // the login chain writes after the start.
                return started[0] != null && count("Contacts_Family") > 0;
            }
        });
        assertTrue(MainActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }
}
