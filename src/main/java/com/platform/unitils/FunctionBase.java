/*
 * Base class for helpers that act on one Activity. It stores that activity for subclasses, finds
 * the FrameLayout that overlays can be added to, and looks up resource ids by name.
 */
package com.platform.unitils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class FunctionBase {
	protected Activity activity;
	public FunctionBase(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Replaces the activity that every later helper call uses.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only null and "" count as empty; a string of spaces returns false.
	 */
	public boolean isNullOrEmpty(String str) {
		if (str == null) {
			return true;
		}
		if ("".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the decor view if it is a FrameLayout. Otherwise it scans the decor's children from
	 * last to first, taking the first FrameLayout child or the last FrameLayout grandchild it
	 * meets; it returns null if there is none.
	 */
	protected FrameLayout getRootView() {
		Window window = activity.getWindow();
		View viewGroup = window.getDecorView();
		FrameLayout rootView = null;
		if (viewGroup instanceof FrameLayout) {
			rootView = (FrameLayout) viewGroup;
		}else if (viewGroup instanceof ViewGroup) {
			ViewGroup gView = (ViewGroup) viewGroup;
			int childViewCount = gView.getChildCount();
			// The rootView == null test ends the outer scan once the inner loop's break has set a
			// grandchild.
			for (int i = childViewCount - 1; i >= 0 && rootView == null; i--) {
				View chileView = gView.getChildAt(i);
				if (chileView instanceof FrameLayout) {
					rootView = (FrameLayout) chileView;
					return rootView;
				} else if (chileView instanceof ViewGroup) {
					ViewGroup cView = (ViewGroup) chileView;
					int subViewCount = cView.getChildCount();
					for (int j = subViewCount - 1; j >= 0; j--) {
						chileView = cView.getChildAt(j);
						if (chileView instanceof FrameLayout) {
							rootView = (FrameLayout) chileView;
							break;
						}
					}
				}
			}

			return rootView;
		}

		return rootView;
		
	}

	
	/**
	 * getIdentifier returns 0 for an unknown name, and a thrown exception also gives 0.
	 */
	protected int findResID(String name,String type){
		try {
			return  activity.getResources().getIdentifier(name, type, activity.getPackageName());  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	protected int findIdRes(String name){
		return findResID(name,"id");
	}
}
