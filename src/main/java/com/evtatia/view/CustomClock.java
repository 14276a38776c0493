/*
 * Draws a clock as three stacked rings centred in the view: seconds outermost, then minutes, then
 * hours painted on top. Each ring is a background bitmap and a pie arc swept clockwise from twelve
 * o'clock, and the hour and minute rings also get a top bitmap. In the run state a ClockTimer
 * posts REFRESH_TIME_EVENT to the view's handler, which refreshes clockTime and redraws.
 * setClockSetting stops that timer, fixes the shown time and makes touches set it: each touch
 * becomes a minute angle, clockTime works out the time from it, and the text goes into the given
 * TextView and into the PAlerm field chosen by page. Detaching stops the timer, and reattaching
 * restarts it only while running.
 */
package com.evtatia.view;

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
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtatia.activity.GetupUtil;
import com.evtatia.activity.R;
import com.evtatia.adapter.MyDegreeAdapter;
import com.evtatia.bean.PAlerm;

public class CustomClock extends View {
    /**
     * Message code handed to the ClockTimer and the only one the handler acts on; any other code
     * is ignored.
     */
    private static final int REFRESH_TIME_EVENT = 0x100;

    /**
     * CLOCK_RUN follows the timer and leaves touches to View; CLOCK_SETTING has the timer stopped
     * and turns touches into a set time.
     */
    public static enum ClockState {
		CLOCK_RUN,
		CLOCK_SETTING
    };

    /**
     * One RectF shared by every ring's drawArc and reset before each use, so drawing allocates no
     * rectangles.
     */
    private RectF oval = new RectF();

    /**
     * Set in onMeasure; onDraw translates to the centre and every ring's size comes from viewWidth
     * alone, so the height only moves the centre.
     */
    private int centerX = 0;
    private int centerY = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    private Bitmap hourTopPic;
    private Bitmap hourBottomPic;

    private Bitmap minuteTopPic;
    private Bitmap minuteBottomPic;

    private Bitmap secondBottomPic;

    /**
     * Only 0 or 1 writes into alerm in calcDegree; any other page updates the text view alone.
     */
    private int page = 0; // 0 第一页，1 第二页
    private PAlerm alerm;          // 保存设置的时间文字
    /**
     * These views and alerm are set only by setClockSetting, which is also the only way into
     * CLOCK_SETTING, so calcDegree runs only after they are filled.
     */
    private LinearLayout timeStateView; // decide timestate visibility
    private ImageView timeOffView;      // decide timestate visibility
    private TextView timeView;          // 显示时间信息
    private ImageView timeOnView;       // decide timestate visibility

    private Paint paint;
    private Handler handler;
    private ClockTimer clockTimer;
    private ClockTime clockTime;
    private ClockState clockState;

	/**
	 * ARGB colours for the arcs; 0 is fully transparent, so the arcs stay invisible until
	 * setClockRun or setClockSetting supplies colours.
	 */
	private int hourColor = 0;
	private int minuteColor = 0;
	private int secondColor = 0;

    /*
     * 创建组件
     */
    public CustomClock(Context context) {
		super(context);
		// Made in code: the pictures that set_alerm.xml gives.
		hourTopPic = BitmapFactory.decodeResource(getResources(), R.drawable.clock_hour_top);
		hourBottomPic = BitmapFactory.decodeResource(getResources(), R.drawable.clock_hour_bottom);
		minuteTopPic = BitmapFactory.decodeResource(getResources(), R.drawable.clock_minute_top);
		minuteBottomPic = BitmapFactory.decodeResource(getResources(), R.drawable.clock_minute_bottom);
		secondBottomPic = BitmapFactory.decodeResource(getResources(), R.drawable.clock_second_bottom);
		initParam();
    }

    /*
     * 根据XML创建时钟组件
     */
    public CustomClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Styleable indices 0-4 must hold hour top, hour bottom, minute top, minute bottom and
		// second bottom, each a bitmap drawable or the cast fails.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomClock);
		hourTopPic = ((BitmapDrawable) array.getDrawable(0)).getBitmap();
		hourBottomPic = ((BitmapDrawable) array.getDrawable(1)).getBitmap();
		minuteTopPic = ((BitmapDrawable) array.getDrawable(2)).getBitmap();
		minuteBottomPic = ((BitmapDrawable) array.getDrawable(3)).getBitmap();
		secondBottomPic = ((BitmapDrawable) array.getDrawable(4)).getBitmap();
		// Returns the TypedArray to the framework once all five bitmaps have been pulled out of
		// it.
		array.recycle();

		initParam();
    }

    private void initParam() {
		// A Handler built with no Looper binds to the creating thread's looper, so refreshTime and
		// invalidate run on the thread that built the view.
		handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == REFRESH_TIME_EVENT) {
					clockTime.refreshTime(); //刷新时间
					invalidate(); // 重绘控件
					}
				}
			};

		clockTime = new ClockTime(); //加载本地时间
		clockTime.refreshTime();

		paint = new Paint();
		paint.setAntiAlias(true);  // 抗锯齿
		paint.setFilterBitmap(true); // 对位图进行滤波处理

		// The timer gets this handler and the message code; runClock below starts it, so a new
		// clock ticks even before it is attached to a window.
		clockTimer = new ClockTimer(handler, REFRESH_TIME_EVENT);
		clockState = ClockState.CLOCK_RUN;

		runClock(); // 时钟开始运行

		invalidate();  // 重绘控件
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the spec sizes whatever the mode, so a wrap_content clock takes the whole size its
		// parent offers.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		setMeasuredDimension(viewWidth, viewHeight);
    }

    private void drawHour(Canvas canvas) {
		final int degree360 = 360;
		final float hourArcFactor = 0.31f;
		
		// Hour background scaled so its width is 65% of the view, then drawn at minus half its
		// size so it sits centred on the translated origin; e.g. viewWidth 400 and a 200px bitmap
		// give scale 0.65 * 400 / 200 = 1.3.
		canvas.save();
		final float bottomFraction = 0.65f;
	    final float hourBottomScale = bottomFraction * viewWidth / hourBottomPic.getWidth();
		canvas.scale(hourBottomScale, hourBottomScale);
		canvas.drawBitmap(hourBottomPic, hourBottomPic.getWidth() * (-0.5f), hourBottomPic.getHeight() * (-0.5f), paint);
		canvas.restore();

		// Hour arc radius is 0.31 of the width, e.g. 124px in a 400px view, which keeps it inside
		// the minute (0.45) and second (0.475) rings.
		final float hourArcRect = hourArcFactor * viewWidth;
		oval.set(-hourArcRect, -hourArcRect, hourArcRect, hourArcRect);
		paint.setColor(hourColor);
		if (clockState == ClockState.CLOCK_RUN) {
			// -90 is the 12 o'clock position. A degree of 0 is drawn as a full 360 circle.
			canvas.drawArc(oval, -90, clockTime.mHourDegree != 0 ? clockTime.mHourDegree : degree360, true, paint);
		} else {
			canvas.drawArc(oval, -90, clockTime.mHourDegree != 0 ? clockTime.mHourDegree : degree360, true, paint);
		}

		// The top picture is drawn after the arc so it overlays it, and it reuses hourBottomScale
		// rather than a scale from its own width.
		canvas.save();
		canvas.scale(hourBottomScale, hourBottomScale);
		canvas.drawBitmap(hourTopPic, hourTopPic.getWidth() * (-0.5f), hourTopPic.getHeight() * (-0.5f), paint);
		canvas.restore();
    }

    private void drawMinute(Canvas canvas) {
		final int degree360 = 360;
	
		canvas.save();
	    // Minute background spans 99% of the view width.
	    final float minuteBottomScale = 0.99f * viewWidth / minuteBottomPic.getWidth();
		canvas.scale(minuteBottomScale, minuteBottomScale);
		canvas.drawBitmap(minuteBottomPic, minuteBottomPic.getWidth() * (-0.5f), minuteBottomPic.getHeight() * (-0.5f), paint);
		canvas.restore(); 

		final float minuteArcFactor = 0.45f;
		final float minuteRect = minuteArcFactor * viewWidth;
		oval.set(-minuteRect, -minuteRect, minuteRect, minuteRect);
		paint.setColor(minuteColor);
		// As for hours, a zero angle is drawn as a full circle.
		canvas.drawArc(oval, -90, clockTime.mMinuteDegree != 0 ? clockTime.mMinuteDegree : degree360, true, paint);

		canvas.save();
		canvas.scale(minuteBottomScale, minuteBottomScale);
		canvas.drawBitmap(minuteTopPic, minuteTopPic.getWidth() * (-0.5f), minuteTopPic.getHeight() * (-0.5f), paint);
		canvas.restore();
    }

    private void drawSecond(Canvas canvas) {
		final int degree360 = 360;

		// The seconds ring is drawn only while running, so in setting mode the outer area stays
		// bare.
		if(clockState == ClockState.CLOCK_RUN) {
			canvas.save();
			// Scaled to exactly the view width, the widest of the three backgrounds.
			final float secondBottomScale = 1.0f * viewWidth / secondBottomPic.getWidth();
			canvas.scale(secondBottomScale, secondBottomScale);
			canvas.drawBitmap(secondBottomPic, secondBottomPic.getWidth() * (-0.5f), secondBottomPic.getHeight() * (-0.5f), paint);
			canvas.restore();

			final float secondArcFactor = 0.475f;
			final float secondRect = secondArcFactor * viewWidth;
			oval.set(-secondRect, -secondRect, secondRect, secondRect);
			paint.setColor(secondColor);
			canvas.drawArc(oval, -90, clockTime.mSecondDegree != 0 ? clockTime.mSecondDegree : degree360, true, paint);
		}
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Moves the origin to the view centre, where every draw helper works. Order matters:
		// seconds first as the widest, then minutes, then hours, each painting over the one
		// before.
		canvas.translate(centerX, centerY);
		drawSecond(canvas);
		drawMinute(canvas);
		drawHour(canvas);
    }

	/**
	 * Returns to live time with new colours; runClock re-reads the clock before the timer starts
	 * again.
	 */
	public void setClockRun(int hourColor, int minuteColor, int secondColor) {
		this.clockState = ClockState.CLOCK_RUN;
		this.hourColor = hourColor;
		this.minuteColor = minuteColor;
		this.secondColor = secondColor;
		runClock();
		invalidate();
	}

	/*
	 * 进入设置状态；设置的时间在触摸事件中写回界面和闹钟对象
	 * @param page，判断哪个时钟View要设置时间
	 * @param hour, minute，设置当前页面时间值
	 * @return: nothing
	 */
	public void setClockSetting(int page, PAlerm alerm, 
								LinearLayout timeStateView, 
								ImageView timeOffView, 
								TextView timeView, 
								ImageView timeOnView,
								int hour, int minute,
								int hourColor, int minuteColor) {
		
		this.page = page;
		this.alerm = alerm;
		this.timeStateView = timeStateView;
		this.timeOffView = timeOffView;
		this.timeView = timeView;
		this.timeOnView = timeOnView;
		this.hourColor = hourColor;
		this.minuteColor = minuteColor;
		this.clockState = ClockState.CLOCK_SETTING;

		// The timer is stopped before the chosen time is set, and seconds are fixed at 0.
		stopClock();
		clockTime.setTime(hour, minute, 0);
		invalidate(); // 重绘控件
	}

	public ClockState getClockState() {
		return clockState;
	}

	/**
	 * Read from clockTime, which holds the live time while running and the touched time while
	 * setting.
	 */
	public int getHour() {
		return clockTime.getHour();
	}

	public int getMinute() {
		return clockTime.getMinute();
	}

	public int getSecond() {
		return clockTime.getSecond();
	}

    // A clock off its window stops ticking, and ticks again once it is back.
    @Override
    protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (clockState == ClockState.CLOCK_RUN) {
			runClock();
		}
    }

    @Override
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops whatever the state; onAttachedToWindow restarts the timer only in CLOCK_RUN.
		stopClock();
    }

    private void runClock() {
		// Refreshes before starting so the first frame shows the current time, not the last one
		// read.
		clockTime.refreshTime();
		clockTimer.startTimer();
    }

    private void stopClock() {
		clockTimer.stopTimer();
    }

	private void calcDegree(int x, int y, boolean isMasterTime) {
		// Offsets from the centre with y flipped so up is positive, e.g. a touch at (200, 50) in a
		// 400x400 view gives (0, 150), straight above the centre.
		int xPivot = x - centerX;
		int yPivot = -(y - centerY);

		// 计算时钟上对应的时间值
		Point pivotClock = new Point(xPivot, yPivot);
		// Only the minute angle comes from the touch; calcTime derives the time from it, with
		// isMasterTime true only on ACTION_UP.
		clockTime.mMinuteDegree = MyDegreeAdapter.getDegreeByPos(pivotClock);
		clockTime.calcTime(isMasterTime);

		// The first touch switches the state row from off to on: on background colour, off icon
		// hidden, on icon shown. Later touches find the off icon gone and skip this.
		if(timeOffView.getVisibility() == View.VISIBLE) {    // 隐藏闹钟状态
			timeStateView.setBackgroundColor(getResources().getColor(R.color.set_alerm_time_state_on));
			timeOffView.setVisibility(View.GONE);
			timeOnView.setVisibility(View.VISIBLE);
		}
		// The same text goes to the screen and to alerm: page 0 sets the morning time, page 1 the
		// night time.
		String text = GetupUtil.hourMinute2text(clockTime.getHour(), clockTime.getMinute());
		timeView.setText(text);
		if(page == 0) {
			alerm.setMorningTime(text);
		} else if (page == 1) {
			alerm.setNightTime(text);
		}
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// In setting mode every event is consumed with true, so the view keeps getting MOVE and UP
		// after DOWN; otherwise View's default handling decides.
		boolean result = true;

		if(clockState != ClockState.CLOCK_SETTING) {
			result = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				calcDegree((int)(event.getX()), (int)(event.getY()), false);
				// postInvalidate queues a redraw that shows the new angle.
				postInvalidate();
				break;
				
			case MotionEvent.ACTION_MOVE:
				calcDegree((int)(event.getX()), (int)(event.getY()), false);
				postInvalidate();
				break;
				
			case MotionEvent.ACTION_UP:
				// Release is the only call that passes isMasterTime as true.
				calcDegree((int)(event.getX()), (int)(event.getY()), true);
				postInvalidate();
				break;
				
			default:
				break;
			}
		}
		return result;
    }
};
