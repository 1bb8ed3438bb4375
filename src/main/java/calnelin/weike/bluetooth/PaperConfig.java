/*
 * Holds pen state shared across the process in static fields: one DeviceController created lazily
 * from a Context, a Handler that receives pen points, and tables of paper codes with matching
 * rectangles and sizes. A point comes from the read thread into dispatchPacket. It is posted to
 * dispatchHandler, and then the head of the device's point queue is removed. For that reason
 * obtainPenDevice must have run with a non-null Context before any dispatch. The two name helpers
 * turn a paper code into a size label and an edge label.
 */
package calnelin.weike.bluetooth;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;

import java.util.Date;

public final class PaperConfig {
    /**
     * These codes line up with paperSizeName. For example, 1 gives "A4", 4 gives "B6" and 6 gives
     * "FT_6x4", while 5 has no case there and gives "Custom".
     */
    private static int PAPER_A4 = 1;
    private static int PAPER_A5 = 2;
    private static int PAPER_B5 = 3;
    private static int PAPER_B6 = 4;
    private static int PAPER_CODE_5 = 5;
    private static int PAPER_FT_6X4 = 6;

    private static int PAPER_CODE_1 = 1;
    private static int PAPER_CODE_2 = 2;
    private static int PAPER_CODE_3 = 3;
    private static int PAPER_CODE_4 = 4;
    private static int PAPER_CODE_5A = 5;
    private static int PAPER_CODE_5B = 5;
    private static int PAPER_CODE_6 = 6;
    private static int PAPER_CODE_7 = 7;
    private static int PAPER_CODE_8 = 8;
    private static int PAPER_CODE_9 = 9;
    private static int PAPER_CODE_10 = 10;
    private static int PAPER_CODE_11 = 11;
    /**
     * From here the codes continue the paperSizeName cases: 12 gives "TFT_4x6", and 13 to 15 give
     * the three BFT labels.
     */
    private static int PAPER_TFT_4X6 = 12;
    private static int PAPER_BFT_3X5 = 13;
    private static int PAPER_BFT_3X6 = 14;
    private static int PAPER_BFT_4X6 = 15;

    /**
     * Only one device exists at a time. obtainPenDevice fills this field and releasePenDevice
     * clears it, so controllers built between those calls share one instance.
     */
    private static DeviceController penDevice = null;
    private static Handler messageHandler = null;
    private static int defaultPaperSize, defaultDirection;
    private static int pendingPaperSize, pendingDirection;
    private static int pendingFlag;

    /**
     * It is public because RunBtReadThread reads this field and synchronizes on it directly.
     */
    public static Handler dispatchHandler = null;


    /**
     * The device is built only on the first call that has a non-null Context. Later calls ignore
     * the Context, and a null Context before creation returns null.
     */
    public static DeviceController obtainPenDevice(Context context) {
        if (penDevice == null && context != null) {
            penDevice = new DeviceController(context);
        }

        return penDevice;
    }

    /**
     * After this, the next obtainPenDevice call with a Context builds a fresh device.
     */
    public static void releasePenDevice() {
        if (penDevice != null) {
            penDevice = null;
        }
    }

    private static void sendEmptyMessage(int message) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(message);
        }
    }

    public static void setDispatchHandler(Handler handler) {
        dispatchHandler = handler;
    }

    /**
     * The point is posted with what 0, and then index 0 of the device's point queue is removed.
     * RunBtReadThread passes the result of peekFirstPoint, so the next pass sees the following
     * entry. penDevice must be non-null here. With no handler set, nothing is posted and the queue
     * is left untouched.
     */
    public static void dispatchPacket(PointData point) {
        if (dispatchHandler != null) {

            dispatchHandler.obtainMessage(0, point).sendToTarget();
            penDevice.connection.pointQueue.remove(0);
        }
    }

    /**
     * Integer division truncates to whole seconds, so 1500 ms gives 1.
     */
    private static long currentTimeSeconds() {
        return new Date().getTime() / 1000;
    }


    /**
     * Codes 0 to 15 have labels, except 5. Code 5 and any other value fall to "Custom".
     */
    private static String paperSizeName(int i) {
        String s = "";
        switch (i) {
            case 0:
                s = "Letter";
                break;
            case 1:
                s = "A4";
                break;
            case 2:
                s = "A5";
                break;
            case 3:
                s = "B5";
                break;
            case 4:
                s = "B6";
                break;
            case 6:
                s = "FT_6x4";
                break;
            case 7:
                s = "FT_6x5";
                break;
            case 8:
                s = "FT_8x4";
                break;
            case 9:
                s = "FT_8x5";
                break;
            case 10:
                s = "TFT_3x5";
                break;
            case 11:
                s = "TFT_3x6";
                break;
            case 12:
                s = "TFT_4x6";
                break;
            case 13:
                s = "BFT_3x5";
                break;
            case 14:
                s = "BFT_3x6";
                break;
            case 15:
                s = "BFT_4x6";
                break;
            default:
                s = "Custom";
                break;
        }
        return s;
    }

    private static void setMessageHandler(Handler messageHandler) {
        PaperConfig.messageHandler = messageHandler;
    }

    /**
     * Codes 0–4 and 10–12 give "Top", 6–9 give "Left" and 13–15 give "Bottom". Code 5 and anything
     * outside 0–15 give "Custom"; for example, 7 yields "Left".
     */
    private static String directionName(int i) {
        String s = "";
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                s = "Top";
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                s = "Left";
                break;
            case 10:
            case 11:
            case 12:
                s = "Top";
                break;
            case 13:
            case 14:
            case 15:
                s = "Bottom";
                break;
            default:
                s = "Custom";
                break;
        }
        return s;
    }

    /**
     * RectF order is left, top, right, bottom. For example, A4 spans 5392 − 1768 = 3624 wide and
     * 5160 − 563 = 4597 high.
     */
    private static RectF RECT_LETTER = new RectF(1737, 541, 5445, 4818);
    private static RectF RECT_A4 = new RectF(1768, 563, 5392, 5160);
    private static RectF RECT_A5 = new RectF(2341, 542, 4865, 3631);
    private static RectF RECT_B5 = new RectF(2027, 561, 5183, 4462);
    private static RectF RECT_B6 = new RectF(2500, 544, 4704, 3154);

    // paper sizes in millimetres
    private static Point SIZE_LETTER = new Point(216, 279);
    private static Point SIZE_A4 = new Point(210, 297);
    private static Point SIZE_A5 = new Point(148, 210);
    private static Point SIZE_B5 = new Point(176, 250);
    private static Point SIZE_B6 = new Point(125, 175);


    /**
     * These rectangles have tops above 44000, so they lie well below the sheet rectangles, whose
     * bottoms stay under 5200.
     */
    private static RectF RECT_FT_6X4 = new RectF(1728, 45372, 15524, 54824);
    private static RectF RECT_FT_6X5 = new RectF(1830, 44156, 15506, 56034);
    private static RectF RECT_FT_8X4 = new RectF(1868, 45377, 20153, 54735);
    private static RectF RECT_FT_8X5 = new RectF(1810, 44163, 20164, 55938);

    /**
     * Each value is width, height. The 6 and 8 variants share the heights 1219 and 1524 and differ
     * only in width.
     */
    private static Point SIZE_FT_6X4 = new Point(1828, 1219);
    private static Point SIZE_FT_6X5 = new Point(1828, 1524);
    private static Point SIZE_FT_8X4 = new Point(2438, 1219);
    private static Point SIZE_FT_8X5 = new Point(2438, 1524);


    /**
     * TFT 3x5 and 3x6 share the x range 12790–19966. The BFT rectangles sit far right and down,
     * with x above 45000 and y above 51000.
     */
    private static RectF RECT_TFT_3X5 = new RectF(12790, 1547, 19966, 13248);
    private static RectF RECT_TFT_3X6 = new RectF(12790, 1532, 19966, 15298);
    private static RectF RECT_TFT_4X6 = new RectF(11551, 1532, 21303, 15298);
    private static RectF RECT_BFT_3X5 = new RectF(46612, 53961, 53788, 65662);
    private static RectF RECT_BFT_3X6 = new RectF(46612, 51800, 53788, 65566);
    private static RectF RECT_BFT_4X6 = new RectF(45338, 51900, 55089, 65666);

    /**
     * Each value is width, height. Unlike the FT sizes, the larger value here is the height.
     */
    private static Point SIZE_3X5 = new Point(914, 1524);
    private static Point SIZE_3X6 = new Point(914, 1828);
    private static Point SIZE_4X6 = new Point(1219, 1828);
}
