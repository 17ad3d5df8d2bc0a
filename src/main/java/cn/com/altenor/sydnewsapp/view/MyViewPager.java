/*
 * Pager that catches the IllegalArgumentException its touch handling can throw and gives touches
 * to the image view while an image is being dragged.
 */
package cn.com.altenor.sydnewsapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 为了处理图片放大后可以显示完整的图片， 因此拖动判断不能继承原生的viewpager
 */
public class MyViewPager extends ViewPager{

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 这里不禁止拖动的话，当拖动图片达到某 一个条件是，只能先触发viewpager的拖动方法  然后是图片的拖动方法.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A caught IllegalArgumentException is printed, and the event is reported unhandled.
		boolean result = false;
		//主要是：pointerIndex out of range error
		try {
			result = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 当没有放大图片时，viewpager就可以拦截滑动和双击
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 发生异常且图片未拖动时仍然拦截
		boolean result = true;
		//主要是：pointerIndex out of range error
		try {
			// 当图片处于放大拖动的地方时，我们应该处理的是图片，而不是VIewPager
			if (MyImageView.isDragging)
				return false;
			// result starts as true, so an exception thrown here with no drag in progress still
			// lets the pager intercept.
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// 若是上面发生了pointerIndex out of range error，保证和上面的判断一样
			if (MyImageView.isDragging)
				return false;
		}
		return result;
	}
	
	@Override
	public int getChildCount() {
		// Only logs; the count itself comes from the parent.
		Log.d("MyViewPager", "super.getChildCount() = " + super.getChildCount());
		return super.getChildCount();
	}

}
