/*
 * Holds fifteen preset rectangles, built once in the static initializer and shared by every caller
 * as public final fields; the blank lines split them into four groups.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.utils;

import android.graphics.RectF;

// 预设的矩形区域
public class BoundsConfig {

    public final static RectF boundsA;
    public final static RectF boundsB;
    public final static RectF boundsC;
    public final static RectF boundsD;
    public final static RectF boundsE;

    public final static RectF boundsF;
    public final static RectF boundsG;
    public final static RectF boundsH;
    public final static RectF boundsI;

    public final static RectF boundsJ;
    public final static RectF boundsK;
    public final static RectF boundsL;

    public final static RectF boundsM;
    public final static RectF boundsN;
    public final static RectF boundsO;

    static {
        // RectF takes left, top, right, bottom, so boundsA is 3708 wide (5445 - 1737) and 4277
        // high (4818 - 541).
        boundsA = new RectF(1737, 541, 5445, 4818);
        boundsB = new RectF(1608, 341, 5911, 3508);
        boundsC = new RectF(2341, 542, 4865, 3631);
        boundsD = new RectF(2027, 561, 5183, 4462);
        boundsE = new RectF(2500, 544, 4704, 3154);

        boundsF = new RectF(1728, 45372, 15524, 54824);
        boundsG = new RectF(1830, 44156, 15506, 56034);
        boundsH = new RectF(1868, 45377, 20153, 54735);
        boundsI = new RectF(1810, 44163, 20164, 55938);

        // J and K share the same left and right edges and differ only in top and bottom; L keeps
        // K's top and bottom but widens both sides.
        boundsJ = new RectF(12790, 1547, 19966, 13248);
        boundsK = new RectF(12790, 1532, 19966, 15298);
        boundsL = new RectF(11551, 1532, 21303, 15298);

        // M to O repeat the 7176 width of J and K (53788 - 46612 = 19966 - 12790) at a larger
        // offset, with L's wider span matched by O.
        boundsM = new RectF(46612, 53961, 53788, 65662);
        boundsN = new RectF(46612, 51800, 53788, 65566);
        boundsO = new RectF(45338, 51900, 55089, 65666);
    }


}
