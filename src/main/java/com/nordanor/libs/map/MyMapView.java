/*
 * MapView that reports each touch-down to an OnTouchDownListener with the event time. It then
 * handles the touch as usual, so panning and zooming still work.
 */
package com.nordanor.libs.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.MapView;

/**
 * Map view that tells a listener when the map itself (not a view placed on it) is touched.
 */
public class MyMapView extends MapView {

	private OnTouchDownListener mOnTouchDownListener;

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchDownListener(OnTouchDownListener listener) {
		mOnTouchDownListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is reported, once per gesture. The listener is called before the map
		// handles the event and cannot consume it.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mOnTouchDownListener != null) {
			mOnTouchDownListener.onClick(this, event.getEventTime());
		}
		return super.onTouchEvent(event);
	}

	public interface OnTouchDownListener {
		void onClick(View v, long time);
	}
}
