/*
 * Contract with one method for objects that free their resources when released.
 */
package calnelin.weike.penapi;

public interface Releasable {
    void release();
}
