/*
 * Shows an image through its own matrix, which always holds the fit-to-view transform followed by
 * any zoom and pan. setInitData rebuilds that transform whenever the drawable or the view size
 * changes. Pinch gestures go through the ScaleGestureDetector and one-finger moves go through
 * onTouchEvent, and both edit mMatrix in place. Each edit ends in fixTranslation, which pushes the
 * image back inside the view and applies the matrix. While zoomed in, the view stops its parent
 * from intercepting touches.
 */
package com.nordanor.libs.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片：图片加载后调用setInitData()，使图片居中完整显示；
 * 双指缩放(1至4倍)，放大后单指拖动。
 */
public class MyControlImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * mBaseScale is the fit scale in image pixels per view pixel. mScale is the zoom relative to
	 * that fit and stays between 1 and MAX_SCALE.
	 */
	private float mBaseScale = 1f;
	private float mScale = 1f;
	private float mLastX, mLastY;

	public MyControlImageView(Context context) {
		this(context, null);
	}

	public MyControlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The accumulated zoom is clamped first and the step is then recomputed from it.
				// For example, with mScale 3.5 and a detector factor of 1.5 the target 5.25 is
				// clamped to 4, so the matrix is scaled by only 4 / 3.5 ≈ 1.14.
				float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
				factor = target / mScale;
				mScale = target;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	/**
	 * 按当前图片和控件大小重置为居中完整显示
	 */
	public void setInitData() {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		// Before layout the width or height is 0, and some drawables report no intrinsic size.
		// Both cases leave the matrix untouched, and onSizeChanged calls this method again once a
		// size exists.
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit, and the translate below centres it. For
		// example, a 2000×1000 image in a 1080×1920 view gives min(0.54, 1.92) = 0.54, so it is
		// drawn 1080×540 and moved down (1920 − 540) / 2 = 690.
		mBaseScale = Math.min((float) w / dw, (float) h / dh);
		mScale = 1f;
		mMatrix.reset();
		mMatrix.postScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((w - dw * mBaseScale) / 2f, (h - dh * mBaseScale) / 2f);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor can call this method before mScaleDetector is assigned. At
		// that point the view has no size yet, so skipping the reset loses nothing.
		if (mScaleDetector != null) {
			setInitData();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setInitData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector first, so isInProgress below already reflects a pinch
		// that this event starts or continues.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is allowed only when zoomed in, with a single pointer and no pinch running.
			// The last position is updated in every case so that the next move does not jump.
			if (mScale > 1f && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				fixTranslation();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		// 放大时由本控件处理拖动，否则交给ViewPager翻页
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		// Returning true keeps the view receiving the rest of the gesture, including the
		// ACTION_MOVE events it needs.
		return true;
	}

	/**
	 * 不让图片移出控件：比控件小的方向居中，比控件大的方向不留空白
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		int w = getWidth(), h = getHeight();
		// On each axis, a mapped image no larger than the view is centred. A larger image is
		// shifted only far enough to close the gap at one edge. For example, with a 1080-wide view
		// and the image mapped to left 20, right 2180, dx = −20 brings the left edge flush.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
