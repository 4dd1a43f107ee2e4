/*
 * Robolectric UI tests that drive the app through its screens and check both what it shows and
 * what reaches the test server. Several tests seed the server's store before logIn, so the first
 * page loaded already holds the extra rows. Every test runs in the same order: seed, logIn,
 * openFromHome to reach a screen, then act on lists through row and tapRow, which match visible
 * text. Paging is checked with scrollUntil and failNextPage, which count one footer row in the
 * adapter. Results are read back from the store's lists, such as sentSms, giftOrders,
 * repairBookings and credits.
 */
package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.ui.activity.BrandsNewsAcitvity;
import com.nordanor.app.ui.activity.GiftExchangeActivity;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.MailSearchActivity;
import com.nordanor.app.ui.activity.MallShopActivity;
import com.nordanor.app.ui.activity.MallShopDetailActivity;
import com.nordanor.app.ui.activity.MarketingActivity;
import com.nordanor.app.ui.activity.MarketingDetailsActivity;
import com.nordanor.app.ui.activity.ReservationServiceActivity;
import com.nordanor.app.ui.activity.ShowPicturesActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.ui.activity.main.HomeInfoActivity;
import com.nordanor.app.ui.activity.main.HomeMemberAcitivity;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs P1–P5: news and dealer activities, an article, gifts, maintenance booking, the mall. */
public class ShopTest extends AppTestBase {
	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void logIn(String name, String password) {
		phone.launch();
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_userName)).setText(name);
		((EditText) login.findViewById(R.id.et_psw)).setText(password);
		click(login, R.id.btn_login);
		phone.waitForScreen(HomeActivity.class);
		// Waits until shoppingPhone in the nordanor.xml preferences is non-empty, since the empty
		// default means it is not yet written, so no test starts acting before that value is
		// stored.
		phone.waitFor("phones", () -> !app.getSharedPreferences("nordanor.xml", 0).getString("shoppingPhone", "").isEmpty());
	}

	/** Opens a hub cell of home, then a cell of that hub. */
	private <T extends Activity> T openFromHome(int homeCell, Class<? extends Activity> hub, int hubCell, Class<T> screen) {
		// Clicks on whatever activity is on top, so callers must be on the home screen; each hop
		// waits for its screen before the next click.
		click(phone.top(), homeCell);
		click(phone.waitForScreen(hub), hubCell);
		return phone.waitForScreen(screen);
	}

	/**
	 * Depth-first walk that appends every non-empty text of v and its descendants to out and
	 * returns out; EditText and Button count too, as they extend TextView, and a null view adds
	 * nothing.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** The row of the list on screen that shows this text. */
	private View row(ListView list, String text) {
		// A ListView's children are only the rows laid out on screen, so this waits until one of
		// them holds the exact text; a row scrolled out of view is never found.
		phone.waitFor("row " + text, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
					return true;
				}
			}
			return false;
		});
		// No bound is needed while the rows stay as the wait saw them: the match it found stops
		// the loop at that child.
		for (int i = 0;; i++) {
			if (texts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
				return list.getChildAt(i);
			}
		}
	}

	private void tapRow(ListView list, String text) {
		View row = row(list, text);
		// Converts the on-screen row to its adapter position, which performItemClick needs; the
		// position is passed as the id as well.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
	}

	/** Scrolls the list to its last row and waits until the next page has come (rows + footer). */
	private void scrollUntil(ListView list, int rows) {
		// The adapter count includes one footer row, hence rows + 1. Example: a first page of 20
		// gives 21, so selecting 19, the last real row, asks for the next page. The loop then
		// waits until the count grows past 21, and repeats until all the rows are loaded.
		while (list.getAdapter().getCount() < rows + 1) {
			int before = list.getAdapter().getCount();
			list.setSelection(before - 2);
			phone.later(100);
			phone.waitFor("next page", () -> list.getAdapter().getCount() > before);
		}
	}

	/** The texts of every loaded row of a list. */
	private static List<String> titles(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Stops one short of the count to skip the footer, and builds each view afresh with
		// getView(i, null, list), so rows scrolled off screen are read too.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View v = list.getAdapter().getView(i, null, list);
			out.add(((TextView) v.findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Scrolls to the list's end while the server is down, then brings the server back and taps the footer's retry. */
	private void failNextPage(ListView list) throws Exception {
		// The greedy pattern drops everything up to the last colon, so an address ending in :8080
		// gives 8080; restarting on that same port keeps the app's requests going to it.
		int port = Integer.parseInt(phone.server.address().replaceAll(".*:", ""));
		phone.server.stop();
		list.setSelection(list.getAdapter().getCount() - 2);
		phone.later(100);
		// The failure text is looked for across the whole list, footer included.
		phone.waitFor("failed page", () -> texts(list, new ArrayList<String>()).toString().contains(app.getString(R.string.connect_failed)));
		phone.server.start(port);
		// The retry is only tapped here; callers wait for the page with scrollUntil.
		list.findViewById(R.id.btn_refresh).performClick();
	}

	private void waitForToast(String text) {
		// Compares the latest toast exactly; while no toast exists, equals on the expected text is
		// simply false, so the wait keeps polling.
		phone.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void ok() {
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
	}

	@Test
	public void dealerActivitiesSwitchStoreAndPageThroughThatStore() throws Exception {
		// Seeds 25 activities for store 20 under ids 90 to 924; with the activity that store
		// already shows, it holds 26, the count scrollUntil waits for below.
		for (int i = 0; i < 25; i++) {
			phone.server.store.list("news").put(new JSONObject().put("newsId", "9" + i).put("newsType", "2")
					.put("storeId", "20").put("storeName", "正通汽车上海浦东店").put("title", "上海活动" + i)
					.put("publishTime", "2024-01-01 08:00"));
		}
		logIn("DEMOUSER", "000000");
		MarketingActivity activities = openFromHome(R.id.home_info, HomeInfoActivity.class, R.id.h_info_activity,
				MarketingActivity.class);
		ListView list = (ListView) activities.findViewById(R.id.brandsnews_listview);
		row(list, "五一保养季 工时八折");
		// Two activities of the starting store plus the footer.
		assertEquals(3, list.getAdapter().getCount());

		activities.getNavRightButton().performClick();
		phone.waitFor("store picker", () -> phone.dialog() != null);
		tapRow((ListView) phone.dialog().findViewById(R.id.stickylistview), "正通汽车上海浦东店");
		row(list, "上海店开业酬宾");
		// A failed page followed by a retry must still end with every row once: 26 titles, none of
		// them from the store shown before the switch.
		failNextPage(list);
		scrollUntil(list, 26);
		List<String> titles = titles(list, R.id.brandsnews_listitem_title);
		assertEquals(26, titles.size());
		assertTrue(titles.contains("上海活动24"));
		assertFalse(titles.contains("五一保养季 工时八折"));
	}

	@Test
	public void dealerActivitiesOfAStorePickedWhileAPageLoadsAreThatStoresOnly() throws Exception {
		// Seeds 15 more activities for store 10, the store shown first, so that scrolling its list
		// below has a later page to ask for.
		for (int i = 0; i < 15; i++) {
			phone.server.store.list("news").put(new JSONObject().put("newsId", "8" + i).put("newsType", "2")
					.put("storeId", "10").put("storeName", "正通汽车北京4S店").put("title", "北京活动" + i)
					.put("publishTime", "2024-01-01 08:00"));
		}
		logIn("DEMOUSER", "000000");
		MarketingActivity activities = openFromHome(R.id.home_info, HomeInfoActivity.class, R.id.h_info_activity,
				MarketingActivity.class);
		ListView list = (ListView) activities.findViewById(R.id.brandsnews_listview);
		row(list, "五一保养季 工时八折");
		activities.getNavRightButton().performClick();
		// Opens the picker once and waits for the Shanghai row, so the store list has loaded
		// before the timed part below.
		row((ListView) phone.dialog().findViewById(R.id.stickylistview), "正通汽车上海浦东店");
		phone.dialog().dismiss();
		// Scrolling to row 8 and picking Shanghai both happen while this thread holds the store's
		// monitor, so the page asked for by the scroll and the store switch overlap.
		synchronized (phone.server.store) {
			list.setSelection(8);
			phone.run(300);
			activities.getNavRightButton().performClick();
			tapRow((ListView) phone.dialog().findViewById(R.id.stickylistview), "正通汽车上海浦东店");
		}
		row(list, "上海店开业酬宾");
		// Gives any late reply for store 10 time to arrive; the list must still hold only
		// Shanghai's single activity.
		phone.run(300);
		assertEquals(List.of("上海店开业酬宾"), titles(list, R.id.brandsnews_listitem_title));
	}

	@Test
	public void brandNewsOfTheCarsBrandOpenAnArticleWithItsPictures() throws Exception {
		logIn("DEMOUSER", "000000");
		BrandsNewsAcitvity news = openOfflineThenRetry(() -> openFromHome(R.id.home_info, HomeInfoActivity.class,
				R.id.h_info_info, BrandsNewsAcitvity.class));
		ListView list = (ListView) news.findViewById(R.id.brandsnews_listview);
		row(list, "ID.4 试驾体验");
		// Two articles of the car's brand plus the footer.
		assertEquals(3, list.getAdapter().getCount());

		tapRow(list, "全新帕萨特到店");
		MarketingDetailsActivity article = phone.waitForScreen(MarketingDetailsActivity.class);
		phone.waitFor("article", () -> phone.texts().contains("全新帕萨特到店"));
		// The body is shown indented with three tabs, and the publish time without its year.
		assertTrue(phone.texts().containsAll(List.of(app.getString(R.string.title_brandsnewsdetail), "大众汽车", "05-01 09:30",
				"\t\t\t即日起到店试驾有礼。")));
		LinearLayout content = (LinearLayout) article.findViewById(R.id.marketing_msgcontent_LinearLayout);
		List<ImageView> pictures = new ArrayList<ImageView>();
		// Only ImageView children of the body count as pictures; its text views are skipped.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ImageView) {
				pictures.add((ImageView) content.getChildAt(i));
			}
		}
		assertEquals(2, pictures.size());
		pictures.get(1).performClick();
		ShowPicturesActivity full = phone.waitForScreen(ShowPicturesActivity.class);
		// Tapping the second picture opens the viewer at 2 of 2, and the intent carries the whole
		// list, whose first entry is news1001a.png.
		assertEquals("2/2", ((TextView) full.findViewById(R.id.show_current_num_text)).getText().toString());
		assertTrue(full.getIntent().getStringArrayExtra("show_pictures")[0].endsWith("/files/news1001a.png"));
	}

	@Test
	public void giftExchangeSpendsCreditsAndRefusesTooFew() throws Exception {
		// A gift of store 10 whose score is written as 150.0; it must still be listed, after the
		// three gifts the server already has.
		phone.server.store.list("gifts").put(new JSONObject().put("giftId", "6").put("storeId", "10").put("giftName", "洗车券")
				.put("picUrl", "").put("needScore", "150.0").put("giftNum", "9"));
		logIn("DEMOUSER", "000000");
		GiftExchangeActivity gifts = openOfflineThenRetry(() -> openFromHome(R.id.home_menber, HomeMemberAcitivity.class,
				R.id.h_menber_gift, GiftExchangeActivity.class));
		ListView list = (ListView) gifts.findViewById(R.id.giftexchange_list);
		row(list, "车载充电器");
		assertEquals(List.of("车载充电器", "汽车香水", "行车记录仪", "洗车券"), titles(list, R.id.gistexchange_listitem_giftname));

		row(list, "车载充电器").findViewById(R.id.gistexchange_listitem_button).performClick();
		ok();
		waitForToast("预约兑换成功，客服稍后会电话与您确认！");
		JSONObject account = phone.server.store.find("credits", "userId", "1");
		// The exchange is only reserved: the account keeps its 1000 credits, and the service desk
		// gets one SMS.
		assertEquals("1000", account.getString("credits"));
		phone.waitFor("sms to the desk", () -> phone.server.store.list("sentSms").length() == 1);
		assertEquals("01088880007", phone.server.store.list("sentSms").getJSONObject(0).getString("mobile"));

		// Here the row itself is tapped instead of its button, and the confirm must then be
		// refused for too few credits.
		tapRow(list, "行车记录仪");
		ok();
		waitForToast("积分不足，您当前积分为1000");
		assertEquals("1000", account.getString("credits"));
		assertEquals(1, phone.server.store.list("giftOrders").length());
		// Waits half a second before checking that the refused exchange sent no second SMS.
		phone.run(500);
		assertEquals(1, phone.server.store.list("sentSms").length());
	}

	@Test
	public void giftPageThatFailedComesOnRetry() throws Exception {
		// With the three gifts the server already has, the 22 seeded here make 25 rows, the count
		// scrollUntil waits for.
		for (int i = 0; i < 22; i++) {
			phone.server.store.list("gifts").put(new JSONObject().put("giftId", "8" + i).put("storeId", "10")
					.put("giftName", "保养券" + i).put("picUrl", "").put("needScore", "100").put("giftNum", "9"));
		}
		logIn("DEMOUSER", "000000");
		GiftExchangeActivity gifts = openFromHome(R.id.home_menber, HomeMemberAcitivity.class, R.id.h_menber_gift,
				GiftExchangeActivity.class);
		ListView list = (ListView) gifts.findViewById(R.id.giftexchange_list);
		row(list, "车载充电器");
		failNextPage(list);
		scrollUntil(list, 25);
		assertTrue(titles(list, R.id.gistexchange_listitem_giftname).contains("保养券10"));
	}

	/**
	 * Confirming the date dialog opens a time dialog, so phone.dialog() is read again after
	 * settle; both pickers take the fields of c, seconds aside.
	 */
	private void pickTime(ReservationServiceActivity booking, Calendar c) {
		click(booking, R.id.ordertime_txt);
		DatePickerDialog date = (DatePickerDialog) phone.dialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		TimePickerDialog time = (TimePickerDialog) phone.dialog();
		time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
	}

	@Test
	public void maintenanceBookingIsCheckedAndKept() throws Exception {
		logIn("DEMOUSER", "000000");
		ReservationServiceActivity booking = openFromHome(R.id.home_menber, HomeMemberAcitivity.class,
				R.id.h_menber_service, ReservationServiceActivity.class);
		EditText name = (EditText) booking.findViewById(R.id.txt_name);
		// The name field starts filled in; clearing it must block the commit with a toast.
		assertEquals("张三", name.getText().toString());
		name.setText("");
		click(booking, R.id.btn_commit);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		name.setText("张三");

		Calendar c = Calendar.getInstance();
		// Two hours before now must be refused; adding three days afterwards gives a time about 70
		// hours ahead, which must be accepted.
		c.add(Calendar.HOUR_OF_DAY, -2);
		pickTime(booking, c);
		click(booking, R.id.btn_commit);
		assertEquals("预约时间应大于当前时间", ShadowToast.getTextOfLatestToast());

		c.add(Calendar.DATE, 3);
		pickTime(booking, c);
		// The field shows the chosen time to the minute in this pattern, and the same string is
		// what the server must keep.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
		assertEquals(time, ((TextView) booking.findViewById(R.id.ordertime_txt)).getText().toString());
		click(booking, R.id.rb_baoy);
		click(booking, R.id.btn_commit);
		ok();
		waitForToast("预约提交成功，请等待客服人员与您确认！");
		phone.waitForScreen(HomeMemberAcitivity.class);
		JSONObject kept = phone.server.store.list("repairBookings").getJSONObject(0);
		// rb_baoy is kept as type 0102; besides the name and time set here, the mobile, VIN and
		// store are filled in without the test typing them.
		assertEquals(List.of("0102", time, "张三", "13800000000", "LSVAA49J132047371", "10"), List.of(kept.getString("type"),
				kept.getString("time"), kept.getString("userName"), kept.getString("mobile"), kept.getString("vin"),
				kept.getString("storeId")));
		phone.waitFor("sms to the desk", () -> phone.server.store.list("sentSms").length() == 1);
	}

	@Test
	public void nonMemberPhonesTheServiceDeskInsteadOfBooking() throws Exception {
		logIn("lisi", "111111");
		ReservationServiceActivity booking = openFromHome(R.id.home_menber, HomeMemberAcitivity.class,
				R.id.h_menber_service, ReservationServiceActivity.class);
		// A non-member account is refused before any booking is sent.
		click(booking, R.id.btn_commit);
		assertEquals("您还没有身份验证，不支持网上申请预约，请您直接拨打电话进行预约！", ShadowToast.getTextOfLatestToast());

		click(booking, R.id.btn_phone);
		phone.settle();
		// The dial intent is the last one recorded in phone.external.
		Intent dial = phone.external.get(phone.external.size() - 1);
		assertEquals("tel:01088880002", dial.getDataString());
		// After dialling, a reminder dialog offers an SMS; confirming it sends one of type 1 to
		// the same desk number, and no booking is stored.
		phone.later(500);
		assertTrue(phone.texts().contains(app.getString(R.string.sms_remind)));
		ok();
		phone.waitFor("sms to the desk", () -> phone.server.store.list("sentSms").length() == 1);
		JSONObject sms = phone.server.store.list("sentSms").getJSONObject(0);
		assertEquals("01088880002", sms.getString("mobile"));
		assertEquals("1", sms.getString("type"));
		assertEquals(0, phone.server.store.list("repairBookings").length());
	}

	@Test
	public void mallFiltersByCategorySearchesWithinItAndDialsToBuy() throws Exception {
		JSONArray goods = phone.server.store.list("goods");
		// 25 spark plugs in category 2 and 25 car covers in category 1, all named with 原厂, so the
		// search below must filter by category rather than by name.
		for (int i = 0; i < 25; i++) {
			goods.put(new JSONObject().put("goodsId", "7" + i).put("storeId", "10").put("brandId", "1").put("picUrl", "")
					.put("categoryId", "2").put("goodsName", "原厂火花塞" + i).put("price", "50"));
			goods.put(new JSONObject().put("goodsId", "8" + i).put("storeId", "10").put("brandId", "1").put("picUrl", "")
					.put("categoryId", "1").put("goodsName", "原厂车衣" + i).put("price", "90"));
		}
		logIn("DEMOUSER", "000000");
		click(phone.top(), R.id.home_mall);
		MallShopActivity mall = phone.waitForScreen(MallShopActivity.class);
		ListView list = (ListView) mall.findViewById(R.id.listview);
		row(list, "原厂机油滤清器");
		// A page holds 20 goods plus the footer.
		assertEquals(20 + 1, list.getAdapter().getCount());
		assertTrue(titles(list, R.id.txt_price).contains("售价:--元"));

		// The category popup needs the category list, so the test waits until the server has
		// received that request before opening it.
		phone.waitFor("categories", () -> phone.server.received.contains("getGoodsCategoryList"));
		phone.run(200);
		mall.getNavRightButton().performClick();
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView1);
		tapRow(categories, "保养配件");
		row(list, "原厂空气滤清器");
		assertEquals("保养配件", mall.getNavRightButton().getText().toString());
		// After picking 保养配件, the first page again holds 20 goods, and a good of another category
		// such as 车载吸尘器 is gone.
		assertEquals(20 + 1, list.getAdapter().getCount());
		assertFalse(titles(list, R.id.txt_seriesname).contains("车载吸尘器"));

		((EditText) mall.findViewById(R.id.editText)).setText("原厂");
		click(mall, R.id.searchBtn);
		MailSearchActivity search = phone.waitForScreen(MailSearchActivity.class);
		// The 27 results are the 25 seeded spark plugs plus the two 原厂 goods of this category
		// shown earlier; no car cover may appear even though its name matches.
		phone.waitFor("count", () -> phone.texts().contains("共27条结果"));
		ListView found = (ListView) search.findViewById(R.id.listview);
		scrollUntil(found, 27);
		List<String> names = titles(found, R.id.txt_seriesname);
		assertEquals(27, names.size());
		assertFalse(names.toString().contains("车衣"));

		// Scrolls back to the top because row() only sees rows on screen.
		found.setSelection(0);
		phone.later(100);
		tapRow(found, "原厂机油滤清器");
		MallShopDetailActivity detail = phone.waitForScreen(MallShopDetailActivity.class);
		phone.waitFor("detail", () -> phone.texts().containsAll(List.of("501", "原厂机油滤清器", "68", "100")));
		click(detail, R.id.nav_btnright);
		phone.settle();
		// The detail's nav button dials the mall's number.
		assertEquals("tel:01088880003", phone.external.get(phone.external.size() - 1).getDataString());
	}
}
