/*
 * Wraps a ListView with a pull-to-refresh header and a load-more footer, both driven from
 * onTouchEvent. Near the top, moves grow the header by half the finger distance and switch it
 * between normal and ready; on release it either collapses or holds open and calls the listener's
 * onRefresh. Upward moves at the last row call onLoad after a connectivity check. The header
 * content height, measured after the first layout, is the threshold for every refresh decision.
 * dispatchTouchEvent withholds touches while the sliding menu, the content view's top flag or the
 * comment screen say so.
 */
package cn.com.altenor.sydnewsapp.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.activity.CommentActivity;
import cn.com.altenor.sydnewsapp.fragment.ContentView;

/**
 * 自定义下拉刷新效果
 */
public class MyListView extends ListView {
	
	/**
	 * Raw screen coordinates of the previous event; each move measures its offset against them and
	 * then overwrites them.
	 */
	private float currentY = -1;
	private float currentX = -1;
	private LinearLayout llContent;
	/**
	 * Measured height of the header's content area; it stays 0 until the first layout pass, so
	 * before then any pulled height counts as past the threshold.
	 */
	private int heightHeadView;
	/**判断是否正在刷新中*/
	public boolean isRefreshing = false;
	// 判断加载尾部是否已经添加进来
	private boolean isAddFootView = false;
	// 加载的时候屏蔽反弹
	public static boolean isLoadingNow = false;
	// 通知提示由于网络异常加载失败的语句只出现一次
	private int noticeCount = 0;
	
	/**
	 * Kept for the toast and for looking up the connectivity service.
	 */
	private Context context;
	
	public MyHeadView refreshHeadView;
	private MyFootView loadingFootView;
	public LinearLayout headView;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("MyListView", "MyListView");
		this.context = context;
		init(context);
	}
	
	private void init(Context context) {
		Log.d("MyListView", "init");
		initHeadView(context);
	}

	/**
	 * Builds the header and adds it as the first list header, then waits for layout to read the
	 * content height; the footer is only created here and is attached later in setAdapter.
	 */
	private void initHeadView(Context context) {
		Log.d("MyListView", "initHeadView");
		refreshHeadView = new MyHeadView(context, null);
		headView = (LinearLayout) refreshHeadView.findViewById(R.id.head_view);
		llContent = (LinearLayout) refreshHeadView.findViewById(R.id.ll_content);
		addHeaderView(refreshHeadView);
		refreshHeadView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Read inside the layout callback because the content height is 0 before layout.
				heightHeadView = llContent.getHeight();
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		loadingFootView = new MyFootView(context, null);
	}
	
	/**
	 * 满足下拉刷新的条件:当列表项显示到第一项,下拉头部的可见高度超过头部内容的高度
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d("MyListView", "onTouchEvent");

		// Every branch that ends with break falls through to the ListView's own handling, so
		// normal scrolling and clicks keep working alongside the header and footer effects.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("MyListView", "onTouchEvent ACTION_DOWN");
			// 初始化成第一滑动的y方向的值和x方向的值
			currentY = ev.getRawY();
			currentX = ev.getRawX();
			break;

		case MotionEvent.ACTION_UP:
			// 正在刷新中：头部保持内容高度，由刷新完成时复位
			if (isRefreshing) {
				refreshHeadView.setVisiableHeight(heightHeadView);
			}
			// 滑动距离不大于预期值
			else if (!(this.getFirstVisiblePosition() == 0 && refreshHeadView.getVisiableHeight() > heightHeadView)) {

				refreshHeadView.setVisiableHeight(0); // 松手让下拉头部原生高度消失
				refreshHeadView.setState(MyHeadView.STATE_NORMAL); // 下拉刷新
				isRefreshing = false;
			}
			// 滑动距离大于预期值
			else{
				// Refresh starts only at the first row with the header pulled past its content
				// height; setting the flag first stops later moves from changing the header state
				// until the listener ends the refresh.
				isRefreshing = true;
				currentY = -1; // 重新开始计算y轴坐标
				refreshHeadView.setVisiableHeight(heightHeadView); // 松手后头部保持内容高度
				refreshHeadView.setState(MyHeadView.STATE_REFRESH); // 显示正在刷新
				Log.d("MyListView", "添加刷新");
				onRefresh(refreshHeadView); // 添加刷新
			}
			break;

		case MotionEvent.ACTION_MOVE:
			Log.d("MyListView", "onTouchEvent ACTION_MOVE");
		    // y轴的偏移量
			float offsetY = ev.getRawY() - currentY;
			// The cast applies to offsetY before the division, so the halving is on integers: an
			// offset of 9.6 pixels becomes 9 and then 4.
			currentY = ev.getRawY();
			// 移动距离减半，产生阻尼效果
			int changeY = (int) offsetY/2;
			
			// x轴
			int changeX = (int) (ev.getRawX() - currentX);
			currentX = ev.getRawX();
			
			// 上下反弹
			if (this.getFirstVisiblePosition() == 0 // 当列表项显示到第一项才允许反弹
					&& (offsetY > 0 || refreshHeadView.getVisiableHeight() > 0)
					&& Math.abs(changeY) > Math.abs(changeX)) {
				// 对于下拉头部显示多一些的高度(设置向上取负的高度)
				refreshHeadView.setVisiableHeight(refreshHeadView.getVisiableHeight() + changeY);

				// The progress bar starts filling after 80 pixels of header and is full 40 pixels
				// later: a visible height of 100 gives 20 and progress 50, while 120 gives 40 and
				// progress 100.
				int nowHeight = refreshHeadView.getVisiableHeight() < 80 ? 0 : refreshHeadView.getVisiableHeight() - 80;

	    		refreshHeadView.myProgressBar.setProgress(nowHeight * 100 / 40);

				if (!isRefreshing) {
					// 滑动距离不大于预期值
					if (!(refreshHeadView.getVisiableHeight() > heightHeadView)) {
						refreshHeadView.setState(MyHeadView.STATE_NORMAL); // 下拉刷新
					}
					// 滑动距离大于预期值
					else{
						refreshHeadView.setState(MyHeadView.STATE_READY); // 显示释放刷新
					}
				}
				// 每次滑动屏幕为了有弹簧的效果就要让回弹动画,所以就需要让最上面的指定的列表为0项为选定项
				setSelection(0);
			}
			
			// 列表滑动到最后一项即可出现加载效果
			Log.d("MyListView", "getLastVisiblePosition = " + this.getLastVisiblePosition());
			Log.d("MyListView", "increment = " + offsetY);
			Log.d("MyListView", "getCount() = " + getCount());
			// Load-more is considered only when the last adapter position is visible, that
			// position is above 1, and the finger is moving up.
			if (this.getLastVisiblePosition() == getCount() - 1 && this.getLastVisiblePosition() > 1 && offsetY < 0) {

				Log.d("MyListView", "isLoadingNow = " + isLoadingNow);
				  // 向上滑动距离加上底部加载尾部的高度超过30个像素
				if (-1 * changeY + loadingFootView.getBottonHeight() > 30) {
					// With an upward offset of 40 pixels, changeY is -20, so a footer height of 12
					// gives 32 and the load fires.
					Log.d("MyListView", "添加加载");
					// 如果网络状态不正常不执行加载新的内容
					int networstate = stateNetwork();
					// Without a network, the first attempt shows the toast and still calls onLoad,
					// without switching the footer to loading. Later attempts leave early until a
					// connected attempt resets the counter.
					if (networstate == 0) {
						
						// 通知提示网络问题只出现一次
						if (noticeCount == 1) {
							break;
						}else{
							Toast.makeText(context, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
							noticeCount = 1;
						}
					}else{
						loadingFootView.setState(MyFootView.STATE_LOADING);
						noticeCount = 0;
					}
					onLoad(loadingFootView); // 添加加载
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Receiver of the refresh and load callbacks; with none set, a refresh ends at once and a load
	 * does nothing.
	 */
	private OnMyListViewListener onMyListViewListener;

    /**
	 * 对外提供监听接口
	 * @param onMyListViewListener
	 */
	public void setOnMyListViewListener(OnMyListViewListener onMyListViewListener){
		this.onMyListViewListener = onMyListViewListener;
	}
	
	/**
	 * The listener receives the header or footer so that it can change their state itself when its
	 * work ends.
	 */
	public interface OnMyListViewListener{
		public abstract void onRefresh(MyHeadView refreshHeadView);
		public abstract void onLoad(MyFootView loadingFootView);
	}
	
	private void onRefresh(MyHeadView refreshHeadView) {
		Log.d("MyListView", "刷新接口");
		if (onMyListViewListener != null) {
			onMyListViewListener.onRefresh(refreshHeadView);
		} else {
			isRefreshing = false; // 没有监听者时不会有人结束刷新
		}
	}
	
	private void onLoad(MyFootView loadingFootView) {
		Log.d("MyListView", "加载接口");
		if (onMyListViewListener != null) {
			onMyListViewListener.onLoad(loadingFootView);
		}
	}
	
	/**
	 * 在设置适配器的时候添加底部的Foot view
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Stops the footer from being added a second time when the adapter is replaced; it is
		// added before super.setAdapter so the list includes it when it wraps the adapter.
		if (!isAddFootView) {
			Log.d("MyListView", "setAdapter");
			isAddFootView = true;
			addFooterView(loadingFootView);
		}
		super.setAdapter(adapter);
	}
	
	/**
	 * 当侧滑界面出现的时候就要禁止移动或者单击内容列表
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 如果有评论界面，主菜单右出现  内容列表就禁止移动或者单击
		if (CommentActivity.isCommentOpen) {
			//  主菜单是否关闭  图片是否栈顶  评论界面是否打开
			if (SlidingMenu.isOpen == false && ContentView.isTop == false && CommentActivity.isCommentOpen == false)
				return super.dispatchTouchEvent(ev);
			// While the comment screen is open, the list refuses the event and reports it
			// unhandled.
			return false;
		}
		if (SlidingMenu.isOpen == false && ContentView.isTop == false)//滑动到侧滑菜单隐藏了，才能拖动listview和listview中的listener
			return super.dispatchTouchEvent(ev);
		// Returning false drops the whole gesture for the list while the menu is open or the
		// content view is on top.
		return false;
	}
	
	// 返回的是view在列表中的位置
	@Override
	public int getPositionForView(View view) {
		return super.getPositionForView(view);
	}
	
	// 降低惯性
    @Override
    public void fling(int velocityY) {
    	 // Halving the velocity shortens every fling: 3000 becomes 1500.
    	 super.fling(velocityY/2);
    }
    
    // 判断网络状态正常与否
	private int stateNetwork() {
		// Mobile is checked first, so a device with both networks connected reports 1. A result of
		// 2 means Wi-Fi only, and 0 means neither, which the load path treats as offline.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net_MOBILE = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo net_WIFI = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		//  网络超时无网络时两个网络都为空  突然断网的时候发现wifi是连接上的  Mobile是不可用的
		if (net_MOBILE != null && net_MOBILE.isConnected())
			return 1;
		else if (net_WIFI != null && net_WIFI.isConnected())
			return 2;
		return 0;
	}
}
