/*
 * Draws its child views rotated around the view's centre by a current angle, like a gauge needle,
 * and can print a text label over the lower part. setSpeed turns a speed into a target angle,
 * initDegress plus the speed. animateToDegress then starts a thread that moves the angle one
 * degree every 50 milliseconds toward that target, posting a redraw after each step. The worker
 * thread writes degrees and dispatchDraw reads it on the UI thread. Each child is laid out at its
 * measured size, centred horizontally at the top.
 */
package com.nordanor.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class DashView extends ViewGroup {
	private final SmoothCanvas mCanvas = new SmoothCanvas();
	/**
	 * degrees is the angle drawn now; initDegress is the angle at speed zero, so speed 30 with an
	 * initial angle of -120 aims at -90.
	 */
	private float degrees, initDegress;
	public DashView(Context context,int initDegress) {
		super(context);
		this.initDegress = initDegress;
		this.degrees = initDegress;
	}
	
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The empty string means no label is drawn.
	 */
	public String mile = "";
	private float speed;
	public void setSpeed(float speed)
	{
		this.speed = speed;
		animateToDegress(this.initDegress + speed);
	}
	
	public float getSpeed()
	{
		return speed;
	}
	
	AnimateThread thread;
	/**
	 * kill only sets a flag, so the old thread ends at its next step; the new one starts after it,
	 * so only one thread moves the needle.
	 */
	public void animateToDegress(float degrees){
		if (thread!=null) {
			thread.kill();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
		// The new thread picks its direction from the current angle, which the stopped thread may
		// have left partway.
		thread = new AnimateThread(degrees);
		thread.start();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
			}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = getWidth();

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View view = getChildAt(i);
			final int childWidth = view.getMeasuredWidth();
			final int childHeight = view.getMeasuredHeight();
			// Centred horizontally: a 100-pixel child in a 300-pixel view starts at 100.
			final int childLeft = (width - childWidth) / 2;
			final int childTop = 0;
			view.layout(childLeft, childTop, childLeft + childWidth, childTop
					+ childHeight);
		}
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Rotation is bounded by save and restore so the label drawn afterwards stays upright.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(degrees, getWidth() * 0.5f, getHeight() * 0.5f);
		
		mCanvas.delegate = canvas;
		super.dispatchDraw(mCanvas);
		canvas.restore();
		
		if (!mile.equals("")) {
			//draw text
			paint.setTextSize(16.0f);
			int w = getWidth();
			int h = getHeight();
			
			int txtWidth = (int)paint.measureText(mile); 
			int x = w/2 -txtWidth/2;
			// The black box spans the text width plus 4 pixels each side, from one text size above
			// the baseline at three quarters height to 4 pixels below it.
			RectF txtbg = new RectF(x - 4,h*3/4 - (int)paint.getTextSize(), x+txtWidth + 4,h*3/4+4);
			paint.setColor(0xff000000);
			canvas.drawRoundRect(txtbg, 5.0f, 5.0f, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(mile,x,h*3/4,paint);
		}
	}


	class AnimateThread extends Thread {
		float targetDegrees;
		/**
		 * Stays 0 when the target equals the current angle, so run does nothing.
		 */
		int operator;//1:+ -1:-
		volatile boolean die = false;
		public AnimateThread(float targetDegrees)
		{
			this.targetDegrees = targetDegrees;
			if (targetDegrees > DashView.this.degrees) {
				operator = 1;
			}else if (targetDegrees < DashView.this.degrees) {
				operator = -1;
			}
			this.die = false;
		}
		
		public  void kill()
		{
			die = true;
		}
	
		public void run() {
			if (operator == 1) {
				while (!die && DashView.this.degrees < targetDegrees) {
					DashView.this.degrees ++;
					// A whole-degree step can pass the target, e.g. from 89.5 toward 90 it reaches
					// 90.5; the angle is then clamped to the target and the thread ends.
					if (DashView.this.degrees > targetDegrees) {
						DashView.this.degrees = targetDegrees;
						DashView.this.postInvalidate();
						return;
					}
					// The die flag is checked once per step, so after kill the thread stops within
					// about one 50 ms sleep.
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
					DashView.this.postInvalidate();
				}
			}else if (operator == -1) {
				while (!die && DashView.this.degrees > targetDegrees) {
					DashView.this.degrees --;
					if (DashView.this.degrees <targetDegrees) {
						DashView.this.degrees = targetDegrees;
						DashView.this.postInvalidate();
						return;
					}
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
					DashView.this.postInvalidate();
				}
			}
		}
	}

}
