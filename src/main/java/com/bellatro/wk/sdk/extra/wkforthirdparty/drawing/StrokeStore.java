package com.bellatro.wk.sdk.extra.wkforthirdparty.drawing;

import android.content.Context;

/** Holder of the view's stroke storage; the strokes themselves are kept by WhiteboardRecorder. */
public class StrokeStore {
    /**
     * The context is not kept, and the constructor does nothing.
     */
    public StrokeStore(Context context) {
    }
}
