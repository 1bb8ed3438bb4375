/*
 * Lifecycle calls for a pen connection, implemented by WKPENController.
 */
package calnelin.weike.penapi;

public interface PenLifecycle {
    boolean isStart();

    void pause();

    void release();

    void resume();

    void start();

    void stop();
}
