/*
 * Draws an ImageView clipped to a circle centred in the padded content area, with the shorter side
 * as its diameter, so the picture shows round. With no drawable, or no room left inside the
 * padding, it draws as a plain ImageView.
 */
package cn.com.altenor.sydnewsapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成圆形显示
 */
public class RoundImageView extends ImageView {

	private Path clipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局里没有指定 scaleType 时按中心裁剪，头像铺满圆形
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null)
			setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (getDrawable() == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		// 以内容区的中心为圆心、短边的一半为半径裁剪
		clipPath.reset();
		clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		// Saving and restoring around the clip keeps the circle from limiting anything drawn on
		// this canvas after the image.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
