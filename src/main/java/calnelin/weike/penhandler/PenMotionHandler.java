/*
 * Turns each PointData carried in a message into WKPenMotionListener and WKPenEnvListener
 * callbacks. A message first reports the pen colour, then the event chosen by its type, then raw,
 * converted, pressure and temperature updates. Converted coordinates come from mapPoint, which
 * asks the PaperConfig device for the current context and stores the result in the shared point
 * field that the callbacks read. A message whose obj is null produces no callbacks.
 */
package calnelin.weike.penhandler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Message;

import calnelin.weike.bluetooth.PaperConfig;
import calnelin.weike.bluetooth.PointData;
import calnelin.weike.listener.WKPenEnvListener;
import calnelin.weike.listener.WKPenMotionListener;
import calnelin.weike.penapi.Releasable;

public final class PenMotionHandler extends WeakContextHandler implements Releasable {

    private WKPenMotionListener motionListener;
    private WKPenEnvListener envListener;

    /**
     * Last converted position, rewritten by every mapPoint call and read right after it; null
     * until the first conversion.
     */
    private PointF point;

    public PenMotionHandler(Context ctx) {
        super(ctx);
    }

    /**
     * After release, messages are still consumed, but every callback is skipped because both
     * listeners are null.
     */
    @Override
    public void release() {
        if (motionListener != null) {
            motionListener = null;
        }
        if (envListener != null) {
            envListener = null;
        }
        if (point != null) {
            point = null;
        }
    }

    public void setEnvListener(WKPenEnvListener mEnvListener) {
        this.envListener = mEnvListener;
    }

    public void setMotionListener(WKPenMotionListener mMotionListener) {
        this.motionListener = mMotionListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        PointData pd = (PointData) msg.obj;
        if (pd != null) {

            // Only these eight codes produce a colour callback; 0x58, 0x59 and 0x5c all report
            // black, and any other code reports no colour for this message.
            switch (pd.colorCode) {
                case 0x51:
                    if (motionListener != null) {
                        motionListener.motionColor(Color.RED);
                    }
                    break;
                case 0x52:
                    if (motionListener != null) {
                        motionListener.motionColor(Color.GREEN);
                    }
                    break;
                case 0x53:
                    if (motionListener != null) {
                        motionListener.motionColor(Color.YELLOW);
                    }
                    break;
                case 0x54:
                    if (motionListener != null) {
                        motionListener.motionColor(Color.BLUE);
                    }
                    break;
                case 0x56:
                    if (motionListener != null) {
                        motionListener.motionColor(Color.parseColor("#800080"));
                    }
                    break;
                case 0x58:
                    if (motionListener != null) {
                        motionListener.motionColor(Color.BLACK);
                    }
                    break;
                case 0x59:
                    if (motionListener != null) {
                        motionListener.motionColor(Color.BLACK);
                    }
                    break;

                case 0x5c:
                    if (motionListener != null) {
                        motionListener.motionColor(Color.BLACK);
                    }
                    break;
            }

            // Types 1 to 3 are pen down, move and up: each maps the point first and marks the pen
            // active through the environment listener before reporting coordinates, pressure and
            // temperature. Types 4 and 6 both end a hover and 5 moves it; these skip conversion.
            // Other types only get the trailing updates.
            switch (pd.type) {
                case 1:
                    mapPoint(pd);
                    if (envListener != null) {
                        envListener.envPenActivate();
                    }
                    if (motionListener != null && point != null) {
                        motionListener.motionPenDown(point.x, point.y, pd .pressure, pd.temperature);
                    }
                    break;
                case 2:
                    mapPoint(pd);
                    if (envListener != null) {
                        envListener.envPenActivate();
                    }
                    if (motionListener != null && point != null) {
                        motionListener.motionPenMove(point.x, point.y, pd .pressure, pd.temperature);
                    }
                    break;
                case 3:
                    mapPoint(pd);
                    if (envListener != null) {
                        envListener.envPenActivate();
                    }
                    if (motionListener != null && point != null) {
                        motionListener.motionPenUp(point.x, point.y, pd .pressure, pd.temperature);
                    }
                    break;
                case 4:
                    if (motionListener != null) {
                        motionListener.motionHoverUp();
                    }
                    break;
                case 5:
                    if (motionListener != null) {
                        motionListener.motionHoverMove();
                    }
                    break;
                case 6:
                    if (motionListener != null) {
                        motionListener.motionHoverUp();
                    }
                    break;
            }
            // Runs for every PointData, whatever its type, whenever a motion listener is set.
            if (motionListener != null) {
                // The raw update sends the device position as received; the converted update that
                // follows uses the point recomputed from the same PointData, so both describe this
                // message.
                motionListener.motionRawUpdate(pd.position.x, pd.position.y);
                mapPoint(pd);
                motionListener.motionCovUpdate(point.x, point.y);
                motionListener.motionPressureUpdate(pd.pressure);
                motionListener.motionTemperatureUpdate(pd.temperature);
            }
        }

    }

    /**
     * Converts the position with the device into point. If conversion fails, the point is reset to
     * (0, 0) in place rather than keeping the previous value.
     */
    private void mapPoint(PointData pd) {
        // contextRef is weak, so the context may already be gone; any exception from the lookup or
        // the mapping lands in the catch below.
        try {
            point = PaperConfig.obtainPenDevice((Context) contextRef.get()).mapPointSimple(pd.position.x, pd.position.y,
                    pd .valid);
        } catch (Exception e) {
            // Allocates a PointF only when there is none yet, so point.set has an object to zero;
            // e.g. a first failure leaves point at (0, 0).
            if (point == null) {
                point = new PointF();
            }
            point.set(0.0f, 0.0f);
        }
    }

}
