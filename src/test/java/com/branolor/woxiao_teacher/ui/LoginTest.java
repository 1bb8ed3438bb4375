/*
 * Robolectric tests of login. A correct login stores the user id, session key and login name, and
 * fills the course and teacher-contact tables. A network failure on the course request leaves
 * courses empty while the later loading steps and the login still finish. A wrong password shows
 * the failure toast, stays on the screen and leaves the session key empty.
 */
package com.branolor.woxiao_teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.branolor.woxiao_teacher.AppTestBase;
import com.branolor.woxiao_teacher.MySharedPreference;
import com.branolor.woxiao_teacher.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

    @Test
    public void seedTeacherLogsInAndFillsTheDatabase() throws Exception {
        // The returned intent is the one started for the home screen, and its action marks it as
        // coming from login.
        assertEquals("LOGIN_ACTIVITY", loginAsSeedTeacher().getAction());
        MySharedPreference prefs = app.getMySharedPreference();
        assertEquals(1001, prefs.getUserID());
        assertFalse(prefs.getSessionKey().isEmpty());
        assertEquals("13800000001", prefs.getLoginName());
        assertTrue(count("Course") > 0);
        assertTrue(count("Contacts_Teacher") > 0);
        assertTrue(server.isOnline(1001));
    }

    @Test
    public void aNetworkErrorOnOneLoadingStepLetsTheOthersAndTheLoginFinish() throws Exception {
        // The OkHttp client is a private static field, reached by reflection so that an
        // interceptor runs inside the client the app uses.
        Field f = OkHttpClientManager.class.getDeclaredField("client");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(null);
        Interceptor coursesFail = new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                // Only the CommandID=1 request fails; the trailing & keeps, for example,
                // CommandID=10 from matching.
                if (chain.request().urlString().contains("Woxiao_WebService/GetJSON?CommandID=1&")) {
                    throw new IOException("network down");
                }
                return chain.proceed(chain.request());
            }
        };
        client.interceptors().add(coursesFail);
        try {
            loginAsSeedTeacher(); // MainActivity and the families: the steps after the courses ran
        } finally {
            // The client is static and outlives the test, so the interceptor is removed in
            // finally.
            client.interceptors().remove(coursesFail);
        }
        // No courses were stored, yet the teacher contacts loaded after them are present.
        assertEquals(0, count("Course"));
        assertTrue(count("Contacts_Teacher") > 0);
    }

    @Test
    public void wrongPasswordShowsTheFailureToastAndStays() throws Exception {
        final ActivityController<LoginActivity> login = typeLogin("13800000001", "000000");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "登入失败，手机或密码有错!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The screen does not finish, starts nothing, and no session key is stored.
        assertFalse(login.get().isFinishing());
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        assertEquals("", app.getMySharedPreference().getSessionKey());
    }
}
