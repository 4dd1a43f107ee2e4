/*
 * Drives the vehicle detail, trip replay, vehicle file editor, fuel and statistics screens under
 * Robolectric through the shared phone and its server, then checks what the screens show, what
 * they send and what the server stores. Each test logs in through the login screen and opens a
 * screen either by the user's taps or by an intent. It then acts through helpers that click and
 * settle, pick dates and drop-down rows, or set field texts. Stored trips are shifted in time
 * before a screen opens, so that days counted from today hold data. Charts and dials are read by
 * drawing them into Canvas subclasses that record the calls.
 */
package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.nordanor.app.ui.activity.FuelConsumptionActivity;
import com.nordanor.app.ui.activity.HistoryMapActivity;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.MyVehcileBasicEdit;
import com.nordanor.app.ui.activity.MyVehicleDetailActivity;
import com.nordanor.app.ui.activity.MyVehicleInsurEdit;
import com.nordanor.app.ui.activity.MyVehicleSalesEdit;
import com.nordanor.app.ui.activity.StatisticsChartActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.ui.activity.main.HomeConditionActivity;
import com.nordanor.libs.view.DashView;
import com.nordanor.libs.view.DropDownBox;
import com.nordanor.libs.view.MyEditText;
import com.zhengtong.app.R;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs M5–M8: vehicle detail tabs, trip log and replay, vehicle file editors, fuel and statistics. */
public class DetailTest extends AppTestBase {
	/**
	 * Matches the stamps in the stored trips; move both parses and writes with it, so a shifted
	 * stamp keeps the same form.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Taps login without entering a name or password here, and returns only once HomeActivity is
	 * the screen on top.
	 */
	private HomeActivity logIn() {
		phone.launch();
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		login.findViewById(R.id.btn_login).performClick();
		return phone.waitForScreen(HomeActivity.class);
	}

	/** Home → vehicle condition → fuel, as the user goes. */
	private FuelConsumptionActivity openFuel() {
		// Each click settles before the next screen is awaited, so the hub is on top before its
		// fuel entry is tapped.
		click(logIn(), R.id.home_condition);
		click(phone.waitForScreen(HomeConditionActivity.class), R.id.h_condition_fuel);
		return phone.waitForScreen(FuelConsumptionActivity.class);
	}

	/** Moves the stored trips by whole days so that the first seeded day (2026-11-03) falls on day. */
	private void moveTrips(LocalDate day) throws Exception {
		// by is signed: a day five days after the seeded day gives 5, a day before it gives a
		// negative count, and the seeded day itself gives 0 and leaves every stamp unchanged.
		long by = ChronoUnit.DAYS.between(LocalDate.of(2026, 11, 3), day);
		// The objects are edited in place with no write back, so the shifted times reach only
		// later replies; this is why callers shift before opening a screen.
		JSONArray trips = phone.server.store.list("trips");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject t = trips.getJSONObject(i);
			t.put("startTime", move(t.getString("startTime"), by)).put("endTime", move(t.getString("endTime"), by));
			JSONArray points = t.getJSONArray("points");
			for (int k = 0; k < points.length(); k++) {
				// Each point is an array whose element 7 is its time stamp; put(7, ...) replaces
				// only that element.
				points.getJSONArray(k).put(7, move(points.getJSONArray(k).getString(7), by));
			}
		}
	}

	private static String move(String time, long days) {
		// A stamp not in the TIME pattern throws DateTimeParseException and fails the calling
		// test; "08:30:00" moved by 2 days stays 08:30:00 two days later, rolling over month and
		// year ends as LocalDateTime does.
		return LocalDateTime.parse(time, TIME).plusDays(days).format(TIME);
	}

	private MyVehicleDetailActivity openDetail(int hasExtStatus, int tag) {
		logIn();
		// The dashboard tests pass hasExtStatus 1, and the file tests pass tag 1 or 2 before
		// waiting for the file's texts without tapping a tab.
		Intent intent = new Intent(app, MyVehicleDetailActivity.class).putExtra("objId", "100").putExtra("title", "京A12345")
				.putExtra("hasExtStatus", hasExtStatus).putExtra("tag", tag);
		// settle lets the opening work finish before top() is cast, so the detail screen must be
		// on top by then or the cast throws.
		phone.open(intent);
		phone.settle();
		return (MyVehicleDetailActivity) phone.top();
	}

	private String text(Activity a, int id) {
		// The view with the id must be a TextView; a missing id gives a NullPointerException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int sent(String cmd) {
		int n = 0;
		// Counts over an array taken from received at this moment, so commands arriving during the
		// count are not seen; a match needs exact string equality.
		for (String c : phone.server.received.toArray(new String[0])) {
			n += c.equals(cmd) ? 1 : 0;
		}
		return n;
	}

	private void waitForToast(String text) {
		// Only the latest toast is compared, so once another toast replaces one with the text, the
		// wait no longer sees it.
		phone.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void click(Activity a, int id) {
		// performClick runs the listener at once; settle then lets any requests or screen changes
		// it started finish before the caller looks.
		a.findViewById(id).performClick();
		phone.settle();
	}

	/** The first view of the class (and with the text, when one is given) in the view's tree. */
	private static <T extends View> T find(View v, Class<T> cls, String... text) {
		// Checks the view itself before its children, so the search is depth first in child order.
		// With a text given, the view is cast to TextView, so a text with a class that is no
		// TextView throws ClassCastException.
		if (cls.isInstance(v) && (text.length == 0 || ((TextView) v).getText().toString().equals(text[0]))) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls, text);
			if (found != null) {
				return found;
			}
		}
		// Null when nothing matches; callers use the result directly, so a missing view shows up
		// as a NullPointerException.
		return null;
	}

	/** Picks a date in the date dialog a tap on the view opened, and confirms it. */
	private void pickDate(Activity a, int id, int year, int month, int day) {
		click(a, id);
		View dialog = phone.dialog().getWindow().getDecorView();
		// month is 1-based here while DatePicker wants it 0-based: pickDate(..., 2012, 7, 1) sets
		// index 6, which is July.
		find(dialog, DatePicker.class).updateDate(year, month - 1, day);
		// The confirm button is found by the app's confirm string, so a dialog whose button has
		// other text yields null here.
		find(dialog, Button.class, app.getString(R.string.confirm)).performClick();
		phone.settle();
	}

	/** Opens a drop-down box and, once its list holds the value, taps that row. */
	private void pick(Activity a, int id, String value) {
		click(a, id);
		// The drop-down is the latest popup window the application shadow recorded, so the click
		// above must have opened it.
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView1);
		// The rows may fill only after the popup shows, so the wait polls row until the value is
		// there.
		phone.waitFor("row " + value, () -> row(rows, value) != null);
		row(rows, value).performClick();
		phone.settle();
	}

	private static View row(ListView rows, String value) {
		// The list wraps the box's adapter in a HeaderViewListAdapter, which is unwrapped to reach
		// getValue.
		DropDownBox.DropDownListAdapter adapter = (DropDownBox.DropDownListAdapter) ((HeaderViewListAdapter) rows.getAdapter())
				.getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getValue(i).equals(value)) {
				// Builds a fresh row view for the first match and returns its linearLayout1 child,
				// the view the caller clicks; null means no row holds the value.
				return adapter.getView(i, null, rows).findViewById(R.id.linearLayout1);
			}
		}
		return null;
	}

	/**
	 * Sets the text on the MyEditText wrapper itself, with no settle afterwards.
	 */
	private void type(Activity a, int id, String text) {
		((MyEditText) a.findViewById(id)).setText(text);
	}

	private GeoPoint mapCentre() {
		// Waits until the replay screen is on top, then reads the centre of its map view.
		return ((MapView) phone.waitForScreen(HistoryMapActivity.class).findViewById(R.id.mymapview)).getMapCenter();
	}

	/**
	 * The first wait covers the live values arriving after the screen opens; the other tiles are
	 * read once the fuel value is there.
	 */
	@Test
	public void dashboardShowsTheLiveValues() {
		MyVehicleDetailActivity detail = openDetail(1, 0);
		phone.waitFor("live values", () -> text(detail, R.id.youhao).equals("油 耗:  8.2 L/100km"));
		assertEquals("里 程:  12000 公里", text(detail, R.id.licheng));
		assertEquals("水 温:  88 ℃", text(detail, R.id.shuiwen));
		assertEquals("电 压:  13.8 V", text(detail, R.id.dianya));
	}

	@Test
	public void dayTripLogGoesFromDayToDayButNotPastToday() throws Exception {
		// With the seeded first day two days ago, that day shows three trips totalling 49.2,
		// yesterday none, and today 32.5.
		moveTrips(LocalDate.now().minusDays(2));
		MyVehicleDetailActivity detail = openDetail(0, 0);
		phone.waitFor("today's trips", () -> text(detail, R.id.mile).equals("32.5"));
		List<String> texts = phone.texts();
		assertTrue(texts.containsAll(Arrays.asList("3.0", "9.2", "07:50 从：", "08:30 到：", "16.0 Km", "停留 9小时10分钟", "17:40 从：")));
		assertEquals(1, Collections.frequency(texts, "停留 9小时10分钟"));
		// preMonth and nextMonth step one day on this screen. One tap back reaches yesterday,
		// which has no trips and a mileage of "--".
		click(detail, R.id.preMonth);
		phone.waitFor("no trips", () -> phone.texts().contains("当日没有行车记录！"));
		assertEquals("--", text(detail, R.id.mile));
		click(detail, R.id.preMonth);
		phone.waitFor("three trips", () -> text(detail, R.id.mile).equals("49.2"));
		assertEquals(LocalDate.now().minusDays(2).toString(), text(detail, R.id.date));
		click(detail, R.id.nextMonth);
		click(detail, R.id.nextMonth);
		phone.waitFor("today again", () -> text(detail, R.id.mile).equals("32.5"));
		// The request count is taken before the step past today, so the equality below shows the
		// refused step sent no trackSegmentListWithTime.
		int asked = sent("trackSegmentListWithTime");
		click(detail, R.id.nextMonth);
		assertEquals("您选择的查询时间已超出当前日期范围！", ShadowToast.getTextOfLatestToast());
		assertEquals(LocalDate.now().toString(), text(detail, R.id.date));
		assertEquals(asked, sent("trackSegmentListWithTime"));
	}

	@Test
	public void replaysTheDayAndOneTripAndSharesItBySms() throws Exception {
		// With the seeded first day on today, today's trips total 49.2; the day replay and the
		// trip row both use them.
		moveTrips(LocalDate.now());
		MyVehicleDetailActivity detail = openDetail(0, 0);
		phone.waitFor("today's trips", () -> text(detail, R.id.mile).equals("49.2"));
		click(detail, R.id.mileLayout);
		// Centres are compared in E6 units with a tolerance of 2, i.e. two millionths of a degree.
		GeoPoint day = mapCentre();
		assertEquals(39946100, day.getLatitudeE6(), 2);
		assertEquals(116393750, day.getLongitudeE6(), 2);
		// Closes the day replay so the detail screen is on top again before a trip row is clicked.
		phone.top().finish();
		phone.settle();
		ListView trips = (ListView) detail.findViewById(R.id.recentTrack);
		// Clicks list position 1, the second trip, with a freshly built row view; its replay
		// centre differs in longitude from the whole day's.
		trips.performItemClick(trips.getAdapter().getView(1, null, trips), 1, 1);
		GeoPoint trip = mapCentre();
		assertEquals(116452750, trip.getLongitudeE6(), 2);
		// The right navigation button on the trip replay shares the trip; the resulting intent is
		// expected among the phone's external intents.
		click(phone.top(), R.id.nav_btnright);
		phone.waitFor("sms composer", () -> !phone.external.isEmpty());
		Intent sms = phone.external.get(0);
		assertEquals("smsto:", sms.getDataString());
		String today = LocalDate.now().toString();
		// The body joins the plate, the trip's start and end on today's date after the shift, and
		// the server's link for track 1.
		assertEquals("我的爱车京A12345在" + today + " 12:10:00至" + today + " 12:35:20的行车轨迹：" + phone.server.address()
				+ "/files/track/1", sms.getStringExtra("sms_body"));
	}

	@Test
	public void basicEditorChecksThePlateAndTheFileShowsWhatWasSaved() {
		// With tag 1 the file's texts appear with no tab tap; the insurer name marks them as
		// loaded.
		MyVehicleDetailActivity detail = openDetail(0, 1);
		phone.waitFor("vehicle file", () -> phone.texts().contains("中国平安保险"));
		click(detail, R.id.basic_edit);
		Activity edit = phone.waitForScreen(MyVehcileBasicEdit.class);
		// An empty plate gives the not-null toast. The next plate, with its letter after the
		// digits, is refused by the plate format check.
		type(edit, R.id.edit_basic_licensePlateNo, "");
		click(edit, R.id.nav_btnright);
		assertEquals(app.getString(R.string.vehicleIdnotnull), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_basic_licensePlateNo, "京12345A");
		click(edit, R.id.nav_btnright);
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		// A registration date earlier than the file's production time is refused on save; the
		// later date then passes.
		pickDate(edit, R.id.edit_basic_registTime, 2011, 1, 5);
		type(edit, R.id.edit_basic_licensePlateNo, "京B54321");
		click(edit, R.id.nav_btnright);
		assertEquals("车辆登记时间应该晚于生产时间！", ShadowToast.getTextOfLatestToast());
		pickDate(edit, R.id.edit_basic_registTime, 2012, 7, 1);
		type(edit, R.id.edit_basic_color, "白色");
		pick(edit, R.id.edit_basic_transmissionType, "手动(MT)");
		click(edit, R.id.nav_btnright);
		waitForToast(app.getString(R.string.savesucess));
		phone.waitForScreen(MyVehicleDetailActivity.class);
		phone.waitFor("saved file", () -> phone.texts().containsAll(Arrays.asList("京B54321", "白色", "手动(MT)", "2012-07-01")));
		// Exactly two vehicleProperty commands have reached the server by the time the saved file
		// is shown.
		assertEquals(2, sent("vehicleProperty"));
	}

	/**
	 * Runs at hdpi, so the needle's laid-out size of 13 by 135 is in that density's pixels.
	 */
	@Test
	@Config(qualifiers = "hdpi")
	public void dashboardNeedlesTakeTheirSizeAndStopAtTheLastSpeed() throws Exception {
		MyVehicleDetailActivity detail = openDetail(1, 0);
		View needle = find(detail.findViewById(R.id.mkh), DashView.class).getChildAt(0);
		phone.waitFor("needle laid out", () -> needle.getHeight() > 0);
		assertEquals("13x135", needle.getWidth() + "x" + needle.getHeight());
		// A dial built with start angle -120 is driven directly: speed 60, then after 200 ms speed
		// 30, which is drawn at -90.
		DashView dial = new DashView(detail, -120);
		dial.setSpeed(60);
		Thread.sleep(200);
		dial.setSpeed(30);
		// highest keeps the largest angle seen while the needle moves. Since it must end at -90,
		// the needle never swung past the last speed toward the earlier, higher one.
		float[] highest = { -120 };
		phone.waitFor("needle at -90", () -> {
			highest[0] = Math.max(highest[0], angle(dial));
			return angle(dial) == -90f;
		});
		assertEquals(-90f, highest[0], 0);
	}

	/** The angle the dial's needles are drawn at. */
	private static float angle(DashView dial) {
		// Keeps the degrees of the last rotate call; a draw that never rotates leaves 0.
		float[] angle = { 0 };
		dial.draw(new Canvas() {
			@Override
			public void rotate(float degrees) {
				angle[0] = degrees;
			}
		});
		return angle[0];
	}

	/**
	 * The custom displacement field keeps one number with one decimal: whatever each append keeps,
	 * "1", "2", ".", "55", "5", "3", "9.9" end as "12.5".
	 */
	@Test
	public void basicEditorCustomDisplacementTakesOneNumberWithOneDecimal() {
		MyVehicleDetailActivity detail = openDetail(0, 1);
		phone.waitFor("vehicle file", () -> phone.texts().contains("中国平安保险"));
		click(detail, R.id.basic_edit);
		Activity edit = phone.waitForScreen(MyVehcileBasicEdit.class);
		// The brand field's text size must equal a plain TextView's default size.
		assertEquals(new TextView(edit).getTextSize(), ((TextView) edit.findViewById(R.id.edit_basic_brandName)).getTextSize(), 0);
		phone.waitFor("saved displacement", () -> text(edit, R.id.edit_basic_engineDisplacement).equals("1.8T"));
		pick(edit, R.id.edit_basic_engineDisplacement, "自定义");
		Editable input = ((EditText) phone.dialog().findViewById(R.id.et_input).findViewById(R.id.editText1)).getText();
		for (String typed : new String[] { "1", "2", ".", "55", "5", "3", "9.9" }) {
			input.append(typed);
		}
		assertEquals("12.5", input.toString());
		// The field is set to "1." and then loses its first character, leaving "."; confirming
		// that leaves the displacement showing unset.
		View dialog = phone.dialog().getWindow().getDecorView();
		((MyEditText) dialog.findViewById(R.id.et_input)).setText("1.");
		((EditText) dialog.findViewById(R.id.et_input).findViewById(R.id.editText1)).getText().delete(0, 1);
		dialog.findViewById(R.id.alert_dialog_OkBtn).performClick();
		assertEquals("未设置", text(edit, R.id.edit_basic_engineDisplacement));
	}

	/**
	 * Changing the brand resets the model to the new brand's first model and the displacement to
	 * unset, and saving stores the unset displacement.
	 */
	@Test
	public void basicEditorPicksBrandThenModelThenDisplacement() {
		MyVehicleDetailActivity detail = openDetail(0, 1);
		phone.waitFor("vehicle file", () -> phone.texts().contains("中国平安保险"));
		click(detail, R.id.basic_edit);
		Activity edit = phone.waitForScreen(MyVehcileBasicEdit.class);
		phone.waitFor("saved model and displacement", () -> text(edit, R.id.edit_basic_productName).equals("帕萨特")
				&& text(edit, R.id.edit_basic_engineDisplacement).equals("1.8T"));
		assertEquals("大众", text(edit, R.id.edit_basic_brandName));
		pick(edit, R.id.edit_basic_brandName, "丰田");
		phone.waitFor("toyota models", () -> text(edit, R.id.edit_basic_productName).equals("凯美瑞"));
		assertEquals(app.getString(R.string.no_setvalue), text(edit, R.id.edit_basic_engineDisplacement));
		click(edit, R.id.nav_btnright);
		phone.waitForScreen(MyVehicleDetailActivity.class);
		phone.waitFor("displacement cleared with the brand", () -> phone.texts().contains("丰田")
				&& text(detail, R.id.basic_engineDisplacement).equals(app.getString(R.string.no_setvalue)));
		click(detail, R.id.basic_edit);
		Activity again = phone.waitForScreen(MyVehcileBasicEdit.class);
		phone.waitFor("saved brand", () -> text(again, R.id.edit_basic_brandName).equals("丰田"));
		// A displacement is picked, then the model changes, then a displacement is picked again,
		// so the saved one is chosen after the model. The file shows it as "1.6 L", with a space
		// the option lacks.
		pick(again, R.id.edit_basic_engineDisplacement, "2.5L");
		pick(again, R.id.edit_basic_productName, "卡罗拉");
		pick(again, R.id.edit_basic_engineDisplacement, "1.6L");
		click(again, R.id.nav_btnright);
		waitForToast(app.getString(R.string.savesucess));
		phone.waitForScreen(MyVehicleDetailActivity.class);
		phone.waitFor("saved file", () -> phone.texts().containsAll(Arrays.asList("丰田", "卡罗拉", "1.6 L")));
		click(detail, R.id.basic_edit);
		// Reopening the editor must offer the saved displacement again; pick waits until its row
		// is in the list.
		pick(phone.waitForScreen(MyVehcileBasicEdit.class), R.id.edit_basic_engineDisplacement, "1.6L");
	}

	@Test
	public void salesEditorSavesAFileThatLacksAField() throws Exception {
		// Removing salerStaff from the object find returns, and later reading saleContractNo from
		// it, both act on the file the server replies with and updates.
		JSONObject file = phone.server.store.find("vehicleProperties", "objId", "100");
		file.getJSONObject("salesProperty").remove("salerStaff");
		MyVehicleDetailActivity detail = openDetail(0, 1);
		phone.waitFor("vehicle file", () -> phone.texts().contains("正通汽车北京4S店"));
		click(detail, R.id.sales_edit);
		Activity edit = phone.waitForScreen(MyVehicleSalesEdit.class);
		type(edit, R.id.edit_sales_saleContractNo, "ZT2013010005");
		click(edit, R.id.nav_btnright);
		waitForToast(app.getString(R.string.savesucess));
		// Reads the saved contract number from the same stored object the save updated.
		assertEquals("ZT2013010005", file.getJSONObject("salesProperty").getString("saleContractNo"));
	}

	@Test
	public void theDetailTabsWorkAfterARotation() {
		// Opens with hasExtStatus 1 and tag 2, then rotates; the recreated activity that rotate
		// returns is the one used afterwards.
		openDetail(1, 2);
		MyVehicleDetailActivity detail = (MyVehicleDetailActivity) phone.rotate();
		phone.waitFor("vehicle file", () -> phone.texts().contains("中国平安保险"));
		click(detail, R.id.basic_edit);
		type(phone.waitForScreen(MyVehcileBasicEdit.class), R.id.edit_basic_color, "白色");
		click(phone.top(), R.id.nav_btnright);
		waitForToast(app.getString(R.string.savesucess));
		phone.waitForScreen(MyVehicleDetailActivity.class);
		phone.waitFor("saved file", () -> phone.texts().contains("白色"));
	}

	/**
	 * A second detail screen for the same vehicle, opened without hasExtStatus or tag and then
	 * closed, must leave the first screen's tab indicator working.
	 */
	@Test
	public void aSecondDetailScreenLeavesTheFirstsTabs() {
		MyVehicleDetailActivity first = openDetail(1, 0);
		phone.open(new Intent(app, MyVehicleDetailActivity.class).putExtra("objId", "100").putExtra("title", "京A12345"));
		phone.settle();
		phone.top().finish();
		phone.settle();
		// The tab is found by its label under the indicator and clicked directly.
		find(first.findViewById(R.id.indicator), TextView.class, "车辆档案").performClick();
		phone.waitFor("vehicle file", () -> phone.texts().contains("中国平安保险"));
	}

	@Test
	public void salesEditorChecksItsFieldsAndSaves() {
		MyVehicleDetailActivity detail = openDetail(0, 1);
		phone.waitFor("vehicle file", () -> phone.texts().contains("中国平安保险"));
		click(detail, R.id.sales_edit);
		Activity edit = phone.waitForScreen(MyVehicleSalesEdit.class);
		type(edit, R.id.edit_sales_salerVendor, "");
		click(edit, R.id.nav_btnright);
		assertEquals(app.getString(R.string.salerVendornotnull), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_sales_salerVendor, "正通汽车天津4S店");
		type(edit, R.id.edit_sales_saleContractNo, "");
		click(edit, R.id.nav_btnright);
		assertEquals(app.getString(R.string.saleContractNonotnull), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_sales_saleContractNo, "ZT2013010005");
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		pickDate(edit, R.id.edit_sales_saleTime, tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth());
		// A sale date after today is refused as soon as it is picked, and the field keeps the
		// stored date.
		assertEquals("车辆购买时间应该早于当前时间！", ShadowToast.getTextOfLatestToast());
		assertEquals("2012-06-01", text(edit, R.id.edit_sales_saleTime));
		pickDate(edit, R.id.edit_sales_saleTime, 2013, 1, 5);
		pick(edit, R.id.edit_sales_payByLoan, "是");
		click(edit, R.id.nav_btnright);
		waitForToast(app.getString(R.string.savesucess));
		phone.waitForScreen(MyVehicleDetailActivity.class);
		phone.waitFor("saved file", () -> phone.texts().containsAll(Arrays.asList("正通汽车天津4S店", "ZT2013010005", "2013-01-05", "是")));
	}

	@Test
	public void insuranceEditorOffersTheInsurersAndChecksTheDates() {
		MyVehicleDetailActivity detail = openDetail(0, 1);
		phone.waitFor("vehicle file", () -> phone.texts().contains("中国平安保险"));
		click(detail, R.id.insur_edit);
		Activity edit = phone.waitForScreen(MyVehicleInsurEdit.class);
		assertEquals("中国平安保险", text(edit, R.id.edit_insur_insuranceVendor));
		pick(edit, R.id.edit_insur_insuranceVendor, "太平洋保险");
		// A due date before the policy's start is refused on save; a later one then saves along
		// with the new policy number.
		pickDate(edit, R.id.edit_insur_dueTime, 2026, 1, 1);
		click(edit, R.id.nav_btnright);
		assertEquals("保单到期日期应该晚于生效日期！", ShadowToast.getTextOfLatestToast());
		pickDate(edit, R.id.edit_insur_dueTime, 2027, 12, 31);
		type(edit, R.id.edit_insur_policyNo, "CP2026123");
		click(edit, R.id.nav_btnright);
		waitForToast(app.getString(R.string.savesucess));
		phone.waitForScreen(MyVehicleDetailActivity.class);
		phone.waitFor("saved file", () -> phone.texts().containsAll(Arrays.asList("太平洋保险", "2027-12-31", "CP2026123")));
	}

	@Test
	public void monthFuelAnalysisShowsBarsAndTexts() throws Exception {
		// Puts the seeded first day on the 1st of this month, so the month figures below count the
		// seeded trips.
		moveTrips(LocalDate.now().withDayOfMonth(1));
		FuelConsumptionActivity fuel = openFuel();
		phone.waitFor("month figures", () -> text(fuel, R.id.odometer).equals("81.7 KM"));
		assertEquals("24.8 KM/H", text(fuel, R.id.avgSpeed));
		assertEquals("3.3 小时", text(fuel, R.id.runningTime));
		assertEquals("7.7 升", text(fuel, R.id.monthFuel));
		// 7.7 litres at 7.80 per litre is 60.06.
		assertEquals("60.06 元", text(fuel, R.id.monthFuelFee));
		assertEquals("当前油价：7.80 元/升", text(fuel, R.id.fuelPrice));
		View all = fuel.findViewById(R.id.gfyhprogressbar);
		View month = fuel.findViewById(R.id.bcpjyhprogressbar);
		// drawn collects the texts each bar draws: 8.8 for all time and 9.4 for the month.
		assertTrue(drawn(all).contains("8.8"));
		assertTrue(drawn(month).contains("9.4"));
		// Widths scale with the values: a month bar of 94 px gives an all-time bar of 88 px,
		// within 1 px.
		assertEquals(month.getLayoutParams().width * 8.8 / 9.4, all.getLayoutParams().width, 1);
	}

	@Test
	public void statisticsChartTheMonthsDays() throws Exception {
		moveTrips(LocalDate.now().withDayOfMonth(1));
		click(openFuel(), R.id.nav_btnright);
		StatisticsChartActivity stats = phone.waitForScreen(StatisticsChartActivity.class);
		phone.waitFor("average", () -> phone.texts().contains("9.4 L/100KM"));
		List<Float> line = chart(stats, R.id.hkmFuelChartContainer);
		assertEquals(4, line.size()); // the month's two days, then its highest and its lowest
		// Indexes 2 and 3 must repeat the larger and the smaller of the two day points, within
		// 0.01 px.
		assertEquals(Math.max(line.get(0), line.get(1)), line.get(2), 0.01);
		assertEquals(Math.min(line.get(0), line.get(1)), line.get(3), 0.01);
		find(stats.findViewById(R.id.indicator), TextView.class, "耗油总量").performClick();
		phone.settle();
		assertTrue(phone.texts().containsAll(Arrays.asList("7.7 L", "3.9 L", "60.1 元")));
		List<Float> bars = chart(stats, R.id.fuelChartContainer);
		// Bar heights are in proportion to each day's fuel: the first bar is 4.7/3.0 times the
		// third, and the second, with no fuel, has zero height.
		assertEquals(4.7 / 3.0, bars.get(0) / bars.get(2), 0.01);
		assertEquals(0, bars.get(1), 0);
		// As in the day log, the count is taken before the refused step past this month, to show
		// that no vehicleSummary was sent.
		int asked = sent("vehicleSummary");
		click(stats, R.id.nextMonth);
		assertEquals("您选择的查询时间已超出当前月份范围！", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, sent("vehicleSummary"));
		click(stats, R.id.preMonth);
		// The previous month's chart draws day + 1 values, where day is the day of month 14 days
		// before the 1st. If that day is the 17th, 18 values are drawn and index 16, that day, is
		// above zero.
		int day = LocalDate.now().withDayOfMonth(1).minusDays(14).getDayOfMonth();
		phone.waitFor("last month", () -> chart(stats, R.id.fuelChartContainer).size() == day + 1);
		assertTrue(chart(stats, R.id.fuelChartContainer).get(day - 1) > 0);
		click(stats, R.id.preMonth);
		// Two months back there is no data: the toast shows and the first drawn value is 0.
		waitForToast("暂无该月份统计数据");
		assertEquals(0, chart(stats, R.id.fuelChartContainer).get(0), 0);
		click(stats, R.id.date);
		DatePickerDialog picker = (DatePickerDialog) phone.dialog();
		int year = LocalDate.now().getYear() - 1;
		// updateDate takes a 0-based month, so 1 is February and the date text becomes the year
		// followed by -02; the wait lasts until the dialog is gone.
		picker.getDatePicker().updateDate(year, 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.waitFor("the month's reply", () -> phone.dialog() == null);
		assertEquals(year + "-02", text(stats, R.id.date));
	}

	/** The heights of the bars, or of the points above the chart's foot, that the chart in the container draws. */
	private List<Float> chart(Activity a, int container) {
		// Every drawn item is cast to Float, so the chart in the container must draw no text.
		List<Float> heights = new ArrayList<Float>();
		for (Object o : drawn(find(a.findViewById(container), GraphicalView.class))) {
			heights.add((Float) o);
		}
		return heights;
	}

	/** What a view draws: its texts, and the heights of its rectangles and of its circles above its foot. */
	private static List<Object> drawn(View view) {
		// Rectangles give bottom minus top, and circles give the view's height minus y, so a point
		// on the bottom edge reads 0; texts are added as String in draw order.
		List<Object> out = new ArrayList<Object>();
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.add(text);
			}

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				out.add(bottom - top);
			}

			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				out.add(view.getHeight() - y);
			}
		});
		return out;
	}
}
