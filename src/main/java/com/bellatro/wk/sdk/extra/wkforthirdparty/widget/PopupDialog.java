/*
 * Shows a dialog whose content comes from a caller-supplied layout id. The layout is inflated in
 * onCreate, handed to a ViewInitListener so the caller can set up its child views, and then added
 * as content at full width.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;

public class PopupDialog extends Dialog {
    private View contentView;
    private int layoutId;
    private Context context;
    private ViewInitListener callback;

    public PopupDialog(Context context, int layoutId, ViewInitListener callback) {
        super(context, R.style.paper_loading_dialog);

        this.context = context;
        this.layoutId = layoutId;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root parameters are replaced by those passed
        // to addContentView below.
        contentView = inflater.inflate(layoutId, null);

        // The callback runs before the view is attached, on each onCreate; it must not be null.
        callback.onViewReady(contentView);

        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public interface ViewInitListener {
        public void onViewReady(View v);
    }
}
