/*
 * Drives the pen controller end to end against the simulated link and socket from PenTestBase,
 * checking the names and arguments of the events each pen job emits. A typical test feeds frames
 * through send, blocks on a named event with await, then takes the recorded events from settle and
 * compares their order. The lists from settle accumulate across calls, as the lifecycle test's
 * final list shows. The helpers here build a page frame, pull numeric arguments out of event
 * strings of the form "name:a,b,c", and keep only the motion events.
 */
package calnelin.weike.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calnelin.weike.auth.LocalAuthFilter;
import calnelin.weike.auth.model.AuthResult;
import calnelin.weike.controller.WKPENController;

/** One test per pen job, through WKPENController and the SDK's handlers. */
public class PenJobsTest extends PenTestBase {

    /**
     * A frame whose only variable field is the code at index 3. The tests pass 0xCF to get
     * funcNewPage, 0xDF to get funcDuplicatePage, and 0xFF to get the link-ending messages.
     */
    static int[] page(int code) {
        return new int[]{0, 0, 0x7F, code, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, FF, FF};
    }

    /**
     * Takes the text after the first colon and splits it on commas; for example,
     * "motionPenDown:1.5,2,300,0" becomes {1.5, 2.0, 300.0, 0.0}. A string with no colon is parsed
     * whole, which throws NumberFormatException.
     */
    static float[] args(String event) {
        String[] parts = event.substring(event.indexOf(':') + 1).split(",");
        float[] a = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            a[i] = Float.parseFloat(parts[i]);
        }
        return a;
    }

    @Test
    public void startFindsAndConnectsThePairedPen() throws Exception {
        controller.start();
        await("msgConnected", 3000); // the discovery round runs 1 s after start
        // The whole sequence is compared, so an extra message, a missing one or a reordered one
        // fails the test, including the second msgSessionConnect.
        assertEquals(Arrays.asList("onPenStart", "msgSessionClosed", "msgSessionConnect", "msgConnected", "msgSessionConnect"), settle());
        assertTrue(socket.isConnected());
        // The link's state code after a completed connect. The other tests expect 2 once the pen
        // ends the link and 1 after a failed connect.
        assertEquals(5, link.state);
        // The connected address must have been written to this preferences file; the empty default
        // makes the assertion fail if nothing was stored.
        assertEquals("00:11:22:33:44:55", ctx.getSharedPreferences("PNFBluetoothDevic", 0).getString("deviceAddress", ""));
    }

    /**
     * Keeps the events whose names start with "motion", in their original order, so that indexes
     * into the result count pen-motion events only.
     */
    static List<String> motion(List<String> events) {
        List<String> m = new ArrayList<String>();
        for (String s : events) {
            if (s.startsWith("motion")) {
                m.add(s);
            }
        }
        return m;
    }

    @Test
    public void strokeArrivesAsCalibratedScreenPointsWithPressure() throws Exception {
        openSession();
        controller.setCalibrationData(SCREEN, 0, PEN); // as the recorder does on the first data
        send(sample(3000, 1500, true, false, 300), sample(3000, 1500, false, false, 0));
        await("motionHoverUp");
        List<String> e = motion(settle());
        // down, move (second sample of the frame), up, then hover; each with its updates
        assertTrue(events.contains("envPenActivate"));
        float[] down = args(e.get(0));
        assertTrue(e.get(0).startsWith("motionPenDown:"));
        // The raw 3000 arrives as 2999, as the raw update shows. Subtracting the pen range origin
        // of 1608 and scaling its 4303 width onto 1000 screen pixels gives 1391 × 1000 / 4303 ≈
        // 323.26.
        assertEquals((2999 - 1608) * 1000f / 4303, down[0], 0.01f);
        // The same mapping vertically gives (1499 - 341) × 800 / 3167 ≈ 292.52.
        assertEquals((1499 - 341) * 800f / 3167, down[1], 0.01f);
        assertEquals(300f, down[2], 0f);
        // Each motion event is followed by four updates: raw, converted, pressure and temperature.
        // So the down event occupies indexes 0–4, the move 5–9, the up 10–14, and the hover-up
        // event sits at 15.
        assertEquals("motionRawUpdate:2999.0,1499.0", e.get(1));
        assertEquals("motionPressureUpdate:300", e.get(3));
        // The move and up events repeat the down position because both samples carry the same
        // coordinates; only the up event reports pressure 0.
        assertTrue(e.get(5).startsWith("motionPenMove:" + down[0] + "," + down[1] + ",300,"));
        assertTrue(e.get(10).startsWith("motionPenUp:" + down[0] + "," + down[1] + ",0,"));
        assertEquals("motionHoverUp", e.get(15));
    }

    @Test
    public void level4StrokeCarriesItsColour() throws Exception {
        // The level-4 handshake packet is blank, so no what 7 starts the point pump: start it here.
        connect();
        int[] info = info(4, 0x10, 1, 5, 6);
        send(info, info, info);
        controller.startReadQ();
        // In pen units, the calibration quad spans x 0–20000 and y 40000–60000.
        controller.setCalibrationData(SCREEN, 0, new PointF[]{new PointF(0, 40000), new PointF(20000, 40000),
                new PointF(20000, 60000), new PointF(0, 60000)});
        // pen at (10000, 20000) with the red pen (0x51), then two lift codes (15): down, move, move, up
        int[] red = {0, 0x10, 0x27, 0x20, 0x4E, 0, 0x51, 0x10, 0x27, 0x20, 0x4E, 0, 0x51, 3, FF, FF};
        int[] lift = {0, 0x10, 0x27, 0x20, 0x4E, 0, 15, 0x10, 0x27, 0x20, 0x4E, 0, 15, 3, FF, FF};
        send(red, lift);
        await("motionPenUp");
        List<String> e = motion(settle());
        // Here a colour event comes before each motion.
        assertEquals("motionColor:" + Color.RED, e.get(0));
        // y is turned by the station direction (2: 66535 - y) before the calibration
        assertEquals("motionPenDown:500.0,261.4,100,0", e.get(1));
        // Each point takes six entries (colour, motion and four updates): down at 1, the two moves
        // at 7 and 13 with the second move's colour at 12, and up at 18.
        assertEquals("motionColor:" + Color.RED, e.get(12));
        assertEquals("motionPenUp:500.0,261.4,100,0", e.get(18));
    }

    @Test
    public void sessionMessagesAndGestures() throws Exception {
        openSession();
        assertEquals(Arrays.asList("msgConnected", "msgSessionConnect", "msgSessionOpen", "msgFristDataRecv",
                "msgModelCodeUpdate:2", "msgHWVersionUpdate:7", "msgMcu1VersionUpdate:8", "msgMcu2VersionUpdate:9",
                "msgStationDirectionUpdate:top", "msgAudioModeUpdate:-1", "msgVolumeUpdate:-1"), settle());
        int[] press = sample(3000, 1500, false, true, 0);
        int[] release = sample(3000, 1500, false, false, 0);
        send(press, release);
        await("msgGestureClick");
        // The second press-release pair is reported as a double click, not as another click.
        send(press, release);
        await("msgGestureDoubleClick");
        assertTrue(events.contains("envPenActivate"));
        send(page(0xFF)); // the pen ends the link
        await("msgFailListening");
        await("msgSessionClosed");
        // After the pen ends the link, the state code drops from 5 to 2.
        assertEquals(2, link.state);
    }

    @Test
    public void batteryPageAndStationDirectionUpdates() throws Exception {
        // a level-4 station, remembered from an earlier connection as the SDK persists it
        ctx.getSharedPreferences("PNFHardwareData", 0).edit().putInt("lastModelCode", 4).commit();
        link.status = new RsaHelper(ctx);
        connect();
        send(info(4, 0x10, 1, 5, 6));
        // status frames: direction fields 49000 / 0 (top), then 16000 / 0 (bottom); station 1416 = 80 %
        send(new int[]{0, 1, 0xC0, 0x68, 0xBF, 0, 0, 0, 0, 0x88, 0x05, 0, 0, 5, FF, FF});
        await("funcStationDirectionChange");
        send(new int[]{0, 2, 0xC0, 0x80, 0x3E, 0, 0, 0, 0, 0x88, 0x05, 0, 0, 6, FF, FF}, page(0xCF), page(0xDF));
        await("funcDuplicatePage");
        // Each status frame yields station battery, pen battery and direction, in that order,
        // before the two page events.
        assertEquals(Arrays.asList("msgConnected", "msgSessionConnect",
                "funcStationBattery:80%", "funcPenBattery:high", "funcStationDirectionChange:top",
                "funcStationBattery:80%", "funcPenBattery:high", "funcStationDirectionChange:bottom",
                "funcNewPage", "funcDuplicatePage"), settle());
    }

    @Test
    public void penAsleepAfterSilenceAndActiveOnWriting() throws Exception {
        openSession();
        await("envPenSleep", 10000); // the watchdog starts 5 s after the handshake, sleep at 3 idle seconds
        send(sample(3000, 1500, true, false, 100));
        await("motionPenDown");
        List<String> e = settle();
        // lastIndexOf is used because envPenActivate may also appear before the sleep; only the
        // activation after writing has to come later.
        assertTrue(e.indexOf("envPenSleep") < e.lastIndexOf("envPenActivate"));
    }

    @Test
    public void lifecycleStartPauseResumeStop() throws Exception {
        controller.start();
        connect();
        // The list returned here is discarded. The call only lets the connect messages be
        // delivered before pausing.
        settle();
        controller.pause();
        send(page(0xCF));
        assertFalse(settle().contains("funcNewPage")); // paused: read, not processed
        controller.resume();
        // Resuming delivers the page event that was held during the pause.
        await("funcNewPage");
        controller.stop();
        assertFalse(controller.isStart());
        assertTrue(socket.isConnected());
        // Advancing the main looper's clock by a second runs the delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(socket.isConnected()); // the link is closed a second after the stop packet
        assertEquals(Arrays.asList("onPenStart", "msgSessionClosed", "msgConnected", "msgSessionConnect", "onPenPause",
                "onPenResume", "funcNewPage", "onPenStop", "msgSessionClosed"), settle());
    }

    @Test
    public void pointAfterTheDeviceIsReleasedIsReportedAtZero() throws Exception {
        PaperConfig.releasePenDevice(); // a new lookup builds a link, which stops at the blank UUID
        PointData pd = new PointData();
        pd.type = 2;
        pd.position.set(3000, 1500);
        PaperConfig.dispatchHandler.obtainMessage(0, pd).sendToTarget();
        List<String> e = settle();
        // The point is reported at 0,0 with zero pressure, although its raw position is 3000,1500,
        // as the raw update shows.
        assertEquals("motionPenMove:0.0,0.0,0,0", e.get(1));
        assertEquals(Arrays.asList("motionRawUpdate:3000.0,1500.0", "motionCovUpdate:0.0,0.0",
                "motionPressureUpdate:0", "motionTemperatureUpdate:0"), e.subList(2, 6));
    }

    @Test
    public void releaseEndsTheReadThread() throws Exception {
        controller.startReadQ();
        Object reader = get(controller, "mRunBtReadThread");
        Thread thread = (Thread) get(reader, "thread");
        assertTrue(thread.isAlive());
        controller.release();
        // The join waits for up to a second, so a reader that takes a moment to exit does not fail
        // the test.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void calibrationMapsThePenRangeOntoTheScreen() throws Exception {
        controller.setCalibrationData(SCREEN, 0, new PointF[]{PEN[0]});
        // A single point is not a full set of four corners, so calibration stays off.
        assertFalse(controller.isCalibration());
        controller.setCalibrationData(SCREEN, 0, PEN);
        assertTrue(controller.isCalibration());
        assertEquals(PEN[2], controller.getPenRangePoints()[2]);
        assertEquals(SCREEN[2], controller.getSrceenRangePoints()[2]);
        assertEquals(0, controller.getSrceenMargin());
        // Half the pen range's width and a quarter of its height, offset by the range origin, must
        // land at half of the 1000-wide screen and a quarter of its 800 height.
        PointF p = device.mapPointSimple(1608 + 4303 / 2f, 341 + 3167 / 4f, true);
        assertEquals(500f, p.x, 0.01f);
        assertEquals(200f, p.y, 0.01f);
    }

    @Test
    public void blankedStringsStopTheseJobs() throws Exception {
        // level 3: the fourth info frame starts the handshake, whose packet is blank, and the link drops
        connect();
        int[] info3 = info(3, 0x10, 1, 2, 3);
        send(info3, info3, info3, info3);
        await("msgFailListening");
        assertFalse(events.contains("msgFristDataRecv"));
        // a measuring pen (b4 not 0x10 / 0x20): stop sends command 13 from the blank command table
        link.measuring = true;
        controller.start();
        try {
            controller.stop();
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        // the link's constructor parses the blank UUID, so the controller cannot be built
        PaperConfig.releasePenDevice();
        try {
            new WKPENController(ctx);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void localAuthorisationFilter() throws Exception {
        ArrayList<StringPair> pens = new ArrayList<StringPair>(Arrays.asList(
                new StringPair("a", "AA:AA:AA:AA:AA:AA"), new StringPair("b", "BB:BB:BB:BB:BB:BB"),
                new StringPair("c", "CC:CC:CC:CC:CC:CC")));
        // An empty pen list gives status 0.
        assertEquals(0, LocalAuthFilter.filter(ctx, new ArrayList<StringPair>()).getStatus());
        // what ServerVerifier caches: "b" and "c" known, "b" authorised, "c" cached for another pen
        ctx.getSharedPreferences("WKFilter", 0).edit().putString("b", "x").putString("c", "x").commit();
        ctx.getSharedPreferences("WKAuthorization", 0).edit()
                .putString("b", new String(BluetoothLinkManager.base64Encode("BB:BB:BB:BB:BB:BB".getBytes())))
                .putString("c", new String(BluetoothLinkManager.base64Encode("DD:DD:DD:DD:DD:DD".getBytes()))).commit();
        // "a" has no cached entry, so it is unauthorised. "b" matches, so it is authorised. "c"
        // appears in neither list, which is why each list has exactly one entry.
        AuthResult r = LocalAuthFilter.filter(ctx, pens);
        assertEquals(1, r.getStatus());
        assertEquals("b", ((StringPair) r.getAuthorized().get(0)).first);
        assertEquals(1, r.getAuthorized().size());
        assertEquals("a", ((StringPair) r.getUnauthorized().get(0)).first);
        assertEquals(1, r.getUnauthorized().size());
        // Clearing the verification cache leaves all three pens unauthorised.
        controller.cleanVerification(ctx);
        assertEquals(3, LocalAuthFilter.filter(ctx, pens).getUnauthorized().size());
    }
}
