/*
 * Draws a round on/off switch: a background picture, a coloured pie in the on or off colour, a
 * thumb picture, a state icon and a white label, all centred and scaled to the measured width. The
 * pictures come from code resources or from the Switch styleable attributes. Only the attribute
 * constructor sets the two colours, so a switch made in code keeps both at 0. setState flips the
 * state, stops any running SwitchAnimator, starts a new one and redraws; onDraw keeps calling
 * invalidate while sweepAngle is not 360.
 */
package com.evtatia.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class Switch extends View 
{
	private Paint paint=null;							//画笔工具
	/**
	 * Degrees of the pie, drawn clockwise from 12 o'clock; 360 is the full circle and the value at
	 * which onDraw stops asking for redraws. It is package-visible.
	 */
	int sweepAngle=360;								//扇形扫过的角度
	private SwitchAnimator animator=null;
	private boolean checked=false;
	private int centerX=0;								//开关中心点X
	private int centerY=0;								//开关中心点Y
	/**
	 * The measured width; every picture, the pie radius and the icon are scaled against it.
	 */
	private int size=0;								//测量尺寸
	private int measuredHeight=0;
	
	//区域
	private RectF bounds=new RectF();	
	
	//背景图片
	private Bitmap backgroundBitmap=null;
	
	//指示色
	private int onColor=0;
	private int offColor=0;
	
	//指针图片
	private Bitmap thumbBitmap=null;
	
	//图标
	private Bitmap onIconBitmap=null;
	private Bitmap offIconBitmap=null;

	
	//构造方法
	public Switch(Context context) 
	{
		super(context);
		// Made in code: the pictures that preference_old.xml gives.
		backgroundBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.switch_background);
		thumbBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.switch_thumb);
		onIconBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.switch_on_icon);
		offIconBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.switch_off_icon);
		initPaint();
	}

	public Switch(Context context,AttributeSet attrs) 
	{
		super(context, attrs);
		//从XML获取数据
		TypedArray array=context.obtainStyledAttributes(attrs,R.styleable.Switch);
		backgroundBitmap=((BitmapDrawable)array.getDrawable(R.styleable.Switch_abackgroundBitmap)).getBitmap();
		onColor=array.getColor(R.styleable.Switch_ashadeOnColor, 0);
		offColor=array.getColor(R.styleable.Switch_ashadeOffColor, 0);
		thumbBitmap=((BitmapDrawable)array.getDrawable(R.styleable.Switch_athumbBitmap)).getBitmap();
		onIconBitmap=((BitmapDrawable)array.getDrawable(R.styleable.Switch_aonIconBitmap)).getBitmap();
		offIconBitmap=((BitmapDrawable)array.getDrawable(R.styleable.Switch_aoffIconBitmap)).getBitmap();
		array.recycle();
		
		//初始化画笔
		initPaint();
	}
	
	//初始化画笔工具
	private void initPaint() 
	{
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Every switch starts unchecked.
		checked=false;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		//移动画布到中心点
		canvas.translate(centerX,centerY);
		
		//画背景
		canvas.save();
		// Scales the picture to the view width: size 400 with a 200 px wide picture gives 2.
		// Offsetting by half the picture's own size centres it on the moved origin.
		float scale=size*1.0f/backgroundBitmap.getWidth();
		canvas.scale(scale,scale);
		canvas.drawBitmap(backgroundBitmap,-backgroundBitmap.getWidth()*0.5f,-backgroundBitmap.getHeight()*0.5f,paint);
		canvas.restore();
		
		//画指示色
		float radius=size * 0.45f;
		bounds.set(-radius,-radius,radius,radius);
		//扇形区域部分 
		if(checked)
		{
			paint.setColor(onColor);
		}
		else
		{
			paint.setColor(offColor);
		}
		// Starts at -90 degrees, which is 12 o'clock, and fills sweepAngle degrees clockwise
		// through the centre.
		canvas.drawArc(bounds, -90, sweepAngle, true, paint);
		
		//画指针图标
		canvas.save();
		scale=size*1.0f/thumbBitmap.getWidth();
		canvas.scale(scale,scale);
		canvas.drawBitmap(thumbBitmap, -thumbBitmap.getWidth()*0.5f, -thumbBitmap.getHeight()*0.5f, paint);
		canvas.restore();
		
		//开或关状态
		canvas.save();
		if(checked)
		{
			// The state icon is drawn at 93% of the view width.
			scale=size*0.93f/onIconBitmap.getWidth();
			canvas.scale(scale,scale);
			canvas.drawBitmap(onIconBitmap, -onIconBitmap.getWidth()*0.5f, -onIconBitmap.getHeight()*0.5f, paint);
		}
		else
		{
			scale=size*0.93f/offIconBitmap.getWidth();
			canvas.scale(scale,scale);
			canvas.drawBitmap(offIconBitmap, -offIconBitmap.getWidth()*0.5f, -offIconBitmap.getHeight()*0.5f, paint);
		}
		canvas.restore();
		paint.setTextSize(50);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		if(checked)
		{
			// Centred on x and drawn with its baseline 20 px below the centre.
			canvas.drawText("已开启",0, 20, paint);
		}
		else
		{
			canvas.drawText("已关闭",0, 20, paint);
		}
		
		//动画未结束时继续重绘
		if(sweepAngle!=360)
		{
			this.invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the spec sizes as given, whatever the mode, so the view fills the space offered to
		// it.
		size =MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight=MeasureSpec.getSize(heightMeasureSpec);
		centerX=size/2;
		centerY=measuredHeight/2;
		setMeasuredDimension(size, measuredHeight);
	}
	
	public void setState(boolean newState)
	{
		// Setting the current state again does nothing and starts no animation.
		if(newState!=checked)
		{
			checked=newState;
			//取消原来的动画
			if(animator!=null)
			{
				// Marks the old animator stopped before replacing it, so only the newest animator
				// is current.
				animator.stopped=true;
			}
			//启动新的动画
			animator=new SwitchAnimator(this);
			animator.start();
			this.invalidate();
		}
	}
}
