/*
 * Full-screen popup on a dimmed backdrop whose content slides in with an enter animation and,
 * through dismissPopWindow, plays an exit animation before closing. onAnimationEnd reacts only to
 * the exit animation, so the end of the enter animation leaves the popup open.
 */
package com.example.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.weijiaxiao.R;

public class LogoutPopupWindow extends PopupWindow implements AnimationListener{

	private Context mContext;
	private View v;
	private LinearLayout linearLayout;
	private Animation animExit;
	
	public LogoutPopupWindow(Context context){
		mContext=context;
		v=LayoutInflater.from(mContext).inflate(R.layout.popwin_logout, null);
		linearLayout=(LinearLayout)v.findViewById(R.id.pop_container_ll);
		linearLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_enter));
		setContentView(v);
		setFocusable(true);
		setWindowLayoutMode(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.popupWindowAnimation);
		ColorDrawable dw = new ColorDrawable(0x80000000);
		setBackgroundDrawable(dw);
	}
	/**
	 * Use this instead of dismiss() to get the exit animation; calling dismiss() directly closes
	 * the popup without it.
	 */
	public void dismissPopWindow(){
		animExit = AnimationUtils.loadAnimation(mContext, R.anim.popup_exit);
		animExit.setAnimationListener(this);
		linearLayout.startAnimation(animExit);
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation.equals(animExit)){
			// Dismiss is posted rather than called directly, so the window is removed after the
			// animation callback has returned.
			linearLayout.post(new Runnable() { 
				@Override
				public void run() {
					dismiss();
				}  
	        });  
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
