/*
 * Stand-in for the Baidu map SDK's location manager (the real SDK is not served by any registry).
 * It passes on the fixes of the platform's LocationManager to its listeners while the map manager
 * is started.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes here come only from the platform's LocationManager, from every enabled provider once a
 * second, and reach listeners only between start() and stop(); the SDK's manager locates through
 * its own service instead.
 */
public class MKLocationManager {
	private final Context mContext;
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	private final android.location.LocationListener mPlatformListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		mContext = context;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
			if (mStarted) {
				postLastKnown();
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
	}

	void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		LocationManager lm = platform(mContext);
		if (lm != null) {
			for (String provider : lm.getProviders(true)) {
				try {
					lm.requestLocationUpdates(provider, 1000, 0, mPlatformListener, Looper.getMainLooper());
				} catch (RuntimeException e) {
					// no permission or no such provider: no fixes from it
				}
			}
		}
		postLastKnown();
	}

	void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		LocationManager lm = platform(mContext);
		if (lm != null) {
			try {
				lm.removeUpdates(mPlatformListener);
			} catch (RuntimeException e) {
			}
		}
	}

	private void postLastKnown() {
		final Location last = lastKnown(mContext);
		if (last != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(last);
				}
			});
		}
	}

	private void deliver(Location location) {
		if (!mStarted) {
			return;
		}
		for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
			l.onLocationChanged(location);
		}
	}

	private static LocationManager platform(Context context) {
		return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest fix any enabled provider of the platform knows, or null. */
	static Location lastKnown(Context context) {
		LocationManager lm = platform(context);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
			}
		}
		return best;
	}
}
