/*
 * The touch handler runs a small state machine in mode. A down starts a drag only when the image
 * is already zoomed, a second finger switches to zoom, and lifting any finger ends both. Zoom and
 * drag both end in moveTo, which clamps the frame and calls layout itself with isSelfLayout set,
 * so onLayout can tell these calls from the parent's. isDragging is static, so it is shared by
 * every instance.
 */
package cn.com.altenor.sydnewsapp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 图片浏览用的ImageView：双指缩放，放大后可在屏幕范围(setScreen_W/setScreen_H)内拖动，单击关闭所属Activity。
 * <p>
 * 缩放和拖动直接改变控件自己的位置和大小(layout)，父布局重新布局时恢复原始大小。
 * 放大后拖动时 isDragging 为 true，MyViewPager 据此不拦截这次拖动。
 */
public class MyImageView extends ImageView {

	/** 放大的图片正在被拖动(按下到抬起) */
	public static boolean isDragging = false;

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	/** 最大放大倍数 */
	private static final float MAX_SCALE = 3f;

	private Activity mActivity;
	private int screen_W;
	private int screen_H;

	/** 父布局给出的原始位置和大小 */
	private int startLeft;
	private int startTop;
	private int startWidth;
	private int startHeight;
	/** 是否是自己调用 layout(缩放或拖动)，否则为父布局的布局 */
	private boolean isSelfLayout = false;
	private boolean isZoomed = false;

	private int mode = MODE_NONE;
	private float lastRawX;
	private float lastRawY;
	private float downRawX;
	private float downRawY;
	/** 两指间距 */
	private float beforeLength;
	/** 这次触摸是否还可能是单击 */
	private boolean isTap = false;
	private int touchSlop;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 父布局的布局：记下原始位置，恢复为未放大
		if (!isSelfLayout) {
			// These start values bound every later step. zoom never goes below startWidth, and
			// limit recentres small frames on startLeft and startTop.
			startLeft = left;
			startTop = top;
			startWidth = right - left;
			startHeight = bottom - top;
			isZoomed = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view moves under the finger, so
			// view-relative coordinates would shift after each layout.
			downRawX = lastRawX = event.getRawX();
			downRawY = lastRawY = event.getRawY();
			isTap = true;
			if (isZoomed) {
				mode = MODE_DRAG;
				isDragging = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				mode = MODE_NONE;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			isTap = false;
			// startWidth > 0 keeps zoom from running before the first parent layout, when the
			// aspect ratio in zoom would have a zero divisor.
			if (event.getPointerCount() >= 2 && startWidth > 0) {
				beforeLength = spacing(event);
				mode = MODE_ZOOM;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop)
				isTap = false;
			if (mode == MODE_DRAG) {
				// Only the whole-pixel part of each move is applied and added to lastRawX and
				// lastRawY, so fractional remainders carry into the next move instead of being
				// lost.
				int dx = (int) (event.getRawX() - lastRawX);
				int dy = (int) (event.getRawY() - lastRawY);
				lastRawX += dx;
				lastRawY += dy;
				moveTo(getLeft() + dx, getTop() + dy, getWidth(), getHeight());
			} else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
				float afterLength = spacing(event);
				// Spacing changes of 5 px or less are ignored, which filters jitter. beforeLength
				// then advances, so each step scales relative to the last applied one.
				if (beforeLength > 0 && Math.abs(afterLength - beforeLength) > 5) {
					zoom(afterLength / beforeLength);
					beforeLength = afterLength;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 缩放结束，剩下的手指要重新按下才能拖动
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_UP:
			// A tap is a single finger that never moved past the slop. Any second finger or larger
			// move cancels it.
			if (isTap && mActivity != null) {
				Log.d("MyImageView", "单击关闭");
				mActivity.finish();
			}
			mode = MODE_NONE;
			isDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			isDragging = false;
			break;
		}
		return true;
	}

	/**
	 * 以控件中心缩放，大小在原始大小和 MAX_SCALE 倍之间
	 */
	private void zoom(float scale) {
		int newWidth = (int) (getWidth() * scale);
		// Example: with startWidth 1080 and current width 2000, scale 1.8 gives 3600, which is
		// capped at 3240 (3 × 1080). Scale 0.4 gives 800, which is raised back to 1080.
		newWidth = Math.max(startWidth, Math.min((int) (startWidth * MAX_SCALE), newWidth));
		// The height is derived from the new width and the start aspect ratio, so the image never
		// distorts.
		int newHeight = (int) ((float) newWidth * startHeight / startWidth);
		int centerX = (getLeft() + getRight()) / 2;
		int centerY = (getTop() + getBottom()) / 2;
		moveTo(centerX - newWidth / 2, centerY - newHeight / 2, newWidth, newHeight);
	}

	/**
	 * 把控件放到 (left, top)，大小 width x height，并限制在屏幕内：
	 * 比屏幕大的方向上不露出屏幕边，比屏幕小的方向上以原始中心为准且不出屏幕
	 */
	private void moveTo(int left, int top, int width, int height) {
		View parent = getParent() instanceof View ? (View) getParent() : null;
		int screenW = screen_W > 0 ? screen_W : (parent != null ? parent.getWidth() : width);
		int screenH = screen_H > 0 ? screen_H : (parent != null ? parent.getHeight() : height);
		left = limit(left, width, screenW, startLeft, startWidth);
		top = limit(top, height, screenH, startTop, startHeight);
		isZoomed = width > startWidth;
		// The flag is set only around this call so onLayout keeps the start frame instead of
		// overwriting it.
		isSelfLayout = true;
		layout(left, top, left + width, top + height);
		isSelfLayout = false;
	}

	private static int limit(int pos, int size, int screen, int startPos, int startSize) {
		// When the view is larger than the screen, the position is kept in [screen − size, 0] so
		// no edge shows. Example: screen 1080, size 2160: pos 100 becomes 0, and pos −1500 becomes
		// −1080.
		if (size >= screen)
			return Math.max(screen - size, Math.min(0, pos));
		// When the view is smaller, the requested position is ignored and the view is recentred on
		// its start frame. Example: startPos 0, startSize 1080, size 1200 on a 1920 screen gives
		// −60, which is clamped to 0.
		pos = startPos + (startSize - size) / 2;
		return Math.max(0, Math.min(screen - size, pos));
	}

	/** 两指间距 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
