/*
 * Drives the catalogue-side flows end to end on the shared phone. Each test logs in or opens a
 * screen, taps and types by view id, then waits on screen state or on what the server received. It
 * asserts on list rows, toasts, dialled intents and records the server store kept. List contents
 * are read through each adapter, with a row flattened to its non-empty texts joined by "|", and a
 * row is found or tapped by one of those texts. The navigation helpers chain: logIn comes first,
 * toSeries builds on it, and toStyle builds on toSeries.
 */
package com.nordanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.ui.activity.BrandStoreListActivity;
import com.nordanor.app.ui.activity.BuyCarCalculateActivity;
import com.nordanor.app.ui.activity.LoginActivity;
import com.nordanor.app.ui.activity.MySingleVehilceMapActivity;
import com.nordanor.app.ui.activity.OrderCarDriveActivity;
import com.nordanor.app.ui.activity.RentCarActivity;
import com.nordanor.app.ui.activity.RentCarDetailActivity;
import com.nordanor.app.ui.activity.SecondHandCarActivity;
import com.nordanor.app.ui.activity.SecondHandCarDetailActivity;
import com.nordanor.app.ui.activity.SellCarActivity;
import com.nordanor.app.ui.activity.ShowPicturesActivity;
import com.nordanor.app.ui.activity.VehicleSearchActivity;
import com.nordanor.app.ui.activity.VehicleStyleDetailActivity;
import com.nordanor.app.ui.activity.VehicleStyleImagePagerActivity;
import com.nordanor.app.ui.activity.VehicleStyleListActivity;
import com.nordanor.app.ui.activity.VehicleTypeListActivity;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.ui.activity.main.HomeConditionActivity;
import com.nordanor.stub.Request;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs C1–C8: second-hand cars, selling, calculator, catalogue, test drive, rent, vehicle search, pictures. */
public class CatalogTest extends AppTestBase {
	/**
	 * Default account used by every test that does not need a particular user.
	 */
	private void logIn() {
		logInAs("DEMOUSER", "000000");
	}

	/**
	 * Settling after the tap lets work posted by the click run before the next step reads the
	 * screen.
	 */
	private void click(int id) {
		phone.top().findViewById(id).performClick();
		phone.settle();
	}

	/**
	 * Sets the text without settling; whatever it sets off is seen at the next click or wait.
	 */
	private void type(int id, String text) {
		((EditText) phone.top().findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	/** The texts of each row a list holds, "|"-joined (not only those on screen; footers left out). */
	private static List<String> rows(ListView list) {
		// Every adapter position is read, not only the rows laid out on screen.
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A position is skipped only when it is both disabled and holds a null item; this is
			// how footers such as the retry layout are left out.
			if (adapter.isEnabled(i) || adapter.getItem(i) != null) {
				List<String> texts = new ArrayList<String>();
				// A null convertView makes the adapter build a fresh view for each position, so
				// rows scrolled out of sight are read as well.
				collect(adapter.getView(i, null, list), texts);
				out.add(String.join("|", texts));
			}
		}
		return out;
	}

	/**
	 * Walks the view tree depth-first, parent before children, adding each non-empty TextView text
	 * (buttons and edit fields included). Blank texts are dropped, so a row of name, empty label
	 * and price yields "name|price" rather than "name||price".
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The position of the first row of the list that shows this text; -1 when none. */
	private static int find(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// The match is on a whole "|"-separated part, so "丰田" does not match a row whose first
			// text is "丰田 卡罗拉". A text that itself holds "|" can never match.
			if (Arrays.asList(rows.get(i).split("\\|")).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the first row of the list whose texts hold this text. */
	private void tap(ListView list, String text) {
		int i = find(list, text);
		// The failure message lists every row, so a missing text can be told apart from an
		// unloaded list.
		assertTrue("no row " + text + " in " + rows(list), i >= 0);
		// Passes a freshly built view, the position and the adapter's id, so the item-click
		// listener receives the same arguments as from a real tap.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		phone.settle();
	}

	/** Taps a row of the list dialog on top once it holds this text. */
	private void choose(String text) {
		// The condition checks that the dialog exists before looking up its list, and it waits
		// both for the dialog to appear and for its rows to arrive.
		phone.waitFor("dialog row " + text, () -> phone.dialog() != null && find((ListView) phone.dialog().findViewById(R.id.listview), text) >= 0);
		tap((ListView) phone.dialog().findViewById(R.id.listview), text);
	}

	private ListView list(int id) {
		return (ListView) phone.top().findViewById(id);
	}

	private void waitRows(ListView list, int n) {
		// Footer views are subtracted from the adapter count. For example, an adapter count of 11
		// with one footer counts as 10 rows.
		phone.waitFor(n + " rows", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == n);
	}

	/** The phone's media store: a camera intent's file output is scanned into it, which gives it a content address. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * call returns the same content address under EXTRA_STREAM whatever method is asked.
		 * query, getType and insert return null and delete and update return 0, so a lookup
		 * through this provider never finds a row.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void logInAs(String name, String password) {
		// Launches the app and lets a second pass before waiting for the login screen.
		phone.launch();
		phone.later(1000);
		LoginActivity login = phone.waitForScreen(LoginActivity.class);
		type(R.id.et_userName, name);
		type(R.id.et_psw, password);
		login.findViewById(R.id.btn_login).performClick();
		phone.waitForScreen(HomeActivity.class);
		// Login counts as finished only once the server has received the store-phones request, so
		// later steps do not race that call.
		phone.waitFor("store phones", () -> phone.server.received.contains("ztGetPhonesV1"));
	}

	private void toast(String expected) {
		// Only the latest toast is compared, so a check whose text matches the previous toast
		// passes at once.
		phone.waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Info hub → catalogue → a brand → a series: the series' styles. */
	private VehicleStyleListActivity toSeries(String brand, String series) {
		// The catalogue must hold exactly three brands in the server's data before a brand is
		// tapped; the series list is only waited on until it is non-empty.
		logIn();
		click(R.id.home_info);
		click(R.id.h_info_sales);
		phone.waitForScreen(VehicleTypeListActivity.class);
		ListView brands = list(R.id.indexertypelist);
		waitRows(brands, 3);
		tap(brands, brand);
		ListView seriesList = list(R.id.vehicleserieslist);
		phone.waitFor("series", () -> seriesList.getAdapter().getCount() > 0);
		tap(seriesList, series);
		return phone.waitForScreen(VehicleStyleListActivity.class);
	}

	private VehicleStyleDetailActivity toStyle(String style) {
		toSeries("大众", "帕萨特");
		ListView styles = list(R.id.vehiclestylelist);
		waitRows(styles, 3);
		tap(styles, style);
		VehicleStyleDetailActivity detail = phone.waitForScreen(VehicleStyleDetailActivity.class);
		// More than ten specification rows is taken as the sign that the detail has loaded.
		phone.waitFor("specifications", () -> rows(list(R.id.stickystylelist)).size() > 10);
		return detail;
	}

	@Test
	public void secondHandCarsFilterPageAndShowADetail() {
		logIn();
		click(R.id.home_info);
		click(R.id.h_info_used);
		phone.waitForScreen(SecondHandCarActivity.class);
		ListView list = list(R.id.secondhandcar_list);
		waitRows(list, 10);
		// Selecting the last of the ten rows brings in the next page, giving 13. Each filter then
		// narrows the list: the brand leaves 4 rows, the year range 2 and the price range 1.
		list.setSelection(9);
		phone.later(100);
		waitRows(list, 13);
		click(R.id.brands_search);
		choose("丰田");
		waitRows(list, 4);
		click(R.id.year_search);
		choose("5-8年");
		waitRows(list, 2);
		click(R.id.price_search);
		choose("5-10万");
		waitRows(list, 1);
		assertEquals("丰田 卡罗拉 1.8L 自动GLX-i|灰色|售价: 6.2 万|2013-05-15", rows(list).get(0));
		click(R.id.nav_btnright);
		// phone.external records intents sent outside the app; the title-bar button dials the
		// listed number.
		assertEquals("tel:01088880004", phone.external.get(0).getData().toString());
		tap(list, "丰田 卡罗拉 1.8L 自动GLX-i");
		phone.waitForScreen(SecondHandCarDetailActivity.class);
		// The detail is awaited by one of its rows, then the price and age rows are checked from
		// the same list.
		phone.waitFor("detail", () -> rows(list(R.id.listview)).contains("行驶里程:|120000公里"));
		List<String> detail = rows(list(R.id.listview));
		assertTrue(detail.toString(), detail.contains("当前价格:|6.2万") && detail.contains("已用年限:|6年"));
		assertEquals("丰田 卡罗拉 1.8L 自动GLX-i", text(R.id.txt_vehicletype));
	}

	@Test
	public void secondHandFilterPickedWhileAPageLoadsListsThatFilterOnly() {
		logIn();
		phone.open(SecondHandCarActivity.class);
		ListView list = list(R.id.secondhandcar_list);
		waitRows(list, 10);
		// While this lock is held, any server code that synchronizes on the store must wait, so
		// the page request and the filter request are both pending at once.
		synchronized (phone.server.store) {
			list.setSelection(9);
			phone.later(100);
			phone.run(300);
			click(R.id.year_search);
			choose("5-8年");
		}
		// Only the filter's 3 rows may remain. The extra run(300) gives a late page reply time to
		// arrive, and the count must still be 3.
		waitRows(list, 3);
		phone.run(300);
		assertEquals(3, rows(list).size());
	}

	@Test
	public void secondHandListRetriesAfterANetworkError() throws Exception {
		logIn();
		openOfflineThenRetry(() -> phone.open(SecondHandCarActivity.class));
		ListView list = list(R.id.secondhandcar_list);
		waitRows(list, 10);
		// The same port is reused, as in openOfflineThenRetry.
		int port = Integer.parseInt(phone.server.address().replaceAll(".*:", ""));
		phone.server.stop();
		list.setSelection(9);
		phone.later(100);
		phone.waitFor("failed page", () -> text(R.id.tv_failure).startsWith(app.getString(R.string.connect_failed)));
		// at the list's end the failure's layout asks for no page: the retry button stays
		phone.run(300);
		// The retry button is still visible after 300 ms, so no page load was made on its own.
		assertEquals(View.VISIBLE, phone.top().findViewById(R.id.btn_refresh).getVisibility());
		phone.server.start(port);
		click(R.id.btn_refresh);
		// The retried page adds 3 rows to the first 10.
		waitRows(list, 13);
		phone.run(300);
		assertEquals(13, rows(list).size());
	}

	@Test
	public void sellingACarChecksEachFieldThenKeepsTheConsignment() throws Exception {
		// Every empty field stops the commit with its own toast, in the order name, phone, brand,
		// model, mileage, age, price, photo; each step fills one field and checks the next toast.
		logInAs("lisi", "111111");
		click(R.id.home_service);
		click(R.id.h_service_dealers);
		SellCarActivity sell = phone.waitForScreen(SellCarActivity.class);
		type(R.id.selling_name, "");
		click(R.id.selling_commitbtn);
		toast("请填写姓名");
		type(R.id.selling_name, "李四");
		// A single space counts as no phone number.
		type(R.id.selling_phone, " ");
		click(R.id.selling_commitbtn);
		toast("请填写联系电话");
		type(R.id.selling_phone, "13900000000");
		click(R.id.selling_commitbtn);
		toast("请选择品牌");
		click(R.id.selling_brandview);
		choose("丰田");
		click(R.id.selling_commitbtn);
		toast("请选择车型");
		click(R.id.selling_modelsview);
		choose("卡罗拉");
		click(R.id.selling_commitbtn);
		toast("请填写行驶里程");
		type(R.id.selling_mileage, "150000");
		click(R.id.selling_commitbtn);
		toast("请选择年限");
		click(R.id.selling_agelimitview);
		choose("12年");
		click(R.id.selling_commitbtn);
		toast("请填写卖价");
		type(R.id.selling_sale, "40000");
		click(R.id.selling_commitbtn);
		toast("请选择照片");
		// Registering the provider under MediaStore.AUTHORITY sends media-store lookups to
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(R.id.selling_photograph);
		choose("从相册中选择");
		Intent gallery = phone.external.get(phone.external.size() - 1);
		// The gallery result carries a content address; the test expects the picture-fetch failure
		// toast.
		shadowOf(sell).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		toast("获取图片失败，请切换拍照方式！");
		click(R.id.selling_photograph);
		choose("拍照");
		Intent camera = phone.external.get(phone.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 1600x1200 JPEG is written to MyApplication.mCurrentPhotoFile and the camera result is
		// then reported with RESULT_OK and no data.
		Bitmap shot = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(MyApplication.mCurrentPhotoFile);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(sell).receiveResult(camera, Activity.RESULT_OK, null);
		// The preview's bitmap must still be live after the camera result.
		assertFalse(((BitmapDrawable) ((ImageView) sell.findViewById(R.id.selling_picture)).getDrawable()).getBitmap().isRecycled());
		click(R.id.selling_photograph);
		choose("拍照");
		// A cancelled second shot leaves the earlier picture in place: the full-size preview
		// opened next is still 1600 wide.
		shadowOf(sell).receiveResult(phone.external.get(phone.external.size() - 1), Activity.RESULT_CANCELED, null);
		click(R.id.selling_picture);
		assertEquals(1600, ((BitmapDrawable) ((ImageView) phone.dialog().findViewById(R.id.imagedetail)).getDrawable()).getBitmap().getWidth());
		phone.dialog().cancel();
		phone.settle();
		// Marks the car as having had an accident, stored as hasAccident "1".
		click(R.id.selling_accidentyes);
		click(R.id.selling_commitbtn);
		phone.waitFor("sold and notified", () -> phone.server.received.contains("ztSendSMS") && sell.isFinishing());
		// The consignment is kept with the style "丰田 卡罗拉", age 12 from the "12年" choice, the
		// accident flag 1 and the price 40000.
		JSONObject kept = phone.server.store.find("secondhandVehicles", "vehicleId", "2014");
		assertEquals("丰田 卡罗拉|12|1|40000", kept.getString("vehicleStyle") + "|" + kept.getString("age") + "|"
				+ kept.getString("hasAccident") + "|" + kept.getString("price"));
		byte[] jpeg = Base64.getDecoder().decode(phone.server.store.find("files", "path", "/files/secondhand/2014.jpg").getString("base64"));
		// The uploaded JPEG is 800 wide, half the 1600 of the shot.
		assertEquals(800, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		phone.open(SecondHandCarActivity.class);
		click(R.id.year_search);
		choose("8年以上");
		// 40000 is shown as "4.0 万" (40000 / 10000), and an age of 12 falls in the "8年以上" range.
		String listed = "丰田 卡罗拉|售价: 4.0 万|" + kept.getString("publishDate");
		phone.waitFor("listed", () -> rows(list(R.id.secondhandcar_list)).contains(listed));
	}

	@Test
	public void calculatorChecksThenComputesFullAndLoanPlans() {
		toStyle("1.8TSI DSG 尊荣版");
		click(R.id.nav_btnright);
		phone.waitForScreen(BuyCarCalculateActivity.class);
		// The price field starts with the style's guide price.
		assertEquals("229800", text(R.id.buycarprice));
		type(R.id.buycarprice, "");
		click(R.id.calculate_btn);
		toast("请填写购车价格");
		type(R.id.buycarprice, "229800");
		click(R.id.calculate_btn);
		// Full payment: 229800 / 1.17 × 10% gives a purchase tax of 19641. Adding 500, 950 and
		// 3891 gives 229800 + 19641 + 500 + 950 + 3891 = 254782.
		phone.waitFor("full price", () -> text(R.id.totalcost).equals("254782"));
		assertEquals("19641|500|950|3891", text(R.id.purchasetax) + "|" + text(R.id.onlicensingfees) + "|"
				+ text(R.id.payhighinsurance) + "|" + text(R.id.commercialinsurance));
		// After these two taps the loan plan is checked, and the two insurance figures there are
		// 1100 and 3979 in place of 950 and 3891.
		click(R.id.creditamount);
		click(R.id.seatnum_stt);
		type(R.id.buycarprice, "229800");
		click(R.id.calculate_btn);
		toast("请选择首付比例");
		click(R.id.credit_downpaymentview);
		choose("三成");
		click(R.id.calculate_btn);
		toast("请选择贷款年限");
		click(R.id.credit_loanperiodview);
		choose("三年期");
		click(R.id.calculate_btn);
		toast("请选择年利率");
		type(R.id.perannum, "6.15");
		click(R.id.calculate_btn);
		// Thirty percent down is 68940, so the loan is 160860. The down payment is 68940 + 19641 +
		// 500 + 1100 + 3979 = 94160, and 94160 + 176566 = 270726.
		phone.waitFor("loan", () -> text(R.id.totalcost2).equals("270726"));
		assertEquals("94160|1100|3979", text(R.id.downpaymentresult) + "|" + text(R.id.payhighinsurance) + "|" + text(R.id.commercialinsurance));
		// Equal instalments: 36 payments of about 4905 total 176566, of which 15706 is interest.
		assertEquals("160860元|36月|4905元|15706元|176566元", text(R.id.totalloans) + "|" + text(R.id.repaymonthcount) + "|"
				+ text(R.id.permonthrepay) + "|" + text(R.id.totalpayinterest) + "|" + text(R.id.totalprincipalinterest));
		// Equal principal: the first month is 160860 / 36 ≈ 4468.33 plus 160860 × 6.15% / 12 ≈
		// 824.41, about 5293. The monthly drop is 4468.33 × 6.15% / 12 ≈ 22.9, which ends in 23.
		assertEquals("5293元|15252元|176112元", text(R.id.firstmonthrepayment) + "|" + text(R.id.totalpayinterest2) + "|"
				+ text(R.id.totalprincipalinterest2));
		assertTrue(text(R.id.reducedmonthly).endsWith("23元"));
	}

	@Test
	public void catalogueLeadsFromBrandToStyleSpecificationsAndPictures() throws Exception {
		// Style 1101 loses its colour list before the walk, so its detail screen must still show
		// the specifications without it.
		phone.server.store.find("styles", "styleId", "1101").getJSONObject("detail").remove("CarColorList");
		VehicleStyleListActivity styles = toSeries("大众", "帕萨特");
		// The year label appears only on the first style of each year, so the second 2013 style
		// row has no year.
		assertEquals(Arrays.asList("2013|1.8TSI DSG 尊荣版|22.98万", "2.0TSI DSG 至尊版|27.98万", "2012|1.4TSI 手动 尊荣版|暂无报价"),
				rows(list(R.id.vehiclestylelist)));
		assertEquals("12", text(R.id.imagecounttxt));
		tap(list(R.id.vehiclestylelist), "1.8TSI DSG 尊荣版");
		phone.waitForScreen(VehicleStyleDetailActivity.class);
		phone.waitFor("specifications", () -> rows(list(R.id.stickystylelist)).size() > 10);
		List<String> specs = rows(list(R.id.stickystylelist));
		assertTrue(specs.toString(), specs.contains("基本参数|厂商指导价|22.98  万") && specs.contains("发动机|排量|1.8T")
				&& specs.contains("气缸排列|L4") && specs.contains("最高车速|220  km/h"));
		// Finishing the detail returns to the style list, whose picture area opens the pager.
		phone.top().finish();
		phone.settle();
		click(R.id.imagelayout);
		phone.waitForScreen(VehicleStyleImagePagerActivity.class);
		phone.waitFor("pictures", () -> text(R.id.imagecounts).equals("第1张/共3张"));
		// The pager holds 3 pictures although the style list shows a count of 12.
		assertEquals(3, ((ViewPager) phone.top().findViewById(R.id.imagepager)).getAdapter().getCount());
	}

	@Test
	public void testDriveIsBookedAtAChosenStore() throws Exception {
		VehicleStyleListActivity styles = toSeries("大众", "帕萨特");
		click(R.id.nav_btnright);
		phone.waitForScreen(BrandStoreListActivity.class);
		ListView stores = list(R.id.listview);
		waitRows(stores, 2);
		assertEquals(Arrays.asList("正通汽车北京4S店", "正通汽车北京望京店"), rows(stores));
		tap(stores, "正通汽车北京4S店");
		phone.waitForScreen(OrderCarDriveActivity.class);
		assertEquals("正通汽车北京4S店", text(R.id.txtstorename));
		click(R.id.buttonorder);
		toast("请输入姓名");
		type(R.id.txt_name, "王五");
		click(R.id.buttonorder);
		toast("请输入联系电话");
		type(R.id.txt_phone, "13700000000");
		click(R.id.buttonorder);
		// With no time picked yet, the preset time counts as not later than now.
		toast("预约时间应大于当前时间");
		// Two dialogs are accepted in turn with their preset values; the field then shows the
		// picked time, which must equal the booking's driveTime.
		click(R.id.ordertime_txt);
		((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		String time = text(R.id.ordertime_txt);
		click(R.id.buttonorder);
		assertTrue(phone.texts().contains("您确定要预约吗？"));
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		// A confirmed booking sends the SMS notice and leaves the phone back on the style list it
		// started from.
		phone.waitFor("back at the series", () -> phone.top() == styles && phone.server.received.contains("ztSendSMS"));
		JSONObject booking = phone.server.store.list("driveBookings").getJSONObject(0);
		assertEquals("10|王五|13700000000|帕萨特|" + time, booking.getString("storeId") + "|" + booking.getString("name") + "|"
				+ booking.getString("mobile") + "|" + booking.getString("productName") + "|" + booking.getString("driveTime"));
	}

	@Test
	public void storeListReplyWithAStoreLackingAFieldShowsTheStoresBeforeIt() throws Exception {
		// The second store has no salePhone. The reply then ends in the parse-error text, and only
		// the store before it is listed.
		phone.server.on("getBrandStoreList", r -> Request.ok(new JSONObject().put("resultList", new JSONArray()
				.put(new JSONObject().put("storeId", "10").put("storeName", "正通汽车北京4S店").put("salePhone", "01088880001"))
				.put(new JSONObject().put("storeId", "11").put("storeName", "正通汽车北京望京店")))));
		toSeries("大众", "帕萨特");
		click(R.id.nav_btnright);
		phone.waitForScreen(BrandStoreListActivity.class);
		phone.waitFor("parse error", () -> text(R.id.tv_getover).equals(app.getString(R.string.errjsondata)));
		assertEquals(Arrays.asList("正通汽车北京4S店"), rows(list(R.id.listview)));
	}

	@Test
	public void testDriveByPhoneDialsTheStoreThenSendsTheSmsNotice() throws Exception {
		toSeries("大众", "帕萨特");
		click(R.id.nav_btnright);
		ListView stores = list(R.id.listview);
		waitRows(stores, 2);
		tap(stores, "正通汽车北京4S店");
		phone.waitForScreen(OrderCarDriveActivity.class);
		type(R.id.txt_name, "王五");
		type(R.id.txt_phone, "13700000000");
		// until the store's phone has come (getStorePhones13) a tap only says 暂无号码
		phone.waitFor("dialled", () -> {
			click(R.id.nav_btnright);
			return !phone.external.isEmpty();
		});
		// The last external intent dials the store's sale phone.
		assertEquals("tel:01088880001", phone.external.get(phone.external.size() - 1).getData().toString());
		phone.later(500);
		// Half a second after dialling, the SMS reminder dialog is showing; confirming it sends
		// one notice to the store.
		assertTrue(phone.texts().contains(app.getString(R.string.sms_remind)));
		phone.dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		phone.waitFor("sms notice", () -> phone.server.store.list("sentSms").length() == 1);
		JSONObject sms = phone.server.store.list("sentSms").getJSONObject(0);
		// The notice goes to the store's number with type "2", and its content holds the
		// customer's phone.
		assertEquals("01088880001|2", sms.getString("mobile") + "|" + sms.getString("type"));
		assertTrue(sms.getString("content").contains("13700000000"));
	}

	@Test
	public void rentListPagesAndShowsACar() {
		logIn();
		click(R.id.home_service);
		click(R.id.h_service_lease);
		phone.waitForScreen(RentCarActivity.class);
		assertEquals("正通汽车北京4S店", text(R.id.txt_storename));
		ListView list = list(R.id.listview);
		// First page 20 rows; selecting the last brings the next page for 22, and the tapped car
		// is on that second page.
		waitRows(list, 20);
		list.setSelection(19);
		phone.later(100);
		waitRows(list, 22);
		tap(list, "别克 GL8 2.4L #4");
		phone.waitForScreen(RentCarDetailActivity.class);
		phone.waitFor("detail", () -> rows(list(R.id.listview)).contains("租  金:|450 元/天"));
		assertTrue(rows(list(R.id.listview)).contains("超时金额:|45 元/小时"));
		click(R.id.nav_btnright);
		// The detail's title button dials the car's store.
		assertEquals("tel:01088880008", phone.external.get(phone.external.size() - 1).getData().toString());
	}

	@Test
	public void vehicleSearchShowsTheCityThenSearchesAPickedCity() throws Exception {
		// Vehicle 202 gets a service type, which must show in the map popup after its button is
		// tapped.
		phone.server.store.find("vehicles", "objId", "202").put("serviceTypeDesc", "商务接送");
		logIn();
		phone.open(HomeConditionActivity.class);
		click(R.id.h_condition_search);
		phone.waitForScreen(VehicleSearchActivity.class);
		ListView list = list(R.id.searchquickList);
		waitRows(list, 2);
		// Before any search the list shows the Beijing plates, in this order.
		assertTrue(rows(list).toString(), rows(list).get(0).startsWith("京A12345|") && rows(list).get(1).startsWith("京B66666|"));
		click(R.id.rb_vehicleNo);
		click(R.id.searchquickbtn);
		toast(app.getString(R.string.vehicle_search_toast));
		// The lower-case query still finds the upper-case plate.
		type(R.id.editText1, "粤a");
		click(R.id.searchquickbtn);
		phone.waitFor("plate found", () -> rows(list).size() == 1 && rows(list).get(0).startsWith("粤A54321|"));
		click(R.id.rb_region);
		click(R.id.searchquickbtn);
		toast(app.getString(R.string.vehicle_search_toast1));
		click(R.id.text_city);
		// Tapping the city before a province only asks for the province.
		toast("请选择省份");
		click(R.id.text_province);
		choose("广东");
		click(R.id.text_city);
		choose("深圳");
		click(R.id.searchquickbtn);
		phone.waitFor("one car", () -> rows(list).size() == 1 && rows(list).get(0).contains("公司商务车"));
		// The item listener is called with a null view, so it must work from the position alone.
		list.performItemClick(null, 0, 0);
		phone.waitForScreen(MySingleVehilceMapActivity.class).poupController.findViewById(R.id.Button05).performClick();
		assertTrue(phone.texts().contains("商务接送"));
	}

	@Test
	public void vehicleSearchPagesOnWithTheQueryShownAndRetriesTheFailedPage() throws Exception {
		// Adds 12 vehicles with plates 京D00010 to 京D00021, so the unfiltered list holds more than
		// one page.
		for (int i = 10; i < 22; i++) {
			phone.server.store.list("vehicles").put(new JSONObject().put("objId", "3" + i).put("userId", "9").put("lpno", "京D000" + i)
					.put("idName", "").put("brandId", "1").put("productName", "途观").put("color", "白色").put("cityId", "110100")
					.put("longitude", "116.40").put("latitude", "39.90").put("onlineStatus", "1").put("ispublic", "1").put("storeId", "10"));
		}
		logIn();
		phone.open(HomeConditionActivity.class);
		click(R.id.h_condition_search);
		phone.waitForScreen(VehicleSearchActivity.class);
		ListView list = list(R.id.searchquickList);
		waitRows(list, 10);
		// The alias query is typed but never searched, so the retried page must still be the
		// unfiltered list's: 14 rows, all Beijing plates.
		click(R.id.rb_vehicleAlias);
		type(R.id.editText1, "粤");
		int port = Integer.parseInt(phone.server.address().replaceAll(".*:", ""));
		phone.server.stop();
		list.setSelection(9);
		phone.later(100);
		phone.waitFor("retry button", () -> phone.top().findViewById(R.id.btn_refresh).isShown());
		phone.server.start(port);
		click(R.id.btn_refresh);
		waitRows(list, 14);
		phone.run(300);
		List<String> rows = rows(list);
		assertEquals(14, rows.size());
		assertTrue(rows.toString(), rows.stream().allMatch(r -> r.startsWith("京")));
	}

	@Test
	public void picturesShowFullScreenAndDownload() {
		String url = phone.server.address() + "/files/pictures/news1.png";
		Intent intent = new Intent(app, ShowPicturesActivity.class)
				.putExtra(ShowPicturesActivity.SHOW_IMAGES, new String[] { url, url }).putExtra(ShowPicturesActivity.SHOW_POSITION, 1);
		phone.open(intent);
		assertEquals("2/2", text(R.id.show_current_num_text));
		click(R.id.show_downLoad_button);
		toast(app.getString(R.string.downLoad_finish));
		// The saved file has 75 bytes, the size of the picture the server serves.
		assertEquals(75, new File(Environment.getExternalStorageDirectory(), "zhengtonghui/news1.png").length());
		click(R.id.show_downLoad_button);
		// A second download of the same name reports that the file exists.
		toast(app.getString(R.string.file_exist));
	}

	@Test
	public void aPictureDownloadCutOffIsDoneWholeTheNextTime() throws Exception {
		// A one-route HTTP server on a free port. For each connection it reads the request headers
		// up to the blank line and answers with one 10-byte chunk. While cut is set, the closing
		// zero chunk is left out and the socket closes, so the body ends early.
		ServerSocket pictures = new ServerSocket(0);
		AtomicBoolean cut = new AtomicBoolean(true);
		Thread serve = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = pictures.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						}
						s.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n"
								+ "a\r\n0123456789\r\n" + (cut.get() ? "" : "0\r\n\r\n")).getBytes());
					}
				}
			} catch (IOException closed) {
			}
		});
		// The daemon flag keeps the accept loop from holding the JVM open; closing the server
		// socket makes accept throw, which ends the loop.
		serve.setDaemon(true);
		serve.start();
		String url = "http://127.0.0.1:" + pictures.getLocalPort() + "/pictures/car.png";
		phone.open(new Intent(app, ShowPicturesActivity.class).putExtra(ShowPicturesActivity.SHOW_IMAGES, new String[] { url }));
		click(R.id.show_downLoad_button);
		// The cut-off first download ends with the file-exists toast. The whole second download
		// then gives a 10-byte file, the ten digits of the chunk.
		toast(app.getString(R.string.file_exist));
		cut.set(false);
		click(R.id.show_downLoad_button);
		toast(app.getString(R.string.downLoad_finish));
		assertEquals(10, new File(Environment.getExternalStorageDirectory(), "zhengtonghui/car.png").length());
		pictures.close();
	}
}
