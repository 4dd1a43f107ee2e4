package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.RegisterActivity;
import com.nordanor.app.ui.activity.SystemSettingActivity;
import com.nordanor.app.ui.activity.VehicleManage;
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

import java.util.ArrayList;
import java.util.List;

/** Jobs R1–R5: register, member verification, add the vehicle, bind the device, vehicle management. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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

	private LoginActivity loginForm() {
		phone.launch();
		phone.later(1000);
		return phone.waitForScreen(LoginActivity.class);
	}

	private void logIn(String name, String password) {
		LoginActivity login = loginForm();
		((EditText) login.findViewById(R.id.et_userName)).setText(name);
		((EditText) login.findViewById(R.id.et_psw)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		phone.waitForScreen(HomeActivity.class);
	}

	/** The root view of the wizard's page on top. */
	private View page(int position) {
		RegisterActivity a = phone.waitForScreen(RegisterActivity.class);
		phone.waitFor("page " + position, () -> a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position) != null);
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for this toast. */
	private void toast(View button, String expected) {
		button.performClick();
		phone.waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks the row showing this text in the list dialog on top, once the list holds it. */
	private void pick(String name) {
		phone.waitFor("row " + name, () -> row(name) >= 0);
		ListView list = list(phone.dialog().getWindow().getDecorView());
		int i = row(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		phone.settle();
	}

	private int row(String name) {
		ListView list = phone.dialog() == null ? null : list(phone.dialog().getWindow().getDecorView());
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getAdapter().getView(i, null, list), texts);
			if (texts.contains(name)) {
				return i;
			}
		}
		return -1;
	}

	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private JSONObject row(String collection, String key, String value) {
		return phone.server.store.find(collection, key, value);
	}

	/** Page 0: fills the form with a city and a store and registers. */
	private void registerAccount(String name) {
		View p = page(0);
		type(p, R.id.et_account, name);
		type(p, R.id.et_password, "123456");
		type(p, R.id.et_repeatpassword, "123456");
		type(p, R.id.et_phone, "13600000000");
		p.findViewById(R.id.et_slect_city).performClick();
		pick("北京");
		p.findViewById(R.id.et_select_4sshop).performClick();
		pick("正通汽车北京望京店");
		toast(p.findViewById(R.id.btn_register), "注册成功");
	}

	/** Page 1: picks the store that sold the car, requests the code and verifies with it. */
	private void verify() {
		View p = page(1);
		p.findViewById(R.id.et_dealername).performClick();
		pick("正通汽车北京望京店");
		type(p, R.id.et_vincode, "LFV2A21K8D4000001");
		toast(p.findViewById(R.id.btn_obtain), "短信验证码发送成功");
		type(p, R.id.et_verificationcode, row("verifCodes", "vin", "LFV2A21K8D4000001").optString("code"));
		toast(p.findViewById(R.id.btn_verifiedmember), "认证成功");
	}

	@Test
	public void registerChecksThenCreatesAnAccountThatLogsIn() throws Exception {
		loginForm().findViewById(R.id.tv_register).performClick();
		View p = page(0);
		Button register = (Button) p.findViewById(R.id.btn_register);
		toast(register, "请输入用户名!");
		type(p, R.id.et_account, "demouser");
		type(p, R.id.et_password, "123456");
		type(p, R.id.et_repeatpassword, "654321");
		toast(register, "两次输入的密码不一致!");
		type(p, R.id.et_repeatpassword, "123456");
		type(p, R.id.et_phone, "13600000000");
		toast(register, "请选择所在城市!");
		toast(p.findViewById(R.id.et_select_4sshop), "请先选择所在城市!");
		p.findViewById(R.id.et_slect_city).performClick();
		phone.waitFor("cities", () -> row("上海") >= 0);
		assertEquals(-1, row("天津")); // another corporation's city
		pick("北京");
		toast(register, "请选择4S店!");
		p.findViewById(R.id.et_select_4sshop).performClick();
		phone.waitFor("stores", () -> row("正通汽车北京4S店") >= 0);
		assertEquals(-1, row("正通汽车上海浦东店"));
		pick("正通汽车北京望京店");
		toast(register, "用户名已存在");
		type(p, R.id.et_account, "wangwu");
		toast(register, "注册成功");
		JSONObject user = phone.server.store.user("wangwu");
		assertEquals("11", user.getString("storeId"));
		assertEquals("110100", user.getString("cityId"));
		assertEquals("正通汽车北京望京店", text(page(1), R.id.et_dealername));
		page(1).findViewById(R.id.btn_skip).performClick();
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		assertEquals("wangwu", text(login, R.id.et_userName));
		login.findViewById(R.id.btn_login).performClick();
		phone.waitForScreen(HomeActivity.class);
		assertEquals(user.getString("userId"), prefs().getString("USER_ID", ""));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
