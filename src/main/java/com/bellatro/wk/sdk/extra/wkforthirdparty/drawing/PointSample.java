package com.bellatro.wk.sdk.extra.wkforthirdparty.drawing;

/** One input point: position, pressure, time and the number of points it stands for. */
public class PointSample {
    public float x, y, z, pressure;
    public long time;
    public int count;

    /**
     * set overwrites every field, so reusing one sample leaves nothing from the previous point.
     */
    public void set(float x, float y, float z, float pressure, long time, int count) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.pressure = pressure;
        this.time = time;
        this.count = count;
    }
}
