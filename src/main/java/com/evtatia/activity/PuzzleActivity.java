/*
 * Runs a 3×3 sliding-free jigsaw over a picture taken from a named or random folder, or over a
 * built-in default picture when loading or cutting fails. onCreate cuts the picture into nine
 * pieces in row-major order, shuffles their indices into randomIntList, and paints selection tile
 * i with piece randomIntList.get(i). onTouch drags a copy of a tile's piece over the board,
 * highlights the slot at focusIndex, and accepts a drop only on the slot whose index equals the
 * piece index. When no tile is visible any more, the alarm ring stops and the share, story and
 * calendar controls appear. Strong accelerometer readings duck the ring while the activity is
 * resumed.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatia.bean.PFolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Acts as touch listener for the origin button and the nine tiles, click listener for the four
 * buttons, and accelerometer listener between onResume and onStop.
 */
public class PuzzleActivity extends Activity implements View.OnTouchListener, View.OnClickListener, SensorEventListener {

	/**
	 * 用户界面各控件
	 */
	private ImageButton changeView = null; // 调换
	private ImageButton showOriginView = null; // 原图
	private ImageButton closeView = null; // 关闭
	private ImageButton shareView = null; // 点击分享（拼图完成后可见）
	private ImageView originView = null; // 原图
	private RelativeLayout picSelectView = null; // 待选图片
	private ImageView picMoveView = null; // 移动图片
	private ImageView picPutView = null; // 安放图片
	private ImageView picPutEffect = null; // 安放图片时的动画
	private TextView hintView = null; // 提示文字
	private RelativeLayout picPutLayoutView = null; // 安放图片的布局
	/**
	 * Index j holds the board slot for piece j, so a drop is correct when the highlighted index
	 * equals the piece index.
	 */
	private ArrayList<ImageView> picPutViewList = null; // 安放图片的数组
	/**
	 * A tile is INVISIBLE while dragged and stays INVISIBLE only after its piece is placed, which
	 * is what the completion check counts.
	 */
	private ArrayList<RelativeLayout> picSelectViewList = null; // 待选图片的数组
	private TextView picContentView = null; // 图片故事（拼图完成后可见）
	private Button myGroupView = null; // 进入日历

	/**
	 * 其他变量
	 */
	private int changeCount = 0; // 调换次数
	/**
	 * Snap window on each axis around a slot's top-left corner, set to one eighth of the board
	 * width.
	 */
	private int maxDistance = 0; // 判断相交的最大差距，单位是像素
	private String folderName = ""; // 文件夹名称
	private String picName = ""; // 图片名称
	private String picContent = ""; // 图片内容
	/**
	 * Row-major pieces from split(); a piece's index is also its correct board slot.
	 */
	private ArrayList<Bitmap> bitmapList = null; // 图片切片数组，用来检查拼图
	/**
	 * Permutation of 0–8; entry i is the piece shown on selection tile i.
	 */
	private ArrayList<Integer> randomIntList = null; // 随机数组，用来打乱图片排序
	private int lastX = 0; // 拖动图片时上次触点的X坐标
	private int lastY = 0; // 拖动图片时上次触点的Y坐标
	/**
	 * -1 means no slot is highlighted.
	 */
	private int focusIndex = -1; // 相交图片在拼图数组中的位置序号
	private SensorManager sensorManager = null; // 传感器，感应震动

	/**
	 * 主函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzle);

		// 获取前一个界面传递过来的数据
		Bundle bundle = this.getIntent().getExtras();
		// getInt yields 0 when change_count is absent.
		changeCount = bundle.getInt("change_count");
		folderName = bundle.getString("folder_name");

		// 设置判断相交的最大差距
		maxDistance = (getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 20)) / 8;

		// 如果文件夹名称为空，就随机选取一个
		if (folderName.equals("")) {
			ArrayList<PFolder> pFolderArray = new ArrayList<PFolder>();
			GetupUtil.loadFolderArray(pFolderArray);
			// If no folders load, folderName stays empty and the load below falls through to the
			// default picture only if it returns nothing.
			if (!pFolderArray.isEmpty()) // 用户自定义的数据不为空
				folderName = pFolderArray.get(new Random().nextInt(pFolderArray.size())).getName();
		}

		// 加载文件夹中的随机图片，图片内容默认为空，加载原图
		Bitmap originBitmap = null;
		// Any other count picks randomly from the folder, which may give null.
		if (changeCount == 4)
			picName = bundle.getString("pic_name"); // 调换次数为4时使用指定的图片
		else
			picName = GetupUtil.loadRandomPic(folderName);
		// A null name skips loading, so originBitmap stays null and the default branch below runs.
		if (picName != null) {
			originBitmap = GetupUtil.loadPic(folderName, picName);
			picContent = GetupUtil.loadPicContent(folderName, picName);
		}
		// Clearing the names here later keeps the share button hidden, since sharing needs both
		// names non-empty.
		if (originBitmap == null) { // 图片加载失败，加载默认图片
			originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_default);
			folderName = "";
			picName = "";
			picContent = "";
		}

		// 将原图切片，若失败，加载默认图片
		try {
			// createBitmap rejects a zero-size piece, so an image under 3 px wide or tall throws
			// here and falls back to the default.
			bitmapList = split(originBitmap);
		} catch (Exception e) {
			originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_default);
			folderName = "";
			picName = "";
			picContent = "";
			bitmapList = split(originBitmap);
		}

		// 产生0到8的随机数组，确定图片打乱的顺序
		randomIntList = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++)
			randomIntList.add(i);
		// For example [4, 0, 7, …] puts piece 4 on tile 0, and that piece belongs in slot 4.
		Collections.shuffle(randomIntList);

		// 设置“调换”按钮
		changeView = (ImageButton) findViewById(R.id.change);
		changeView.setOnClickListener(this);
		// Hidden after the third swap, so this button restarts the puzzle at most three times.
		if (changeCount >= 3)
			changeView.setVisibility(View.GONE);

		// 设置“原图”按钮
		showOriginView = (ImageButton) findViewById(R.id.show_origin);
		showOriginView.setClickable(true);
		showOriginView.setLongClickable(true);
		// Handled in onTouch instead of onClick so the original shows only while the finger is
		// down.
		showOriginView.setOnTouchListener(this);

		// 设置“关闭”按钮
		closeView = (ImageButton) findViewById(R.id.close);
		closeView.setOnClickListener(this);

		// 设置“分享”按钮，拼图完成后可见
		shareView = (ImageButton) findViewById(R.id.share);
		shareView.setOnClickListener(this);

		// 加载原图的背景图片
		originView = (ImageView) findViewById(R.id.origin);
		originView.setImageBitmap(originBitmap);

		// 设置移动图片的大小
		picMoveView = (ImageView) findViewById(R.id.pic_move);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) picMoveView.getLayoutParams();
		// One third of the board width, so the dragged copy matches a slot.
		rllp.width = (getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 20)) / 3;
		rllp.height = rllp.width;
		picMoveView.setLayoutParams(rllp);

		// 设置安放图片的动画效果
		picPutEffect = (ImageView) findViewById(R.id.pic_put_effect);
		picPutEffect.setLayoutParams(rllp);

		// 计算安放图片的外框高度，加载安放图片的数组
		picPutLayoutView = (RelativeLayout) findViewById(R.id.pic_put_layout);
		RelativeLayout.LayoutParams rllp2 = (RelativeLayout.LayoutParams) picPutLayoutView.getLayoutParams();
		// Makes the board square: its height equals its width.
		rllp2.height = getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 20);
		picPutLayoutView.setLayoutParams(rllp2);
		picPutViewList = new ArrayList<ImageView>();
		picPutViewList.add((ImageView) findViewById(R.id.pic_put0));
		picPutViewList.add((ImageView) findViewById(R.id.pic_put1));
		picPutViewList.add((ImageView) findViewById(R.id.pic_put2));
		picPutViewList.add((ImageView) findViewById(R.id.pic_put3));
		picPutViewList.add((ImageView) findViewById(R.id.pic_put4));
		picPutViewList.add((ImageView) findViewById(R.id.pic_put5));
		picPutViewList.add((ImageView) findViewById(R.id.pic_put6));
		picPutViewList.add((ImageView) findViewById(R.id.pic_put7));
		picPutViewList.add((ImageView) findViewById(R.id.pic_put8));

		// 设置安放图片的大小
		for (int i = 0; i < 9; i++) {
			ImageView picPutView = picPutViewList.get(i);
			rllp = (RelativeLayout.LayoutParams) picPutView.getLayoutParams();
			// Each slot is a third of the board, giving the 3×3 grid that maxDistance and split()
			// assume.
			rllp.width = (getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 20)) / 3;
			rllp.height = rllp.width;
			picPutView.setLayoutParams(rllp);
		}

		// 设置提示文字
		hintView = (TextView) findViewById(R.id.hint);
		if (changeCount == 4)
			hintView.setVisibility(View.GONE);

		// 设置待选图片的高度
		LinearLayout picSelectLayout1 = (LinearLayout) findViewById(R.id.pic_select_layout1);
		rllp = (RelativeLayout.LayoutParams) picSelectLayout1.getLayoutParams();
		// Each of the two selection rows is (screen width − 40 dp) / 5 tall.
		rllp.height = (getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 40)) / 5;
		picSelectLayout1.setLayoutParams(rllp);
		LinearLayout picSelectLayout0 = (LinearLayout) findViewById(R.id.pic_select_layout0);
		rllp = (RelativeLayout.LayoutParams) picSelectLayout0.getLayoutParams();
		rllp.height = (getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 40)) / 5;
		picSelectLayout0.setLayoutParams(rllp);

		// 加载待选图片的数组，随机分配图片切片
		picSelectViewList = new ArrayList<RelativeLayout>();
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select0));
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select1));
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select2));
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select3));
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select4));
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select5));
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select6));
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select7));
		picSelectViewList.add((RelativeLayout) findViewById(R.id.pic_select8));
		for (int i = 0; i < 9; i++) {
			RelativeLayout picSelectView = picSelectViewList.get(i);
			// onTouch reads the same mapping to pick the dragged image and the target slot.
			picSelectView.setBackgroundDrawable(new BitmapDrawable(bitmapList.get(randomIntList.get(i))));
			picSelectView.setClickable(true);
			picSelectView.setLongClickable(true);
			picSelectView.setOnTouchListener(this);
		}

		// 设置图片故事
		picContentView = (TextView) findViewById(R.id.pic_content);
		// Lets a long story scroll inside its view once shown.
		picContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		picContentView.setText(picContent);

		// 设置“进入日历”按钮
		myGroupView = (Button) findViewById(R.id.my_group);
		myGroupView.setOnClickListener(this);

		// 加载传感器，感应震动
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
	}

	/**
	 * 控件移动事件，处理拖动图片移动
	 * 
	 * @param v
	 *            被接触的控件句柄
	 * @param event
	 *            触屏事件内容
	 * @return 始终返回false
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 只能单点触屏
		if (event.getPointerCount() <= 1) {

			// 触屏后隐藏提示文字
			if (hintView.getVisibility() == View.VISIBLE)
				hintView.setVisibility(View.GONE);

			// 如果按下原图按钮，则显示原图
			if (v == showOriginView) {

				// Only DOWN and UP change the original view; moves and cancels leave it as it is.
				switch (event.getAction()) {

				// 按下
				case MotionEvent.ACTION_DOWN:
					originView.setVisibility(View.VISIBLE);
					// Scales from the centre from zero to full size while fading in, over 200 ms.
					AnimationSet animationSet = new AnimationSet(true);
					Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animationSet.addAnimation(animation);
					animation = new AlphaAnimation(0f, 1f);
					animationSet.addAnimation(animation);
					animationSet.setDuration(200);
					originView.startAnimation(animationSet);
					break;

				// 弹起
				case MotionEvent.ACTION_UP:
					// Release hides the original at once, without animation.
					originView.setVisibility(View.GONE);
					break;
				}

			} else {

				// 其他情况下隐藏原图
				originView.setVisibility(View.GONE);

				// 检查按下的是否是待选图片
				for (int i = 0; i < 9; i++) {
					// Identity comparison finds the touched tile; every event of one gesture
					// arrives for the tile that received the DOWN.
					if (v == picSelectViewList.get(i)) {

						// 获取到原来的位置（待选区域）、移动的图片、新的位置（拼图区域）
						picSelectView = picSelectViewList.get(i);
						// Set on every event of the gesture from the same mapping used for the
						// tile background.
						picMoveView.setImageBitmap(bitmapList.get(randomIntList.get(i)));

						switch (event.getAction()) { // 判断触屏情况

						// 按下
						case MotionEvent.ACTION_DOWN:

							// 隐藏待选的位置，显示移动的图片
							lastX = (int) event.getRawX();
							// Baseline for the deltas computed on the next MOVE.
							lastY = (int) event.getRawY();
							picMoveView.setVisibility(View.VISIBLE);
							// INVISIBLE keeps the tile's space in its row, so neighbouring tiles
							// do not shift.
							picSelectView.setVisibility(View.INVISIBLE);

							// 重置移动图片的位置
							RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) picMoveView
									.getLayoutParams();
							// Centres the piece horizontally under the finger and, after
							// subtracting the board's top and the piece height, places it above
							// the finger; e.g. a 340 px piece at raw x 500 gets leftMargin 330.
							laParams.leftMargin = (int) event.getRawX() - picMoveView.getWidth() / 2;
							laParams.topMargin = (int) event.getRawY() - picPutLayoutView.getTop()
									- picMoveView.getHeight();
							picMoveView.setLayoutParams(laParams);
							break;

						// 弹起
						case MotionEvent.ACTION_UP:

							// 如果碰在某区域上，恢复区域颜色；若为正确位置，放入图片
							if (focusIndex != -1) {
								// Clears the highlight whether the drop turns out right or wrong.
								picPutView = picPutViewList.get(focusIndex);
								picPutView.setBackgroundColor(Color.TRANSPARENT);
							}
							// Never true with focusIndex -1, since the list holds only 0–8; e.g.
							// tile 2 showing piece 5 must be released over slot 5.
							if (focusIndex == randomIntList.get(i)) {
								// The tile stays INVISIBLE from here on, which marks this piece as
								// placed.
								picPutView.setImageBitmap(bitmapList.get(randomIntList.get(i)));

								// 显示对齐图片动画效果
								laParams = (RelativeLayout.LayoutParams) picPutEffect.getLayoutParams();
								// Both edges add the board's offset.
								laParams.leftMargin = picPutView.getLeft() + picPutLayoutView.getLeft();
								// Puts the effect view over the slot in the board's parent
								// coordinates.
								laParams.topMargin = picPutView.getTop() + picPutLayoutView.getTop();
								picPutEffect.setLayoutParams(laParams);
								AnimationSet animationSet = new AnimationSet(true);
								// Grows to 1.5× while fading out over 200 ms, a one-shot flash
								// over the slot.
								Animation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								animationSet.addAnimation(animation);
								animation = new AlphaAnimation(1f, 0f);
								animationSet.addAnimation(animation);
								animationSet.setDuration(200);
								picPutEffect.startAnimation(animationSet);

								// 隐藏移动图片
								picMoveView.setVisibility(View.INVISIBLE);

								// 检查是否拼图完成
								boolean isFinish = true;
								// Done only when no tile is VISIBLE; a missed drop makes its tile
								// visible again, so hidden tiles are exactly the placed pieces.
								for (View viewTemp : picSelectViewList) {
									if (viewTemp.getVisibility() == View.VISIBLE) {
										isFinish = false;
										break;
									}
								}

								// 如果完成，停止铃声，隐藏“调换”与“原图”按钮，显示“分享”按钮、分割线及图片故事
								if (isFinish) {
									GetupUtil.StopAlarmRing(); // 停止铃声
									changeView.setVisibility(View.GONE);
									showOriginView.setVisibility(View.GONE);
									// False whenever the default picture is in use, because its
									// names were cleared in onCreate.
									if (!folderName.equals("") && !picName.equals(""))
										shareView.setVisibility(View.VISIBLE);
									ImageView splitView = (ImageView) findViewById(R.id.split);
									splitView.setVisibility(View.VISIBLE);
									picContentView.setVisibility(View.VISIBLE);

									// 读取分组情况，如果已分组则显示日历按钮
									SharedPreferences sp = getSharedPreferences("Getup",
											Context.MODE_PRIVATE);
									// 0, also the value when the key is absent, means no group and
									// keeps the calendar button hidden.
									int groupId = sp.getInt("group_id", 0);
									if (groupId != 0)
										myGroupView.setVisibility(View.VISIBLE);

									// 调换次数为4时主动结束当前界面
									if (changeCount == 4)
										finish();
								}

							} else {
								// 否则隐藏移动的图片，恢复原位置及显示
								Animation animation = new TranslateAnimation(0f, (picSelectView.getLeft()
										+ picSelectView.getRight() - picMoveView.getLeft() - picMoveView.getRight()) / 2, 0,
										((LinearLayout) picSelectView.getParent()).getBottom() - picMoveView.getBottom());
								animation.setDuration(200);
								animation.setInterpolator(new DecelerateInterpolator());
								picMoveView.startAnimation(animation);
								// The parent still draws a child with a running animation, so the
								// slide plays before the piece disappears.
								picMoveView.setVisibility(View.INVISIBLE);
								// Scaling 0 to 0 keeps the returning tile drawn at zero size for
								// 200 ms, then it shows at full size.
								animation = new ScaleAnimation(0f, 0f, 0f, 0f);
								animation.setDuration(200);
								// Making the tile visible again keeps the completion check false
								// until this piece is placed.
								picSelectView.setVisibility(View.VISIBLE);
								picSelectView.startAnimation(animation);
							}
							// Each drop ends the highlight, so the next piece must be dragged to a slot.
							focusIndex = -1;
							break;

						// 移动
						case MotionEvent.ACTION_MOVE:
							// 计算移动图片的新位置
							int dx = (int) event.getRawX() - lastX;
							// Deltas since the last event are added to the margins; refreshing
							// lastX and lastY keeps each delta incremental.
							int dy = (int) event.getRawY() - lastY;
							laParams = (RelativeLayout.LayoutParams) picMoveView.getLayoutParams();
							laParams.leftMargin += dx;
							laParams.topMargin += dy;
							picMoveView.setLayoutParams(laParams);
							lastX = (int) event.getRawX();
							lastY = (int) event.getRawY();

							// 如果刚好碰在某区域上，那么让其突出；离开时恢复
							if (focusIndex == -1) {
								// Compares the piece's top-left with each slot's top-left shifted
								// by the board's position; slots lie a third of the board apart
								// and windows are ±1/8, so for a 1020 px board (spacing 340,
								// window ±127) at most one slot matches.
								for (int j = 0; j < 9; j++) {
									picPutView = picPutViewList.get(j);
									if (picMoveView.getLeft() > picPutView.getLeft() - maxDistance
											+ picPutLayoutView.getLeft()
											&& picMoveView.getLeft() < picPutView.getLeft() + maxDistance
											+ picPutLayoutView.getLeft()
											&& picMoveView.getTop() > picPutView.getTop() - maxDistance
											+ picPutLayoutView.getTop()
											&& picMoveView.getTop() < picPutView.getTop() + maxDistance
											+ picPutLayoutView.getTop()) {
										focusIndex = j;
										picPutView.setBackgroundResource(R.drawable.puzzle_pic_focus);
									}
								}
							} else {
								// While a slot is highlighted, only leaving its window clears it;
								// another slot can be picked up on a later MOVE.
								picPutView = picPutViewList.get(focusIndex);
								if (!(picMoveView.getLeft() > picPutView.getLeft() - maxDistance
										+ picPutLayoutView.getLeft()
										&& picMoveView.getLeft() < picPutView.getLeft() + maxDistance
										+ picPutLayoutView.getLeft()
										&& picMoveView.getTop() > picPutView.getTop() - maxDistance
										+ picPutLayoutView.getTop()
										&& picMoveView.getTop() < picPutView.getTop() + maxDistance
										+ picPutLayoutView.getTop())) {
									focusIndex = -1;
									picPutView.setBackgroundColor(Color.TRANSPARENT);
								}
							}
							break;
						}
					}
				}
			}
		}
		// Returning false lets the touched view run its own touch handling too.
		return false;
	}

	/**
	 * 按钮点击事件，处理“调换”、“分享”、“关闭”与“日历”按钮
	 * 
	 * @param v
	 *            被点击的控件句柄
	 */
	@Override
	public void onClick(View v) {

		// 点击“调换”按钮，跳转至拼图界面
		if (v == changeView) {
			// Restarts with changeCount + 1 and an empty folder, so onCreate picks a random folder
			// and, below 4, a random picture; finishing keeps back from returning here.
			Intent intent = new Intent(this, PuzzleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("change_count", changeCount + 1);
			bundle.putString("folder_name", "");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}

		// 点击“分享”按钮，跳转至分享界面
		else if (v == shareView) {
			// Reachable only once the share button is visible, which needs both names set.
			Intent intent = new Intent(this, ShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("folder_name", folderName);
			bundle.putString("pic_name", picName);
			bundle.putString("pic_content", picContent);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		// 点击“关闭”按钮，停止铃声
		else if (v == closeView) {
			// Stops the ring before closing so it doesn't keep playing.
			GetupUtil.StopAlarmRing();
			finish();
		}
		
		// 点击“日历”按钮，进入日历界面
		else if (v == myGroupView) {
			// Opens the calendar and finishes, so back does not return to the solved puzzle.
			Intent intent = new Intent(this, MyGroupActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 界面停止事件，注销传感器
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with registration in onResume, so returning to the screen listens again.
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	/**
	 * 传感器精度变化事件
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * 传感器数值变化事件
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) {

		// 获取传感器数值
		float[] values = evt.values;

		// 计算当前所受加速度
		double G = Math.sqrt(values[SensorManager.DATA_X] * values[SensorManager.DATA_X]
				+ values[SensorManager.DATA_Y] * values[SensorManager.DATA_Y] + values[SensorManager.DATA_Z]
				* values[SensorManager.DATA_Z]);

		// 若所受加速度在规定范围外则减弱铃声，并隐藏提示文字
		if (Math.abs(G - 9.8) > 8) {
			// Magnitude G is about 9.8 m/s² at rest, so only readings above 17.8 or below 1.8
			// count; e.g. (0, 0, 19) is 9.2 off and ducks the ring, once per such reading.
			GetupUtil.duckAlarmRing();
			if (hintView.getVisibility() == View.VISIBLE)
				hintView.setVisibility(View.GONE);
		}
	}

	/**
	 * 回退事件，防止铃声不停止
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the ring after the default back handling finishes the activity.
		GetupUtil.StopAlarmRing();
	}
	
	/**
	 * 界面运行事件，设置友盟，注册传感器
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    // Starts the analytics session and listens to the accelerometer at the normal rate.
	    MobclickAgent.onResume(this);
	    if (sensorManager != null)
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	/**
	 * 界面暂停事件，设置友盟
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics session opened in onResume.
		MobclickAgent.onPause(this);
	}

	/**
	 * 图片切片函数
	 * 
	 * @param bitmap
	 *            待切片的图片
	 * @return 切好的图片数组
	 */
	private ArrayList<Bitmap> split(Bitmap bitmap) {

		// 切片数组和各切片
		ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
		Bitmap bitmapItem = null;

		// 计算切的边数、图片大小
		final int COUNT = 3;
		final int WIDTH = bitmap.getWidth();
		final int HEIGHT = bitmap.getHeight();
		// Integer division drops remainders, so up to two right columns and bottom rows of pixels
		// are left out; e.g. 1000×700 gives 333×233 pieces covering 999×699.
		final int ITEM_WIDTH = WIDTH / COUNT;
		final int ITEM_HEIGHT = HEIGHT / COUNT;

		// 分别得到每个切片图片，并加入数组
		for (int i = 0; i < COUNT; i++) {
			for (int j = 0; j < COUNT; j++) {
				// Row i, column j lands at index i * 3 + j, the order the drop check compares slot
				// indices against.
				bitmapItem = Bitmap.createBitmap(bitmap, j * ITEM_WIDTH, i * ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT);
				bitmapList.add(bitmapItem);
			}
		}

		// 返回切片数组
		return bitmapList;
	}
}
