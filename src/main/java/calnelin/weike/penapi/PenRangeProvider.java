/*
 * Gives read access to pen and screen boundary points and the screen margin, and takes calibration
 * point pairs.
 */
package calnelin.weike.penapi;

import android.graphics.PointF;

public interface PenRangeProvider {
    //笔尖极限范围点
    PointF[] getPenRangePoints();

    int getSrceenMargin();

    //屏幕边界值点
    PointF[] getSrceenRangePoints();

    boolean isCalibration();


    void setCalibrationData(PointF[] src, int flag, PointF[] dest);

}
