package calnelin.weike.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import calnelin.weike.auth.ServerVerifier;
import calnelin.weike.crypto.RsaKeys;

import static org.robolectric.Shadows.shadowOf;

/** The rules the pen jobs rest on: calibration mapping, frame parsing, resync, the server check. */
public class PenRulesTest extends PenTestBase {

    @Test
    public void calibrationIsAPerspectiveMapOfFourCorners() {
        Calibrator c = new Calibrator(ctx);
        PointF[] pen = {new PointF(1000, 500), new PointF(5000, 900), new PointF(6000, 4000), new PointF(800, 3000)};
        PointF[] screen = {new PointF(20, 10), new PointF(1020, 10), new PointF(1020, 810), new PointF(20, 810)};
        PointF p = c.mapDefault(1234, 567, false);
        assertEquals(1234f, p.x, 0f); // uncalibrated: unchanged
        c.transformPoints(screen, 0, pen);
        for (int i = 0; i < 4; i++) {
            // Each pen corner lands on its screen corner to within 0.01.
            p = c.mapCalibrated(pen[i].x, pen[i].y, 2, true);
            assertEquals(screen[i].x, p.x, 0.01f);
            assertEquals(screen[i].y, p.y, 0.01f);
        }
        // where the pen quad's diagonals cross lands where the screen's cross: its centre
        float t = ((pen[3].x - pen[1].x) * (pen[1].y - pen[0].y) - (pen[3].y - pen[1].y) * (pen[1].x - pen[0].x))
                / ((pen[3].x - pen[1].x) * (pen[2].y - pen[0].y) - (pen[3].y - pen[1].y) * (pen[2].x - pen[0].x));
        // This is the point at parameter t along the pen diagonal from corner 0 to corner 2.
        p = c.mapDefault(pen[0].x + t * (pen[2].x - pen[0].x), pen[0].y + t * (pen[2].y - pen[0].y), false);
        // The screen centre is ((20 + 1020) / 2, (10 + 810) / 2) = (520, 410).
        assertEquals(520f, p.x, 0.01f);
        assertEquals(410f, p.y, 0.01f);
        assertEquals(10, c.screenMargin);
    }

    @Test
    public void failedConnectIsReportedAndTheLinkScansAgain() throws Exception {
        socket.close(); // the shadow socket then refuses to connect
        controller.start();
        await("msgConnectingFail", 3000);
        assertEquals(1, link.state); // not connecting: the next discovery round tries again
        assertEquals(Arrays.asList("onPenStart", "msgSessionClosed", "msgSessionConnect", "msgConnectingFail"), settle());
    }

    @Test
    public void framesRealignAndStatusFramesParse() throws Exception {
        connect();
        // stray bytes before the first frame: the window slides until FF FF closes a frame
        send(new int[]{1, 2, 3}, info(2, 0x20, 1, 2, 3));
        // status frame: sequence 0x0134, last 0x0256, error 0x0305 (b6 bit 7 set)
        send(new int[]{0, 0x34, 0xC1, 0x56, 0x02, 0x05, 0x83, 0, 0, 0, 0, 0, 0, 7, FF, FF});
        await("funcPenBattery");
        assertEquals(2, link.status.hardwareLevel);
        assertEquals(785 * 2f, link.scaleFactor, 0f);
        assertEquals(2255f, link.centerX, 0f);
        assertEquals(0x0134, link.sequenceCount);
        assertEquals(0x0256, link.lastSequence);
        assertEquals(0x0305, link.errorCount);
        // a level-2 pen reports no battery level
        assertEquals(Arrays.asList("msgConnected", "msgSessionConnect", "funcStationBattery:0", "funcPenBattery:0"), settle());
    }

    @Test
    public void resyncKeepsTheFramesAfterAMisalignedBlock() throws Exception {
        openSession();
        // 4102 zero bytes except the last two.
        int[] block = new int[4098 + 4];
        block[4100] = FF; // the end of a cut frame ...
        block[4101] = FF;
        send(block, PenJobsTest.page(0xCF)); // ... and a whole frame after it
        await("funcNewPage");
    }

    /** A level-4 station's command reply frame: 0x8F data starts, 0x9F data ends. */
    static byte[] reply(int code) {
        return bytes(0, 0, 0x7F, code, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, FF, FF);
    }

    /** The station's replies to a command, through the link's parser; the link's messages as "what" or "what:points". */
    List<String> replies(int command, byte[]... replies) throws Exception {
        final List<String> got = new ArrayList<String>();
        // The link's handler is replaced so its messages are collected on the main looper as
        // "what" or "what:list size".
        link.eventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got.add(m.what + (m.obj instanceof List ? ":" + ((List) m.obj).size() : ""));
            }
        };
        // The level, the busy flag and the pending command are set directly, so the replies are
        // parsed as answers to that command.
        link.status.hardwareLevel = 4;
        link.busy = true;
        set(link, "command", command);
        for (byte[] r : replies) {
            link.processIncoming(r);
        }
        // Runs the posted messages before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    /** A 4098-byte download block: two strokes of three points (one per station side), the stroke-end mark, then tail. */
    static byte[] strokes(int... tail) {
        byte[] block = new byte[4098];
        int[] sides = {0, 0, 0, 1, 1, 1};
        // Six points of 6 bytes each fill bytes 0–35. The first three carry side 0, the next three
        // side 1.
        for (int i = 0; i < 6; i++) { // x 10000, y 20000, side, red pen
            System.arraycopy(bytes(0x10, 0x27, 0x20, 0x4E, sides[i], 0x51), 0, block, i * 6, 6);
        }
        // The stroke-end mark sits at bytes 46–47, after ten zero bytes.
        block[46] = (byte) 0xAA;
        block[47] = 0x77;
        for (int i = 0; i < tail.length; i++) {
            // The tail ends at byte 4095. Bytes 4096 and 4097 stay zero.
            block[4096 - tail.length + i] = (byte) tail[i];
        }
        return block;
    }

    @Test
    public void offlineStrokesArriveOnceWithOrWithoutTheEndRun() throws Exception {
        // 52 bytes: 12 × 0xFF, then 40 zeros.
        int[] run = new int[12 + 40];
        Arrays.fill(run, 0, 12, FF); // the data ends at a run of 12 0xFF
        // All three block shapes must give the same messages, with each stroke reported once with
        // its three points.
        assertEquals(Arrays.asList("5", "6", "3:3", "3:3"), replies(2, reply(0x8F), strokes(run), reply(0x9F)));
        // no end run: the whole block is data
        assertEquals(Arrays.asList("5", "6", "3:3", "3:3"), replies(2, reply(0x8F), strokes(), reply(0x9F)));
        assertEquals(Arrays.asList("5", "6", "3:3", "3:3"), replies(2, reply(0x8F), strokes(FF, FF), reply(0x9F)));
    }

    @Test
    public void emptyFileListEndsTheList() throws Exception {
        // a station with no stored sessions: one data chunk of empty entries
        assertEquals(Arrays.asList("5", "6", "11"), replies(1, reply(0x8F), new byte[16], reply(0x9F)));
        assertEquals(0, link.fileDates.size());
        // status frames instead of data: after the fourth the link asks again, then the data ends empty
        byte[] status = bytes(0, 1, 0xC0, 0, 0, 0, 0, 0, 0, 0x88, 0x05, 0, 0, 5, FF, FF);
        assertEquals(Arrays.asList("5", "6", "11"), replies(1, reply(0x8F), status, status, status, status, reply(0x9F)));
    }

    @Test
    public void serverCheckStaysInForceWithoutAKey() {
        assertNull(RsaKeys.getPublicKey());
        assertNull(RsaKeys.getPrivateKey());
        // An empty list returns status 0 before any key is needed.
        assertEquals(0, ServerVerifier.verify(ctx, new ArrayList<StringPair>()).getStatus());
        try {
            // no key: the request is never built, nothing is authorised or cached
            ServerVerifier.verify(ctx, new ArrayList<StringPair>(Collections.singletonList(new StringPair("a", "AA:AA"))));
            fail();
        } catch (NullPointerException expected) {
        }
        // The failed check leaves the filter cache empty.
        assertEquals(0, ctx.getSharedPreferences("WKFilter", 0).getAll().size());
    }
}
