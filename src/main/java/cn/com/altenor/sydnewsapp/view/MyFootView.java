/*
 * Inflates its layout into itself once and keeps references to the text and spinner. After that,
 * setState only swaps the text resource and the spinner's visibility. getBottonHeight measures how
 * much of the footer shows above the parent's bottom padding.
 */
package cn.com.altenor.sydnewsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;

/**
 * 上拉加载自定义View(列表底部的加载尾部)，由 MyListView 创建并加为 footer
 */
public class MyFootView extends LinearLayout {

	/**
	 * Any value other than 1 or 2 falls to the default branch and shows the normal state.
	 */
	public static final int STATE_NORMAL = 0;// 上拉加载更多
	public static final int STATE_LOADING = 1;// 正在加载
	public static final int STATE_ALL = 2;// 已全部加载

	private TextView footText;
	private ProgressBar footProgress;

	public MyFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes this LinearLayout the parent of the inflated views, so
		// findViewById searches inside it.
		LayoutInflater.from(context).inflate(R.layout.my_foot_view, this, true);
		footText = (TextView) findViewById(R.id.foot_text);
		footProgress = (ProgressBar) findViewById(R.id.foot_progress);
		setState(STATE_NORMAL);
	}

	/**
	 * 根据状态更新尾部的文字和圆圈：0 上拉加载更多，1 正在加载，2 已全部加载
	 */
	public void setState(int state) {
		switch (state) {
		case STATE_LOADING:
			footText.setText(R.string.foot_loading);
			footProgress.setVisibility(View.VISIBLE);
			break;
		case STATE_ALL:
			footText.setText(R.string.foot_all_loaded);
			footProgress.setVisibility(View.GONE);
			break;
		default:
			footText.setText(R.string.foot_load_more);
			footProgress.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 尾部在列表底部露出来的高度：不在列表中时为0，完全露出时为自身高度
	 */
	public int getBottonHeight() {
		if (!(getParent() instanceof View))
			return 0;
		View parent = (View) getParent();
		// Example: parent height 1000, bottom padding 0, footer height 100. Footer top at 950
		// gives 50. Top at 1100 gives −100, clamped to 0. Top at 800 gives 200, clamped to 100.
		int visible = parent.getHeight() - parent.getPaddingBottom() - getTop();
		return Math.max(0, Math.min(visible, getHeight()));
	}
}
