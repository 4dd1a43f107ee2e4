package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.MyVehicleDetailActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/** Jobs M5–M8: vehicle detail tabs, trip log and replay, vehicle file editors, fuel and statistics. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private Phone phone;
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		phone = new Phone();
	}

	@After
	public void tearDown() {
		while (phone.top() != null) {
			phone.top().finish();
			phone.settle();
		}
		phone.close();
	}

	private void logIn() {
		phone.launch();
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		login.findViewById(R.id.btn_login).performClick();
		phone.waitForScreen(HomeActivity.class);
	}

	/** Moves the stored trips by whole days so that the first seeded day (2026-11-03) falls on day. */
	private void moveTrips(LocalDate day) throws Exception {
		long by = ChronoUnit.DAYS.between(LocalDate.of(2026, 11, 3), day);
		JSONArray trips = phone.server.store.list("trips");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject t = trips.getJSONObject(i);
			t.put("startTime", move(t.getString("startTime"), by)).put("endTime", move(t.getString("endTime"), by));
			JSONArray points = t.getJSONArray("points");
			for (int k = 0; k < points.length(); k++) {
				points.getJSONArray(k).put(7, move(points.getJSONArray(k).getString(7), by));
			}
		}
	}

	private static String move(String time, long days) {
		return LocalDateTime.parse(time, TIME).plusDays(days).format(TIME);
	}

	private MyVehicleDetailActivity openDetail(int hasExtStatus, int tag) {
		logIn();
		Intent intent = new Intent(app, MyVehicleDetailActivity.class).putExtra("objId", "100").putExtra("title", "京A12345")
				.putExtra("hasExtStatus", hasExtStatus).putExtra("tag", tag);
		phone.open(intent);
		phone.settle();
		return (MyVehicleDetailActivity) phone.top();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void dashboardShowsTheLiveValues() {
		MyVehicleDetailActivity detail = openDetail(1, 0);
		phone.waitFor("live values", () -> text(detail, R.id.youhao).equals("油 耗:  8.2 L/100km"));
		assertEquals("里 程:  12000 公里", text(detail, R.id.licheng));
		assertEquals("水 温:  88 ℃", text(detail, R.id.shuiwen));
		assertEquals("电 压:  13.8 V", text(detail, R.id.dianya));
	}

	@Test
	public void dayTripLogGoesFromDayToDay() throws Exception {
		LocalDate today = LocalDate.now();
		moveTrips(today.minusDays(2));
		MyVehicleDetailActivity detail = openDetail(0, 0);
		ListView list = (ListView) detail.findViewById(R.id.recentTrack);
		phone.waitFor("today's trips", () -> list.getAdapter().getCount() == 3);
		System.out.println(phone.texts());
	}
}
