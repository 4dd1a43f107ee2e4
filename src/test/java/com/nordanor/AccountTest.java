/*
 * Runs the account jobs end to end. Each test seeds the store of the server behind phone, launches
 * the app or opens a screen, and drives the clock with later, run, settle and waitFor. It then
 * checks the screen on top, dialogs, toasts, preferences, the local user and message databases,
 * and the command names the server recorded in received. Alarm and notification state is read
 * through Robolectric shadows. The helpers share one flow: launch, wait out the start screen, fill
 * the login form, and wait for the home screen and the scheduled message service.
 */
package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.db.LoginUserDBHelper;
import com.nordanor.app.db.LoginUserInfo;
import com.nordanor.app.db.MessageDBHelper;
import com.nordanor.app.db.MessageInfo;
import com.nordanor.app.service.MessageService;
import com.nordanor.app.ui.activity.FindPasswordActivity;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.LogoutActivity;
import com.nordanor.app.ui.activity.SplashActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.libs.net.HttpWork;
import com.zhengtong.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs A1–A6: start, log in, find password, saved accounts, exit, pushed messages. */
public class AccountTest extends AppTestBase {
	private LoginActivity loginForm() {
		phone.launch();
		// later(1000) moves past the start screen's delay before waiting for the login form to
		// come up.
		phone.later(1000);
		return phone.waitForScreen(LoginActivity.class);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Sets the text directly, with no key events, so only what the screens read on click is
	 * exercised.
	 */
	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void logIn(String name, String password) {
		LoginActivity login = loginForm();
		type(login, R.id.et_userName, name);
		type(login, R.id.et_psw, password);
		click(login, R.id.btn_login);
		phone.waitForScreen(HomeActivity.class);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Logging in schedules the message service's alarm after the home screen opens. Tests that
		// poll messages need that scheduling done, so the helper also waits for it.
		phone.waitFor("message service scheduled", () -> shadowOf(am).getNextScheduledAlarm() != null);
	}

	@Test
	public void startRunsInitThenShowsTheDemoAccount() {
		LoginActivity login = loginForm();
		// The start screen's init call is the first command the server receives after launch.
		assertEquals("init", phone.server.received.get(0));
		assertEquals("DEMOUSER", ((EditText) login.findViewById(R.id.et_userName)).getText().toString());
		assertEquals("000000", ((EditText) login.findViewById(R.id.et_psw)).getText().toString());
		// The recommendation text from the init reply is stored under smsMsg in preferences.
		assertEquals("我在用正通车管家管理爱车,推荐给你!", prefs().getString("smsMsg", ""));
	}

	@Test
	public void startOffersAnUpdateThatCanBeSkipped() throws Exception {
		// Setting the served update version to 1.5 makes start offer an update. Cancel then
		// continues to the login form.
		phone.server.store.object("app").getJSONObject("update").put("version", "1.5");
		phone.launch();
		phone.later(1000);
		phone.waitFor("update dialog", () -> phone.texts().contains(app.getString(R.string.update_new_version)));
		phone.dialog().findViewById(R.id.alert_dialog_CancelBtn).performClick();
		phone.waitForScreen(LoginActivity.class);
	}

	@Test
	public void startDownloadsTheOfferedUpdateForTheInstaller() throws Exception {
		phone.server.store.object("app").getJSONObject("update").put("version", "1.5");
		phone.launch();
		phone.later(1000);
		phone.waitFor("update dialog", () -> phone.dialog() != null);
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		// phone.external collects the intents the app sends outside itself. Here the first one is
		// the installer for the downloaded package.
		phone.waitFor("installer", () -> !phone.external.isEmpty());
		Intent install = phone.external.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("updata.apk"));
	}

	@Test
	public void forcedUpdateLeavesNoWayOn() throws Exception {
		JSONObject update = phone.server.store.object("app").getJSONObject("update");
		// isForce set to 1 switches to the forced text and hides Cancel, and the back press below
		// leaves the start screen on top.
		update.put("version", "2.0").put("isForce", 1);
		phone.launch();
		phone.later(1000);
		phone.waitFor("forced update dialog", () -> phone.texts().contains(app.getString(R.string.update_force_version)));
		assertEquals(View.GONE, phone.dialog().findViewById(R.id.alert_dialog_CancelBtn).getVisibility());
		phone.top().onBackPressed();
		phone.run(300);
		assertTrue(phone.top() instanceof SplashActivity);
	}

	@Test
	public void failingInitShowsADialogAndExits() {
		// With the server stopped, init fails. Confirming the error dialog must close every
		// screen, which leaves top null.
		phone.server.stop();
		phone.launch();
		phone.later(1000);
		phone.waitFor("error dialog", () -> phone.dialog() != null);
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		phone.waitFor("every screen closed", () -> phone.top() == null);
	}

	@Test
	public void autoLoginGoesStraightHome() {
		// The stored name is lower case, as sign-in saves it. Auto login sends userSignin and
		// skips the form.
		prefs().edit().putBoolean("autologin", true).putString("autoname", "demouser").putString("autopwd", "000000").commit();
		phone.launch();
		phone.later(1000);
		phone.waitForScreen(HomeActivity.class);
		assertTrue(phone.server.received.contains("userSignin"));
	}

	@Test
	public void autoLoginWithAStalePasswordFallsBackToTheForm() {
		// A stale stored password makes sign-in fail, and the form opens with autoLoginFail set in
		// its intent.
		prefs().edit().putBoolean("autologin", true).putString("autoname", "demouser").putString("autopwd", "999999").commit();
		phone.launch();
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		assertTrue(login.getIntent().getBooleanExtra("autoLoginFail", false));
	}

	@Test
	public void loginWithAnEmptyFieldSendsNothing() {
		LoginActivity login = loginForm();
		// Only the password is blanked, so the demo user name stays filled and the empty-field
		// check alone stops the request.
		type(login, R.id.et_psw, "");
		click(login, R.id.btn_login);
		phone.run(300);
		assertEquals(app.getString(R.string.tip_input_usrpsw), ShadowToast.getTextOfLatestToast());
		assertFalse(phone.server.received.contains("userSignin"));
	}

	@Test
	public void wrongPasswordToastsTwiceAndClearsThePassword() {
		LoginActivity login = loginForm();
		type(login, R.id.et_psw, "123123");
		int before = ShadowToast.shownToastCount();
		click(login, R.id.btn_login);
		// The failed login shows two toasts, and the later one begins with the login-failed text.
		// The password field is emptied, and the form stays on top.
		phone.waitFor("two toasts", () -> ShadowToast.shownToastCount() == before + 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.tip_login_failed)));
		assertEquals("", ((EditText) login.findViewById(R.id.et_psw)).getText().toString());
		assertTrue(phone.top() instanceof LoginActivity);
	}

	@Test
	public void rightPasswordStoresTheUserAndOpensHome() {
		logIn("DEMOUSER", "000000");
		// A successful sign-in turns on auto login, stores the name in lower case, adds one row to
		// the saved-user table with the name as typed, and loads the three values the reply
		// carries into MyApplication.
		assertTrue(prefs().getBoolean("autologin", false));
		assertEquals("demouser", prefs().getString("Login_Name", ""));
		LoginUserDBHelper db = new LoginUserDBHelper();
		db.open(app);
		List<LoginUserInfo> users = db.getAllUsers();
		db.close();
		assertEquals(1, users.size());
		assertEquals("DEMOUSER", users.get(0).getUsername());
		assertEquals("01088880003 01088880001 张三",
				MyApplication.geteMallPhone() + " " + MyApplication.getSalePhone() + " " + MyApplication.getRealName());
	}

	@Test
	public void findPasswordChecksItsFieldsAndShowsTheServersAnswer() {
		LoginActivity login = loginForm();
		click(login, R.id.tv_findPsw);
		FindPasswordActivity find = phone.waitForScreen(FindPasswordActivity.class);
		click(find, R.id.btn_sendPsw);
		assertEquals("请填写用户名!", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_loginName, "DemoUser");
		click(find, R.id.btn_sendPsw);
		assertEquals("请填写绑定的手机号码!", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_phoneNum, "13900000000");
		click(find, R.id.btn_sendPsw);
		phone.waitFor("mismatch toast", () -> "用户名与绑定的手机号码不符".equals(ShadowToast.getTextOfLatestToast()));
		type(find, R.id.et_phoneNum, "13800000000");
		click(find, R.id.btn_sendPsw);
		phone.waitFor("answer dialog", () -> phone.texts().contains("密码已通过短信发送到 13800000000"));
	}

	@Test
	public void savedAccountsSwitchDeleteAndAdd() throws Exception {
		// Giving lisi's user record storeId 11 makes a switch to that account fetch phones and
		// store coordinates, which are checked below.
		phone.server.store.find("users", "userName", "lisi").put("storeId", "11");
		logIn("lisi", "111111");
		logOutTo("DEMOUSER", "000000");
		LogoutActivity accounts = phone.open(LogoutActivity.class);
		ListView list = (ListView) accounts.findViewById(R.id.userlist);
		// The account list ends with one extra row for adding an account, so the adapter count is
		// one more than the number of saved users.
		assertEquals(2, list.getAdapter().getCount() - 1);
		// settle lets the ListView lay out its rows before getChildAt is used.
		phone.settle();
		assertEquals("DEMOUSER", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.currentuser).getVisibility());
		assertNotEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.currentuser).getVisibility());

		// The current user is in row 0 with the marker visible. Clicking row 1 switches to lisi,
		// which signs in and then calls ztGetPhonesV1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		phone.waitFor("switched to lisi", () -> "lisi".equals(prefs().getString("Login_Name", "")));
		phone.waitFor("phones fetched", () -> phone.server.received.contains("ztGetPhonesV1"));
		assertEquals("116.470", prefs().getString("storelng", ""));

		// A long press asks for confirmation, and confirming deletes that saved account, leaving
		// one user row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		phone.settle();
		assertEquals(1, list.getAdapter().getCount() - 1);

		// The add-account row opens a login form marked isBack, with the name field empty.
		list.getChildAt(list.getChildCount() - 1).performClick();
		LoginActivity add = phone.waitForScreen(LoginActivity.class);
		assertTrue(add.getIntent().getBooleanExtra("isBack", false));
		assertEquals("", ((EditText) add.findViewById(R.id.et_userName)).getText().toString());
	}

	private void logOutTo(String name, String password) {
		// isLogout opens the form directly instead of going through the start screen, and the wait
		// ends once the lower-cased name is stored.
		LoginActivity login = phone.open(new Intent(app, LoginActivity.class).putExtra("isLogout", true));
		type(login, R.id.et_userName, name);
		type(login, R.id.et_psw, password);
		click(login, R.id.btn_login);
		phone.waitFor("logged in as " + name, () -> name.toLowerCase().equals(prefs().getString("Login_Name", "")));
	}

	@Test
	public void backOnTheLoginFormConfirmsAndClosesEveryScreen() {
		LoginActivity login = loginForm();
		login.onBackPressed();
		// Back on the login form asks to exit, and confirming closes every screen.
		assertTrue(phone.texts().contains(app.getString(R.string.tip_exit)));
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		phone.waitFor("every screen closed", () -> phone.top() == null);
	}

	@Test
	public void pushedMessagesAreStoredNotifiedAndRouted() throws Exception {
		logIn("DEMOUSER", "000000");
		// Both messages are addressed to userId 1. Type 19 carries a relationId that routes to the
		// rescue map, while type 3 has none.
		phone.server.store.list("messages").put(new JSONObject().put("userId", "1").put("msgType", "19")
				.put("msg", "救援车辆已出发").put("relationId", "55").put("pushTime", "06-01 12:00"));
		phone.server.store.list("messages").put(new JSONObject().put("userId", "1").put("msgType", "3")
				.put("msg", "保养提醒").put("pushTime", "06-01 12:05"));
		poll();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		phone.waitFor("two notifications", () -> shadowOf(nm).getAllNotifications().size() == 2);
		assertEquals(2, messages().size());
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// A second poll of the same server messages adds no rows, so messages already stored are
		// not stored again.
		poll();
		assertEquals(2, messages().size());

		// Firing the first notification's intent opens SosTrackMapActivity with that message's
		// relationId. The class name is matched as a string.
		shown.get(0).contentIntent.send();
		phone.waitFor("rescue map", () -> phone.top() != null
				&& phone.top().getClass().getSimpleName().equals("SosTrackMapActivity"));
		assertEquals("55", phone.top().getIntent().getStringExtra("relationId"));
	}

	@Test
	public void bootSchedulesTheMessageService() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The boot broadcast alone must schedule an alarm whose operation starts MessageService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.settle();
		assertEquals(MessageService.class.getName(),
				shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void stoppingTheMessageServiceCancelsTheAlarmOfAnEarlierRun() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm is scheduled with a PendingIntent for MessageService using request code 0, so
		// stopMsgService can cancel one set by an earlier run with the same intent.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 2 * 60 * 1000,
				PendingIntent.getService(app, 0, new Intent(app, MessageService.class), PendingIntent.FLAG_UPDATE_CURRENT));
		((MyApplication) app).stopMsgService();
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}

	private void poll() {
		int before = phone.server.received.size();
		// The service is started directly rather than through its alarm. Only commands sent after
		// this point count, and run(300) lets the reply be stored and notified.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		phone.waitFor("msgList polled", () -> phone.server.received.subList(before, phone.server.received.size()).contains("msgList"));
		phone.run(300);
	}

	private List<MessageInfo> messages() {
		// The database is opened and closed around each read, so later polls see a fresh view of
		// the table.
		MessageDBHelper db = new MessageDBHelper();
		db.open(app);
		List<MessageInfo> rows = db.getAllMessage();
		db.close();
		return rows;
	}

	@Test
	public void aReplyWithAnErrorStatusIsAFailure() {
		// The gateway rejects the unknown command with an error status, and postResponse reports
		// the exception's simple name in the reply's first element.
		String[] reply = HttpWork.postResponse("https://gateway.example:33080/gwapi/gwapi", "{\"cmd\":\"noSuchCommand\"}");
		assertEquals("ClientProtocolException", reply[0]);
	}
}
