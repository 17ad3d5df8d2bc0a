/*
 * Pull-to-refresh header: a bottom-aligned layout whose inflated child starts at zero height and
 * grows as the caller changes its visible height. setState switches the prompt text and swaps the
 * custom progress bar for the spinning one when refreshing. Each setState call first reloads the
 * last refresh time from the first row of the userData table.
 */
package cn.com.altenor.sydnewsapp.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.database.SydDataBase;
import cn.com.altenor.sydnewsapp.tool.TimeCompareTool;

/**
 * 下拉刷新自定义View
 */
public class MyHeadView extends LinearLayout {

	/**
	 * Inflated header content; its layout height is the visible part of the header.
	 */
	private LinearLayout linearLayout;

	private Context context;
	
	private TextView refreshText;//文字
	private TextView refreshTime;//上次刷新时间
	private ProgressBar refreshPb;//圆圈的进度条
	public MyProgressBar myProgressBar;//进度条控件
	
	public static final int STATE_NONE = 0;//无状态
	public static final int STATE_NORMAL = 1;//准备状态
	public static final int STATE_READY = 2;//准备刷新
	public static final int STATE_REFRESH = 3;//刷新状态
	private int stateLast = STATE_NONE;//记录上一个刷新状态
	
	public MyHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		initView();
	}

	/**
	 * 自定义刷新用的View
	 */
	private void initView() {
		//(1)添加一个用于显示刷新头部的内容
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head_refresh_view, null);
		addView(linearLayout, lp);
		// Bottom gravity keeps the content pinned to the bottom edge while the height grows from
		// 0.
		setGravity(Gravity.BOTTOM);
		
		// These lookups search the inflated child, so they only work after addView above.
		refreshText = (TextView) findViewById(R.id.refreshText);
		refreshTime = (TextView) findViewById(R.id.refreshTime);
		refreshPb = (ProgressBar) findViewById(R.id.refreshPb);
		
		myProgressBar = (MyProgressBar) findViewById(R.id.myProgressBar);
	}
	
	/**
	 * 根据状态更新刷新头的显示
	 */
	public void setState(int state) {
		//（1）初始化下方刷新时间
		showLastRefreshTime();
		
		// The time text is refreshed before this check, so repeating the same state still updates
		// it.
		if (state == stateLast) return;
		switch (state) {
		case MyHeadView.STATE_NONE:
			break;
			
		case MyHeadView.STATE_NORMAL:
			refreshText.setText(R.string.refresh_normal);
			myProgressBar.setVisibility(View.VISIBLE);
			refreshPb.setVisibility(View.GONE);
			break;
			
		case MyHeadView.STATE_READY:
			refreshText.setText(R.string.refresh_ready);
			break;
			
		case MyHeadView.STATE_REFRESH:
			refreshText.setText(R.string.refresh_loading);
			myProgressBar.setVisibility(View.GONE);
			refreshPb.setVisibility(View.VISIBLE);
			break;
		}
		stateLast = state;
	}
	
	/**
	 * 显示上次下拉刷新的时间
	 */
	private void showLastRefreshTime() {
		// Opens the database on every call and reads the refreshTime column from the first row of
		// userData.
		SydDataBase sydDataBase = new SydDataBase(context, "sydUserDB.db", null, 2);
		SQLiteDatabase db = sydDataBase.getWritableDatabase();
		Cursor cursor = db.query("userData", null, null, null, null, null, null);
		cursor.moveToFirst();
		String time = cursor.getString(cursor.getColumnIndex("refreshTime"));
		cursor.close();
		db.close();
		// A one-character value counts as no recorded time, and the old text is left unchanged.
		if(time.length()!=1){
			TimeCompareTool timeCompareTool = new TimeCompareTool();
			refreshTime.setText("上次刷新："+timeCompareTool.timeCompareTo(time));
		}
	}
	
	/**
	 * 设置最上方的间距
	 */
	public void setVisiableHeight(int height) {
		// Negative drag offsets are clamped; for example, -20 becomes 0, which hides the header.
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
		lp.height = height;
		linearLayout.setLayoutParams(lp);
	}
	
	/**
	 * 获取刷新头的高度
	 */
	public int getVisiableHeight() {
		// Returns the laid-out height, which may lag a new setVisiableHeight value until the next
		// layout pass.
		return linearLayout.getHeight();
	}

}
