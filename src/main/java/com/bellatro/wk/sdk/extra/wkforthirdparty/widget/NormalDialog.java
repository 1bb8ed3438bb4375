/*
 * Builds a themed dialog with a title, a message and up to two buttons, all given as string
 * resource ids. The Builder resolves each id through its context when the setter is called, and
 * create() inflates the layout into a NormalDialog. A button appears only if its label was set. A
 * message is shown as HTML, or else a custom view fills the content area.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;

/**
 * Adds nothing beyond the themed constructor; instances are meant to come from Builder.create().
 */
public class NormalDialog extends Dialog {
	
	public NormalDialog(Context context, int theme) {
		super(context, theme);
	}
	
	

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String negativeText;
		private String positiveText;
		private OnClickListener negativeListener;
		private OnClickListener positiveListener;
		private View customView;
		
		public Builder(Context context) {
            this.context = context;             
        }
		
		public Builder setMessage(int message) {
            // The resource is resolved right away with the builder's context; calling the setter
            // again overwrites the earlier text.
            this.message = (String) context.getText(message);
            return this;
        }
		
		public Builder setPositiveButton(int positiveText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }
		
		/**
		 * Call after all setters, since create() reads the fields only once. Each call builds a
		 * new dialog and a fresh layout.
		 */
		public NormalDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final NormalDialog dialog = new NormalDialog(context,R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			((TextView) layout.findViewById(R.id.dialog_normal_title)).setText(title);
					
			// A button without a label is hidden. A labelled button with no listener is shown but
			// does nothing, and no button dismisses the dialog by itself, so the listener must do
			// that.
			if (positiveText != null) {
                ((Button) layout.findViewById(R.id.dialog_normal_positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_normal_positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Passing the dialog and BUTTON_POSITIVE lets one listener
                                    // type tell the buttons apart and dismiss the dialog.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.dialog_normal_positiveButton).setVisibility(
                        View.GONE);
            }
			
			// Same rules as the positive button: hidden when unlabelled, and it dismisses nothing
			// by itself.
			if (negativeText != null) {
                ((Button) layout.findViewById(R.id.dialog_normal_negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_normal_negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                    		DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.dialog_normal_negativeButton).setVisibility(
                        View.GONE);
            }
			
			// the message text, or else the custom content view
			if (message != null) {
				((TextView) layout.findViewById(R.id.dialog_normal_message)).setText(Html.fromHtml(message));
			} else if (customView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}



		public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }
		
		 public Builder setNegativeButton(int negativeText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }
		
	}
}
