/*
 * Layout that slides a content view sideways over a menu view to open and close a left menu.
 * Opening scrolls the content to a negative X equal to the menu width, so the menu beneath shows
 * through. onInterceptTouchEvent claims horizontal drags, and onTouchEvent follows the finger. On
 * release it settles open or closed by velocity or by the half-width mark, and smoothScrollTo and
 * computeScroll animate the move through the Scroller. The static isOpen flag is read by other
 * views to block their own touches.
 */
package cn.com.altenor.sydnewsapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.com.altenor.sydnewsapp.fragment.ContentView;

public class SlidingMenu extends RelativeLayout {

	/** 菜单View */
	private View menuView;
	/** 内容Content */
	private View contentView;

	/** 滚动类 */
	private Scroller scroller;
	/**
	 * Created on the first touch and fed every event; it is read only at release, for the
	 * horizontal speed.
	 */
	private VelocityTracker myVelocityTracker;
	
	private float lastX;
	private float lastY;
	/**判断左右滑动时使用的最小滑动距离*/
	private int myTouchSlop;
	
	/**
	 * Fling threshold in pixels per 100 ms, matching the units passed to computeCurrentVelocity.
	 */
	private final static int VELOCITY = 50;
	/**
	 * Set when showLeftMenu opens the menu and cleared when the menu closes.
	 */
	private boolean hasClickLeft = false;
	
	/**
	 * Static so other views can check whether the menu is open; it is written on release, in
	 * showLeftMenu, and when a tap on the content closes the menu.
	 */
	public static boolean isOpen = false;

	/**
	 * Takes the gesture only for horizontal moves past the touch slop, and only on the first
	 * content page or with the menu open. With the menu partly shown, any such move is taken;
	 * otherwise only a rightward one is taken, and not one above circleMenuHeight while the
	 * content view is on top.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		int currX = (int) ev.getX();
		int currY = (int) ev.getY();
		Log.d("SlidingMenu", "onInterceptTouchEvent");
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = currX;
			lastY = currY;
			Log.d("onInterceptTouchEvent", "ACTION_DOWN currX" + currX);
			Log.d("onInterceptTouchEvent", "ACTION_DOWN currY" + currY);
			// 菜单完全打开时，根据按下的X坐标判断是否点击在内容区域，用于隐藏menu
			if (contentView.getScrollX() == -getMenuViewWidth())
				isQuit = lastX >= getMenuViewWidth();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("onInterceptTouchEvent", "ACTION_MOVE currX" + currX);
			Log.d("onInterceptTouchEvent", "ACTION_MOVE currY" + currY);
			
			// 拖动距离
			int changeX = (int) (currX - lastX);
			int absChangeX = Math.abs(changeX);
			int absChangeY = Math.abs((int) (currY - lastY));
			Log.d("onInterceptTouchEvent", "X是否大于Y " + (absChangeX > absChangeY));
			
			if (absChangeX > myTouchSlop && absChangeX > absChangeY) {
				if (!ContentView.isFirst && !isOpen)
					break;
				else {
			        // 如果scroll X 小于0，表示menu可见一部分
					int scrollX = contentView.getScrollX();
					if (scrollX < 0) {
						lastX = currX;
						result = true;
					} else {
						
						// 滑动距离 > 0 表示手指是往右移动的
						if (changeX > 0 ) {
							lastX = currX;
							// 内容视图在顶部且触点位于圆形菜单区域内时不拦截
							if (ContentView.isTop && currY < ContentView.circleMenuHeight) {
								break;
							} else {
								result = true;
							}
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.d("onInterceptTouchEvent", "ACTION_UP currX" + currX);
			Log.d("onInterceptTouchEvent", "ACTION_UP currY" + currY);
			// A tap that began on the content while the menu was fully open closes it here. The
			// distance passed brings the content back to 0, and isQuit is reset for the next
			// gesture.
			if (isOpen && isQuit) {
				isOpen = false;
				smoothScrollTo(-contentView.getScrollX());
				isQuit = false;
				Log.d("onInterceptTouchEvent", "ACTION_UP 哈哈哈");
			}
			break;
		}
		return result;
	}
	
	// 菜单打开时按下位置是否在内容区域，是的话松手时关闭菜单
	private boolean isQuit = false;

	/**
	 * Returns true so the rest of the gesture comes here, except for a down event with the menu
	 * fully open, which returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (myVelocityTracker == null)
			myVelocityTracker = VelocityTracker.obtain();
		myVelocityTracker.addMovement(event);
		Log.d("SlidingMenu", "onTouchEvent");
		int currX = (int) event.getX();
		int currY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d("onTouchEvent", "ACTION_DOWN currX" + currX);
			Log.d("onTouchEvent", "ACTION_DOWN currY" + currY);
			lastX = currX;
			lastY = currY;
			// Touching the content while the menu is fully open closes it through showLeftMenu,
			// and returning false gives up the gesture.
			if (contentView.getScrollX() == -getMenuViewWidth()) {
				if (lastX >= getMenuViewWidth())
					showLeftMenu();
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("onTouchEvent", "ACTION_MOVE currX" + currX);
			Log.d("onTouchEvent", "ACTION_MOVE currY" + currY);
			// 计算偏移值
			int changeX = (int) (lastX - currX);
			lastX = currX;
			// 将要移动到的areaX坐标
			int scrollX = contentView.getScrollX();
			int areaX = scrollX + changeX;
			if (!ContentView.isFirst && !isOpen)
				break;
			// 不允许内容向左越过原位置
            if (areaX > 0)
				areaX = 0;
            // 偏移值< 0 内容向右移动
			if (changeX < 0) {
		       // 表示menu可见 然后将要越过menu就要让横坐标走最远只能到menu了
				if (scrollX < 0 && areaX < -getMenuViewWidth())
					areaX = -getMenuViewWidth();
			}
			contentView.scrollTo(areaX, contentView.getScrollY());
			break;
		case MotionEvent.ACTION_UP:
			Log.d("onTouchEvent", "ACTION_UP currX" + currX);
			Log.d("onTouchEvent", "ACTION_UP currY" + currY);
			// Velocity is in pixels per 100 ms with right as positive, so a right swipe faster
			// than 50 opens the menu and a left swipe at -50 or faster closes it.
			myVelocityTracker.computeCurrentVelocity(100);
			float xV = myVelocityTracker.getXVelocity();
			int dx = 0;
			scrollX = contentView.getScrollX();
			// 如果当前scroll值不大于0的话，才有必要将内容界面回滚到相应的位置
			if (scrollX <= 0) {
				if (ContentView.isFirst || isOpen) {
					if (xV > VELOCITY) {
						dx = -getMenuViewWidth() - scrollX;
						isOpen = true;
					} else if (xV <= -VELOCITY) {
						dx = -scrollX;
						// 点击时候所做的消失效果，现在已经真正消失了，在touch后第一时间将自己的会回到原来状态
						if (hasClickLeft)
							hasClickLeft = false;
						isOpen = false;
					} else {
						// 超过菜单一半的位置则自动打开菜单
						if (scrollX < -getMenuViewWidth() / 2) {
							// With a 300-pixel menu and scrollX of -160, -160 is past -150, so dx
							// is -140 and the content ends at -300.
							dx = -getMenuViewWidth() - scrollX;
							isOpen = true;
						} else if (scrollX >= -getMenuViewWidth() / 2) {
							// 否则自动回到原来的位置
							dx = -scrollX;
							isOpen = false;
							if (hasClickLeft) {
								hasClickLeft = false;
							}
						}
					}
				}
			}

			// dx stays 0 when no case applies, so the scroller runs with no horizontal distance.
			smoothScrollTo(dx);
			break;
		}
		return true;
	}

	/**
	 * 平滑滚动
	 */
	private void smoothScrollTo(int dx) {
		// Starts the Scroller from the content's current offset; computeScroll applies the frames,
		// and invalidate starts that cycle.
		final int duration = 400;

		int scrollX = contentView.getScrollX();
		int scrollY = contentView.getScrollY();
		scroller.startScroll(scrollX, scrollY, dx, scrollY, duration);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Posts a redraw so that the new scroll position is drawn.
		postInvalidate();
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Reads the platform touch slop and the screen size; the context must be an Activity because
	 * the window manager is taken from its window.
	 */
	private void init(Context context) {
		myTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		scroller = new Scroller(getContext());
		
		RelativeLayout layout = new RelativeLayout(context);
		// 获取屏幕的像素宽度
		WindowManager windowManager = ((Activity) context).getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		int height = point.y;
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(width, height);
		layout.setLayoutParams(layoutParameters);
	}

	/**
	 * 给SlidingMenu设置菜单界面
	 * 
	 * @param leftView
	 */
	public void setLeftView(View leftView) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(leftView, layoutParams);
		menuView = leftView;
	}

	/**
	 * 给SlidingMenu设置内容部分界面
	 * 
	 * @param contentView
	 */
	public void setContentView(View contentView) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(contentView, layoutParams);
		this.contentView = contentView;
		// Brought to the front so that it covers the menu until it is scrolled aside.
		this.contentView.bringToFront();
	}

	/**
	 * 覆盖computeScroll方法，完善smoothScrollTo方法内容
	 */
	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame moves the content to its current position and asks
		// for another frame; this stops when the animation finishes.
		if (scroller.computeScrollOffset()) {
			int oldX = contentView.getScrollX();
			int oldY = contentView.getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();

			if (oldX != x || oldY != y) {
				contentView.scrollTo(x, y);
			}
			invalidate();
		}
		super.computeScroll();
	}

	private int getMenuViewWidth() {
		// Returns 0 before a menu is set, so the open and close tests then compare against 0.
		return (menuView == null) ? 0 : menuView.getWidth();
	}

	/**
	 * 显示左边侧滑菜单
	 */
	public void showLeftMenu() {
		// Ignored while an animation runs. It only toggles from fully closed or fully open, so a
		// content offset in between leaves it unchanged.
		if (!scroller.isFinished())
			return;
		int menuWidth = menuView.getWidth();
		int contentScrollX = contentView.getScrollX();
		if (contentScrollX == 0) {
			// 当触发到了打开的时候就要提供平台给用户可以整体退出菜单,所以全局变量
			isOpen = true;
			smoothScrollTo(-menuWidth);
			hasClickLeft = true;
		} else if (contentScrollX == -menuWidth) {
			isOpen = false;
			smoothScrollTo(menuWidth);
			if (hasClickLeft) {
				hasClickLeft = false;
			}
		}
	}
}
