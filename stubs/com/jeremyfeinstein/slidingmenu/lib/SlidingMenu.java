// Stand-in for the SlidingMenu library: the activity's content above a menu layout that shows or hides.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu (behind, first child) and the activity's content (above). Showing the menu makes
 * it visible and moves the content right, leaving behindOffset of it in sight.
 */
public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private FrameLayout content;
	private View menu;
	private int touchMode;
	private int shadowWidthRes;
	private int shadowDrawable;
	private int behindOffset;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content);
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	/**
	 * The shadow settings and the fade degree are only stored here, whereas SlidingMenu draws a
	 * shadow beside the content and fades the menu as it slides.
	 */
	public void setShadowWidthRes(int resId) {
		shadowWidthRes = resId;
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * Moves the children of android.R.id.content into this view and puts this view there instead
	 * (SLIDING_CONTENT, the only mode used).
	 */
	public void attachToActivity(Activity activity, int mode) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View v = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(v);
		}
		parent.addView(this);
	}

	/**
	 * The menu goes first, so findViewById finds its views before the content's; it starts hidden.
	 */
	public void setMenu(int resId) {
		menu = LayoutInflater.from(getContext()).inflate(resId, this, false);
		menu.setVisibility(GONE);
		addView(menu, 0);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		show(true);
	}

	public void toggle() {
		show(!isMenuShowing());
	}

	/**
	 * Shows or hides the menu at once, with no animation and no touch dragging, unlike
	 * SlidingMenu, which scrolls the content aside.
	 */
	private void show(boolean b) {
		menu.setVisibility(b ? VISIBLE : GONE);
		content.setTranslationX(b ? Math.max(getWidth() - behindOffset, 0) : 0);
	}
}
