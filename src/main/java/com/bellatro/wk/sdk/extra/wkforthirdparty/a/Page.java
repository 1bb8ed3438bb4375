package com.bellatro.wk.sdk.extra.wkforthirdparty.a;

import java.util.ArrayList;

/** A page of the recording with its strokes. */
public class Page {
    private int index;
    private ArrayList<PageRecord> records;

    public int getIndex() { return index; }
    /**
     * The list is kept as given, not copied. Index has no setter in this class.
     */
    public void setRecords(ArrayList<PageRecord> records) { this.records = records; }
}
