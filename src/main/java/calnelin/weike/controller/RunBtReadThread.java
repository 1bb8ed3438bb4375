/*
 * Runs a polling loop on its own thread. Roughly every 10 ms it moves the first queued pen point
 * from the controller's device to PaperConfig's dispatch handler, until it is cancelled.
 */
package calnelin.weike.controller;

import android.util.Log;

import calnelin.weike.bluetooth.PaperConfig;
import calnelin.weike.bluetooth.PointData;

/**
 * Read data from Pen
 */
class RunBtReadThread implements Runnable {

    /**
     * Loop state; cancel writes it from another thread, so it is volatile.
     */
    final int RUNNING = 0;
    final int STOPPED = 1;
    volatile int state;
    Thread thread;
    private final WKPENController owner;

    public RunBtReadThread(WKPENController controller) {
        super();
        this.owner = controller;
        state = RUNNING;
        // The thread is created here but not started. start() may be called only once, because
        // Thread.start throws on a second call.
        thread = new Thread(this);
        state = RUNNING;
    }

    public void cancel() {
        state = STOPPED;
    }

    @Override
    public void run() {
        // cancel only sets the flag, so the loop ends after the current pass, up to one 10 ms
        // sleep later.
        while (state != STOPPED) {
            try {
                if (null != PaperConfig.dispatchHandler) {
                    // The lock is held across the dispatch and the sleep, so other code
                    // synchronizing on the same handler waits for each pass.
                    synchronized (PaperConfig.dispatchHandler) {
                        if (owner.controller != null) {
                            PointData tmpPoint = owner.controller.peekFirstPoint();
                            if (tmpPoint != null) {
                                PaperConfig.dispatchPacket(tmpPoint);
                            }
                        }

                        Thread.sleep(10);
                    }
                }

            } catch (Exception e) {
                // Failures such as a null device inside dispatchPacket are logged, and the loop
                // carries on.
                Log.e("error", "runReadThread run Exception : " + e);
            }
        }
    }

    public void start() {
        thread.start();
    }
}
