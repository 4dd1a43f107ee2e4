/*
 * Runs the app under Robolectric on a fresh phone for each test. Before each test it takes the
 * application context, gives the shadowed telephony service a device id and builds a new Phone.
 * After each test it finishes every screen and closes the phone. Subclasses share the phone and
 * context fields and use the helpers to cut and restore the server around a screen's first load,
 * to feed a GPS fix and to read the app's preferences.
 */
package com.nordanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.zhengtong.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/**
 * Each test runs the app on a fresh phone (a device id for the push id) against a fresh replacement
 * server; at its end every screen is closed, so no timer of it reaches the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Phone phone;
	protected Context app;

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Set before the Phone is created, so the id is already in place when the phone starts.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		phone = new Phone();
	}

	@After
	public void closePhone() {
		// top() is read again after each finish and settle, so a screen that a closing one brings
		// back is finished too; the loop ends only when no screen is left.
		while (phone.top() != null) {
			phone.top().finish();
			phone.settle();
		}
		phone.close();
	}

	/** Opens a screen while the server is down, then brings the server back and taps its list footer's retry. */
	protected <T extends Activity> T openOfflineThenRetry(Supplier<T> open) throws Exception {
		// The greedy pattern drops everything up to the last colon, so an address ending in
		// ":8080" gives 8080. The restarted server must reuse this port because the app still
		// points at it.
		int port = Integer.parseInt(phone.server.address().replaceAll(".*:", ""));
		phone.server.stop();
		T opened = open.get();
		// The retry button showing is the sign that the first load failed; the server is restarted
		// only after that.
		phone.waitFor("retry button", () -> opened.findViewById(R.id.btn_refresh).isShown());
		phone.server.start(port);
		opened.findViewById(R.id.btn_refresh).performClick();
		return opened;
	}

	/** The phone's GPS reports a fix at the given place. */
	protected void simulateFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Wall-clock time and elapsed-realtime are both set to now, so the fix carries current
		// timestamps on both clocks.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	protected SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return app.getSharedPreferences("nordanor.xml", 0);
	}
}
