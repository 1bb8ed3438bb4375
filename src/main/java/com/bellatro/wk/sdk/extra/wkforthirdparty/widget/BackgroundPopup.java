/*
 * Shows a popup in which the user picks one of three board backgrounds (black, green, white) and
 * confirms with a finish button whose click handler the caller supplies. The constructor inflates
 * the layout and registers the popup as the status listener of each board image. It starts with
 * black selected and stores the three boards in a list whose order gives the index that
 * getSelectedIndex reports. onStatusChanged keeps the choice exclusive: selecting a board clears
 * the others, and deselecting the chosen board selects it again.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPopup extends PopupWindow implements MyChooseImage.ChangeStatusListener{

	// shows the content frame while checked, hides it otherwise
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				contentFrame.setVisibility(View.VISIBLE);
			} else {
				contentFrame.setVisibility(View.GONE);
			}
		}
	};
	private Activity activity;
	public MyChooseImage blackBoard;
	public MyChooseImage greenBoard;
	public MyChooseImage whiteBoard;
	private Button finishButton;
	private View contentView;
	private FrameLayout contentFrame;
	private List<MyChooseImage> boards;

	public BackgroundPopup(Activity activity,
			View.OnClickListener onClickListener) {

		super(activity);
		this.activity = activity;

		contentView = ((LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_record_select_bg, null);
		contentFrame = (FrameLayout) contentView.findViewById(R.id.frame_content);
		blackBoard = (MyChooseImage) contentView.findViewById(R.id.img_blackBoard);
		// Black starts selected, which matches the fallback index 0 in getSelectedIndex.
		blackBoard.setIsSelect(true);
		blackBoard.setChangeStatusListener(this);
		greenBoard = (MyChooseImage) contentView.findViewById(R.id.img_greenBoard);
		greenBoard.setChangeStatusListener(this);
		whiteBoard = (MyChooseImage) contentView.findViewById(R.id.img_whiteBoard);
		whiteBoard.setChangeStatusListener(this);
		finishButton = (Button) contentView.findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(onClickListener);
		// The order in which boards are added here fixes the indices getSelectedIndex returns:
		// black 0, green 1, white 2.
		boards = new ArrayList<MyChooseImage>();
		boards.add(blackBoard);
		boards.add(greenBoard);
		boards.add(whiteBoard);

		setContentView(contentView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		// The colour is ARGB: alpha 0xb0 (176 of 255) over black, giving a translucent dark
		// backdrop.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		
		setTouchInterceptor(new View.OnTouchListener() 
	    { 
	      public boolean onTouch(View v, MotionEvent event) 
	      { 
	        float x = event.getX();
	        float y = event.getY();
	        // A touch left of or above the view, or past its right or bottom edge, returns true
	        // and is consumed before the popup handles it. For example, with a width of 600, a
	        // touch at x = 650 is swallowed, while one at x = 300 passes on.
	        if (x < 0 || x > v.getX() + v.getWidth() || y < 0 || y > v.getY() + v.getHeight()) {
	        	return true; 
	        }
	        return false; 
	      } 
	    });
		

	}
	
	
	/**
	 * Returns the list position of the first chosen board, or 0 (black) if none is chosen.
	 */
	public int getSelectedIndex(){
		for(int i = 0; i< boards.size(); i++){
			if(boards.get(i).isChosen()) return i;
		}
		return 0;
	}
	
	/**
	 * Clears every chosen board whose view id differs from idExcept; a board that shares that id
	 * is left alone.
	 */
	public void clearSelectionExcept(int idExcept) {
		for (MyChooseImage b : boards) {
			if (b.getId() != idExcept) {
				if (b.isChosen()) {
					b.setIsSelect(false);
				}
			}
		}
	}	
	
	
	@Override
	public void dismiss() {
		
		super.dismiss();
	}


	@Override
	public void onStatusChanged(MyChooseImage image, int id, boolean isSelect) {
		// A board that becomes selected clears the rest; a board that gets deselected is selected
		// again, so tapping the current choice cannot leave the popup without a choice.
		if(isSelect){
			clearSelectionExcept(id);
		}else{
			image.setIsSelect(true);
		}
		
	}

}
