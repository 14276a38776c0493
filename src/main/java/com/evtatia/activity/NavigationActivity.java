/*
 * Runs a four-page introduction on a ViewFlipper that the user pages through with horizontal
 * swipes. Touches go to a GestureDetector, and only onFling acts on them. A swipe of more than 100
 * px moves one page, restarts the caption's drop-in animation, sets the caption text and marks the
 * current page with the navigation_point_down dot. Swiping left on the last page opens
 * AlermStatActivity and finishes this one.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class NavigationActivity extends Activity implements GestureDetector.OnGestureListener {

	private ViewFlipper flipper = null;
	private TextView contentView = null;
	private ImageView point0 = null;
	private ImageView point1 = null;
	private ImageView point2 = null;
	private ImageView point3 = null;

	private GestureDetector detector = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
		detector = new GestureDetector(this, this);

		flipper = (ViewFlipper) findViewById(R.id.view_flipper);

		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) flipper.getLayoutParams();
		// Height is set to the display width, making the flipper a square as wide as the screen.
		rllp.height = this.getWindowManager().getDefaultDisplay().getWidth();
		flipper.setLayoutParams(rllp);

		// Child order fixes the page indexes 0 to 3 that onFling compares against.
		flipper.addView(createView(R.drawable.navigation0));
		flipper.addView(createView(R.drawable.navigation1));
		flipper.addView(createView(R.drawable.navigation2));
		flipper.addView(createView(R.drawable.navigation3));

		contentView = (TextView) findViewById(R.id.content);

		point0 = (ImageView) findViewById(R.id.point0);
		point1 = (ImageView) findViewById(R.id.point1);
		point2 = (ImageView) findViewById(R.id.point2);
		point3 = (ImageView) findViewById(R.id.point3);

	}

	private View createView(int id) {
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(id);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		return imageView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaching the activity is fed to the detector, which calls back into the
		// listener methods below.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only the horizontal distance between the down and up points counts; velocity is ignored.
		// For example, moving from x=400 to x=250 gives 150 > 100, a left swipe to the next page.
		boolean result = false;

		// The caption slides down from 50 dp above its place over 500 ms; the same animation
		// object is used for every page change in this fling.
		Animation animation2 = new TranslateAnimation(0, 0, -GetupUtil.dp2px(this, 50), 0);
		animation2.setDuration(500);

		// 向左滑动
		if (e1.getX() - e2.getX() > 100) {

			// The in and out animations are set before each switch, so the slide direction follows
			// the swipe.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
			flipper.setInAnimation(animation);
			flipper.setOutAnimation(animation1);

			// getDisplayedChild is read before showNext, so it names the page being left. From
			// page 1 the flipper moves to page 2 and dot 2 is marked.
			if (flipper.getDisplayedChild() == 0) {
				flipper.showNext();
				contentView.setText("起床拼拼图，新一天，满能量！");
				contentView.startAnimation(animation2);

				point0.setBackgroundResource(R.drawable.navigation_point_up);
				point1.setBackgroundResource(R.drawable.navigation_point_down);
				point2.setBackgroundResource(R.drawable.navigation_point_up);
				point3.setBackgroundResource(R.drawable.navigation_point_up);

			} else if (flipper.getDisplayedChild() == 1) {
				flipper.showNext();
				contentView.setText("统计数据天天有，有比较，很清楚");
				contentView.startAnimation(animation2);

				point0.setBackgroundResource(R.drawable.navigation_point_up);
				point1.setBackgroundResource(R.drawable.navigation_point_up);
				point2.setBackgroundResource(R.drawable.navigation_point_down);
				point3.setBackgroundResource(R.drawable.navigation_point_up);

			} else if (flipper.getDisplayedChild() == 2) {
				flipper.showNext();
				contentView.setText("互助小组随身伴，坚持不懈好习惯");
				contentView.startAnimation(animation2);

				point0.setBackgroundResource(R.drawable.navigation_point_up);
				point1.setBackgroundResource(R.drawable.navigation_point_up);
				point2.setBackgroundResource(R.drawable.navigation_point_up);
				point3.setBackgroundResource(R.drawable.navigation_point_down);

			} else if (flipper.getDisplayedChild() == 3) {
				Intent intent = new Intent(NavigationActivity.this, AlermStatActivity.class);
				startActivity(intent);
				finish();

			}
			result = true;
		}
		// 向右滑动
		else if (e1.getX() - e2.getX() < -100) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
			flipper.setInAnimation(animation);
			flipper.setOutAnimation(animation1);

			// On page 0 no branch matches and the page stays put, yet the swipe is still reported
			// as consumed. This branch is the only place page 0's caption text is set.
			if (flipper.getDisplayedChild() == 1) {
				flipper.showPrevious();
				contentView.setText("一早一晚双闹钟，规律生活新开始");
				contentView.startAnimation(animation2);

				point0.setBackgroundResource(R.drawable.navigation_point_down);
				point1.setBackgroundResource(R.drawable.navigation_point_up);
				point2.setBackgroundResource(R.drawable.navigation_point_up);
				point3.setBackgroundResource(R.drawable.navigation_point_up);

			} else if (flipper.getDisplayedChild() == 2) {
				flipper.showPrevious();
				contentView.setText("起床拼拼图，新一天，满能量！");
				contentView.startAnimation(animation2);

				point0.setBackgroundResource(R.drawable.navigation_point_up);
				point1.setBackgroundResource(R.drawable.navigation_point_down);
				point2.setBackgroundResource(R.drawable.navigation_point_up);
				point3.setBackgroundResource(R.drawable.navigation_point_up);

			} else if (flipper.getDisplayedChild() == 3) {
				flipper.showPrevious();
				contentView.setText("统计数据天天有，有比较，很清楚");
				contentView.startAnimation(animation2);

				point0.setBackgroundResource(R.drawable.navigation_point_up);
				point1.setBackgroundResource(R.drawable.navigation_point_up);
				point2.setBackgroundResource(R.drawable.navigation_point_down);
				point3.setBackgroundResource(R.drawable.navigation_point_up);
			}
			result = true;
		}

		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Scrolling never moves pages; only a completed fling past the threshold does.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
