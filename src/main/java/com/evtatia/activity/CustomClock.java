/*
 * Draws a clock face from five bitmaps with coloured pie wedges for the hour, the minute and,
 * while running, the second, and lets the user drag around the face to set a time. In CLOCK_RUN
 * state a timer task built from ClockTicker, which holds the ClockHandler, drives the clock and
 * onDraw reads the angles from the shared ClockModel. startSetting switches to CLOCK_SETTING,
 * stops the timer and loads a time; touches then turn points into the minute angle, minute and
 * hour, and carry the hour across 12 o'clock by the direction of the turn. Ticking pauses while
 * the view is off its window.
 */
package com.evtatia.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class CustomClock extends View {
	private Paint paint;
	/**
	 * Shared state: onDraw and the getters read it, while setTimeFromPoint, startSetting and the
	 * refresh calls write it.
	 */
	ClockModel model;
	
	private TextView timeView;
	private ClockState state;
	private ClockTicker ticker;
	
	/**
	 * Colours stay 0, which is fully transparent, until startRunning or startSetting supplies
	 * them.
	 */
	private int hourColor = 0;
	private int minuteColor = 0;
	private int secondColor = 0;
	
	private RectF arcRect = new RectF();
	private int centerX = 0;
	private int centerY = 0;
	
	/**
	 * Every radius and bitmap scale in onDraw is a fraction of this width.
	 */
	private int size = 0;   // measured width
	private int measuredHeight = 0;

	private Bitmap centerBitmap;
	private Bitmap hourHandBitmap;
	private Bitmap minuteHandBitmap;
	private Bitmap dialBitmap;
	private Bitmap backgroundBitmap;
	
	private Handler handler;
	
	public CustomClock(Context context) {
		super(context);
		// Made in code: the pictures that settime.xml gives.
		centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_clock_center);
		hourHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_clock_hour_hand);
		minuteHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_clock_minute_hand);
		dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_clock_dial);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_clock_background);
		init();
	}
	
	public CustomClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomClock);
		
		// Indexes 0 to 4 follow the attribute order in the CustomClock styleable; a drawable that
		// is not a BitmapDrawable makes the cast throw.
		centerBitmap = ((BitmapDrawable)a.getDrawable(0)).getBitmap();
		hourHandBitmap = ((BitmapDrawable)a.getDrawable(1)).getBitmap();
		minuteHandBitmap = ((BitmapDrawable)a.getDrawable(2)).getBitmap();
		dialBitmap = ((BitmapDrawable)a.getDrawable(3)).getBitmap();
		backgroundBitmap = ((BitmapDrawable)a.getDrawable(4)).getBitmap();
		
		a.recycle();

		init();
	}
	
	private void init(){
		handler = new ClockHandler(this);
		model = new ClockModel(getContext());
		model.refresh();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// The ticker must exist before startTicking, which reads its fields.
		ticker = new ClockTicker(handler);
		state = ClockState.CLOCK_RUN;
		startTicking();
		invalidate();
	}
	
	// 触屏时调整时间
	private void setTimeFromPoint(int x, int y, boolean updateAlarmTime) {

		// Moves the origin to the centre and flips y, so that up is positive, as on a clock face.
		Point point = new Point(x - centerX, -(y - centerY));
		
		double angle = 0;
		if(point.x == 0 && point.y == 0){
			angle = 0;
		}else{
			// asin(x / r) gives the angle from the 12 o'clock axis in the range -π/2 to π/2; for
			// example the point (50, 50) gives asin(0.707) = π/4.
			angle = Math.asin(point.x / Math.sqrt(point.x * point.x + point.y * point.y));
			// The quadrant comes from the signs of x and y, or eQ_NONE when either is 0;
			// QuadrantMap turns it into the case number below.
			switch (QuadrantMap.ordinalMap()[(point.x != 0 && point.y != 0
					? point.x > 0 ? point.y > 0 ? Quadrant.eQ_ONE : Quadrant.eQ_TWO
							: point.y < 0 ? Quadrant.eQ_THREE : Quadrant.eQ_FOUR
					: Quadrant.eQ_NONE).ordinal()]) {
			case 1: // on an axis
				if (point.x == 0 && point.y == 0) {
					angle = 0;
				} else if (point.x == 0) {
					if (point.y > 0) {
						angle = 0;
					} else {
						angle = 3.141592502593994;
					}
				} else if (point.y == 0) {
					if (point.x > 0) {
						angle = 1.570796251296997;
					} else {
						angle = 4.712388753890991;
					}
				}
				break;
			
			case 2:
				break;
			
			case 3:
				angle = 3.141592502593994 - angle;
				break;
			
			case 4:
				angle = 3.141592502593994 - angle;
				break;
			
			case 5:
				angle += 6.283185005187988;
				break;
			
			default:
				break;
			}
		}
		// 将弧度转换为角度
		angle *= 57.29578399658203;
		model.minuteAngle = (int) angle;
		
		// Brings the angle into 0 to 359.
		if (model.minuteAngle >= 360)
			model.minuteAngle %= 360;
		if (model.minuteAngle < 0)
			model.minuteAngle += 360;
		
		// Six degrees per minute: an angle of 90 gives minute 15.
		model.minute = (int) (model.minuteAngle/360.0*60.0);
		model.second = 0;
		
		boolean cwTurn;
		
		// Takes the shorter way round as the turn's direction; for example last 350 and now 10
		// differ by 340, which is over 180, so the turn is clockwise across 12.
		if (model.minuteAngle >= model.lastMinuteAngle) {
			if (model.minuteAngle - model.lastMinuteAngle < 180) {
				cwTurn = true;
			} else {
				cwTurn = false;
			}
		} else {
			if (model.lastMinuteAngle - model.minuteAngle > 180) {
				cwTurn = true;
			} else {
				cwTurn = false;
			}
		}
		
		// A clockwise turn that wraps past 12 adds an hour, and a counter-clockwise one removes an
		// hour; hour stays within 0 to 23.
		if (cwTurn) {
			if (model.minuteAngle < model.lastMinuteAngle) {
				model.hour++;
				model.hour %= 24;
			}
		} else {
			if (model.minuteAngle > model.lastMinuteAngle) {
				model.hour--;
				if (model.hour < 0) {
					model.hour += 24;
				}
			}
		}
		// 设置上下限制
		if (model.hour < model.minHour) {
			model.minute = 0;
			model.hour = model.minHour;
			model.minuteAngle = 0;
			// 提示语
			if(model.minHour < 12){
				AlarmUtil.showToast(model.context, "起床闹铃的时间调整范围为5点-9点");
			}else{
				AlarmUtil.showToast(model.context, "睡觉闹铃的时间调整范围为20点-23点");
			}
		} else if (model.hour >= model.maxHour) {
			model.minute = 0;
			model.hour = model.maxHour;
			model.minuteAngle = 0;
			// 提示语
			if(model.minHour < 12){
				AlarmUtil.showToast(model.context, "起床闹铃的时间调整范围为5点-9点");
			}else{
				AlarmUtil.showToast(model.context, "睡觉闹铃的时间调整范围为20点-23点");
			}
		}
		
		// Thirty degrees per hour on a 12-hour face plus the minute share in integer division:
		// hour 7 and minute angle 90 give 210 + 7 = 217.
		model.hourAngle = (model.hour % 12) * (360/12) + model.minuteAngle/12;
		
		// Only a finger lift passes true, so model.updateAngles runs once per drag rather than on
		// every move.
		if (updateAlarmTime)
			model.updateAngles();
			
		// Kept for the next event's direction check.
		model.lastMinuteAngle = model.minuteAngle;
		String time = "";
		int hour = model.hour;
		// Pads to two digits: hour 7 and minute 5 give "07:05".
		if(hour<10){
			time +="0"+hour+":";
		}else{
			time +=hour+":";
		}
		int minute = model.minute;
		if(minute<10){
			time += "0"+minute;
		}else{
			time += minute;
		}
				
		// timeView is set by startSetting, the only place that enters CLOCK_SETTING, and this
		// method only runs in that state.
		timeView.setText(time);
	}
	
	// Ticker
	private void startTicking() {
		model.refresh();
		// The running flag keeps the calls from init, onAttachedToWindow and startRunning from
		// scheduling a second task.
		if (ticker.handler != null && !ticker.running) {
			ticker.running = true;
			ticker.task = new ClockTickTask(ticker);
			// The first tick comes after one period and then repeats every period.
			ticker.timer.schedule(ticker.task, ticker.period, ticker.period);
		}
	}
	
	// A clock off its window stops ticking, and ticks again once it is back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (state == ClockState.CLOCK_RUN)
			startTicking();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing running lets onAttachedToWindow schedule a fresh task later.
		ticker.running = false;
		if (ticker.task != null) {
			ticker.task.cancel();
			ticker.task = null;
		}
	}
	
	// State
	public final void startRunning(int hourColor, int minuteColor, int secondColor) {
		state = ClockState.CLOCK_RUN;
		this.hourColor = hourColor;
		this.minuteColor = minuteColor;
		this.secondColor = secondColor;
		startTicking();
		invalidate();
	}
	
	public final void startSetting(TextView timeView, int hour, int minute, int hourColor, int minuteColor) {
		this.timeView = timeView;
		this.hourColor = hourColor;
		this.minuteColor = minuteColor;
		state = ClockState.CLOCK_SETTING;
		
		// 停止走时
		if (ticker.running) {
			ticker.running = false;
			if (ticker.task != null) {
				ticker.task.cancel();
				ticker.task = null;
			}
		}
		model.hour = hour;
		model.minute = minute;
		model.second = 0;
		model.updateAngles();
		// Starting from the given time makes the first drag's direction check compare against it.
		model.lastMinuteAngle = model.minuteAngle;
		model.minHour = 0;
		model.maxHour = 24;
		invalidate();
	}

	public ClockState getClockState() {
		return state;
	}
	
	public int getHour() {
		return model.hour;
	}
	
	public int getMinute() {
		return model.minute;
	}
	
	public int getSecond() {
		return model.second;
	}
	
	// Displays
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Everything after this is drawn around the view's centre.
		canvas.translate(centerX, centerY);
		
		if (state == ClockState.CLOCK_RUN) {
			// 保存画布
			canvas.save();
			// 背景
			float backgroundScale = 1.0f * size / backgroundBitmap.getWidth();
			canvas.scale(backgroundScale, backgroundScale);
			canvas.drawBitmap(backgroundBitmap, -0.5f*backgroundBitmap.getWidth(), -0.5f*backgroundBitmap.getHeight(), paint);
			// 恢复画布
			canvas.restore();
			
			// 秒钟
			float secondSize = size*0.475f;
			arcRect.set(-secondSize, -secondSize, secondSize, secondSize);
			paint.setColor(secondColor);
			// Each wedge starts at 12 o'clock (-90) and sweeps clockwise by the angle; an angle of
			// 0 draws a full circle.
			canvas.drawArc(arcRect, -90.0f, model.secondAngle==0?360:model.secondAngle, true, paint);
		}
		
		// 时间盘(小时)
		canvas.save();
		// The dial scale also sizes the minute hand, so the two stay in proportion.
		float dial = size*0.99f / dialBitmap.getWidth();
		canvas.scale(dial, dial);
		canvas.drawBitmap(dialBitmap, -0.5f*dialBitmap.getWidth(), -0.5f*dialBitmap.getHeight(), paint);
		canvas.restore();
		
		// 分钟
		float minuteSize = size*0.45f;
		arcRect.set(-minuteSize, -minuteSize, minuteSize, minuteSize);
		paint.setColor(minuteColor);
		canvas.drawArc(arcRect, -90.0f, model.minuteAngle==0?360:model.minuteAngle, true, paint);
		// 分针
		canvas.save();
		canvas.rotate(model.minuteAngle);
		canvas.scale(dial, dial);
		canvas.drawBitmap(minuteHandBitmap, -0.5f*minuteHandBitmap.getWidth(), -0.5f*minuteHandBitmap.getHeight(), paint);
		canvas.restore();
		
		// 时针
		canvas.save();
		float hourHand = size * 0.65f / hourHandBitmap.getWidth();
		canvas.rotate(model.hourAngle);
		canvas.scale(hourHand, hourHand);
		canvas.drawBitmap(hourHandBitmap, -0.5f * hourHandBitmap.getWidth(), -0.5f
				* hourHandBitmap.getHeight(), paint);
		canvas.restore();
		// 时间
		float hourSize = size*0.31f;
		
		arcRect.set(-hourSize, -hourSize, hourSize, hourSize);
		paint.setColor(hourColor);
		if (state == ClockState.CLOCK_RUN){
			canvas.drawArc(arcRect, -90.0f, model.hourAngle!=0?model.hourAngle:360, true, paint);
		} else {
			// 从最早可选小时处开始绘制
			int startAngle = model.minHour % 12 * 360 / 12;
			canvas.drawArc(arcRect, startAngle-90, (model.hourAngle!=0?model.hourAngle:360) - startAngle, true, paint);
		}
		// 中心点
		canvas.save();
		// Reuses the hour-hand scale for the centre cap.
		canvas.scale(hourHand, hourHand);
		canvas.drawBitmap(centerBitmap, -0.5f * centerBitmap.getWidth(), -0.5f * centerBitmap.getHeight(), paint);
		canvas.restore();
	}
	
	// Layout
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size comes from the width alone, while the centre uses both the width and the height.
		size = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		centerX = size / 2;
		centerY = measuredHeight / 2;
		setMeasuredDimension(size, measuredHeight);
	}
	
	// OnTouch
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// Outside setting mode the view keeps the default touch handling.
		if (state != ClockState.CLOCK_SETTING) {
			result = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Down and move redraw the clock only; the model's angles are recomputed when the
				// finger lifts.
				setTimeFromPoint((int)event.getX(), (int)event.getY(), false);
				postInvalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				setTimeFromPoint((int)event.getX(), (int)event.getY(), false);
				postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				setTimeFromPoint((int)event.getX(), (int)event.getY(), true);
				postInvalidate();
				break;
			default:
				break;
			}
		}
		return result;
	}
}
