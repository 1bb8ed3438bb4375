/*
 * Wraps the shared DeviceController. It builds four handlers, attaches them to the device or to
 * PaperConfig, and exposes lifecycle, calibration-range and listener calls. start connects the
 * device and must come first; pause, resume and stop do nothing before it. startReadQ launches the
 * read thread, which pulls queued points and posts them to the motion handler through PaperConfig,
 * and stopReadQ ends that thread. release stops the thread, nulls the controller and every
 * handler, and leaves the instance unusable.
 */
package calnelin.weike.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

import calnelin.weike.bluetooth.DeviceController;
import calnelin.weike.bluetooth.PaperConfig;
import calnelin.weike.penapi.PenListenerRegistry;
import calnelin.weike.penapi.PenLifecycle;
import calnelin.weike.penapi.PenRangeProvider;
import calnelin.weike.penhandler.PenEnvHandler;
import calnelin.weike.penhandler.PenFuncHandler;
import calnelin.weike.penhandler.PenMotionHandler;
import calnelin.weike.penhandler.PenMsgHandler;
import calnelin.weike.listener.WKPenEnvListener;
import calnelin.weike.listener.WKPenFuncListener;
import calnelin.weike.listener.WKPenLifeStateListener;
import calnelin.weike.listener.WKPenMotionListener;
import calnelin.weike.listener.WKPenMsgListener;
import calnelin.weike.listener.WKPenQDataListener;

public class WKPENController implements PenRangeProvider, PenLifecycle, PenListenerRegistry, WKPenQDataListener {
    /**
     * This field is package-private so RunBtReadThread can peek queued points. It is the same
     * object that PaperConfig holds.
     */
    DeviceController controller = null;
    private boolean isStarted = false;
    /**
     * Set by setCalibrationData and never reset in this class.
     */
    private boolean isCalibration = false;
    private PenMotionHandler motionHandler;
    private PenFuncHandler funcHandler;
    private PenMsgHandler msgHandler;
    private PenEnvHandler envHandler;
    private WKPenLifeStateListener stateListener;
    private RunBtReadThread mRunBtReadThread;

    public WKPENController(Context context) {
        // The Context must be non-null on the first construction in the process. Otherwise
        // obtainPenDevice returns null and setCommandHandler below throws.
        controller = PaperConfig.obtainPenDevice(context);

        this.motionHandler = new PenMotionHandler(context);
        // The motion handler becomes the process-wide dispatch target, replacing any handler set
        // by an earlier controller.
        PaperConfig.setDispatchHandler(motionHandler);
        this.funcHandler = new PenFuncHandler(context);
        controller.setCommandHandler(funcHandler);
        this.msgHandler = new PenMsgHandler(context, this);
        controller.setStatusHandler(msgHandler);
        this.envHandler = new PenEnvHandler(context);
        controller.setDataHandler(envHandler);
    }

    @Override
    public void cleanVerification(Context context) {
        if (context != null) {
            // Both preference files that VerifyConfig names are cleared with commit, so the wipe
            // is finished before return. A null Context is ignored.
            SharedPreferences settings = context.getSharedPreferences("WKFilter", 0);
            settings.edit().clear().commit();

            settings = context.getSharedPreferences("WKAuthorization", 0);
            settings.edit().clear().commit();
        }
    }

    @Override
    public PointF[] getPenRangePoints() {
        PointF[] res = null;
        if (controller != null) {
            // Mode 4 reads from the calibrator and any other mode reads from the mapper. The
            // margin and screen-range methods below make the same choice, and all three return
            // null or 0 once released.
            if (controller.getMode() == 4) {
                res = controller.getCalibrator().penRangePoints;
            } else {
                res = controller.getMapper().penRangePoints;
            }
        }
        return res;
    }

    @Override
    public int getSrceenMargin() {
        int res = 0;
        if (controller != null) {
            if (controller.getMode() == 4) {
                res = controller.getCalibrator().screenMargin;
            } else {
                res = controller.getMapper().screenMargin;
            }
        }
        return res;
    }

    @Override
    public PointF[] getSrceenRangePoints() {
        PointF[] res = null;
        if (controller != null) {
            if (controller.getMode() == 4) {
                res = controller.getCalibrator().screenRangePoints;
            } else {
                res = controller.getMapper().screenRangePoints;
            }
        }
        return res;
    }

    @Override
    public boolean isCalibration() {
        return isCalibration;
    }

    @Override
    public boolean isStart() {
        return isStarted;
    }

    @Override
    public void pause() {
        // This is ignored unless start has run and stop has not.
        if (controller != null && isStart()) {
            this.controller.pause();
            if (stateListener != null) {
                stateListener.onPenPause();
            }
        }
    }

    /**
     * Stops the read thread, then drops this reference and the shared one.
     */
    @Override
    public void release() {
        // The thread is stopped first, while controller is still set, so ReadBtThreadOff can also
        // stop point queueing on the device.
        ReadBtThreadOff();
        if (controller != null) {
            controller = null;
            // Clearing the shared device means the next WKPENController builds a new one.
            PaperConfig.releasePenDevice();
        }
        if (motionHandler != null) {
            motionHandler.release();
            motionHandler = null;
        }

        if (funcHandler != null) {
            funcHandler.release();
            funcHandler = null;
        }

        if (msgHandler != null) {
            msgHandler.release();
            msgHandler = null;
        }

        if (envHandler != null) {
            envHandler.release();
            envHandler = null;
        }
        // The listener is notified last, after every handler has been released.
        if (stateListener != null) {
            stateListener.onPenRelease();
        }
    }

    @Override
    public void resume() {
        if (controller != null && isStart()) {
            controller.resume();
            if (stateListener != null) {
                stateListener.onPenResume();
            }
        }
    }

    @Override
    public void setCalibrationData(PointF[] screenPoints, int index, PointF[] penPoints) {
        // The arrays must have equal length. On null or a length mismatch the call is ignored and
        // isCalibration keeps its value.
        if (controller != null && screenPoints != null && penPoints != null && screenPoints.length == penPoints.length) {
            controller.transformPoints(screenPoints, index, penPoints);
            isCalibration = true;
        }
    }

    @Override
    public void setEnvListener(WKPenEnvListener listener) {
        // One listener is handed to three handlers. Unlike the other setters, this one passes null
        // through as well.
        if (envHandler != null) {
            envHandler.setListener(listener);
        }
        if (msgHandler != null) {
            msgHandler.setEnvListener(listener);
        }
        if (motionHandler != null) {
            motionHandler.setEnvListener(listener);
        }
    }

    @Override
    public void setFuncListener(WKPenFuncListener listener) {
        // A null listener is ignored, so this call cannot clear an existing one.
        if (funcHandler != null && listener != null) {
            funcHandler.setFuncListener(listener);
        }
    }

    @Override
    public void setLifeStateListener(WKPenLifeStateListener listener) {
        // Null is accepted, and the lifecycle methods then skip their callbacks.
        this.stateListener = listener;
    }

    @Override
    public void setMotionListener(WKPenMotionListener listener) {
        if (motionHandler != null && listener != null) {
            motionHandler.setMotionListener(listener);
        }
    }

    @Override
    public void setMsgListener(WKPenMsgListener listener) {
        if (msgHandler != null && listener != null) {
            msgHandler.setMsgListener(listener);
        }
    }

    @Override
    public void start() {
        // A repeat start while running does nothing, so connect runs once per start/stop cycle.
        if (controller != null && !isStart()) {
            controller.connect();
            isStarted = true;

            if (stateListener != null) {
                stateListener.onPenStart();
            }
        }
    }

    @Override
    public void startReadQ() {
        ReadBtThreadStart();
    }

    @Override
    public void stop() {
        // This stops timers and measurement but not the read thread, which only stopReadQ or
        // release ends.
        if (controller != null && isStart()) {
            controller.stopTimers();
            controller.stopMeasurement();
            isStarted = false;
            if (stateListener != null) {
                stateListener.onPenStop();
            }
        }
    }

    @Override
    public void stopReadQ() {
        ReadBtThreadOff();
    }


    /**
     * Starts the read thread
     */
    private void ReadBtThreadStart() {

        // At most one read thread; a repeat call only starts queueing points again.
        if (null == mRunBtReadThread) {
            mRunBtReadThread = new RunBtReadThread(this);
            mRunBtReadThread.start();
        }
        // This runs on every call, so queueing resumes even when the thread already exists.
        if (controller != null) {
            controller.startQueueingPoints();
        }
    }

    /**
     * Stop the start read thread
     */
    private void ReadBtThreadOff() {
        // The old thread may finish its current pass after the reference is dropped. The next
        // start then creates a fresh thread.
        if (null != mRunBtReadThread) {
            mRunBtReadThread.cancel();
            mRunBtReadThread = null;
        }
        if (controller != null) {
            controller.stopQueueingPoints();
        }
    }
}
