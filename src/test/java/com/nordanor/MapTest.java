/*
 * Drives the app on the Robolectric phone through its map screens: the my-cars map with its list
 * and marker popup, live tracking, route planning and stepping, the rescue map opened from a
 * message, and the store map. Tests chain the helpers: logIn reaches the home screen, myCars goes
 * on to the car map once its list has rows, and tap, popup and buttons act on whichever car map is
 * open. Some tests first edit the replacement server's store so the app loads different data.
 * Every check follows a phone wait or settle, so main-thread work and screen changes have run
 * before anything is read.
 */
package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.nordanor.app.db.MessageDBHelper;
import com.nordanor.app.db.MessageInfo;
import com.nordanor.app.ui.activity.BaseCarMapActivity;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.MessageListActivity;
import com.nordanor.app.ui.activity.MySingleVehilceMapActivity;
import com.nordanor.app.ui.activity.MyVehicleDetailActivity;
import com.nordanor.app.ui.activity.MyVehicleMapAcivity;
import com.nordanor.app.ui.activity.RouteListActivity;
import com.nordanor.app.ui.activity.RoutePlanActivity;
import com.nordanor.app.ui.activity.SosTrackMapActivity;
import com.nordanor.app.ui.activity.UserAboutActivity;
import com.nordanor.app.ui.activity.ZtLocationMapActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.ui.activity.main.HomeConditionActivity;
import com.nordanor.app.ui.activity.main.HomeServiceActivity;
import com.nordanor.libs.map.Mark;
import com.zhengtong.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs M1–M4, M9–M11: my cars on the map, their popup, tracking, route planning, rescue and store maps. */
public class MapTest extends AppTestBase {
	/**
	 * Logs in with whatever the login form already holds and returns the home screen.
	 */
	private HomeActivity logIn() {
		phone.launch();
		// Moving the clock on 1000 ms lets the app's delayed start-up work run so the login form
		// can come up.
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		click(login, R.id.btn_login);
		HomeActivity home = phone.waitForScreen(HomeActivity.class);
		// Waiting until the server has received syncPushId keeps that post-login request from
		// landing in the middle of a test's own requests.
		phone.waitFor("push id synced", () -> phone.server.received.contains("syncPushId"));
		return home;
	}

	/**
	 * Calls the view's click handling directly, with no touch; a missing id gives a
	 * NullPointerException here.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The view must be an EditText, or the cast throws ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Home → vehicle condition → my cars, with the car list loaded. */
	private MyVehicleMapAcivity myCars() {
		click(logIn(), R.id.home_condition);
		click(phone.waitForScreen(HomeConditionActivity.class), R.id.h_condition_mycar);
		// The list fills only after the car data arrives, so the row count is polled rather than
		// read at once.
		MyVehicleMapAcivity map = phone.waitForScreen(MyVehicleMapAcivity.class);
		ListView list = map.findViewById(R.id.listview01);
		phone.waitFor("car list", () -> list.getAdapter().getCount() > 0);
		return map;
	}

	/** Taps a car's marker on the map, as a finger would. */
	private void tap(MyVehicleMapAcivity map, String objId) {
		MapView view = map.findViewById(R.id.mymapview);
		// The marker's geo position goes through the map projection to screen pixels, so the touch
		// lands on that marker.
		Point p = view.getProjection().toPixels(map.markLayer.getPoi(objId).getPosition(), null);
		// A down at 0 ms and an up at 10 ms on the same pixel form a tap; settle then runs the
		// work it posts, so the popup is current when read.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
		phone.settle();
	}

	private static Button popup(Activity map, int id) {
		// Casting to BaseCarMapActivity lets the same helper read the popup on both the all-cars
		// map and the single-car map.
		return ((BaseCarMapActivity) map).poupController.findViewById(id);
	}

	/** The numbers of the popup's buttons that show: "5" is 公开信息 alone. */
	private static String buttons(Activity map) {
		// Builds the 1-based indexes of visible buttons in order; for example, only Button02 and
		// Button03 shown gives "23", and none gives "".
		int[] ids = { R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05 };
		String out = "";
		for (int i = 0; i < ids.length; i++) {
			out += popup(map, ids[i]).getVisibility() == View.VISIBLE ? i + 1 : "";
		}
		return out;
	}

	@Test
	public void myCarsShowOnTheMapAndInTheList() {
		// The toast and the missing marker for car 103 show that cars without a position appear in
		// the list but not on the map.
		MyVehicleMapAcivity map = myCars();
		assertEquals("部分车辆暂时没有位置信息", ShadowToast.getTextOfLatestToast());
		ListView list = map.findViewById(R.id.listview01);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(phone.texts().containsAll(Arrays.asList("京A12345", " 运动", "黑色", "京B22222", " 静止")));
		assertNull(map.markLayer.getPoi("103"));
		assertEquals("京A12345 运动", map.markLayer.getPoi("100").getTitle());
		// The popup title at first load names the third car, not the first row.
		assertEquals("京C33333 离线", ((TextView) map.poupController.findViewById(R.id.tv_title)).getText().toString());

		// Row 3 is car 103, which has no position, so the click skips the map and goes straight to
		// the detail screen.
		list.performItemClick(null, 3, 3);
		assertEquals("没有位置信息,直接进入详细", ShadowToast.getTextOfLatestToast());
		MyVehicleDetailActivity detail = phone.waitForScreen(MyVehicleDetailActivity.class);
		assertEquals("103", detail.getIntent().getStringExtra("objId"));
		assertEquals("京D44444", detail.getIntent().getStringExtra("title"));
		// Finishing the detail screen returns to the map, because Phone drops the finished screen
		// and resumes the one below it.
		detail.onBackPressed();
		phone.waitForScreen(MyVehicleMapAcivity.class);

		// The detail button on the second row opens that car's detail; the title extra here is not
		// the plate shown in the list.
		list.getChildAt(1).findViewById(R.id.btn_vehicle_detail).performClick();
		detail = phone.waitForScreen(MyVehicleDetailActivity.class);
		assertEquals("101", detail.getIntent().getStringExtra("objId"));
		assertEquals("公司车", detail.getIntent().getStringExtra("title"));
	}

	@Test
	public void withNoCarPositionTheFirstCarsDetailOpens() throws Exception {
		// Clearing latitude and hasExtStatus on the first three car states before login leaves no
		// car with a position, since car 103 already has none.
		for (int i = 0; i < 3; i++) {
			phone.server.store.list("carStates").getJSONObject(i).put("latitude", 0).put("hasExtStatus", 0);
		}
		click(logIn(), R.id.home_condition);
		click(phone.waitForScreen(HomeConditionActivity.class), R.id.h_condition_mycar);
		// With no car to show, opening my cars lands on the first car's detail screen instead of
		// the map.
		MyVehicleDetailActivity detail = phone.waitForScreen(MyVehicleDetailActivity.class);
		assertTrue(ShadowToast.showedToast("暂无我的爱车位置信息"));
		assertEquals("100", detail.getIntent().getStringExtra("objId"));
		// Going back reaches the condition screen, so the map screen did not stay underneath.
		detail.onBackPressed();
		phone.waitForScreen(HomeConditionActivity.class);
	}

	@Test
	public void leavingMyCarsEndsItsPollingThread() {
		myCars().onBackPressed();
		// Polls every live JVM thread until none has a class name ending in
		// BaseCarMapActivity$MonitorThread, failing after the usual ten seconds.
		phone.waitFor("polling thread ended", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("BaseCarMapActivity$MonitorThread")));
	}

	@Test
	public void popupButtonsFollowOwnership() {
		MyVehicleMapAcivity map = myCars();
		// With no car chosen, only Button05 shows; clicking it opens the public-info dialog, and
		// OK closes it.
		assertEquals("5", buttons(map));
		popup(map, R.id.Button05).performClick();
		assertTrue(phone.texts().containsAll(Arrays.asList("公开信息", "出租车，电话叫车 96106")));
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();

		// An owned car shows Button01 to Button04, and its track button (Button02) is enabled.
		tap(map, "100");
		assertEquals("1234", buttons(map));
		assertTrue(popup(map, R.id.Button02).isEnabled());

		// Car 101 shows only Button02 and Button03, and Button03 opens its detail with tag 0.
		tap(map, "101");
		assertEquals("公司车 静止", ((TextView) map.poupController.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("23", buttons(map));
		popup(map, R.id.Button03).performClick();
		MyVehicleDetailActivity detail = phone.waitForScreen(MyVehicleDetailActivity.class);
		assertEquals("101", detail.getIntent().getStringExtra("objId"));
		assertEquals(0, detail.getIntent().getIntExtra("tag", -1));
	}

	@Test
	public void aCarRowWithAPositionOpensItsOwnMap() {
		MyVehicleMapAcivity map = myCars();
		((ListView) map.findViewById(R.id.listview01)).performItemClick(null, 1, 1);
		MySingleVehilceMapActivity single = phone.waitForScreen(MySingleVehilceMapActivity.class);
		assertTrue(phone.texts().containsAll(Arrays.asList("公司车", "公司车 静止")));
		assertEquals(single.markLayer.getPoi("101").getPosition(), ((MapView) single.findViewById(R.id.mymapview)).getMapCenter());
		assertNull(single.markLayer.getPoi("100"));
		assertEquals("23", buttons(single));
	}

	@Test
	public void trackingMovesTheCarAndSwitchingAsksFirst() throws Exception {
		phone.server.store.find("vehicles", "objId", "100").put("idName", "");
		MyVehicleMapAcivity map = myCars();
		tap(map, "100");
		popup(map, R.id.Button02).performClick();
		Mark car = map.markLayer.getPoi("100");
		// E6 values are micro-degrees: 116410000 is longitude 116.41, so the wait ends once the
		// first tracking fix has moved the marker.
		phone.waitFor("first fix", () -> car.getPosition().getLongitudeE6() == 116410000);
		assertEquals("京A12345 42km/h", car.getTitle());
		// Lets 8.5 s of real time pass so the tracking poll fetches again; the second fix at
		// 116.418 also becomes the map centre, so the map follows the car.
		phone.run(8500);
		phone.waitFor("second fix", () -> car.getPosition().getLongitudeE6() == 116418000);
		assertEquals("京A12345 55km/h", car.getTitle());
		assertEquals(car.getPosition(), ((MapView) map.findViewById(R.id.mymapview)).getMapCenter());

		// Tracking another car while one is tracked asks first; confirming stops tracking car 100,
		// whose title goes back to its state text.
		tap(map, "101");
		popup(map, R.id.Button02).performClick();
		assertTrue(phone.texts().contains("确定要取消跟踪京A12345来跟踪京B22222吗"));
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		assertEquals("京A12345 运动", car.getTitle());
		// While car 101 is tracked its Button02 reads cancel; clicking it stops tracking, and the
		// button reads track again.
		tap(map, "101");
		assertEquals(app.getString(R.string.cancel), popup(map, R.id.Button02).getText().toString());
		popup(map, R.id.Button02).performClick();
		tap(map, "101");
		assertEquals(app.getString(R.string.track), popup(map, R.id.Button02).getText().toString());
	}

	@Test
	public void aRouteIsPlannedSteppedAndListed() {
		click(logIn(), R.id.home_service);
		click(phone.waitForScreen(HomeServiceActivity.class), R.id.h_service_navigation);
		RoutePlanActivity plan = phone.waitForScreen(RoutePlanActivity.class);
		// An empty destination gives no route, and the list button on the right stays disabled.
		route(plan, "北京", "天安门", "天津", "");
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertFalse(plan.getNavRightButton().isEnabled());

		route(plan, "北京", "天安门", "天津", "天津站");
		// The first overlay on the map holds the route's steps; clicking next once per step ends
		// on the last step's title.
		RouteOverlay steps = (RouteOverlay) ((MapView) plan.findViewById(R.id.bmapView)).getOverlays().get(0);
		int last = steps.size() - 1;
		for (int i = 0; i <= last; i++) {
			click(plan, R.id.btn_next);
		}
		assertEquals(steps.getItem(last).getTitle(), ((TextView) plan.findViewById(R.id.map_Text)).getText().toString());
		// One previous click centres the map on the node before the last.
		click(plan, R.id.btn_pre);
		assertEquals(node(plan, last - 1), ((MapView) plan.findViewById(R.id.bmapView)).getMapCenter());

		plan.getNavRightButton().performClick();
		RouteListActivity list = phone.waitForScreen(RouteListActivity.class);
		ListView rows = list.findViewById(R.id.routeList);
		// The route list has one row per step, and its first row carries the first step's title.
		assertEquals(steps.size(), rows.getAdapter().getCount());
		assertEquals(steps.getItem(0).getTitle(), ((TextView) rows.getChildAt(0).findViewById(R.id.routename)).getText().toString());
	}

	@Test
	public void aNewRouteIsSteppedFromItsStart() {
		// Opened directly, without login, because planning needs no account.
		RoutePlanActivity plan = phone.open(RoutePlanActivity.class);
		route(plan, "北京", "天安门", "天津", "天津站");
		for (int i = 0; i < 7; i++) {
			click(plan, R.id.btn_next);
		}
		// After stepping seven times through one route, a new route starts again: one next click
		// centres on its node 1, not on a node carried over from the old position.
		route(plan, "北京", "天安门", "北京", "西单");
		click(plan, R.id.btn_next);
		assertEquals(node(plan, 1), ((MapView) plan.findViewById(R.id.bmapView)).getMapCenter());
	}

	@Test
	public void aTypedCityStaysWhenTheLocationComesIn() {
		RoutePlanActivity plan = phone.open(RoutePlanActivity.class);
		// The end city is typed before a fix at Shanghai's coordinates arrives; the fix fills only
		// the start city and leaves the typed end city as it is.
		type(plan, R.id.endcity, "天津");
		simulateFix(31.2304, 121.4737);
		phone.waitFor("located city", () -> ((EditText) plan.findViewById(R.id.startcity)).getText().toString().equals("上海市"));
		assertEquals("天津", ((EditText) plan.findViewById(R.id.endcity)).getText().toString());
	}

	private void route(RoutePlanActivity plan, String fromCity, String from, String toCity, String to) {
		// Fills the four fields, asks for a driving route, and settles so the search answer is
		// applied before the caller checks it.
		type(plan, R.id.startcity, fromCity);
		type(plan, R.id.start, from);
		type(plan, R.id.endcity, toCity);
		type(plan, R.id.end, to);
		click(plan, R.id.drive);
		phone.settle();
	}

	/**
	 * Returns the map point of step i on the route overlay; the overlay must already exist.
	 */
	private static GeoPoint node(RoutePlanActivity plan, int i) {
		MapView map = plan.findViewById(R.id.bmapView);
		return ((RouteOverlay) map.getOverlays().get(0)).getItem(i).getPoint();
	}

	@Test
	public void aRescueMessageOpensTheRescueVehiclesMap() {
		logIn();
		// Puts a type 19 rescue message with relationId 55 straight into the local message
		// database, so the list shows it without a push.
		MessageInfo m = new MessageInfo();
		m.user = "demouser";
		m.msgtype = 19;
		m.msgbody = "{\"msgType\":19,\"msg\":\"救援车辆已出发\",\"relationId\":\"55\"}";
		m.localtime = "06-01 12:00";
		MessageDBHelper db = new MessageDBHelper();
		db.open(app);
		db.insert(m);
		db.close();
		// The list is filtered by msgType, passed as the string "19".
		MessageListActivity messages = phone.open(new Intent(app, MessageListActivity.class).putExtra("msgType", "19"));
		((ListView) messages.findViewById(R.id.message_listview)).performItemClick(null, 0, 0);
		SosTrackMapActivity sos = phone.waitForScreen(SosTrackMapActivity.class);
		// The text shown comes from the server's rescue data, not from the stored message body
		// alone.
		phone.waitFor("rescue shown", () -> phone.texts().contains("救援车辆已出发，预计20分钟到达"));
		assertTrue(phone.texts().containsAll(Arrays.asList("京E55555", "王师傅", "13700000000")));
		sos.onBackPressed();
		phone.waitForScreen(MessageListActivity.class);
	}

	@Test
	public void aRescueMapWithoutTheServerSaysSo() {
		logIn();
		// The server stops after login, so the rescue map's fetch fails and it shows the
		// sospusherror text; going back reaches home, the screen it was opened from.
		phone.server.stop();
		Activity sos = phone.open(new Intent(app, SosTrackMapActivity.class).putExtra("relationId", "55"));
		phone.waitFor("error shown", () -> phone.texts().contains(app.getString(R.string.sospusherror)));
		sos.onBackPressed();
		phone.waitForScreen(HomeActivity.class);
	}

	@Test
	public void aboutOpensMyStoreOnTheMap() throws Exception {
		// Store 10 gets coordinates as strings; the map then centres on them in micro-degrees,
		// 39.084 becoming 39084000 and 117.2 becoming 117200000, at zoom 16.
		phone.server.store.find("stores", "storeId", "10").put("storelng", "117.200").put("storelat", "39.084");
		click(logIn(), R.id.home_btn03);
		click(phone.waitForScreen(UserAboutActivity.class), R.id.shelp_companyname);
		ZtLocationMapActivity store = phone.waitForScreen(ZtLocationMapActivity.class);
		MapView map = store.findViewById(R.id.bmapView);
		assertEquals(39084000, map.getMapCenter().getLatitudeE6());
		assertEquals(117200000, map.getMapCenter().getLongitudeE6());
		assertEquals(16, map.getZoomLevel());
		assertTrue(phone.texts().contains("正通汽车北京4S店"));
	}

}
