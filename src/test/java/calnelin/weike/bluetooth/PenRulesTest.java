package calnelin.weike.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.PointF;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import calnelin.weike.auth.ServerVerifier;
import calnelin.weike.crypto.RsaKeys;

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
            p = c.mapCalibrated(pen[i].x, pen[i].y, 2, true);
            assertEquals(screen[i].x, p.x, 0.01f);
            assertEquals(screen[i].y, p.y, 0.01f);
        }
        // where the pen quad's diagonals cross lands where the screen's cross: its centre
        float t = ((pen[3].x - pen[1].x) * (pen[1].y - pen[0].y) - (pen[3].y - pen[1].y) * (pen[1].x - pen[0].x))
                / ((pen[3].x - pen[1].x) * (pen[2].y - pen[0].y) - (pen[3].y - pen[1].y) * (pen[2].x - pen[0].x));
        p = c.mapDefault(pen[0].x + t * (pen[2].x - pen[0].x), pen[0].y + t * (pen[2].y - pen[0].y), false);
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
        int[] block = new int[4098 + 4];
        block[4100] = FF; // the end of a cut frame ...
        block[4101] = FF;
        send(block, PenJobsTest.page(0xCF)); // ... and a whole frame after it
        await("funcNewPage");
    }

    @Test
    public void serverCheckStaysInForceWithoutAKey() {
        assertNull(RsaKeys.getPublicKey());
        assertNull(RsaKeys.getPrivateKey());
        assertEquals(0, ServerVerifier.verify(ctx, new ArrayList<StringPair>()).getStatus());
        try {
            // no key: the request is never built, nothing is authorised or cached
            ServerVerifier.verify(ctx, new ArrayList<StringPair>(Collections.singletonList(new StringPair("a", "AA:AA"))));
            fail();
        } catch (NullPointerException expected) {
        }
        assertEquals(0, ctx.getSharedPreferences("WKFilter", 0).getAll().size());
    }
}
