/*
 * Draws a circular dial whose pie arc shows value out of max, and lets the user set value by
 * touching an angle. initValueView must run first, since it supplies the colours, range and start
 * value plus the three TextViews that updateTextView toggles. Those views show the number, or a
 * separate zero label when value is 0. Each touch turns its position into an angle and then into a
 * rounded value.
 */
package com.evtatia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtatia.adapter.MyDegreeAdapter;

public class ValueView extends View {
	private Paint paint = null;
	private RectF oval = new RectF();

	private int centerX = 0;
	private int centerY = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;

	private int backgroundColor = 0;
	private int valueColor = 0;
	private int centerColor = 0;

	/**
	 * Defaults used until initValueView; value is not clamped to 0..max here or in setValue.
	 */
	private int max = 100;
	private int value = 0;

	/**
	 * initValueView must set these before any touch or setValue, since updateTextView uses them
	 * without a null check.
	 */
	private TextView valueTextView = null;
	private TextView suffixTextView = null;
	private TextView zeroTextView = null;

	public ValueView(Context context) {
		super(context);
		initParam();
	}

	public ValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParam();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		setMeasuredDimension(viewWidth, viewHeight);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre becomes the origin, and the radii come from viewWidth only.
		canvas.translate(centerX, centerY);

		// draw background circle
		paint.setColor(backgroundColor);
		final float backgroundCircleFactor = 0.5f;
		final float backgroundCircleRadius = backgroundCircleFactor * viewWidth;
		// The background disc spans the full width, and the value arc uses the same radius.
		canvas.drawCircle(0, 0, backgroundCircleRadius, paint);

		// draw arc
		paint.setColor(valueColor);
		final float valueArcFactor = 0.5f;
		final float valueArcRect = valueArcFactor * viewWidth;
		oval.set(-valueArcRect, -valueArcRect, valueArcRect, valueArcRect);
		// The sweep is in whole degrees by integer maths: value 25 with max 100 gives 25 * 360 /
		// 100 = 90, a quarter turn clockwise from twelve, and value 33 gives 118 after truncation.
		canvas.drawArc(oval, -90, value * 360 / max, true, paint);

		// draw center circle
		paint.setColor(centerColor);
		final float centerCircleFactor = 0.48f;
		final float centerCircleRadius = centerCircleFactor * viewWidth;
		// Drawn last at 0.48 of the width, it covers all but an outer band and turns the pie into
		// a ring, e.g. a 500px view leaves a 10px band (radius 250 against 240).
		canvas.drawCircle(0, 0, centerCircleRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			calcDegree((int)(event.getX()), (int)(event.getY()), false);
			postInvalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			calcDegree((int)(event.getX()), (int)(event.getY()), false);
			postInvalidate();
			break;

		case MotionEvent.ACTION_UP:
			calcDegree((int)(event.getX()), (int)(event.getY()), true);
			postInvalidate();
			break;

		default:
			break;
		}
		// Always consumes the event so MOVE and UP keep arriving after DOWN.
		return true;
    }

	private void initParam() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		invalidate();
	}

	private void calcDegree(int x, int y, boolean isValueSet) {
		
		int xPivot = x - centerX;
		// Offsets from the centre with y flipped so up is positive.
		int yPivot = -(y - centerY);

		// 计算控件上对应的数值
		Point pivot = new Point(xPivot, yPivot);
		final int degree360 = 360;

		final int degree = MyDegreeAdapter.getDegreeByPos(pivot);
		final float degreeFactor = 0.5f;
		// Scales the angle to the max and rounds half up, e.g. 91 degrees with max 100 gives 25.28
		// + 0.5 = 25.78, truncated to 25; 359 degrees gives 100.
		value = (int) (degree * max / (float) degree360 + degreeFactor);
		updateTextView();
	}

	private void updateTextView() {
		// Zero hides the number and suffix and shows the separate zero label instead.
		if (value == 0) {
			valueTextView.setVisibility(View.GONE);
			suffixTextView.setVisibility(View.GONE);
			zeroTextView.setVisibility(View.VISIBLE);
		} else if (value < 10) {
			// Single digits get a leading zero, e.g. 7 shows as "07".
			valueTextView.setText("0" + value);
			valueTextView.setVisibility(View.VISIBLE);
			suffixTextView.setVisibility(View.VISIBLE);
			zeroTextView.setVisibility(View.GONE);
		} else {
			valueTextView.setText(String.valueOf(value));
			valueTextView.setVisibility(View.VISIBLE);
			suffixTextView.setVisibility(View.VISIBLE);
			zeroTextView.setVisibility(View.GONE);
		}
	}

	public void initValueView(int backgroundColor, int valueColor, int centerColor, int max, int value,
							  TextView valueTextView, TextView suffixTextView, TextView zeroTextView) {
		this.backgroundColor = backgroundColor;
		this.valueColor = valueColor;
		this.centerColor = centerColor;
		this.max = max;
		// The value is taken as given; the text updates at once and the arc on the next draw.
		this.value = value;
		this.valueTextView = valueTextView;
		this.suffixTextView = suffixTextView;
		this.zeroTextView = zeroTextView;
		updateTextView();
		invalidate();
	}

	public void setValue(int value) {
		this.value = value;
		updateTextView();
		invalidate();
	}

	public int getValue() {
		return value;
	}
}
