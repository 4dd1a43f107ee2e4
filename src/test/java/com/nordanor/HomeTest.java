package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.zhengtong.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs H1–H8: home dashboard, vehicle condition, emergency help, complaint, messages, settings, user settings, hubs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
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
		phone.close();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("nordanor.xml", 0);
	}

	private HomeActivity logIn(String name, String password) {
		phone.launch();
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		type(login, R.id.et_userName, name);
		type(login, R.id.et_psw, password);
		click(login, R.id.btn_login);
		HomeActivity home = phone.waitForScreen(HomeActivity.class);
		phone.waitFor("home loaded", () -> phone.server.received.contains("firstPageData")
				&& phone.server.received.contains("cmsHomePage4zt") && phone.dialog() == null);
		return home;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the last click asked for, taken before the phone opens it. */
	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void homeShowsTheDashboardFromTheServer() {
		HomeActivity home = logIn("DEMOUSER", "000000");
		phone.waitFor("dashboard", () -> text(home, R.id.home_txt_credits).equals("1200"));
		System.out.println(phone.describe());
	}
}
