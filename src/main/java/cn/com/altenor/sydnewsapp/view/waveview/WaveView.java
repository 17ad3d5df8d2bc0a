/*
 * Draws a loading gauge: a faint border and, when progress is above zero, a filled area rising
 * from the bottom to progress percent of the height, topped by a sine wave. setProgress clamps the
 * value, shifts the wave phase and requests a redraw; onDraw rebuilds the path from those two
 * fields on every draw.
 */
package cn.com.altenor.sydnewsapp.view.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 网页加载时的水波进度：从底部往上填充到 progress% 的高度，顶边是一条波浪线。
 * 每次 setProgress 波浪向右移动一点。
 */
public class WaveView extends View {

	private static final int WAVE_COLOR = Color.parseColor("#C8161D");
	private static final int BORDER_COLOR = Color.parseColor("#33C8161D");

	private int progress = 0;
	/** 波浪的相位(弧度)，每次 setProgress 后移 */
	private float phase = 0;

	private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path wavePath = new Path();

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setStyle(Paint.Style.FILL);
		wavePaint.setColor(WAVE_COLOR);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(BORDER_COLOR);
	}

	/**
	 * 设置水位，0..100(百分比)
	 */
	public void setProgress(int progress) {
		// Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0. The phase moves a
		// twelfth of a cycle on each call, even when the value is unchanged.
		this.progress = Math.max(0, Math.min(100, progress));
		phase += (float) (Math.PI / 6);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0)
			return;
		// The 1 px inset keeps the 2 px stroke inside the view's bounds.
		canvas.drawRect(1, 1, width - 1, height - 1, borderPaint);
		if (progress <= 0)
			return;

		// 水面高度和波幅(高度的1/20)
		float level = height * (1 - progress / 100f);
		// Example: height 200 and progress 30 give a water line at y 140 and a wave between 130
		// and 150.
		float amplitude = height / 20f;
		wavePath.reset();
		wavePath.moveTo(0, height);
		for (int x = 0; x < width; x += 2) {
			wavePath.lineTo(x, waveY(x, width, level, amplitude));
		}
		// The loop stops short of width, so this point ends the wave exactly at the right edge
		// before the path drops to the bottom corner.
		wavePath.lineTo(width, waveY(width, width, level, amplitude));
		wavePath.lineTo(width, height);
		wavePath.close();
		canvas.drawPath(wavePath, wavePaint);
	}

	/** 波浪线在 x 处的高度：一个宽度一个周期，不超出顶边 */
	private float waveY(int x, int width, float level, float amplitude) {
		// Clamping to 0 flattens crests against the top when progress is near 100 and the line
		// would rise above the view.
		return Math.max(0, level + amplitude * (float) Math.sin(2 * Math.PI * x / width + phase));
	}
}
