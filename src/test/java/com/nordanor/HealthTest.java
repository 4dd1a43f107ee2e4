/*
 * Drives the maintenance, repair history, vehicle check, trouble code, violation query and renewal
 * estimate screens through the phone and its server. It checks their texts, list rows and footers,
 * and the commands the server received. Most tests log in with a fixed account, open the condition
 * hub with the extras the home screen would pass, and tap through to the screen under test. List
 * contents are read by building each adapter row and joining its non-empty texts, and a further
 * page is requested by selecting the last position. Some tests change the server's stored data or
 * handlers first to steer what the screens receive.
 */
package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.ui.activity.HisMaintainActivity;
import com.nordanor.app.ui.activity.InsureWebActivity;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.MaintainActivity;
import com.nordanor.app.ui.activity.PeccQueryActivity;
import com.nordanor.app.ui.activity.PeccResultsActivity;
import com.nordanor.app.ui.activity.RepairHistoryActivity;
import com.nordanor.app.ui.activity.VehicleCheckDetailActivity;
import com.nordanor.app.ui.activity.VehicleExamEventActivity;
import com.nordanor.app.ui.activity.VehicleTroubleActivity;
import com.nordanor.app.ui.activity.VehicleTroubleHisActivity;
import com.nordanor.app.ui.activity.XubjsActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.ui.activity.main.HomeConditionActivity;
import com.nordanor.app.ui.activity.main.HomeMemberAcitivity;
import com.nordanor.app.ui.activity.main.HomeServiceActivity;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.net.ResponseHandler;
import com.nordanor.libs.view.MyEditText;
import com.nordanor.stub.Request;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs V1–V8: maintenance, repair history, checks, trouble codes, violation query, renewal estimate. */
public class HealthTest extends AppTestBase {
	/**
	 * Enters the name and password before tapping login. It returns only after the server has
	 * received syncPushId and the home screen is on top.
	 */
	private HomeActivity logIn(String name, String password) {
		phone.launch();
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_userName)).setText(name);
		((EditText) login.findViewById(R.id.et_psw)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		HomeActivity home = phone.waitForScreen(HomeActivity.class);
		phone.waitFor("push id synced", () -> phone.server.received.contains("syncPushId"));
		return home;
	}

	/** The condition hub as HomeActivity.startConditionActivity opens it. */
	private HomeConditionActivity condition() {
		logIn("DEMOUSER", "000000");
		// The extras hold the score, note, trouble code count, maintenance text, exam time and
		// result type the hub shows; open returns the hub once it is shown.
		Intent intent = new Intent(app, HomeConditionActivity.class).putExtra("examScore", "86").putExtra("examNote", "良好")
				.putExtra("tCodeNum", "2").putExtra("maintain", "保养正常").putExtra("examTime", "2025-03-02 09:00")
				.putExtra("examResultType", 1);
		return phone.open(intent);
	}

	private <T extends Activity> T tap(View v, Class<T> next) {
		// Clicks without settling, so the wait for the next screen alone covers the transition.
		v.performClick();
		return phone.waitForScreen(next);
	}

	private void waitForText(String text) {
		phone.waitFor(text, () -> phone.texts().contains(text));
	}

	/** The texts of each data row of a list, one string a row. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Footer rows at the end are left out by subtracting their count, while header rows are
		// kept. Each row's texts are taken depth first, skipping empty ones, and joined with
		// single spaces.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getAdapter().getView(i, null, list), texts);
			out.add(String.join(" ", texts));
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static String footer(ListView list) {
		// The footer is read at the last adapter position, so the list must end with a footer
		// holding tv_getover.
		View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) foot.findViewById(R.id.tv_getover)).getText().toString();
	}

	private void scrollToEnd(ListView list) {
		// Selecting the last position, the footer, is what makes the list ask for its next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		phone.later(100);
	}

	@Test
	public void maintenanceStatusFromTheConditionHub() {
		MaintainActivity screen = tap(condition().findViewById(R.id.h_condition_maintain), MaintainActivity.class);
		// Waits both for the status request and for the unknown placeholder to be gone, so the
		// values below come from the reply.
		phone.waitFor("status", () -> phone.server.received.contains("indVecMStatusList") && !phone.texts().contains(app.getString(R.string.unknow)));
		// newest maintenance 11500 km, every 5000 km, car at 12000 km
		assertEquals("12000公里", ((TextView) screen.findViewById(R.id.tv_cur_mileage)).getText().toString());
		// 11500 + 5000 − 12000 leaves 4500 km to go.
		assertEquals("4500公里", ((TextView) screen.findViewById(R.id.tv_remaind_maintain_miles)).getText().toString());
		assertEquals("正通汽车北京4S店", ((TextView) screen.findViewById(R.id.tv_maintain_4s)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.tv_remaind_maintain_days)).getText().toString().endsWith("天"));
	}

	@Test
	public void maintenanceHistoryPagesOnFromTheMaintenanceScreen() {
		MaintainActivity screen = tap(condition().findViewById(R.id.h_condition_maintain), MaintainActivity.class);
		HisMaintainActivity his = tap(screen.getNavRightButton(), HisMaintainActivity.class);
		ListView list = his.findViewById(R.id.lv_history);
		// The first page holds at least 10 rows. Selecting the end fetches the second page, for 12
		// rows in all, with exactly two indMaintainHisList requests.
		phone.waitFor("first page", () -> rows(list).size() >= 10);
		assertTrue(rows(list).get(0).contains("2024-12-10"));
		scrollToEnd(list);
		phone.waitFor("second page", () -> rows(list).size() == 12);
		assertTrue(rows(list).get(8).contains("路边快修店"));
		assertTrue(rows(list).get(11).contains("2024-01-10"));
		assertEquals(2, Collections.frequency(phone.server.received, "indMaintainHisList"));
	}

	@Test
	public void repairHistoryPagesToItsEnd() {
		HomeMemberAcitivity member = tap(logIn("DEMOUSER", "000000").findViewById(R.id.home_menber), HomeMemberAcitivity.class);
		RepairHistoryActivity screen = tap(member.findViewById(R.id.h_menber_history), RepairHistoryActivity.class);
		ListView list = screen.findViewById(R.id.repairh_list);
		phone.waitFor("first page", () -> rows(list).size() == 10);
		// The footer shows the pull-for-more note while pages remain and the no-more note after
		// the 13th row; rows from another store never appear.
		assertEquals("上拉显示更多！", footer(list));
		assertTrue(rows(list).get(0).startsWith("2024-12-16"));
		scrollToEnd(list);
		phone.waitFor("last page", () -> rows(list).size() == 13);
		assertEquals("无更多历史数据！", footer(list));
		assertFalse(String.join("", rows(list)).contains("其他门店"));
	}

	@Test
	public void checkPageShowsTheServersHtml() {
		VehicleCheckDetailActivity screen = tap(condition().findViewById(R.id.h_condition_condition), VehicleCheckDetailActivity.class);
		WebView web = screen.findViewById(R.id.webview);
		// The page's HTML arrives through loadDataWithBaseURL, which the WebView shadow records;
		// the wait ends once it holds the expected heading.
		phone.waitFor("page", () -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("实时车况"));
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("京A12345") && page.contains("蓄电池电压"));
	}

	@Test
	public void examEventsReplyLackingAGroupShowsWhatItRead() {
		// The handler replaces the exam event reply with only two groups, both empty. The footer
		// then shows the JSON error, yet each group read is still listed with the no-event row.
		phone.server.on("getVehicleExamEvent", r -> Request.ok(new JSONObject().put("power", new JSONArray()).put("chassis", new JSONArray())));
		VehicleExamEventActivity screen = tap(condition().findViewById(R.id.home_condition_mark_txt), VehicleExamEventActivity.class);
		ListView list = screen.findViewById(R.id.listview);
		phone.waitFor("parse error", () -> footer(list).equals(app.getString(R.string.errjsondata)));
		String none = app.getString(R.string.check_detail_error1);
		assertEquals(List.of("动力系统", none, "底盘系统", none), rows(list));
	}

	@Test
	public void examEventsGroupedWithCounts() {
		VehicleExamEventActivity screen = tap(condition().findViewById(R.id.home_condition_mark_txt), VehicleExamEventActivity.class);
		ListView list = screen.findViewById(R.id.listview);
		phone.waitFor("events", () -> rows(list).size() > 0);
		assertTrue(((TextView) screen.findViewById(R.id.checkexamnote)).getText().toString().contains("京A12345"));
		List<String> rows = rows(list);
		// Rows alternate group headers and their lines. Row 1 is the power group's count, row 4 is
		// the chassis header with the no-event row after it, and the second-to-last row is another
		// count.
		assertEquals("动力系统", rows.get(0));
		assertEquals("已检测到2项", rows.get(1));
		assertEquals("底盘系统", rows.get(4));
		assertEquals(app.getString(R.string.check_detail_error1), rows.get(5));
		assertEquals("已发现1项", rows.get(rows.size() - 2));
	}

	@Test
	public void troubleCodesFromTheCountThenTheirHistory() {
		VehicleTroubleActivity screen = tap(condition().findViewById(R.id.home_condition_troube_txt), VehicleTroubleActivity.class);
		ListView list = screen.findViewById(R.id.listview);
		phone.waitFor("codes", () -> rows(list).size() == 2);
		// Two codes are listed, the first P0301, along with the dealer's name and phone; the
		// history screen then lists four entries.
		assertTrue(rows(list).get(0).startsWith("P0301"));
		assertEquals("正通汽车北京4S店", ((TextView) screen.findViewById(R.id.agencyname)).getText().toString());
		assertEquals("01088880002", ((TextView) screen.findViewById(R.id.agencytel)).getText().toString());
		VehicleTroubleHisActivity his = tap(screen.getNavRightButton(), VehicleTroubleHisActivity.class);
		ListView hisList = his.findViewById(R.id.listview);
		phone.waitFor("history", () -> rows(hisList).size() == 4);
		assertTrue(rows(hisList).get(2).contains("2024-11-08 10:30:00"));
	}

	@Test
	public void emptyListsShowTheServersResult11Note() throws Exception {
		// With the store's repairs and the vehicle's trouble codes removed, both lists show the
		// server's note in the footer instead of rows, while the dealer details still show.
		phone.server.store.remove("repairs", "storeId", "10");
		phone.server.store.remove("troubleCodes", "objId", "100");
		HomeConditionActivity hub = condition();
		VehicleTroubleActivity trouble = tap(hub.findViewById(R.id.home_condition_troube_txt), VehicleTroubleActivity.class);
		ListView list = trouble.findViewById(R.id.listview);
		phone.waitFor("no codes", () -> footer(list).equals("当前车辆无故障码"));
		assertEquals("正通汽车北京4S店", ((TextView) trouble.findViewById(R.id.agencyname)).getText().toString());
		// The member screen is opened directly here, and then its history entry is tapped.
		phone.open(HomeMemberAcitivity.class).findViewById(R.id.h_menber_history).performClick();
		ListView repairs = phone.waitForScreen(RepairHistoryActivity.class).findViewById(R.id.repairh_list);
		phone.waitFor("no repairs", () -> footer(repairs).equals("暂无维保记录"));
	}

	private PeccQueryActivity violationForm(String user, String password) {
		HomeServiceActivity service = tap(logIn(user, password).findViewById(R.id.home_service), HomeServiceActivity.class);
		return tap(service.findViewById(R.id.h_service_violate), PeccQueryActivity.class);
	}

	private String field(Activity a, int id) {
		// The form fields are MyEditText wrappers whose text sits in an inner editText1.
		return ((EditText) a.findViewById(id).findViewById(R.id.editText1)).getText().toString();
	}

	@Test
	public void violationQueryPrefilledFromTheCarShowsNewestFirst() throws Exception {
		// Adds a violation with the same time as a seeded one, so both lead the newest-first list,
		// each without a ticket number.
		phone.server.store.list("violations").put(new JSONObject().put("plate", "京A12345").put("id", "v4")
				.put("when", "2025-02-14 18:30:00").put("where", "北京市海淀区学院路").put("why", "违反禁止标线指示"));
		PeccQueryActivity form = violationForm("DEMOUSER", "000000");
		phone.waitFor("city prefilled", () -> ((TextView) form.findViewById(R.id.city)).getText().toString().contains("北京"));
		// The plate field holds the car's plate without its first character.
		assertEquals("A12345", field(form, R.id.brandid));
		assertEquals("EA888123", field(form, R.id.enginNo));
		assertEquals("047371", field(form, R.id.vinNo));
		PeccResultsActivity results = tap(form.findViewById(R.id.searchPecc), PeccResultsActivity.class);
		ListView list = results.findViewById(R.id.pecc_list);
		phone.waitFor("violations", () -> rows(list).size() == 4);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("2025-02-14 星期五 18:30:00 单号 未知"));
		assertTrue(rows(list).get(1), rows(list).get(1).startsWith("2025-02-14 星期五 18:30:00 单号 未知"));
		assertTrue(rows(list).toString(), String.join(" ", rows(list)).contains("中关村大街")
				&& String.join(" ", rows(list)).contains("学院路"));
		assertTrue(rows(list).get(2).startsWith("2024-12-25"));
		assertTrue(rows(list).get(3).contains("单号 1101050012345678"));
	}

	@Test
	public void cityListComesFromTheFileCacheUntilTheServerHasANewerOne() throws Exception {
		violationForm("DEMOUSER", "000000");
		// The first opening downloads the city list and writes pecc.json. The second only checks
		// the version and reads the file, so city is requested once.
		phone.waitFor("download", () -> phone.server.received.contains("city"));
		assertTrue(new File(app.getFilesDir(), "pecc.json").length() > 0);
		phone.top().finish();
		phone.open(PeccQueryActivity.class);
		phone.waitFor("version check", () -> phone.server.received.contains("version"));
		waitForText("北京  北京");
		assertEquals(1, Collections.frequency(phone.server.received, "city"));
		phone.top().finish();
		// A newer lastModify on the server makes the next opening download the list again, giving
		// the second city request.
		phone.server.store.object("pecc").put("lastModify", "2026-01-01 00:00:00");
		phone.open(PeccQueryActivity.class);
		phone.waitFor("new download", () -> Collections.frequency(phone.server.received, "city") == 2);
	}

	@Test
	public void violationFormChecksItsInputAndTheCarsNumbers() throws Exception {
		JSONObject car = phone.server.store.find("vehicles", "objId", "100");
		// A plate whose first character matches no supported city gives the unsupported-city toast
		// on opening, and a search then gives the input error.
		car.put("lpno", "闽D12345");
		PeccQueryActivity form = violationForm("DEMOUSER", "000000");
		phone.waitFor("unsupported", () -> app.getString(R.string.nosupportcity).equals(ShadowToast.getTextOfLatestToast()));
		form.findViewById(R.id.searchPecc).performClick();
		assertEquals(app.getString(R.string.toast_input_err), ShadowToast.getTextOfLatestToast());
		form.finish();
		car.put("lpno", "京A12345");
		// With the plate cleared in MyApplication the form warns that no car was added. The fields
		// are then filled by hand with an engine number unlike the car's, and the server refuses
		// the query: the footer shows the failure text and no rows.
		MyApplication.setLpno("");
		form = phone.open(PeccQueryActivity.class);
		phone.waitFor("no car", () -> app.getString(R.string.has_not_add_car).equals(ShadowToast.getTextOfLatestToast()));
		form.findViewById(R.id.city).performClick();
		((ListView) phone.dialog().findViewById(R.id.stickylistview)).performItemClick(null, 0, 0);
		((MyEditText) form.findViewById(R.id.brandid)).setText("a12345");
		((MyEditText) form.findViewById(R.id.enginNo)).setText("EA888000");
		((MyEditText) form.findViewById(R.id.vinNo)).setText("047371");
		ListView list = tap(form.findViewById(R.id.searchPecc), PeccResultsActivity.class).findViewById(R.id.pecc_list);
		phone.waitFor("refused", () -> footer(list).equals("操作失败！"));
		assertEquals(0, rows(list).size());
	}

	@Test
	public void unsupportedCityOffersTheWebPage() {
		PeccQueryActivity form = violationForm("DEMOUSER", "000000");
		waitForText("北京  北京");
		// Row 4 of the city list is a city the form cannot query. Confirming the dialog opens the
		// web page, whose first child WebView loaded a peccancyIndex URL.
		form.findViewById(R.id.city).performClick();
		((ListView) phone.dialog().findViewById(R.id.stickylistview)).performItemClick(null, 4, 4);
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		InsureWebActivity web = phone.waitForScreen(InsureWebActivity.class);
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.weblayout)).getChildAt(0);
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("peccancyIndex"));
	}

	@Test
	public void renewalEstimateForTheChosenOptions() {
		HomeServiceActivity service = tap(logIn("DEMOUSER", "000000").findViewById(R.id.home_service), HomeServiceActivity.class);
		XubjsActivity screen = tap(service.findViewById(R.id.h_service_renewal), XubjsActivity.class);
		// Calculating with no price gives only the empty-price toast.
		screen.findViewById(R.id.xubjs_calculate).performClick();
		assertEquals(app.getString(R.string.xubjs_price_empty), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.xubjs_price)).setText("200000");
		// Row 1 of the seat dialog is the 9-seat option the estimate below uses.
		screen.findViewById(R.id.xubjs_seatnum).performClick();
		((ListView) phone.dialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
		screen.findViewById(R.id.xubjs_calculate).performClick();
		ListView list = screen.findViewById(R.id.xubjs_result);
		phone.waitFor("estimate", () -> rows(list).size() == 7);
		// 9 seats: compulsory 1100, damage 566+1.35%, third party 1270, passengers 9*50, theft 120+0.49%
		assertEquals("合计 7186.00元", rows(list).get(6));
		assertEquals("车上人员责任险 450.00元", rows(list).get(4));
	}

	@Test
	public void aCityListQueryThatIsNoAddressEndsInAnError() {
		List<String> errors = new ArrayList<String>();
		// Uses event id 90. onSuccess ignores replies, so only onError adds to errors, and the
		// wait ends only when the thread reports an error.
		new NetWorkThread("https://203.0.113.10:7999/peccancy/version", 90, new ResponseHandler() {
			@Override
			public void onSuccess(int eventId, String response) {
			}

			@Override
			public void onError(int eventId, String error) {
				errors.add(error);
			}
		}).getStart("appCode=zt app");
		phone.waitFor("the error", () -> !errors.isEmpty());
	}
}
