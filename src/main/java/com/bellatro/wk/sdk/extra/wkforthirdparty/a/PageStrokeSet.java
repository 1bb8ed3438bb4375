/*
 * Keeps a finished stroke's samples in three lists by kind; each list starts empty, so a getter
 * returns an empty list, not null, unless a setter was given null.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.a;

import java.util.ArrayList;

/** The samples of one finished stroke, by kind. */
public class PageStrokeSet {
    private ArrayList<PointStroke> pointStrokes = new ArrayList<PointStroke>();
    private ArrayList<EraserStroke> eraserStrokes = new ArrayList<EraserStroke>();
    /**
     * No setter exists for the image list, so it stays the empty list created here.
     */
    private ArrayList<ImageStroke> imageStrokes = new ArrayList<ImageStroke>();

    public void setPointStrokes(ArrayList<PointStroke> pointStrokes) { this.pointStrokes = pointStrokes; }
    public void setEraserStrokes(ArrayList<EraserStroke> eraserStrokes) { this.eraserStrokes = eraserStrokes; }
    public ArrayList<PointStroke> getPointStrokes() { return pointStrokes; }
    public ArrayList<EraserStroke> getEraserStrokes() { return eraserStrokes; }
    public ArrayList<ImageStroke> getImageStrokes() { return imageStrokes; }
}
