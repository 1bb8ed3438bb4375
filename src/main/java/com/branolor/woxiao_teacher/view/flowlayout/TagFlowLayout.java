/*
 * Rebuilds its children from a TagAdapter. setAdapter removes every current child, then adds one
 * view per position in order, asking the adapter for the view of each item.
 */
package com.branolor.woxiao_teacher.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FlowLayout whose children (the tags) come from a TagAdapter.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            addView(mTagAdapter.getView(this, i, mTagAdapter.getItem(i)));
        }
    }
}
