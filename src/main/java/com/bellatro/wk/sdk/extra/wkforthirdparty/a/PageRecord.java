package com.bellatro.wk.sdk.extra.wkforthirdparty.a;

/** One stroke on a page: its kind ("Point", "Eraser", "Image"), times and samples. */
public class PageRecord {
    private String type;
    private long startTime, endTime;
    /**
     * Null until setStrokes is called. type names which list in it holds the samples.
     */
    private PageStrokeSet strokes;

    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setStrokes(PageStrokeSet strokes) { this.strokes = strokes; }
    public PageStrokeSet getStrokes() { return strokes; }
}
