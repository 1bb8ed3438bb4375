/*
 * Holds one page change on the recording timeline: the page, its index, the kind, when it started
 * and how long it lasted; only the start time can be read back.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.a;

/** A page change ("New" or "Flip") on the recording timeline. */
public class FlipRecord {
    private int pageIndex, page;
    private String type;
    private long startTime, duration;

    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public void setPage(int page) { this.page = page; }
    public void setType(String type) { this.type = type; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getStartTime() { return startTime; }
    public void setDuration(long duration) { this.duration = duration; }
}
