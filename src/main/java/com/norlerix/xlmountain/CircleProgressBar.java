/*
 * Draws a circular progress ring: XML attributes set stroke and colors once, each draw paints a
 * full background ring, then a clockwise arc proportional to progress over maxProgress, with an
 * optional centered percentage. Setters store progress, may rotate a separate view by the same
 * fraction, and request a redraw.
 */
package com.norlerix.xlmountain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

@SuppressLint("Recycle")
public class CircleProgressBar extends View {

	private int strokeWidth;
	private int maxProgress = 100;
	private int progress = 0;
	Paint paint;
	int backColor;
	int circleColor;
	RectF oval;
	boolean isShowText;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Stroke width defaults to 20 pixels and both colors to grey when the attributes are absent.
	 */
	private void init(AttributeSet attrs) {
		oval = new RectF();
		paint = new Paint();
		// 自定义颜色和宽度
		TypedArray attr = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.circleProgressBar);
		strokeWidth = (int) attr.getDimension(
				R.styleable.circleProgressBar_strokeWidth, 20);
		backColor = attr.getColor(R.styleable.circleProgressBar_backColor,
				Color.parseColor("#aaaaaa"));
		circleColor = attr.getColor(R.styleable.circleProgressBar_circleColor,
				Color.parseColor("#cccccc"));
		attr.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		// The ring is a square on the shorter side, anchored top-left.
		int ringWidth = viewWidth > viewHeight ? viewHeight : viewWidth;
		int ringHeight = viewWidth > viewHeight ? viewHeight : viewWidth;

		paint.setAntiAlias(true);
		paint.setColor(backColor);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		
		// Insetting by half the stroke keeps it inside the square; stroke 20 on side 200 gives an
		// oval from 10 to 190.
		oval.left = strokeWidth / 2; // 左上角x
		oval.top = strokeWidth / 2; // 左上角y
		oval.right = ringWidth - strokeWidth / 2; // 右下角x
		oval.bottom = ringHeight - strokeWidth / 2; // 右下角y
		
		canvas.drawArc(oval, -90, 360, false, paint);
		paint.setColor(circleColor);
		paint.setStrokeWidth(strokeWidth);
		// Drawn over the background ring; progress 25 of 100 sweeps 90 degrees clockwise from the
		// top.
		canvas.drawArc(oval, -90, 360 * (progress / (float) maxProgress),
				false, paint);
		if (isShowText) {
			paint.setStrokeWidth(1);
			String text = progress + "%";
			// Text size is a quarter of the ring side; the baseline sits half that below center.
			int textHeight = ringHeight / 4;
			paint.setTextSize(textHeight);
			int textWidth = (int) paint.measureText(text, 0, text.length());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(text, ringWidth / 2 - textWidth / 2, ringHeight / 2
					+ textHeight / 2, paint);
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		setProgress(progress, null);
	}

	/**
	 * These overloads pass false, so the label shows only via the three-argument form.
	 */
	public void setProgress(int progress, View point) {
		setProgress(progress, point, false);
	}

	public void setProgress(int progress, View view, boolean isShowText) {
		this.progress = progress;
		if (view != null) {
			// Max 100 and progress 50 give 180 degrees before pointRotationAnima's offset.
			view.setAnimation(pointRotationAnima(0,
					(int) (360f / maxProgress * progress)));
		}
		this.isShowText = isShowText;
		invalidate();
	}

	/**
	 * postInvalidate allows calls off the UI thread; view must be non-null, and isShowText is
	 * unchanged.
	 */
	public void setProgressNotInUiThread(int progress, View view) {
		this.progress = progress;
		view.setAnimation(pointRotationAnima(0,
				(int) (360f / maxProgress * progress)));
		this.postInvalidate();
	}

	// 数值改变后的旋转动画
	private Animation pointRotationAnima(float fromDegrees, float toDegrees) {
		RotateAnimation a = new RotateAnimation(fromDegrees, toDegrees + 306,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		a.setDuration(1);
		a.setRepeatCount(1);
		// Keeps the view at the end angle, pivoting on its center.
		a.setFillAfter(true);
		return a;
	}
}
