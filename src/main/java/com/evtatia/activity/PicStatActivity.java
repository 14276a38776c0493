/*
 * Shows the pictures of one folder, passed in the launching intent, as a three-column grid,
 * loading the names either from local storage or from a server request answered through a handler.
 * For a local folder the edit button switches into a selection mode: tapping cells toggles them in
 * a removal list, the remove button asks before deleting them, and back leaves the mode. For a
 * server folder the download button asks before fetching the pictures not yet present. The
 * visibility of the remove button is the mode flag that the back button and item taps check. One
 * name list backs the adapter, the handler and the picture viewer, so every reload refills it in
 * place and then notifies the adapter.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtatia.adapter.PicAdapter;
import com.evtatia.bean.PFolder;
import com.evtatia.bean.PPic;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PicStatActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ImageButton backView = null;
	private TextView topicView = null;
	private ImageButton editView = null;
	private ImageButton downloadView = null;
	private ImageButton removeView = null;
	private GridView itemGridView = null;

	private PFolder pFolder = null;
	/**
	 * The same list object is handed to the adapter, the handler and the viewer intent, so it must
	 * be refilled in place and never replaced.
	 */
	private ArrayList<String> picNameArray = new ArrayList<String>();
	/**
	 * Names picked in selection mode; emptied when leaving the mode or after a confirmed deletion.
	 */
	private ArrayList<String> removeArray = new ArrayList<String>();
	private PicAdapter picAdapter = null;
	private MyHandler handler = null;
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_stat);

		Bundle extras = getIntent().getExtras();
		boolean isLocal = extras.getBoolean("is_local");
		pFolder = (PFolder)extras.getSerializable("p_folder");
		
		backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(this);
		topicView = (TextView) findViewById(R.id.topic);
		topicView.setText(pFolder.getDisplayName());
		editView = (ImageButton) findViewById(R.id.edit);
		editView.setOnClickListener(this);
		downloadView = (ImageButton) findViewById(R.id.download);
		downloadView.setOnClickListener(this);
		if(isLocal){
			editView.setVisibility(View.VISIBLE);
		}else{
			downloadView.setVisibility(View.VISIBLE);
		}
		removeView = (ImageButton) findViewById(R.id.remove);
		removeView.setOnClickListener(this);

		// Subtracts dp2px(16), four 4dp gaps, from the display width and splits the rest into
		// three columns with integer division. For example, if that call returns 48 on a
		// 1080-pixel-wide screen, each cell is (1080-48)/3 = 344 pixels.
		int imgWidth = (getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this,4*4))/3;
		picAdapter = new PicAdapter(this, isLocal, pFolder.getName(), picNameArray, imgWidth);
		itemGridView = (GridView) findViewById(R.id.item_grid);
		itemGridView.setAdapter(picAdapter);
		itemGridView.setOnItemClickListener(this);

		//载入图片列表
		if(isLocal){
			// loadPicNameArray fills the list in place, so the adapter must be notified before the
			// grid shows the names.
			GetupUtil.loadPicNameArray(pFolder.getName(),picNameArray);
			picAdapter.notifyDataSetChanged();
		}else{
			pd = new ProgressDialog(this);
			pd.setMessage("  载入中...  ");
			// The handler receives the adapter, the list and the dialog directly, so it can
			// refresh the grid without holding the activity.
			handler = new MyHandler(this, picAdapter, picNameArray, pd);
			pd.show();
			// The outcome arrives as a message to the handler, which dismisses the progress dialog
			// whatever the result.
			GetupUtil.getPicArray(pFolder.getId(), pFolder.getName(), handler, 1);
		}
	}

	public void onClick(View v) { 
		GetupUtil.playVibrator(this); 
		if(v == backView){  //返回
			// The remove button is visible only in selection mode, so back undoes that mode
			// instead of closing the screen.
			if(removeView.getVisibility() == View.VISIBLE){
				//重设背景
				backView.setBackgroundResource(R.drawable.back);
				//重设title
				topicView.setText(pFolder.getDisplayName());
				//重设按钮
				editView.setVisibility(View.VISIBLE);
				removeView.setVisibility(View.INVISIBLE);
				//重设图片间距
				for(int i=0;i<itemGridView.getChildCount();i++){
					// Clears the 5-pixel frame that onItemClick adds to selected cells.
					itemGridView.getChildAt(i).setPadding(0,0,0,0);
				}
				//清空需要删除的图片列表
				removeArray.clear();
				//动画
				TranslateAnimation ta = new TranslateAnimation(0, 0, -GetupUtil.dp2px(this,54), 0);
				// The back button, title and edit button slide down into place from 54dp above
				// while the remove button slides 54dp down and out, both over 500 ms.
				ta.setDuration(500);
				backView.startAnimation(ta);
				topicView.startAnimation(ta);
				editView.startAnimation(ta);
				TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0, GetupUtil.dp2px(this,54));
				ta2.setDuration(500);
				removeView.startAnimation(ta2);
			}else{
				finish();
			}
		}else if(v == editView){  //编辑
			//重设背景
			backView.setBackgroundResource(R.drawable.ok);
			//重设title
			topicView.setText("请选择要删除的图片");
			//重设按钮
			editView.setVisibility(View.INVISIBLE);
			// Showing the remove button marks selection mode for later back presses and item taps.
			removeView.setVisibility(View.VISIBLE);
			//动画
			TranslateAnimation ta2 = new TranslateAnimation(0, 0, -GetupUtil.dp2px(this,54), 0);
			ta2.setDuration(500);
			backView.startAnimation(ta2);
			topicView.startAnimation(ta2);
			removeView.startAnimation(ta2);
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, GetupUtil.dp2px(this,54));
			ta.setDuration(500);
			editView.startAnimation(ta);
		}else if(v == removeView){  //删除选择的图片
			// With nothing selected the remove button does nothing and no dialog opens.
			if(!removeArray.isEmpty()){
				dialog(2,null);
			}
		}else if(v == downloadView){  //下载
			// The returned list holds only the names still to fetch; the dialog derives the count
			// already present from the difference in sizes.
			ArrayList<String> downloadArray = GetupUtil.loadDownloadArray(pFolder.getName(),picNameArray);
			dialog(1,downloadArray);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the picture viewer started from onItemClick; on RESULT_OK the list is
		// reloaded from storage and the grid refreshed.
		if (resultCode == RESULT_OK){
			if(requestCode==1){
				GetupUtil.loadPicNameArray(pFolder.getName(),picNameArray);
				picAdapter.notifyDataSetChanged();
			}
		}
	}

	//点击图片的显示事件处理器
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == itemGridView){  //显示图片
			if(removeView.getVisibility() == View.VISIBLE){
				// The grid position indexes picNameArray directly because the adapter shows that
				// list in order.
				String picName = picNameArray.get(position);
				if(removeArray.contains(picName)){
					view.setPadding(0, 0, 0, 0);
					removeArray.remove(picName);
				}else{
					// A selected cell gets a black background and 5-pixel padding, which shows as
					// a frame; deselecting only removes the padding.
					view.setBackgroundColor(Color.BLACK);
					view.setPadding(5, 5, 5, 5);
					removeArray.add(picName);
				}
			}else{
				// The viewer receives the whole name list and the tapped index, so it can start on
				// that picture.
				Intent intent = new Intent(this,PicActivity.class);
				Bundle extras = new Bundle();
				extras.putBoolean("is_local",picAdapter.getIsLocal());
				extras.putString("folder_name",pFolder.getName());
				extras.putStringArrayList("pic_name_array",picNameArray);
				extras.putInt("pic_index",position);
				intent.putExtras(extras);
				startActivityForResult(intent,1);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// A reply that comes after the screen is gone finds its progress dialog already closed. Only a
	// server folder has one.
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(pd != null){
			pd.dismiss();
		}
	}

	//显示提示信息
	private void dialog(int type, Object data) {
		// Type 1 confirms a download and expects data to be the list of names to fetch; type 2
		// confirms deleting removeArray and ignores data. The cancel button only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(type==1){
			final ArrayList<String> downloadArray = (ArrayList<String>)data;
			// With 20 pictures and 5 left to download, the title reports 15 present and offers the
			// remaining 5.
			builder.setTitle("共有"+picNameArray.size()+"张图片，其中"+(picNameArray.size()-downloadArray.size())+"张已存在，下载剩余的"+downloadArray.size()+"张图片吗？")			
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GetupUtil.downloadPicArray(PicStatActivity.this,pFolder.getName(),downloadArray);
				}
			});
		}else if(type==2){
			builder.setTitle("确定要删除这些图片吗？")			
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Deletes each selected file, then reloads the names from storage instead of
					// editing the list, so the grid matches what is on disk.
					for(String picName : removeArray){
						GetupUtil.removePic(pFolder.getName(),picName);
					}
					removeArray.clear();
					GetupUtil.loadPicNameArray(pFolder.getName(),picNameArray);
					picAdapter.notifyDataSetChanged();
				}
			});
		}
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Being static, the handler keeps no implicit reference to the activity, only the objects
	 * passed to its constructor.
	 */
	private static class MyHandler extends Handler {
		private Context context = null;
		private PicAdapter picAdapter = null;
		private ArrayList<String> picNameArray = null;
		private ProgressDialog pd = null;
		public MyHandler(Context context, PicAdapter picAdapter, ArrayList<String> picNameArray, ProgressDialog pd) {
			super();
			this.context = context;
			this.picAdapter = picAdapter;
			this.picNameArray = picNameArray;
			this.pd = pd;
		}
		public void handleMessage(Message msg) {
			// Codes -3, -2 and -1 only show a toast, with -3 taking its text from msg.obj; code 1
			// carries a PPic array.
			if(msg.what==-3){
				GetupUtil.makeToast(this.context, (String)msg.obj);
			}else if(msg.what==-2){
				GetupUtil.makeToast(this.context, "服务器返回数据异常");
			}else if(msg.what==-1){
				GetupUtil.makeToast(this.context, "网络连接失败");
			}else if(msg.what==1){
				PPic[] tempArray = (PPic[])msg.obj;
				// Clears and refills the shared list rather than assigning a new one, so the
				// adapter sees the new names.
				this.picNameArray.clear();
				for (PPic pPic : tempArray) {
					this.picNameArray.add(pPic.getName());
				}
				this.picAdapter.notifyDataSetChanged();
			}
			// Runs for every code, including unknown ones, so the dialog closes after any reply.
			this.pd.dismiss();
		}
	}
	
}
