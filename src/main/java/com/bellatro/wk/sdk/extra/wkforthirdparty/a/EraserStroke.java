package com.bellatro.wk.sdk.extra.wkforthirdparty.a;

import com.bellatro.wk.sdk.extra.wkforthirdparty.utils.ColorUtils;

/**
 * One eraser sample of a stroke. ItemFactory fills it with its own names (x0/y0 the point,
 * action 1 point / 2 segment / 3 end, x1/y1 the previous point, srcType, type, backGND,
 * distance); the page replay in WhiteboardRecorder reads it back by what the values are.
 * Note the crossing of names: setType stores the factory's "type" slot, which the replay
 * reads as getPressure(), while getType() returns the action the replay switches on.
 */
public class EraserStroke {
    /**
     * The time is stored only; there is no getter for it.
     */
    private long time;
    private float x0, y0, x1, y1, distance;
    private int action, srcType, type;
    private String backGND, backGNDHex;

    public void setTime(long time) { this.time = time; }
    public void setX0(float x0) { this.x0 = x0; }
    public void setY0(float y0) { this.y0 = y0; }
    public void setAction(int action) { this.action = action; }
    public void setX1(float x1) { this.x1 = x1; }
    public void setY1(float y1) { this.y1 = y1; }
    public void setSrcType(int srcType) { this.srcType = srcType; }
    /**
     * This slot comes back from getPressure().
     */
    public void setType(int type) { this.type = type; }
    public void setBackGND(String backGND) { this.backGND = backGND; }
    /**
     * backGNDHex is stored only. The colour is parsed from backGND.
     */
    public void setBackGNDHex(String backGNDHex) { this.backGNDHex = backGNDHex; }
    public void setDistance(float distance) { this.distance = distance; }

    /** The action: 1 point, 2 segment, 3 stroke end. */
    public int getType() { return action; }
    public float getX() { return x0; }
    public float getY() { return y0; }
    public float getPrevX() { return x1; }
    public float getPrevY() { return y1; }
    /**
     * The srcType slot comes back as the previous pressure.
     */
    public int getPrevPressure() { return srcType; }
    public int getPressure() { return type; }
    /**
     * The distance slot comes back as the width.
     */
    public float getWidth() { return distance; }
    public int getColor() { return ColorUtils.parseColor(backGND); }
}
