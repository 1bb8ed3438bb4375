/*
 * Implements an expanding menu: touching the control area toggles a RayLayout of item views
 * between expanded and collapsed while a hint image rotates by 45 degrees. Items added with
 * addItem get a click handler that grows and fades the tapped item, shrinks and fades the others,
 * and calls the caller's listener at once. When the tapped item's animation ends, collapse clears
 * the item animations and hides the layout. A press above or below the menu, or outside its
 * window, folds an expanded menu. animationEnabled decides whether toggles animate.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;

public class RayMenu extends RelativeLayout {    
    private RayLayout itemLayout;
    private ImageView hintImage;
    
    /**
     * Passed to itemLayout.switchState on touch toggles and closeMenu; collapse always passes
     * false.
     */
    private boolean animationEnabled = true;
    private int selectedIndex = -1;

    public RayMenu(Context context) {
        super(context);
        initView(context);
    }

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private OnClickListener createClickListener(final OnClickListener listener) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped item scales to 1.4x and fades out over 400 ms, and only its end
                // triggers collapse.
                Animation animation = startItemAnimation(v, true, 400);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting with zero delay runs collapse after this callback returns,
                        // because collapse clears the very animation that is reporting its end.
                        postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                collapse();
                                
                            }
                        }, 0);
                    }
                });
                
                int count = itemLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View item = itemLayout.getChildAt(i);
                    if (v == item) {
                        continue;
                    } else {
                        // The other items shrink to 0 and fade over 300 ms, so they finish before
                        // the tapped item.
                        startItemAnimation(item, false, 300);
                    }
                }
                
                // setAnimation only schedules the animations, so the invalidate makes them start
                // on the next draw.
                itemLayout.invalidate();
                
                // Rotates the hint from 45 back to 0 degrees, the closing direction.
                hintImage.startAnimation(createRotateAnimation(true));
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };        
    }
    
    /**
     * Scale and alpha share one interpolator and both pivot on the view's centre. With toBig true,
     * scale goes from 1 to 1.4; with false, from 1 to 0. Alpha always goes from 1 to 0. Because
     * fillAfter keeps the final invisible state, collapse must clear it before the items can show
     * again.
     */
    private static Animation createScaleAlphaAnimation(long duration, boolean toBig) {
        AnimationSet animationSet = new AnimationSet(true);
        
        float scale = toBig ? 1.4f : 0f;
        Animation scaleAnimation = new ScaleAnimation(1f, scale, 1f, scale, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet.addAnimation(alphaAnimation);
        
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);
        
        return animationSet;
    }
    
    private Animation startItemAnimation(View v, boolean toBig, long duration) {
        Animation animation = createScaleAlphaAnimation(duration, toBig);
        v.setAnimation(animation);
        return animation;
    }
    
        
    private void initView(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Turning off clipping lets items scaled to 1.4x draw past this layout's bounds.
        setClipChildren(false);
        
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ray_menu, this);
        
        itemLayout = (RayLayout) findViewById(R.id.item_layout);
        
        ViewGroup controlLayout = (ViewGroup) findViewById(R.id.control_layout);
        controlLayout.setClickable(true);
        // Only ACTION_DOWN toggles the menu. Returning false leaves the rest of the gesture to the
        // clickable control layout.
        controlLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The direction comes from the state before switching: expanded turns the hint
                    // from 45 to 0 degrees, collapsed from 0 to 45.
                    hintImage.startAnimation(createRotateAnimation(itemLayout.isExpanded()));
                    itemLayout.switchState(animationEnabled);
                }
                return false;
            }
        });
        

        // Assigned after the touch listener is set; this is fine because the listener reads
        // hintImage only when a touch arrives.
        hintImage = (ImageView) findViewById(R.id.control_hint);
    }
    
    private static Animation createRotateAnimation(boolean expand) {
        // With expand true the hint turns from 45 to 0 degrees, otherwise from 0 to 45. It runs
        // for 100 ms, and because fillAfter is false the image returns to its unrotated pose
        // afterwards.
        Animation animation = new RotateAnimation(expand ? 45f : 0F, expand ? 0f : 45F, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(false);
        return animation;
    }
    
    /**
     * Clears the fill-after states left by item clicks so the items show at full size next time.
     * It then switches state without animation and hides the layout, after which isMenuShown
     * reports false.
     */
    public void collapse() {
        int count = itemLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = itemLayout.getChildAt(i);
            item.clearAnimation();
        }
        
        itemLayout.switchState(false);
        itemLayout.setVisibility(View.GONE);
    }
    
    /**
     * Items added without a listener get no click handler, so tapping them neither animates nor
     * collapses the menu.
     */
    public void addItem(View view, OnClickListener listener) {
        itemLayout.addView(view);
        
        if(listener!=null){
        	view.setOnClickListener(createClickListener(listener));
        }
    }
    
    public void closeMenu(){
    	// Acts only when the item layout is on screen and expanded. The expanded check and the
    	// switch run while holding this menu's monitor.
    	if(itemLayout.isShown()){
	    	synchronized(this){
		    	if(itemLayout.isExpanded()){
		    		itemLayout.switchState(animationEnabled);
		    	}
	    	}
    	}
    }
    
    public boolean isExpanded(){
    	return itemLayout.isExpanded();
    }
    
    public boolean isMenuShown(){
    	// Guards against a missing item layout, for which it reports the menu as not shown.
    	return itemLayout!=null && itemLayout.isShown();
    }
    
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean ok = true;
    	int x=(int)event.getX();
    	// Raw Y and the origin from getLocationOnScreen are both screen coordinates, so they can
    	// be compared directly.
    	int y=(int)event.getRawY();
    	int[] location={-1,-1};
    	getLocationOnScreen(location);
    	int ox=location[0];
    	int oy=location[1];
    	// a press above or below the menu closes it
    	if(event.getAction()==MotionEvent.ACTION_DOWN &&
    			(y<oy || y>(oy+getHeight()))){
        		// For example, with oy = 1000 and a height of 200, a press at raw y 950 or 1250
        		// folds an expanded menu, while 1100 goes to the default handling. Both fold
        		// branches return true and consume the event.
        		if(itemLayout.isExpanded()){
        			hintImage.startAnimation(createRotateAnimation(itemLayout.isExpanded()));
        		    itemLayout.switchState(animationEnabled);
        		}
    	}else if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
    		if(itemLayout.isExpanded()){
    			hintImage.startAnimation(createRotateAnimation(itemLayout.isExpanded()));
    		    itemLayout.switchState(animationEnabled);
    		}
    	}else{
    		// Any other event, including a press inside the menu's vertical span, gets the
    		// layout's default handling and result.
    		ok = super.onTouchEvent(event);
    	}
    	
    	return ok;
    }
    
    public void setChildSize(int size) {
        // Forwards the item size to the item layout, which decides how it is used.
        itemLayout.setChildSize(size);
    }
    
    public void setHintView(int resId) {
        hintImage.setImageResource(resId);
    }
        
    
    public void setIsAnimation(boolean enabled){
    	animationEnabled = enabled;
    }
}
