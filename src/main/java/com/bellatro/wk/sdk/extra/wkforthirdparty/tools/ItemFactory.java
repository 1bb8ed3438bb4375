/*
 * Builds an EraserStroke in one call by copying each argument into its setter, with the int
 * background color first turned into two string forms.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.tools;

import com.bellatro.wk.sdk.extra.wkforthirdparty.a.EraserStroke;
import com.bellatro.wk.sdk.extra.wkforthirdparty.utils.ColorUtils;

public class ItemFactory {
    public static EraserStroke createItemModel(long time, float x0, float y0, int action, float x1,
                                               float y1, int srcType, int type, int backGND, float distance) {
        EraserStroke itemModel = new EraserStroke();
        itemModel.setTime(time);
        itemModel.setX0(x0);
        itemModel.setY0(y0);
        itemModel.setAction(action);
        itemModel.setX1(x1);
        itemModel.setY1(y1);
        itemModel.setSrcType(srcType);
        itemModel.setType(type);
        // The same color goes in twice: toArgbString gives padded uppercase #AARRGGBB, while
        // toHexString gives lowercase without leading zeros, so 0x0000FF00 yields "#0000FF00" and
        // "ff00".
        itemModel.setBackGND(ColorUtils.toArgbString(backGND));
        itemModel.setBackGNDHex(Integer.toHexString(backGND));
        itemModel.setDistance(distance);
        return itemModel;
    }
}
