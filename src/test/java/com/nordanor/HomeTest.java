/*
 * Robolectric tests drive the app from its login screen into the home dashboard, then through the
 * condition, emergency, complaint, message, settings, user-info and hub screens. They run against
 * a fake server whose received command names and stored rows the tests check. Every test starts
 * with logIn, so later assertions see loaded dashboard data. A navigation is checked in one of two
 * ways: started() reads the next intent recorded by the application shadow, while
 * phone.waitForScreen waits for a screen that really opened. Static MyApplication setters change
 * registration, membership or binding state during a test, so the same click can route somewhere
 * else.
 */
package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.db.LoginUserDBHelper;
import com.nordanor.app.db.MessageDBHelper;
import com.nordanor.app.model.SystemManageListRow;
import com.nordanor.app.service.MessageService;
import com.nordanor.app.ui.activity.FeedbackActivity;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.MessageListActivity;
import com.nordanor.app.ui.activity.MessageTypeListActivity;
import com.nordanor.app.ui.activity.SystemSettingActivity;
import com.nordanor.app.ui.activity.UserAboutActivity;
import com.nordanor.app.ui.activity.UserHelpActivity;
import com.nordanor.app.ui.activity.UserInfoModifyActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.ui.activity.main.HomeConditionActivity;
import com.nordanor.app.ui.activity.main.HomeInfoActivity;
import com.nordanor.app.ui.activity.main.HomeMemberAcitivity;
import com.nordanor.app.ui.activity.main.HomeServiceActivity;
import com.nordanor.libs.view.MyEditText;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs H1–H8: home dashboard, vehicle condition, emergency help, complaint, messages, settings, user settings, hubs. */
public class HomeTest extends AppTestBase {
	/**
	 * Needs a fresh launch that lands on the login screen. The returned home activity is used for
	 * all later dashboard clicks and text reads.
	 */
	private HomeActivity logIn(String name, String password) {
		phone.launch();
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		type(login, R.id.et_userName, name);
		type(login, R.id.et_psw, password);
		click(login, R.id.btn_login);
		HomeActivity home = phone.waitForScreen(HomeActivity.class);
		// Waits for both the credits text and the two server commands, so dashboard fields and the
		// rescue phone are in place before any test asserts on them.
		phone.waitFor("home loaded", () -> text(home, R.id.home_txt_credits).length() > 0
				&& phone.server.received.contains("cmsHomePage4zt") && phone.server.received.contains("ztGetPhonesV1"));
		phone.run(200);
		return home;
	}

	/**
	 * The id must exist in the activity's layout; otherwise findViewById returns null and the
	 * click throws.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * MyEditText is checked first; any view that is neither it nor an EditText fails with a
	 * ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		if (v instanceof MyEditText) {
			((MyEditText) v).setText(text);
		} else {
			((EditText) v).setText(text);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Checks that the last click asked for this screen, and takes the request before the phone opens it. */
	private Intent started(String cls) {
		// Each call takes one recorded intent, so started() calls must follow the same order as
		// the clicks. If nothing was started, the next line throws a NullPointerException instead
		// of failing the assertion.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The greedy pattern removes everything up to the last dot. For example,
		// "com.nordanor.app.ui.activity.RegisterActivity" becomes "RegisterActivity".
		assertEquals(cls, i.getComponent().getClassName().replaceAll(".*\\.", ""));
		return i;
	}

	private void waitToast(String text) {
		// Calling equals on the expected text means a null latest toast just keeps the wait going.
		phone.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject row(String list, String key, String value) {
		JSONArray rows = phone.server.store.where(list, key, value);
		// Returns the last matching row, so the newest stored record wins. It returns null when
		// nothing matches, which lets waitFor poll on it.
		return rows.length() == 0 ? null : rows.optJSONObject(rows.length() - 1);
	}

	@Test
	public void homeShowsTheDashboardAndOpensEachCell() throws Exception {
		HomeActivity home = logIn("DEMOUSER", "000000");
		assertEquals("北京", text(home, R.id.home_city));
		assertEquals("26℃", text(home, R.id.home_weather));
		assertEquals("适宜洗车", text(home, R.id.home_txt_wash));
		assertEquals("限行尾号 1和6", text(home, R.id.home_txt_restLicense));
		assertEquals("35", text(home, R.id.home_txt_coin));
		assertEquals("92分", text(home, R.id.home_txt_examScore));
		assertEquals("01088880005", MyApplication.getRescuePhone());
		// Logging in alone must not send a separate credits request. The message test later
		// expects one after the message service runs.
		assertFalse(phone.server.received.contains("getCredits"));

		ViewPager banner = (ViewPager) home.findViewById(R.id.zinfopager);
		assertEquals(2, banner.getAdapter().getCount());
		// Walks the pager's created child views rather than adapter positions, and clicks the
		// image of the page with the matching title.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if ("夏季空调免费检测".equals(((TextView) banner.getChildAt(i).findViewById(R.id.pagertitle)).getText().toString())) {
				banner.getChildAt(i).findViewById(R.id.pagerimage).performClick();
			}
		}
		assertEquals("1002", started("MarketingDetailsActivity").getStringExtra("newsId"));

		// The member intent carries credits and coin as strings taken from the dashboard data.
		click(home, R.id.home_menber);
		Intent member = started("HomeMemberAcitivity");
		assertEquals("1200", member.getStringExtra("credits"));
		assertEquals("35", member.getStringExtra("coin"));
		// cells and screens are parallel arrays. Each click must start the screen at the same
		// index.
		int[] cells = { R.id.home_service, R.id.home_info, R.id.home_mall, R.id.home_message, R.id.home_btn03, R.id.home_btn04 };
		String[] screens = { "HomeServiceActivity", "HomeInfoActivity", "MallShopActivity", "MessageTypeListActivity",
				"UserAboutActivity", "SystemSettingActivity" };
		for (int i = 0; i < cells.length; i++) {
			click(home, cells[i]);
			started(screens[i]);
		}

		// a location fix names another city: its weather and restrictions are fetched and shown
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		simulateFix(31.2304, 121.4737);
		phone.waitFor("Shanghai weather", () -> text(home, R.id.home_city).equals("上海")
				&& text(home, R.id.home_txt_restLicense).equals("不限行"));
		assertEquals("29℃", text(home, R.id.home_weather));
		// The stored city name differs from the displayed label: the preference holds the longer
		// form.
		assertEquals("上海市", prefs().getString("cityname", ""));

		// once home is closed, a new fix reaches it no more
		home.finish();
		phone.later(1500);
		simulateFix(39.9042, 116.4074);
		phone.run(300);
		assertEquals("上海市", prefs().getString("cityname", ""));
	}

	@Test
	public void nonMemberSeesTheFirstSignInNoticeAndIsSentToRegister() {
		HomeActivity home = logIn("lisi", "111111");
		// A non-member first sees the first-sign-in notice, which must be dismissed before the
		// dashboard can be clicked.
		assertTrue(phone.texts().contains(app.getString(R.string.todayfirstflag)));
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		assertEquals("--", text(home, R.id.home_txt_credits));
		assertEquals("--", text(home, R.id.home_txt_examScore));

		click(home, R.id.home_condition);
		// For this user both the condition cell and home_btn01 route to registration at pager page
		// 1.
		assertEquals(1, started("RegisterActivity").getIntExtra("pagerItem", 0));
		click(home, R.id.home_btn01);
		assertEquals(1, started("RegisterActivity").getIntExtra("pagerItem", 0));

		// An unverified user who picks the report button gets only a toast. The run(200) gives any
		// request time to appear before checking that no rescue save was sent.
		click(home, R.id.home_btn02);
		phone.dialog().findViewById(R.id.button01).performClick();
		assertEquals("您还没有进行身份验证，无法上报具体救援信息！请您直接拨打救援电话联系！", ShadowToast.getTextOfLatestToast());
		phone.run(200);
		assertFalse(phone.server.received.contains("ztRescueSave"));
	}

	@Test
	public void conditionRoutesByRegistrationAndShowsTheLatestExam() {
		HomeActivity home = logIn("DEMOUSER", "000000");
		click(home, R.id.home_condition);
		HomeConditionActivity cond = phone.waitForScreen(HomeConditionActivity.class);
		assertEquals("92分", text(cond, R.id.home_condition_mark_txt));
		assertEquals("车况良好", text(cond, R.id.home_condition_note_txt));
		assertEquals("0", text(cond, R.id.home_condition_troube_txt));
		assertEquals("距下次保养还有 3000 公里", text(cond, R.id.home_condition_fuel_txt));
		click(cond, R.id.home_condition_mark_txt);
		assertEquals("2024-05-20 08:30:00", started("VehicleExamEventActivity").getStringExtra("examTime"));
		int[] cells = { R.id.h_condition_mycar, R.id.h_condition_fuel, R.id.h_condition_maintain, R.id.h_condition_condition,
				R.id.h_condition_search };
		String[] screens = { "MyVehicleMapAcivity", "FuelConsumptionActivity", "MaintainActivity",
				"VehicleCheckDetailActivity", "VehicleSearchActivity" };
		for (int i = 0; i < cells.length; i++) {
			click(cond, cells[i]);
			started(screens[i]);
		}
		click(cond, R.id.back_button);
		phone.waitForScreen(HomeActivity.class);

		// With the device unbound but objId still set, the condition cell routes to page 3.
		MyApplication.setIsBindDevice("0");
		click(home, R.id.home_condition);
		assertEquals(3, started("RegisterActivity").getIntExtra("pagerItem", 0));
		// With objId also empty, the route is page 2. So the objId check takes precedence over the
		// binding check.
		MyApplication.setObjId("");
		click(home, R.id.home_condition);
		assertEquals(2, started("RegisterActivity").getIntExtra("pagerItem", 0));
	}

	@Test
	public void emergencyReportIsKeptAndTheRescueLineIsCalled() {
		HomeActivity home = logIn("DEMOUSER", "000000");
		click(home, R.id.home_btn02);
		// button01 reports the rescue; the stored row must carry the user's vin and objId.
		phone.dialog().findViewById(R.id.button01).performClick();
		waitToast("救援信息上报成功，请耐心等待救援车辆");
		JSONObject rescue = row("rescues", "userId", "1");
		assertEquals("LSVAA49J132047371", rescue.optString("vin"));
		assertEquals("100", rescue.optString("objId"));

		click(home, R.id.home_btn02);
		// button02 dials the rescue line. The dial intent is taken from phone.external, not
		// started(), because it targets another app.
		phone.dialog().findViewById(R.id.button02).performClick();
		phone.settle();
		Intent dial = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01088880005", dial.getDataString());
		phone.later(500);
		// After dialing, a reminder dialog appears; confirming it sends an SMS stored with type
		// "3" to the same rescue number.
		assertTrue(phone.texts().contains(app.getString(R.string.sms_remind)));
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		phone.waitFor("SMS to the rescue line", () -> row("sentSms", "type", "3") != null);
		assertEquals("01088880005", row("sentSms", "type", "3").optString("mobile"));
	}

	@Test
	public void complaintNeedsARemarkThenIsSentAndKept() {
		HomeActivity home = logIn("DEMOUSER", "000000");
		click(home, R.id.home_btn01);
		FeedbackActivity fb = phone.waitForScreen(FeedbackActivity.class);
		assertEquals("正通汽车北京4S店", text(fb, R.id.fb_shopname));
		// Committing with no remark is refused with a toast before anything is sent.
		click(fb, R.id.fb_commit);
		assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
		click(fb, R.id.fb_proposal_suggest);
		click(fb, R.id.fb_complaints_market);
		// Choosing the market target shows the market section, whose selection ends up as the
		// stored catalog.
		assertEquals(View.VISIBLE, fb.findViewById(R.id.fb_marketpart).getVisibility());
		type(fb, R.id.fb_edit, "销售顾问很热情");
		click(fb, R.id.fb_commit);
		waitToast("提交成功");
		phone.waitForScreen(HomeActivity.class);
		JSONObject c = row("complaints", "userId", "1");
		assertEquals("建议", c.optString("type"));
		assertEquals("销售", c.optString("complaintTarget"));
		assertEquals("服务质量", c.optString("catalog"));
		assertEquals("销售顾问很热情", c.optString("complaintDesc"));
		// A stored complaint is followed by an SMS of type "4" to the complaint number.
		phone.waitFor("SMS to the complaint line", () -> row("sentSms", "type", "4") != null);
		assertEquals("01088880006", row("sentSms", "type", "4").optString("mobile"));
	}

	@Test
	public void messagesAreCountedListedOpenedDeletedAndCleared() throws Exception {
		HomeActivity home = logIn("DEMOUSER", "000000");
		// Messages are put straight into the server store so that the message service finds them
		// on its next fetch.
		JSONArray msgs = phone.server.store.list("messages");
		msgs.put(new JSONObject().put("userId", "1").put("msgType", "1").put("msg", "发动机故障灯亮").put("pushTime", "06-01 08:00"));
		msgs.put(new JSONObject().put("userId", "1").put("msgType", "1").put("msg", "胎压异常").put("pushTime", "06-01 09:00"));
		msgs.put(new JSONObject().put("userId", "1").put("msgType", "19").put("msg", "救援车辆已出发").put("relationId", "55"));
		// One start command runs the service once. The badge must then count all three new
		// messages as unread, and a credits refresh must follow.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		phone.waitFor("unread badge", () -> text(home, R.id.home_txt_messagecount).equals("3"));
		phone.waitFor("credits refreshed", () -> phone.server.received.contains("getCredits"));

		click(home, R.id.home_message);
		MessageTypeListActivity types = phone.waitForScreen(MessageTypeListActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.listView1);
		// Type list row 0 counts the two type "1" messages, row 6 the one type "19" message; row 1
		// has none, so its badge is hidden.
		assertEquals("2", badge(typeList, 0));
		assertEquals("1", badge(typeList, 6));
		assertEquals("", badge(typeList, 1));
		// The long-click handler returns true and toasts the total and unread counts for the first
		// type.
		assertTrue(typeList.getOnItemLongClickListener().onItemLongClick(typeList, typeList.getAdapter().getView(0, null, typeList), 0, 0));
		assertEquals("消息总数:2  未读消息数:2", ShadowToast.getTextOfLatestToast());

		// Opening the rescue type and its first item starts the tracking map with the message's
		// relationId. Coming back clears the row 6 badge, because viewing marked it read.
		typeList.performItemClick(null, 6, 6);
		MessageListActivity rescue = phone.waitForScreen(MessageListActivity.class);
		ListView list = (ListView) rescue.findViewById(R.id.message_listview);
		list.performItemClick(null, 0, 0);
		assertEquals("55", started("SosTrackMapActivity").getStringExtra("relationId"));
		rescue.onBackPressed();
		phone.waitForScreen(MessageTypeListActivity.class);
		assertEquals("", badge(typeList, 6));

		typeList.performItemClick(null, 0, 0);
		MessageListActivity faults = phone.waitForScreen(MessageListActivity.class);
		list = (ListView) faults.findViewById(R.id.message_listview);
		assertTrue(phone.texts().contains("胎压异常"));
		assertTrue(phone.texts().contains("故障提醒"));
		// Long-clicking item 0 and choosing the first dialog item deletes that message. The
		// adapter count is expected to be one more than the single message left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		phone.settle();
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertFalse(phone.texts().contains("胎压异常"));
		// The right nav button clears all messages after confirmation. The list then shows the
		// empty text and the button hides.
		faults.getNavRightButton().performClick();
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		phone.settle();
		assertTrue(phone.texts().contains("没有提醒消息"));
		assertEquals(View.INVISIBLE, faults.getNavRightButton().getVisibility());
		faults.onBackPressed();
		phone.waitForScreen(MessageTypeListActivity.class);

		// With the device unbound, row 1 is refused with a toast instead of opening a list.
		MyApplication.setIsBindDevice("0");
		typeList.performItemClick(null, 1, 1);
		assertEquals("您没有绑定车机，不能查看车辆保养提醒", ShadowToast.getTextOfLatestToast());

		// Queries on a helper that was opened and then closed are expected to add up to zero.
		MessageDBHelper closed = new MessageDBHelper();
		closed.open(app);
		closed.close();
		assertEquals(0, closed.queryUnread() + closed.queryUnread("1") + closed.queryTypeCount("1"));
	}

	private static String badge(ListView list, int position) {
		// Builds a fresh row with a null convertView, so the badge reflects the adapter's current
		// data. A hidden count reads as "".
		View row = list.getAdapter().getView(position, null, list);
		TextView count = (TextView) row.findViewById(R.id.msgtype_num);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void settingsAboutAndHelp() throws Exception {
		HomeActivity home = logIn("DEMOUSER", "000000");
		click(home, R.id.home_btn04);
		SystemSettingActivity settings = phone.waitForScreen(SystemSettingActivity.class);
		assertEquals("当前版本：1.4", text(settings, R.id.version));
		ListView list = (ListView) settings.findViewById(R.id.list01);
		ListAdapter rows = list.getAdapter();
		// Row order is fixed: the indices clicked below depend on it.
		String[] names = { "车辆管理", "用户设置", "切换账号", "系统帮助", "短信分享", "邮件分享" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((SystemManageListRow) rows.getItem(i)).name);
		}
		String[] screens = { "VehicleManage", "UserInfoModifyActivity", "LogoutActivity" };
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			started(screens[i]);
		}
		// Row 4 hands an SMS to another app with the share text from preferences. The "?" default
		// means a missing preference matches only if the body is also "?".
		list.performItemClick(null, 4, 4);
		phone.settle();
		Intent sms = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(prefs().getString("smsMsg", "?"), sms.getStringExtra("sms_body"));
		// Row 3 is awaited as a real screen, since the three intents above were already taken by
		// started().
		list.performItemClick(null, 3, 3);
		UserHelpActivity help = phone.waitForScreen(UserHelpActivity.class);
		assertEquals(raw("syshelp"), text(help, R.id.shelp_txt));
		help.onBackPressed();
		settings = phone.waitForScreen(SystemSettingActivity.class);
		settings.onBackPressed();

		phone.waitForScreen(HomeActivity.class);
		click(home, R.id.home_btn03);
		UserAboutActivity about = phone.waitForScreen(UserAboutActivity.class);
		assertEquals("正通汽车北京4S店", text(about, R.id.shelp_companyname));
		assertEquals("正通汽车北京4S店提供新车销售、维修保养、二手车和租车服务。", text(about, R.id.shelp_companyintro));
		assertEquals(raw("companyintro"), text(about, R.id.shelp_companyinfo));
		assertEquals(raw("companyidea"), text(about, R.id.shelp_companyidea));
		assertEquals(raw("companyhonor"), text(about, R.id.shelp_companyhonor));
		click(about, R.id.shelp_companyname);
		started("ZtLocationMapActivity");
	}

	private static String raw(String name) throws Exception {
		// The path is relative to the working directory, so these tests must run from the module
		// root.
		return new String(Files.readAllBytes(Paths.get("src/main/res/raw/" + name + ".txt")), StandardCharsets.UTF_8);
	}

	@Test
	public void passwordChecksThenARealChangeThatTheNextLogInNeeds() throws Exception {
		logIn("DEMOUSER", "000000");
		UserInfoModifyActivity set = phone.open(UserInfoModifyActivity.class);
		assertEquals("demouser", text(set, R.id.set_username));
		// The mismatched auto-login name shows that a password change still updates the saved
		// auto-login password.
		prefs().edit().putString("autoname", "lisi").commit(); // as the binding wizard's sign-in leaves it
		int[] fields = { R.id.set_oldpw, R.id.set_newpw, R.id.set_newpwagain };
		// steps and toasts line up: an empty old password, an empty new password, an empty
		// confirmation, a new password under six characters, and a mismatched confirmation each
		// give their own toast.
		String[][] steps = { { "", "", "" }, { "000000", "", "" }, { "000000", "123", "" }, { "000000", "123", "123" },
				{ "000000", "654321", "654320" } };
		int[] toasts = { R.string.set_oldpassword, R.string.set_newpassword, R.string.set_newpasswordagain,
				R.string.passwordlesssix, R.string.twicenoequal };
		for (int s = 0; s < steps.length; s++) {
			for (int f = 0; f < fields.length; f++) {
				type(set, fields[f], steps[s][f]);
			}
			click(set, R.id.set_modifypw);
			assertEquals(app.getString(toasts[s]), ShadowToast.getTextOfLatestToast());
		}
		// All five checks fail locally, so no change request reaches the server.
		assertFalse(phone.server.received.contains("changePassword"));
		// The new password fields still hold "654321" from the last step once the confirmation is
		// set, so only the wrong old password is left, and the server refuses it.
		type(set, R.id.set_oldpw, "999999");
		type(set, R.id.set_newpwagain, "654321");
		click(set, R.id.set_modifypw);
		waitToast("原密码错误");
		type(set, R.id.set_oldpw, "000000");
		click(set, R.id.set_modifypw);
		// A successful change must reach the server store, the application state, preferences and
		// the single saved login row.
		phone.waitFor("password changed", () -> "654321".equals(phone.server.store.user("demouser").optString("password")));
		phone.waitFor("new password kept", () -> "654321".equals(MyApplication.getLogin_Password()));
		assertEquals("654321", prefs().getString("autopwd", ""));
		LoginUserDBHelper saved = new LoginUserDBHelper();
		saved.open(app);
		assertEquals(1, saved.getAllUsers().size());
		assertEquals("654321", saved.getAllUsers().get(0).getPassword());
		saved.close();

		// isLogout opens the login screen for a manual sign-in. The old password must now fail,
		// and the new one must succeed, which shows as the login activity finishing.
		LoginActivity login = phone.open(new Intent(app, LoginActivity.class).putExtra("isLogout", true));
		type(login, R.id.et_userName, "DEMOUSER");
		type(login, R.id.et_psw, "000000");
		click(login, R.id.btn_login);
		phone.waitFor("old password refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith(app.getString(R.string.tip_login_failed)));
		type(login, R.id.et_psw, "654321");
		click(login, R.id.btn_login);
		phone.waitFor("logged in again", () -> login.isFinishing());
	}

	@Test
	public void mobileAndResidentCityAreChangedThroughTheirChecksAndPickers() throws Exception {
		HomeActivity home = logIn("DEMOUSER", "000000");
		// Clearing the province forces the city picker to require a province first.
		MyApplication.setProvName("");
		UserInfoModifyActivity set = phone.open(UserInfoModifyActivity.class);
		type(set, R.id.set_mobleNo, "");
		click(set, R.id.set_modifyNum);
		assertEquals(app.getString(R.string.set_mobleNo), ShadowToast.getTextOfLatestToast());
		// Ten digits fail the mobile rule; eleven digits below pass and are saved on both sides.
		type(set, R.id.set_mobleNo, "1381111222");
		click(set, R.id.set_modifyNum);
		assertEquals(app.getString(R.string.mobile_rull_error), ShadowToast.getTextOfLatestToast());
		type(set, R.id.set_mobleNo, "13811112222");
		click(set, R.id.set_modifyNum);
		phone.waitFor("mobile kept", () -> "13811112222".equals(MyApplication.getMobilephone()));
		assertEquals("13811112222", phone.server.store.user("demouser").optString("mobilephone"));

		click(set, R.id.reCity);
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		click(set, R.id.reProv);
		pick(2, "广东");
		assertEquals("广东", text(set, R.id.tvProv));
		// Picking a province resets the city label, so saving before a city is picked gives a
		// toast.
		assertEquals("选择常驻城市", text(set, R.id.tvCity));
		click(set, R.id.set_modifyCity);
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		click(set, R.id.reCity);
		pick(1, "深圳");
		assertEquals("深圳", text(set, R.id.tvCity));
		// The count before saving lets the wait below detect a new home data load caused by the
		// city change.
		int loads = count("firstPageData");
		click(set, R.id.set_modifyCity);
		phone.waitFor("city kept", () -> "深圳".equals(MyApplication.getCityName()));
		assertEquals("广东", MyApplication.getProvName());
		JSONObject user = phone.server.store.user("demouser");
		assertEquals("440300", user.optString("cityId"));
		assertEquals("44", user.optString("provinceId"));
		phone.waitFor("home reloaded", () -> count("firstPageData") > loads);
	}

	/** Picks the row of the picker dialog on top once its list has loaded. */
	private void pick(int position, String name) {
		ListView list = (ListView) phone.dialog().findViewById(R.id.listview);
		phone.waitFor(name + " listed", () -> list.getAdapter().getCount() > position
				&& name.equals(((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_name)).getText().toString()));
		list.performItemClick(null, position, position);
		phone.settle();
	}

	private int count(String cmd) {
		// Counts every occurrence over an array copy of the received commands, since the same
		// command can be received more than once.
		int n = 0;
		for (String c : phone.server.received.toArray(new String[0])) {
			n += c.equals(cmd) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void hubsRouteToTheirScreens() {
		HomeActivity home = logIn("DEMOUSER", "000000");
		click(home, R.id.home_menber);
		HomeMemberAcitivity member = phone.waitForScreen(HomeMemberAcitivity.class);
		assertEquals("1200", text(member, R.id.h_member_mark));
		assertEquals("35", text(member, R.id.h_member_coin));
		hub(member, new int[] { R.id.h_menber_service, R.id.h_menber_history, R.id.h_menber_gift },
				"ReservationServiceActivity", "RepairHistoryActivity", "GiftExchangeActivity");
		// With objId empty, history routes to registration page 2.
		MyApplication.setObjId("");
		click(member, R.id.h_menber_history);
		assertEquals(2, started("RegisterActivity").getIntExtra("pagerItem", 0));
		// With membership also off, gift routes to page 1. Membership therefore governs the gift
		// cell even when objId is empty.
		MyApplication.setIsMember("0");
		click(member, R.id.h_menber_gift);
		assertEquals(1, started("RegisterActivity").getIntExtra("pagerItem", 0));
		click(member, R.id.back_button);
		phone.waitForScreen(HomeActivity.class);

		click(home, R.id.home_service);
		hub(phone.waitForScreen(HomeServiceActivity.class), new int[] { R.id.h_service_navigation, R.id.h_service_dealers,
				R.id.h_service_lease, R.id.h_service_renewal, R.id.h_service_violate },
				"RoutePlanActivity", "SellCarActivity", "RentCarActivity", "XubjsActivity", "PeccQueryActivity");
		// phone.top() is the service hub, whose reference was not kept.
		phone.top().onBackPressed();
		phone.waitForScreen(HomeActivity.class);
		click(home, R.id.home_info);
		hub(phone.waitForScreen(HomeInfoActivity.class), new int[] { R.id.h_info_info, R.id.h_info_activity,
				R.id.h_info_sales, R.id.h_info_used },
				"BrandsNewsAcitvity", "MarketingActivity", "VehicleTypeListActivity", "SecondHandCarActivity");
	}

	/**
	 * cells and screens pair by index. Extra screens are ignored, and fewer screens than cells
	 * throw an ArrayIndexOutOfBoundsException.
	 */
	private void hub(Activity hub, int[] cells, String... screens) {
		for (int i = 0; i < cells.length; i++) {
			click(hub, cells[i]);
			started(screens[i]);
		}
	}
}
