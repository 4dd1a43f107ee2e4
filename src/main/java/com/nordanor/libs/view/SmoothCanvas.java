/*
 * Acts as a pass-through Canvas. The view code draws on this object, and every overridden call is
 * forwarded to delegate, which owns the real pixels, clip and matrix stack. Only the drawBitmap
 * calls are changed on the way, so that their paint always filters. Canvas methods that are not
 * overridden here act on this object itself and never reach delegate.
 */
package com.nordanor.libs.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Canvas that hands every drawing call to delegate, drawing bitmaps with filtering so that
 * rotated pictures (the dial needles of DashView) come out smooth.
 */
public class SmoothCanvas extends Canvas {
	/**
	 * Must be assigned before any forwarded call. Until then, every override except
	 * isHardwareAccelerated throws a NullPointerException. It can be swapped between frames to
	 * reuse one wrapper for different target canvases.
	 */
	public Canvas delegate;

	/**
	 * Used in place of a null paint, so unpainted bitmaps are still filtered and anti-aliased.
	 */
	private final Paint smoothPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	/**
	 * Sets filtering on the caller's own Paint object, so the flag stays on for that caller's
	 * later draws, including those that bypass this canvas.
	 */
	private Paint smooth(Paint paint) {
		if (paint == null) {
			return smoothPaint;
		}
		paint.setFilterBitmap(true);
		return paint;
	}

	@Override
	public boolean isHardwareAccelerated() {
		// Canvas's constructor asks this before a delegate is set.
		return delegate != null && delegate.isHardwareAccelerated();
	}

	@Override
	public int getWidth() {
		return delegate.getWidth();
	}

	@Override
	public int getHeight() {
		return delegate.getHeight();
	}

	@Override
	public int getDensity() {
		return delegate.getDensity();
	}

	/**
	 * The save, restore and save-count calls all go to delegate, so restoreToCount values returned
	 * here match delegate's own stack.
	 */
	@Override
	public int save() {
		return delegate.save();
	}

	@Override
	public int saveLayer(RectF bounds, Paint paint) {
		return delegate.saveLayer(bounds, paint);
	}

	@Override
	public int saveLayer(float left, float top, float right, float bottom, Paint paint) {
		return delegate.saveLayer(left, top, right, bottom, paint);
	}

	@Override
	public int saveLayerAlpha(RectF bounds, int alpha) {
		return delegate.saveLayerAlpha(bounds, alpha);
	}

	@Override
	public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
		return delegate.saveLayerAlpha(left, top, right, bottom, alpha);
	}

	@Override
	public void restore() {
		delegate.restore();
	}

	@Override
	public int getSaveCount() {
		return delegate.getSaveCount();
	}

	@Override
	public void restoreToCount(int saveCount) {
		delegate.restoreToCount(saveCount);
	}

	/**
	 * The transforms change delegate's matrix, which is what makes the filtered bitmap draws come
	 * out rotated or scaled.
	 */
	@Override
	public void translate(float dx, float dy) {
		delegate.translate(dx, dy);
	}

	@Override
	public void scale(float sx, float sy) {
		delegate.scale(sx, sy);
	}

	@Override
	public void rotate(float degrees) {
		delegate.rotate(degrees);
	}

	@Override
	public void skew(float sx, float sy) {
		delegate.skew(sx, sy);
	}

	@Override
	public void concat(Matrix matrix) {
		delegate.concat(matrix);
	}

	@Override
	public void setMatrix(Matrix matrix) {
		delegate.setMatrix(matrix);
	}

	@Override
	public void getMatrix(Matrix ctm) {
		delegate.getMatrix(ctm);
	}

	@Override
	public boolean clipRect(RectF rect) {
		return delegate.clipRect(rect);
	}

	@Override
	public boolean clipRect(Rect rect) {
		return delegate.clipRect(rect);
	}

	@Override
	public boolean clipRect(float left, float top, float right, float bottom) {
		return delegate.clipRect(left, top, right, bottom);
	}

	@Override
	public boolean clipRect(int left, int top, int right, int bottom) {
		return delegate.clipRect(left, top, right, bottom);
	}

	@Override
	public boolean clipPath(Path path) {
		return delegate.clipPath(path);
	}

	@Override
	public boolean getClipBounds(Rect bounds) {
		return delegate.getClipBounds(bounds);
	}

	@Override
	public boolean quickReject(RectF rect) {
		return delegate.quickReject(rect);
	}

	@Override
	public boolean quickReject(float left, float top, float right, float bottom) {
		return delegate.quickReject(left, top, right, bottom);
	}

	/**
	 * All four drawBitmap forms pass through smooth so that any bitmap transformed by the current
	 * matrix is resampled with filtering.
	 */
	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		delegate.drawBitmap(bitmap, left, top, smooth(paint));
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		delegate.drawBitmap(bitmap, src, dst, smooth(paint));
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		delegate.drawBitmap(bitmap, src, dst, smooth(paint));
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
		delegate.drawBitmap(bitmap, matrix, smooth(paint));
	}

	/**
	 * Shape, path and text draws are forwarded with the paint unchanged, because filtering affects
	 * only bitmaps.
	 */
	@Override
	public void drawColor(int color) {
		delegate.drawColor(color);
	}

	@Override
	public void drawPaint(Paint paint) {
		delegate.drawPaint(paint);
	}

	@Override
	public void drawRect(RectF rect, Paint paint) {
		delegate.drawRect(rect, paint);
	}

	@Override
	public void drawRect(Rect r, Paint paint) {
		delegate.drawRect(r, paint);
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		delegate.drawRect(left, top, right, bottom, paint);
	}

	@Override
	public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
		delegate.drawRoundRect(rect, rx, ry, paint);
	}

	@Override
	public void drawCircle(float cx, float cy, float radius, Paint paint) {
		delegate.drawCircle(cx, cy, radius, paint);
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		delegate.drawLine(startX, startY, stopX, stopY, paint);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		delegate.drawPath(path, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		delegate.drawText(text, x, y, paint);
	}

	@Override
	public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
		delegate.drawText(text, start, end, x, y, paint);
	}
}
