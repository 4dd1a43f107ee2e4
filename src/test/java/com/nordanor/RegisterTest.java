/*
 * Walks the register wizard and vehicle management against the replacement server's store: form
 * checks, city and store choice, member verification by SMS code, adding a vehicle, binding a
 * device, making a car public, hiding it, changing its store, and unbinding and rebinding. The
 * wizard is a four-page pager; page finds a page's fragment by the tag the pager gives it and
 * waits until it exists. pick and row find entries in the list dialog on top, toast clicks and
 * waits for a toast text, and row with three arguments returns a live store record. Tests often
 * edit those records before login to shape the server's answers, then check the screens, the app's
 * preferences and the store.
 */
package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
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
import com.nordanor.libs.view.MyEditText;
import com.nordanor.stub.ReplacementServer;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs R1–R5: register, member verification, add the vehicle, bind the device, vehicle management. */
public class RegisterTest extends AppTestBase {
	private LoginActivity loginForm() {
		phone.launch();
		// Moving the clock on 1000 ms lets the app's delayed start-up work run before the form is
		// expected.
		phone.later(1000);
		return phone.waitForScreen(LoginActivity.class);
	}

	private void logIn(String name, String password) {
		logIn(loginForm(), name, password);
	}

	/**
	 * Fills name and password and waits for home, so a wrong account makes the wait time out.
	 */
	private void logIn(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.et_userName)).setText(name);
		((EditText) login.findViewById(R.id.et_psw)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		phone.waitForScreen(HomeActivity.class);
	}

	/** The root view of the wizard's page on top. */
	private View page(int position) {
		RegisterActivity a = phone.waitForScreen(RegisterActivity.class);
		// The tag is "android:switcher:" plus the pager id, ":" and the position, the name the
		// support pager adapter gives its fragments; the pager creates pages lazily, so the
		// fragment is waited for.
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
		// Only the latest toast is compared, so a toast with the same text shown earlier already
		// satisfies the wait.
		phone.waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks the row showing this text in the list dialog on top, once the list holds it. */
	private void pick(String name) {
		// Waits for the row because dialog lists fill after a server reply; the click gets a
		// freshly built row view, and settle runs its handler.
		phone.waitFor("row " + name, () -> row(name) >= 0);
		ListView list = list(phone.dialog().getWindow().getDecorView());
		int i = row(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		phone.settle();
	}

	private int row(String name) {
		// Returns -1 when no dialog is showing or it holds no list; rows are read through the
		// adapter, so rows beyond those on screen count too.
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

	/**
	 * Depth-first search for the first ListView, or null.
	 */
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
		// Unlike Phone's collect, only the view's own visibility is checked: rows built by getView
		// are not attached, and isShown would be false for them. Empty texts are kept.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private JSONObject row(String collection, String key, String value) {
		// The returned object is the store's live record, so edits to it change what the server
		// answers from then on.
		return phone.server.store.find(collection, key, value);
	}

	/** Page 0: fills the form with a city and a store and registers. */
	private void registerAccount(String name) {
		// Page 0 must be on top; the city must be picked before the store, whose list depends on
		// it.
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
		// The code is read from the verifCodes record the server keeps for this VIN, the same one
		// it sent.
		type(p, R.id.et_verificationcode, row("verifCodes", "vin", "LFV2A21K8D4000001").optString("code"));
		toast(p.findViewById(R.id.btn_verifiedmember), "认证成功");
	}

	@Test
	public void registerChecksThenCreatesAnAccountThatLogsIn() throws Exception {
		// The toasts check the form rules in order: a name first, matching passwords, a city, a
		// city before the store list, then a store.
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
		// demouser already exists, so registering it fails until the name changes.
		toast(register, "用户名已存在");
		type(p, R.id.et_account, "wangwu");
		toast(register, "注册成功");
		JSONObject user = phone.server.store.user("wangwu");
		// The new account keeps the picked store and city ids; page 1 then shows the picked store
		// as its dealer.
		assertEquals("11", user.getString("storeId"));
		assertEquals("110100", user.getString("cityId"));
		assertEquals("正通汽车北京望京店", text(page(1), R.id.et_dealername));
		// Skipping verification returns to login with the new name filled in; logging in then
		// saves that user's id in the preferences.
		page(1).findViewById(R.id.btn_skip).performClick();
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		assertEquals("wangwu", text(login, R.id.et_userName));
		login.findViewById(R.id.btn_login).performClick();
		phone.waitForScreen(HomeActivity.class);
		assertEquals(user.getString("userId"), prefs().getString("USER_ID", ""));
	}

	@Test
	public void memberVerificationChecksTheCarSendsACodeAndVerifies() throws Exception {
		logIn("lisi", "111111");
		phone.top().findViewById(R.id.home_btn01).performClick();
		View p = page(1);
		// lisi's own store is preselected on the verification page.
		assertEquals("正通汽车北京4S店", text(p, R.id.et_dealername));
		Button obtain = (Button) p.findViewById(R.id.btn_obtain);
		toast(obtain, "请输入车辆vin码!");
		type(p, R.id.et_vincode, "LFV2A21K8D4000001");
		// That store has no car with this VIN; the countdown then stops and the button is enabled
		// again, reading 重新获取.
		toast(obtain, "该经销商没有此vin码的车辆");
		phone.waitFor("countdown stopped", () -> "重新获取".equals(obtain.getText().toString()) && obtain.isEnabled());
		p.findViewById(R.id.et_dealername).performClick();
		pick("正通汽车北京望京店");
		// Another store that has the car sends the code; while counting down, the button is
		// disabled and shows only digits.
		toast(obtain, "短信验证码发送成功");
		phone.waitFor("countdown", () -> !obtain.isEnabled() && obtain.getText().toString().matches("\\d+"));
		// The last sentSms entry is the SMS for this request.
		JSONArray sms = phone.server.store.list("sentSms");
		String code = row("verifCodes", "vin", "LFV2A21K8D4000001").getString("code");
		assertEquals("13700000000", sms.getJSONObject(sms.length() - 1).getString("mobile"));
		Button verify = (Button) p.findViewById(R.id.btn_verifiedmember);
		toast(verify, "请输入短信验证码!");
		type(p, R.id.et_verificationcode, "000000");
		toast(verify, "验证码错误");
		type(p, R.id.et_verificationcode, code);
		toast(verify, "认证成功");
		// A successful verification moves the wizard to page 2, prefilled with the plate and VIN,
		// and marks the account a member both locally and on the server.
		View car = page(2);
		phone.waitFor("prefill", () -> "京B54321".equals(text(car, R.id.et_lpno)));
		assertEquals("LFV2A21K8D4000001", text(car, R.id.et_vin));
		assertEquals("1", prefs().getString("isMember", ""));
		assertEquals("1", phone.server.store.user("lisi").getString("isMember"));
	}

	@Test
	public void addVehiclePrefillsThenPicksBrandModelDisplacementAndSaves() throws Exception {
		// Making lisi a member with a VIN before login makes home_condition open the wizard at its
		// add-vehicle page.
		phone.server.store.user("lisi").put("isMember", "1").put("vin", "LFV2A21K8D4000001");
		logIn("lisi", "111111");
		phone.top().findViewById(R.id.home_condition).performClick();
		View p = page(2);
		phone.waitFor("prefill", () -> "速腾".equals(text(p, R.id.et_model)));
		assertEquals("京B54321", text(p, R.id.et_lpno));
		p.findViewById(R.id.tv_brand).performClick();
		// Picking a brand clears the model, and displacement cannot be chosen before a model.
		pick("丰田");
		assertEquals("", text(p, R.id.et_model));
		toast(p.findViewById(R.id.et_emissions), "请选择型号");
		toast(p.findViewById(R.id.btn_add), "请选择车辆型号！");
		p.findViewById(R.id.et_model).performClick();
		pick("凯美瑞");
		toast(p.findViewById(R.id.btn_add), "请输入车辆排量！");
		p.findViewById(R.id.et_emissions).performClick();
		phone.waitFor("displacements", () -> row("2.5") >= 0);
		// The custom entry opens an input dialog; 2.4 with the unit box checked becomes "2.4T".
		pick("自定义");
		View custom = phone.dialog().getWindow().getDecorView();
		((MyEditText) custom.findViewById(R.id.et_input)).setText("2.4");
		((CheckBox) custom.findViewById(R.id.unit)).setChecked(true);
		custom.findViewById(R.id.alert_dialog_OkBtn).performClick();
		assertEquals("2.4T", text(p, R.id.et_emissions));
		p.findViewById(R.id.et_transmission).performClick();
		pick("手动(MT)");
		p.findViewById(R.id.fueltype).performClick();
		pick("97#(京95#)");
		toast(p.findViewById(R.id.btn_add), "添加成功！");
		// Adding moves to page 3; the new car becomes the user's defaultPrivObjId.
		page(3);
		String objId = phone.server.store.user("lisi").getString("defaultPrivObjId");
		JSONObject car = row("vehicles", "objId", objId);
		// The service defaults are filled on the record after the add, so the test waits for
		// operatorCorpId.
		phone.waitFor("service defaults", () -> "1".equals(car.optString("operatorCorpId")));
		assertEquals("21 2.4T 1 97 京B54321", car.getString("productId") + " " + car.getString("displacement") + " "
				+ car.getString("transmissionType") + " " + car.getString("fuelType") + " " + car.getString("lpno"));
		assertEquals(objId, prefs().getString("objId", ""));
	}

	@Test
	public void addVehicleKeepsWhatRecordsLackingAFieldDoGive() throws Exception {
		// Each record loses one field the app reads: the sale's owner telephone, displacement
		// 122's volume, and product 12's name.
		row("sales", "vin", "LFV2A21K8D4000001").remove("ownerTelephone");
		row("displacements", "displacementId", "122").remove("volume");
		row("products", "id", "12").remove("name");
		phone.server.store.user("lisi").put("isMember", "1").put("vin", "LFV2A21K8D4000001");
		logIn("lisi", "111111");
		phone.top().findViewById(R.id.home_condition).performClick();
		View p = page(2);
		phone.waitFor("prefill", () -> "速腾".equals(text(p, R.id.et_model)));
		toast(p.findViewById(R.id.btn_add), "请输入车辆排量！");
		p.findViewById(R.id.et_emissions).performClick();
		// The list then shows a 数据异常 row, yet the valid entries can still be picked.
		phone.waitFor("displacement list error", () -> row("数据异常") >= 0);
		pick("1.2T");
		assertEquals("1.2T", text(p, R.id.et_emissions));
		p.findViewById(R.id.et_model).performClick();
		phone.waitFor("model list error", () -> row("数据异常") >= 0);
		pick("帕萨特");
		assertEquals("帕萨特", text(p, R.id.et_model));
	}

	@Test
	public void bindFromTheLoginWizardChecksTheCodeThenSignsIn() throws Exception {
		loginForm().findViewById(R.id.tv_register).performClick();
		registerAccount("zhaoliu");
		verify();
		View car = page(2);
		phone.waitFor("prefill", () -> "速腾".equals(text(car, R.id.et_model)));
		car.findViewById(R.id.et_emissions).performClick();
		pick("1.4T");
		toast(car.findViewById(R.id.btn_add), "添加成功！");
		View p = page(3);
		Button bind = (Button) p.findViewById(R.id.btn_binding);
		// An empty code is refused first, and D100 is rejected by the server.
		toast(bind, "请输入绑定设备码");
		type(p, R.id.et_verificationcode, "D100");
		toast(bind, "设备码无效或已被绑定");
		// the push id's answer comes once the wizard has closed
		CountDownLatch closed = new CountDownLatch(1);
		// Keeps the normal syncPushId handler and wraps it: the server thread waits up to 10 s for
		// the latch and then answers normally, or returns null if it times out.
		ReplacementServer.Command sync = phone.server.command("syncPushId");
		phone.server.on("syncPushId", r -> closed.await(10, TimeUnit.SECONDS) ? sync.handle(r) : null);
		type(p, R.id.et_verificationcode, "D200");
		toast(bind, "绑定成功");
		phone.waitForScreen(HomeActivity.class);
		// The latch opens only after home is on top, so the push-id answer arrives after the
		// wizard has closed.
		closed.countDown();
		JSONObject user = phone.server.store.user("zhaoliu");
		assertEquals("1", user.getString("isBindDevice"));
		assertEquals("D200", row("vehicles", "objId", user.getString("defaultPrivObjId")).getString("deviceId"));
		assertEquals("zhaoliu", prefs().getString("Login_Name", ""));
		assertEquals(user.getString("defaultPrivObjId"), prefs().getString("objId", ""));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Binding also schedules the message service as an alarm.
		phone.waitFor("message service scheduled", () -> shadowOf(am).getNextScheduledAlarm() != null);
	}

	private VehicleManage vehicleManage() {
		// home_btn04 opens the settings list; row 0 opens vehicle management, which is ready once
		// it shows car 100's plate.
		phone.top().findViewById(R.id.home_btn04).performClick();
		ListView rows = (ListView) phone.waitForScreen(SystemSettingActivity.class).findViewById(R.id.list01);
		rows.performItemClick(null, 0, 0);
		VehicleManage m = phone.waitForScreen(VehicleManage.class);
		phone.waitFor("vehicle", () -> "京A12345".equals(text(m, R.id.tv_idName)));
		return m;
	}

	@Test
	public void vehicleManagementMakesPublicHidesAndChangesTheStore() throws Exception {
		logIn("demouser", "000000");
		VehicleManage m = vehicleManage();
		assertEquals("正通汽车北京4S店", text(m, R.id.tv_1));
		// A bound car shows the unbind text on tv_2.
		assertEquals(app.getString(R.string.vehicleunbind), text(m, R.id.tv_2));
		m.findViewById(R.id.tb_public).performClick();
		Dialog d = phone.dialog();
		// Choosing carpool makes a mobile number required; OK without one only shows a toast.
		d.findViewById(R.id.cb_carpoll).performClick();
		((MyEditText) d.findViewById(R.id.et_input)).setText("可拼车去机场");
		toast(d.findViewById(R.id.alert_dialog_OkBtn), "拼车必须输入手机号码!");
		((MyEditText) d.findViewById(R.id.mobilephone)).setText("13811112222");
		d.findViewById(R.id.alert_dialog_OkBtn).performClick();
		JSONObject car = row("vehicles", "objId", "100");
		// Waits until the store marks the car public and the screen shows the entered text.
		phone.waitFor("public", () -> "1".equals(car.optString("ispublic")) && "可拼车去机场".equals(text(m, R.id.tv_publicInfo)));
		assertEquals("1 13811112222", car.getString("canCarpool") + " " + car.getString("vehiclePhone"));
		m.findViewById(R.id.tb_hide).performClick();
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		phone.waitFor("hidden", () -> "1".equals(car.optString("invisibleStatus")));
		JSONObject pudong = row("stores", "storeId", "20");
		// Taking store 20's rescuePhone away makes the store-change list fail with 数据异常; putting
		// it back lets the change go through.
		Object rescue = pudong.remove("rescuePhone");
		toast(m.findViewById(R.id.chang4s_view), "数据异常");
		pudong.put("rescuePhone", rescue);
		m.findViewById(R.id.chang4s_view).performClick();
		pick("正通汽车上海浦东店");
		// After the change, the preferences, the server's user record and the screen all name
		// store 20, and a HOME_REFRESH broadcast is sent.
		phone.waitFor("store", () -> "20".equals(prefs().getString("storeId", "")));
		assertEquals("正通汽车上海浦东店", text(m, R.id.tv_1));
		assertEquals("正通汽车上海浦东店", prefs().getString("storeName", ""));
		assertEquals("121.544", prefs().getString("storelng", ""));
		assertEquals("20", phone.server.store.user("demouser").getString("storeId"));
		assertTrue(shadowOf((Application) app).getBroadcastIntents().stream()
				.anyMatch(i -> ActivityHelper.HOME_REFRESH.equals(i.getAction())));
	}

	@Test
	public void vehicleManagementUnbindsAndBindsAgainAfterARegistrationFromLogin() throws Exception {
		loginForm().findViewById(R.id.tv_register).performClick();
		// Cancelling the wizard on page 0 returns to login, and that login is then used.
		page(0).findViewById(R.id.btn_cancel).performClick();
		logIn(phone.waitForScreen(LoginActivity.class), "demouser", "000000");
		VehicleManage m = vehicleManage();
		// Unbinding after the confirmation clears the car's deviceId and sets isBindDevice to 0;
		// tv_2 then offers binding.
		m.findViewById(R.id.tv_2).performClick();
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		phone.waitFor("unbound", () -> app.getString(R.string.vehiclebind).equals(text(m, R.id.tv_2)));
		assertEquals("", row("vehicles", "objId", "100").getString("deviceId"));
		assertEquals("0", prefs().getString("isBindDevice", ""));
		m.findViewById(R.id.tv_2).performClick();
		// Binding opens the wizard at page 3; skip returns to vehicle management with nothing
		// bound.
		page(3).findViewById(R.id.btn_skip).performClick();
		phone.waitForScreen(VehicleManage.class);
		m.findViewById(R.id.tv_2).performClick();
		View p = page(3);
		type(p, R.id.et_verificationcode, "D201");
		// Binding D201 returns to vehicle management, which then shows the unbind text again.
		toast(p.findViewById(R.id.btn_binding), "绑定成功");
		phone.waitForScreen(VehicleManage.class);
		phone.waitFor("bound", () -> app.getString(R.string.vehicleunbind).equals(text(m, R.id.tv_2)));
		assertEquals("D201", row("vehicles", "objId", "100").getString("deviceId"));
		assertEquals("1", prefs().getString("isBindDevice", ""));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
