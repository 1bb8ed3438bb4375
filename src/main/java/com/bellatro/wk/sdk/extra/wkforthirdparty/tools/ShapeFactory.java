/*
 * Builds a PointStroke from the same ten values ItemFactory takes, setting each field through its
 * setter and storing the int background color in two string forms.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.tools;

import com.bellatro.wk.sdk.extra.wkforthirdparty.a.PointStroke;
import com.bellatro.wk.sdk.extra.wkforthirdparty.utils.ColorUtils;

public class ShapeFactory {
    public static PointStroke createShapeModel(long time, float x0, float y0, int action, float x1,
                                               float y1, int srcType, int type, int backGND, float distance) {
        PointStroke shapeModel = new PointStroke();
        shapeModel.setTime(time);
        shapeModel.setX0(x0);
        shapeModel.setY0(y0);
        shapeModel.setAction(action);
        shapeModel.setX1(x1);
        shapeModel.setY1(y1);
        shapeModel.setSrcType(srcType);
        shapeModel.setType(type);
        // Besides the "#" and the letter case, the two forms differ only when alpha is below 0x10,
        // where toHexString drops the leading zeros.
        shapeModel.setBackGND(ColorUtils.toArgbString(backGND));
        shapeModel.setBackGNDHex(Integer.toHexString(backGND));
        shapeModel.setDistance(distance);
        return shapeModel;
    }
}
