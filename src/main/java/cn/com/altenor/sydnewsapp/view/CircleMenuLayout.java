/*
 * The constructor adds seven children in a fixed order. onMeasure sizes them from the ring
 * diameter, and placeChildren lays them out directly from the single shared field startAngle.
 * Dragging and fling frames only change startAngle and then call placeChildren again. Fling frames
 * run as a self-reposting FlingRunnable on the view's message queue. isFling tracks whether a
 * frame chain is pending, and isStopFling blocks new chains and ends running ones.
 */
package cn.com.altenor.sydnewsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.altenor.sydnewsapp.R;

/**
 * 圆形转盘菜单：六个按钮围绕一个中心按钮。
 * <p>
 * 子View的顺序：第0..5个子View是六个按钮(TextView，图标在文字上方)，
 * 依次为 0 文图模式、1 昼夜模式、2 清除缓存、3 推送设置、4 检查更新、5 我的收藏；
 * 第6个子View是中心按钮(ImageView)。点击按钮i回调 itemClick(view, i)，点击中心回调 itemCenterClick(view)。
 * <p>
 * 转动：startAngle 是第0个按钮所在的角度(度，0度在右侧，顺时针为正，初始-90度即正上方)，
 * 第i个按钮在 startAngle + 60*i 处。拖动改变角度；松手时速度够快就惯性转动并逐渐减速，
 * setStopFling(true) 后不再惯性转动。
 */
public class CircleMenuLayout extends ViewGroup {

	/** 六个按钮的日间和夜间图标(文字见 setMenuItemIconsAndTexts) */
	private static final int[] ITEM_ICONS_DAY = new int[] { R.mipmap.circle_menu_mode, R.mipmap.circle_menu_daynight,
			R.mipmap.circle_menu_cache, R.mipmap.circle_menu_push, R.mipmap.circle_menu_update,
			R.mipmap.circle_menu_collect };
	private static final int[] ITEM_ICONS_NIGHT = new int[] { R.mipmap.circle_menu_mode_night,
			R.mipmap.circle_menu_daynight_night, R.mipmap.circle_menu_cache_night, R.mipmap.circle_menu_push_night,
			R.mipmap.circle_menu_update_night, R.mipmap.circle_menu_collect_night };
	/**
	 * Indexes 0..5 of items, the two icon tables and the text table line up. placeChildren also
	 * assumes six buttons through its fixed 60-degree step.
	 */
	private static final int ITEM_COUNT = 6;
	/** 惯性转动每帧的间隔(毫秒) */
	private static final int FRAME_TIME = 16;
	/** 每帧速度衰减的比例 */
	private static final float FLING_DECAY = 0.96f;
	/** 低于这个角速度(度/秒)就停止转动 */
	private static final float FLING_STOP_SPEED = 20;
	/** 松手时高于这个角速度(度/秒)才惯性转动 */
	private static final float FLING_MIN_SPEED = 300;
	/** autoFling 给的角速度(度/秒) */
	private static final float AUTO_FLING_SPEED = 720;

	private TextView[] items = new TextView[ITEM_COUNT];
	private ImageView centerItem;

	/** 第0个按钮的角度 */
	private float startAngle = -90;
	/**
	 * isFling is read on touch-down so that a press during a spin only stops the ring. isStopFling
	 * is the caller's switch and is checked before every start and in every frame.
	 */
	private boolean isStopFling = false;
	private boolean isFling = false;
	/**
	 * A single reusable runnable: startFling removes any pending post before posting again, so at
	 * most one frame chain is queued at a time.
	 */
	private FlingRunnable flingRunnable = new FlingRunnable();

	private OnMenuItemClickListener onMenuItemClickListener;

	// 拖动用
	private int touchSlop;
	/**
	 * The down position and time serve the touch-slop test and the release speed. lastAngle is the
	 * finger's angle at the previous move, used to compute per-move deltas.
	 */
	private float downX;
	private float downY;
	private long downTime;
	private float lastAngle;
	/** 本次拖动转过的总角度 */
	private float dragAngle;
	private boolean isMoving = false;

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initItems(context);
		// Starts in image mode with day icons. Callers refresh the buttons later through
		// setButtonMode.
		setMenuItemIconsAndTexts(false, false);
	}

	/**
	 * 创建六个按钮和中心按钮，并设置点击事件
	 */
	private void initItems(Context context) {
		for (int i = 0; i < ITEM_COUNT; i++) {
			// The index is copied into a final local so each listener reports its own position
			// rather than the loop variable.
			final int pos = i;
			TextView item = new TextView(context);
			item.setGravity(Gravity.CENTER);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("CircleMenuLayout", "itemClick pos = " + pos);
					if (onMenuItemClickListener != null)
						onMenuItemClickListener.itemClick(v, pos);
				}
			});
			items[i] = item;
			// Adding views in this order makes child indexes 0..5 the ring buttons and index 6 the
			// centre button.
			addView(item);
		}
		centerItem = new ImageView(context);
		centerItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
		centerItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("CircleMenuLayout", "itemCenterClick");
				if (onMenuItemClickListener != null)
					onMenuItemClickListener.itemCenterClick(v);
			}
		});
		addView(centerItem);
	}

	/**
	 * 按文图模式和昼夜模式设置六个按钮的图标和文字
	 */
	public void setMenuItemIconsAndTexts(boolean isText, boolean isNight) {
		int[] icons = isNight ? ITEM_ICONS_NIGHT : ITEM_ICONS_DAY;
		int[] texts = new int[] { isText ? R.string.circle_menu_image_mode : R.string.circle_menu_text_mode,
				isNight ? R.string.circle_menu_day_mode : R.string.circle_menu_night_mode,
				R.string.circle_menu_clear_cache, R.string.circle_menu_push, R.string.circle_menu_update,
				R.string.circle_menu_collection };
		int textColor = getResources().getColor(isNight ? R.color.syd_grey : R.color.syd_black);
		for (int i = 0; i < ITEM_COUNT; i++) {
			items[i].setText(texts[i]);
			items[i].setTextColor(textColor);
			// The icon goes in the top drawable slot, so it sits above the text.
			items[i].setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
		}
		centerItem.setImageResource(isNight ? R.mipmap.circle_menu_center_night : R.mipmap.circle_menu_center);
	}

	/**
	 * 模式切换后刷新按钮
	 */
	public void setButtonMode(boolean isText, boolean isNight) {
		setMenuItemIconsAndTexts(isText, isNight);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	/**
	 * true 时停止惯性转动(正在转的也停下)
	 */
	public void setStopFling(boolean isStopFling) {
		this.isStopFling = isStopFling;
		if (isStopFling)
			stopFling();
	}

	/**
	 * 菜单打开时自动转一圈(惯性减速)，除非已停止转动
	 */
	public void autoFling() {
		if (!isStopFling)
			startFling(AUTO_FLING_SPEED);
	}

	/*------------------测量和布局------------------*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 280dp in pixels is the fallback width when the parent gives no limit. At density 3.0
		// this is 840 px.
		int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
				getResources().getDisplayMetrics());
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = widthMode == MeasureSpec.UNSPECIFIED ? defaultSize : MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// When not forced, the height follows the width but is capped at 280dp. Example: width
			// 1080 and default 840 give height 840, then a smaller AT_MOST limit can shrink it
			// further.
			height = Math.min(width, defaultSize);
			if (heightMode == MeasureSpec.AT_MOST)
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);

		// 按钮宽为直径的1/4，高度按内容；中心按钮为直径的1/4见方
		int itemSize = Math.min(width, height) / 4;
		for (int i = 0; i < ITEM_COUNT; i++) {
			// Each button gets an exact width of a quarter of the diameter, and its height is left
			// to its icon and text.
			items[i].measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		centerItem.measure(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren();
	}

	/**
	 * 按当前角度把按钮摆到圆上，中心按钮摆到圆心
	 */
	private void placeChildren() {
		int width = getWidth();
		int height = getHeight();
		int diameter = Math.min(width, height);
		float cx = width / 2f;
		float cy = height / 2f;
		// 按钮中心所在圆的半径：半径减去半个按钮宽
		float radius = diameter / 2f - diameter / 8f;
		for (int i = 0; i < ITEM_COUNT; i++) {
			// Angles grow clockwise because screen y points down. Example: with diameter 840 the
			// radius is 420 − 105 = 315. With startAngle −90, button 1 sits at −30 degrees, which
			// is up and to the right of centre.
			double angle = Math.toRadians(startAngle + 60 * i);
			int x = (int) (cx + radius * Math.cos(angle));
			int y = (int) (cy + radius * Math.sin(angle));
			layoutCentered(items[i], x, y);
		}
		layoutCentered(centerItem, (int) cx, (int) cy);
		// This method runs from onLayout and also from every drag move and fling frame. It
		// positions the children itself rather than requesting a new layout pass.
		invalidate();
	}

	private void layoutCentered(View child, int x, int y) {
		int w = child.getMeasuredWidth();
		int h = child.getMeasuredHeight();
		// Centres the child on (x, y) using the size measured in onMeasure.
		child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
	}

	/*------------------拖动和惯性转动------------------*/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The flag is read before startTouch, because startTouch stops the fling and clears
			// it.
			boolean wasFling = isFling;
			startTouch(ev);
			// 转动中按下只是让转盘停下，不当作点击按钮
			return wasFling;
		case MotionEvent.ACTION_MOVE:
			// Once the finger passes the slop, intercepting takes the gesture from the button
			// under it. The button receives a cancel, so its click never fires.
			if (checkMoving(ev))
				return true;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// This case is reached when no child took the down, for example on empty ring area.
			// Returning true keeps the rest of the gesture coming here.
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkMoving(ev)) {
				float angle = getAngle(ev.getX(), ev.getY());
				// The delta is wrapped so that crossing the ±180 line gives a small step. Example:
				// moving from 179 to −179 gives −358, which is normalised to 2.
				float delta = normalizeAngle(angle - lastAngle);
				lastAngle = angle;
				dragAngle += delta;
				startAngle = normalizeAngle(startAngle + delta);
				placeChildren();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isMoving) {
				// The speed is the net drag angle over the whole press, in degrees per second,
				// with a 1 ms floor against division by zero. Example: 90 degrees in 200 ms is
				// 450, which is above 300, so the ring flings.
				long time = Math.max(1, ev.getEventTime() - downTime);
				float speed = dragAngle * 1000 / time;
				Log.d("CircleMenuLayout", "fling speed = " + speed);
				if (Math.abs(speed) > FLING_MIN_SPEED && !isStopFling)
					startFling(speed);
			}
			isMoving = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			isMoving = false;
			return true;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		stopFling();
		downX = ev.getX();
		downY = ev.getY();
		downTime = ev.getEventTime();
		lastAngle = getAngle(downX, downY);
		dragAngle = 0;
		isMoving = false;
	}

	/**
	 * 移动超过 touchSlop 就开始拖动转盘，并不让父控件(侧滑菜单)拦截
	 */
	private boolean checkMoving(MotionEvent ev) {
		if (!isMoving && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
			isMoving = true;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
		return isMoving;
	}

	/** 触点相对圆心的角度(度) */
	private float getAngle(float x, float y) {
		// atan2 relative to the view centre gives (−180, 180], with 0 to the right and positive
		// angles downward. This matches the convention startAngle uses.
		return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
	}

	/** 把角度换算到 (-180, 180] */
	private static float normalizeAngle(float angle) {
		// Java's % keeps the sign of the dividend, so values stay in (−360, 360) before the two
		// corrections. Examples: 270 becomes −90, and −200 becomes 160.
		angle %= 360;
		if (angle > 180)
			angle -= 360;
		else if (angle <= -180)
			angle += 360;
		return angle;
	}

	private void startFling(float speed) {
		removeCallbacks(flingRunnable);
		flingRunnable.speed = speed;
		isFling = true;
		// The first frame runs after FRAME_TIME, and each frame then posts the next one.
		postDelayed(flingRunnable, FRAME_TIME);
	}

	private void stopFling() {
		removeCallbacks(flingRunnable);
		isFling = false;
	}

	/**
	 * 每帧按当前角速度转动，速度逐帧衰减，太慢或被停止时结束
	 */
	private class FlingRunnable implements Runnable {
		private float speed;

		@Override
		public void run() {
			if (isStopFling || Math.abs(speed) < FLING_STOP_SPEED) {
				isFling = false;
				return;
			}
			// Example: speed 720 turns 720 × 16 / 1000 = 11.52 degrees this frame. Decaying by
			// 0.96 per frame, it falls below 20 after about 88 frames (about 1.4 s at 16 ms each),
			// for a total turn of roughly 280 degrees.
			startAngle = normalizeAngle(startAngle + speed * FRAME_TIME / 1000);
			speed *= FLING_DECAY;
			placeChildren();
			postDelayed(this, FRAME_TIME);
		}
	}

	/**
	 * 按钮点击回调：pos 为 0..5 的按钮位置，中心按钮单独回调
	 */
	public interface OnMenuItemClickListener {
		/**
		 * pos is the button's child index, 0..5, in the order set up in initItems.
		 */
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}
}
