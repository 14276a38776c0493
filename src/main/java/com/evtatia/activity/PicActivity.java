/*
 * Pages through a folder's pictures and shows each picture's text under it, with toasts at the
 * first, last or only picture. Local pictures offer share, puzzle and remove. Remote ones show a
 * download button, and the other three are hidden. picIndex follows the selected page and tells
 * every button which picture to act on. Removing returns RESULT_OK and back returns
 * RESULT_CANCELED.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatia.adapter.ViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class PicActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ImageButton backView = null;
	private ImageButton shareView = null;
	private ImageButton puzzleView = null;
	private ImageButton removeView = null;
	private ImageButton downloadView = null;
	
	private ViewPager picView = null;
	private TextView picContentView = null;
	private ViewPagerAdapter viewPagerAdapter = null;
	
	private String folderName = null;
	private ArrayList<String> picNameArray = null;
	private int picIndex = 0;
	/**
	 * Keyed by picture name; local names are looked up without their last four characters.
	 */
	private HashMap<String, String> picName2content = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic);
		
		Bundle bundle = getIntent().getExtras();
		boolean isLocal = bundle.getBoolean("is_local");
		folderName = bundle.getString("folder_name");
		picNameArray = bundle.getStringArrayList("pic_name_array");
		picIndex = bundle.getInt("pic_index");

		backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(this);
		
		shareView = (ImageButton) findViewById(R.id.share);
		shareView.setOnClickListener(this);
		
		puzzleView = (ImageButton) findViewById(R.id.puzzle);
		puzzleView.setOnClickListener(this);
		
		removeView = (ImageButton) findViewById(R.id.remove);
		removeView.setOnClickListener(this);
		
		downloadView = (ImageButton) findViewById(R.id.download);
		downloadView.setOnClickListener(this);
		
		// Only remote pictures make the download button visible here.
		if(isLocal == false) {
			downloadView.setVisibility(View.VISIBLE);

			puzzleView.setVisibility(View.GONE);
			removeView.setVisibility(View.GONE);
			shareView.setVisibility(View.GONE);
		}
		
		picView = (ViewPager) findViewById(R.id.pic);
		viewPagerAdapter = new ViewPagerAdapter(PicActivity.this, isLocal, folderName, picNameArray);
		picView.setAdapter(viewPagerAdapter);
		
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) picView.getLayoutParams();
		// Height is the screen width minus 20dp, so the pager is close to square.
		rllp.height = getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(PicActivity.this, 20);
		picView.setLayoutParams(rllp);
		
		picView.setOnPageChangeListener(this);
		
		picName2content = GetupUtil.loadPicName2content(folderName);
		picContentView = (TextView) findViewById(R.id.pic_content);
		picContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// The pager reports no page selection for its starting page 0, so the toast and text for
		// it are set here. Any other index triggers onPageSelected through setCurrentItem.
		if(picIndex == 0) {
			if(picNameArray.size() == 1) {
				GetupUtil.makeToast(this, "只有一张");
			}
			else {
				GetupUtil.makeToast(this, "第一张");	
			}
			String picName = picNameArray.get(0);
			if(isLocal == true) {
				// Drops a four-character extension, e.g. "dawn.jpg" becomes "dawn", to match the
				// content keys.
				picName = picName.substring(0, picName.length() - 4);
			}
			picContentView.setText(picName2content.get(picName));
		}
		else {
			picView.setCurrentItem(picIndex);
		}
	}
	
	@Override
	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		if(v == backView) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if(v == shareView) {
			Intent intent = new Intent(PicActivity.this, ShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("folder_name", folderName);
			String picName = picNameArray.get(picIndex);
			bundle.putString("pic_name", picName);
			// Stripped without checking isLocal, since the share button is visible only for local
			// pictures.
			picName = picName.substring(0, picName.length() - 4);
			bundle.putString("pic_content", picName2content.get(picName));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(v == puzzleView) {
			Intent intent = new Intent(PicActivity.this, PuzzleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("change_count", 4);
			bundle.putString("folder_name", folderName);
			bundle.putString("pic_name", picNameArray.get(picIndex));
			intent.putExtras(bundle);
        	startActivity(intent);
		}
		else if(v == removeView) {
			dialog(1);
		}
		else if(v == downloadView) {
			// An existing file only brings up the notice dialog, so a picture is not downloaded
			// twice.
			if(GetupUtil.isFileExist(folderName, picNameArray.get(picIndex))) {
				dialog(2);
			}
			else {
				GetupUtil.downloadPic(this, folderName, picNameArray.get(picIndex));
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		picIndex = position;
		
		// One picture shows the single-picture toast, which takes the place of the first or last
		// toast.
		if(picNameArray.size() == 1) {
			GetupUtil.makeToast(this, "只有一张");
		}
		else if(position == 0) {
			GetupUtil.makeToast(this, "第一张");		
		}
		else if(position == picNameArray.size() - 1){
			GetupUtil.makeToast(this, "最后一张");
		}
		
		String picName = picNameArray.get(position);
		if(viewPagerAdapter.getIsLocal() == true) {
			picName = picName.substring(0, picName.length() - 4);
		}
		picContentView.setText(picName2content.get(picName));
	}
	
	@Override
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    private void dialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(type == 1) {
			builder.setTitle("确定要删除这张图片吗？");
			
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GetupUtil.removePic(folderName, picNameArray.get(picIndex));
					// The result is RESULT_OK, which is how a deletion differs from leaving
					// through back.
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else
		if (type == 2) {
			// A notice with just one button, which closes it.
			builder.setTitle("此图片已存在");

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		
		builder.create().show();
	}
}
