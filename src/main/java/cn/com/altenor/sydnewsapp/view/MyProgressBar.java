/*
 * Draws itself entirely in onDraw from two colours and a progress value. Each setter stores its
 * value and calls invalidate, so the change appears on the next frame. Progress is clamped to
 * 0..100 on entry, so the arc never exceeds one full turn.
 */
package cn.com.altenor.sydnewsapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 下拉刷新时的圆环进度条：底色圆环上画一段进度色的圆弧，进度 0..100，超过100画满一圈
 */
public class MyProgressBar extends View {

	private int cricleColor = Color.parseColor("#F0F0F0");// 圆环颜色
	private int cricleProgressColor = Color.parseColor("#C8161D");// 圆弧颜色
	private int progress = 0;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	// 圆环直径的默认值与上限：30dp
	private int defaultSize;

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				getResources().getDisplayMetrics());
	}

	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
		invalidate();
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
		invalidate();
	}

	/**
	 * 设置进度，小于0按0，大于100按100(满圈)
	 */
	public void setProgress(int progress) {
		// Example: 150 is stored as 100 and −5 as 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps 30dp unless the spec is EXACTLY, which uses the spec size, or AT_MOST
		// with a smaller limit, which uses that limit.
		setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// 圆环直径不超过30dp，居中
		float size = Math.min(defaultSize, Math.min(width, height));
		// This guard skips drawing when padding leaves no room, which would otherwise give a zero
		// or negative radius.
		if (size <= 0)
			return;
		float strokeWidth = size / 10;
		// Example: size 90 gives stroke 9 and radius (90 − 9) / 2 = 40.5. The stroke's outer edge
		// then ends at 45, exactly inside the square.
		float radius = (size - strokeWidth) / 2;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		paint.setStrokeWidth(strokeWidth);

		// 底色圆环
		paint.setColor(cricleColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度圆弧，从正上方顺时针
		if (progress > 0) {
			paint.setColor(cricleProgressColor);
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// The sweep grows clockwise from the top. Example: progress 25 gives 90 degrees, a
			// quarter circle. useCenter false draws only the arc, with no wedge lines to the
			// centre.
			canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
		}
	}
}
