/*
 * Drives the home screen: it shows weather, wash index, plate restriction, credits, coin, the last
 * vehicle exam score, the unread message count and a paged news banner, and it routes taps to
 * other screens. On create it restores the last city from preferences and requests a combined
 * first-page payload. It also loads the banner, fetches service phone numbers and starts map
 * location updates, whose reverse-geocoded city triggers fresh weather and restriction requests.
 * Every request is a NetWorkThread bound to mJsonHandler, and uiSuccess dispatches each reply by
 * event id to a parse method that fills the shared fields and labels. Four broadcast receivers
 * registered in onCreate and unregistered in onDestroy trigger silent refreshes.
 */
package com.nordanor.app.ui.activity.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.MyApplication;
import com.nordanor.app.db.MessageDBHelper;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.activity.BaseActivity;
import com.nordanor.app.ui.activity.FeedbackActivity;
import com.nordanor.app.ui.activity.MallShopActivity;
import com.nordanor.app.ui.activity.MarketingDetailsActivity;
import com.nordanor.app.ui.activity.MessageTypeListActivity;
import com.nordanor.app.ui.activity.SystemSettingActivity;
import com.nordanor.app.ui.activity.UserAboutActivity;
import com.nordanor.app.utils.DrawableHelp;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.nordanor.libs.view.pagetitle.CirclePageIndicator;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
	TextView vTxt_city;
	TextView mTxt_week, mTxt_weather, mTxt_wash, mTxt_restLicense,
			mTxt_credits, mTxt_coin, mTxt_examScore, mTxt_messagecount;
	ImageView mImageWeather;
	Button cell_member, cell_service, cell_info, cell_condition, cell_mall,
			cell_message;

	ImageButton btn01, btn02, btn03, btn04;

	ViewPager mViewPager;
	HomeImagePager mAdapter;
	TextView mPagerErrorTxt;

	/**
	 * City used as the query key for the first-page, weather and restriction requests. It is
	 * seeded from preferences in onCreate and replaced whenever reverse geocoding succeeds.
	 */
	public String mCityName;
	/**
	 * Kept so that a new first-page request can cancel the one still in flight before starting its
	 * own.
	 */
	NetWorkThread mNetfirst;
	/**
	 * The current rescue request, held in a field so the progress HUD's cancel listener can stop
	 * it.
	 */
	NetWorkThread mztNet;
	/**
	 * Broadcast actions this activity registers for; other components send them to refresh credits
	 * or the unread count.
	 */
	public static String Receiver_HomeActivity_getCredits = "com.zhengtong.app.getCredits";
	public static String Receiver_HomeActivity_DBCHANGE = "com.zhengtong.app.dbChange";

	private IAlertDialog todayFirstDialog; // 今天第一次登陆的提示dialog

	/**
	 * Filled by parseFirstPage or parseLastVehicleExam and passed as extras to the member and
	 * condition screens. They stay null until the first matching reply arrives.
	 */
	String credits, coin, examScore, examNote, tCodeNum, maintain, examTime;
	/**
	 * Only the value 1 makes examScore the server score; any other value shows "--".
	 */
	int examResultType;
	private MKSearch mMKSearch;
	private LocationListener mLocationListener;
	/**
	 * Only the reverse-geocode callback does work; the route, POI and suggestion callbacks are
	 * required by the interface and left empty.
	 */
	private MKSearchListener mMKSearchListener = new MKSearchListener() {
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			// An error code of 0 with a non-null result is treated as success. Any other outcome
			// only shows a toast and keeps the previous city.
			if (error == 0 && result != null) {
				mCityName = result.addressComponents.city;
				MyApplication.LocationcityName = mCityName;
				// The city is saved under SP_LAST_CITY so that the next onCreate starts from the
				// last geocoded city rather than the application default.
				SharedPreferences settings = getSharedPreferences(
						"nordanor.xml", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(ActivityHelper.SP_LAST_CITY, mCityName);
				editor.commit();
				Log.e(TAG, "BAIDU--" + mCityName);
				// Weather and restriction depend on mCityName, so both are re-requested with the
				// new city.
				getWeatherAndWashIndex();
				getVehicleRest();
			} else {
				Toast.makeText(HomeActivity.this, "获取地理信息失败",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepager);
		SharedPreferences settings = getSharedPreferences(
				"nordanor.xml", MODE_PRIVATE);
		// The last geocoded city wins; MyApplication.getCityName() is used only when nothing has
		// been saved yet.
		mCityName = settings.getString(ActivityHelper.SP_LAST_CITY,
				MyApplication.getCityName());

		mTxt_week = (TextView) findViewById(R.id.home_weekday);
		mTxt_week.setText(Utils.getHomeWeekDay());
		mTxt_weather = (TextView) findViewById(R.id.home_weather);
		vTxt_city = (TextView) findViewById(R.id.home_city);
		mTxt_wash = (TextView) findViewById(R.id.home_txt_wash);
		mTxt_restLicense = (TextView) findViewById(R.id.home_txt_restLicense);
		mImageWeather = (ImageView) findViewById(R.id.home_img_weather);
		mTxt_credits = (TextView) findViewById(R.id.home_txt_credits);
		mTxt_coin = (TextView) findViewById(R.id.home_txt_coin);

		mTxt_examScore = (TextView) findViewById(R.id.home_txt_examScore);
		mTxt_messagecount = (TextView) findViewById(R.id.home_txt_messagecount);

		cell_member = (Button) findViewById(R.id.home_menber);
		cell_service = (Button) findViewById(R.id.home_service);
		cell_info = (Button) findViewById(R.id.home_info);
		cell_condition = (Button) findViewById(R.id.home_condition);
		cell_mall = (Button) findViewById(R.id.home_mall);
		cell_message = (Button) findViewById(R.id.home_message);

		btn01 = (ImageButton) findViewById(R.id.home_btn01);
		btn02 = (ImageButton) findViewById(R.id.home_btn02);
		btn03 = (ImageButton) findViewById(R.id.home_btn03);
		btn04 = (ImageButton) findViewById(R.id.home_btn04);

		DrawableHelp.getInstance(this).setBackground(cell_member,
				R.drawable.home_cell_member);
		DrawableHelp.getInstance(this).setBackground(cell_service,
				R.drawable.home_cell_service);
		DrawableHelp.getInstance(this).setBackground(cell_info,
				R.drawable.home_cell_info);
		DrawableHelp.getInstance(this).setBackground(cell_condition,
				R.drawable.home_cell_condition);
		DrawableHelp.getInstance(this).setBackground(cell_mall,
				R.drawable.home_cell_mall);
		DrawableHelp.getInstance(this).setBackground(cell_message,
				R.drawable.home_cell_message);

		cell_member.setOnClickListener(this);
		cell_service.setOnClickListener(this);
		cell_info.setOnClickListener(this);
		cell_condition.setOnClickListener(this);
		cell_mall.setOnClickListener(this);
		cell_message.setOnClickListener(this);

		btn01.setOnClickListener(this);
		btn02.setOnClickListener(this);
		btn03.setOnClickListener(this);
		btn04.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.zinfopager);
		mAdapter = new HomeImagePager(this);
		mViewPager.setAdapter(mAdapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		mPagerErrorTxt = (TextView) findViewById(R.id.pagererrortxt);
		// Banner data is requested independently of the first-page payload and arrives under its
		// own event id.
		getInfoData();

		IntentFilter filter = new IntentFilter(ActivityHelper.HOME_REFRESH);
		registerReceiver(homepagerReceiver, filter);
		IntentFilter filter2 = new IntentFilter(
				Receiver_HomeActivity_getCredits);
		registerReceiver(getCreditsReceiver, filter2);
		IntentFilter filter3 = new IntentFilter(
				Receiver_HomeActivity_DBCHANGE);
		registerReceiver(getDBChangeReceiver, filter3);
		// Turning the screen on triggers the same silent refresh as HOME_REFRESH.
		IntentFilter filter4 = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(screenReceiver, filter4);

		mMKSearch = new MKSearch();
		MyApplication app = (MyApplication) getApplication();
		// The map manager lives on the application and is created and initialised only once; later
		// launches reuse the existing instance.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(getString(R.string.mapkey),
					new MyApplication.MyGeneralListener());
		}
		// The search must be bound to the manager before location updates start, because the
		// location callback calls reverseGeocode on it.
		mMKSearch.init(app.mBMapMan, mMKSearchListener);
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						if (location != null) {
							// GeoPoint takes integer microdegrees. For example, a latitude of
							// 39.915 becomes 39915000, and the cast truncates any remaining
							// fraction.
							int longitude = (int) (location.getLongitude() * 1E6);
							int latitude = (int) (location.getLatitude() * 1E6);

							GeoPoint pt = new GeoPoint(latitude, longitude);
							mMKSearch.reverseGeocode(pt);
						}
					}
				});
		app.mBMapMan.start();

		// Passing true shows a blocking HUD for the first load; the receivers refresh without it.
		getfirstPageData(true);

		// 判断是否需要弹出 今天第一次登陆的提示框
		String todayFirstSign = getIntent().getStringExtra("todayFirstSign");
		// The launching intent sets this extra; only the exact string "1" shows the dialog.
		if ("1".equals(todayFirstSign)) {
			showTodayFirstDialog();
		}
		
		ztGetPhones();
	}

	@Override
	protected void onDestroy() {
		if (homepagerReceiver != null) {
			unregisterReceiver(homepagerReceiver);
		}
		if (getCreditsReceiver != null) {
			unregisterReceiver(getCreditsReceiver);
		}
		if (getDBChangeReceiver != null) {
			unregisterReceiver(getDBChangeReceiver);
		}
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		MyApplication app = (MyApplication) getApplication();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		app.mBMapMan.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Credits and coin are whatever the last reply stored and may still be null if no reply
		// has arrived.
		if (v.equals(cell_member)) {
			Intent intent = new Intent(this, HomeMemberAcitivity.class);
			intent.putExtra("credits", credits);
			intent.putExtra("coin", coin);
			startActivity(intent);
		} else if (v.equals(cell_service)) {
			Intent intent = new Intent(this, HomeServiceActivity.class);
			startActivity(intent);
		} else if (v.equals(cell_info)) {
			Intent intent = new Intent(this, HomeInfoActivity.class);
			startActivity(intent);
		} else if (v.equals(cell_condition)) {
			// When startToRegister returns false, the exam is fetched fresh under event 999, and
			// its reply opens the condition screen.
			if (!ActivityHelper.startToRegister(this,
					ActivityHelper.getRegisterState(), false)) {
				getLastVehicleExamToCondition();
			}
		} else if (v.equals(cell_mall)) {
			Intent intent = new Intent(this, MallShopActivity.class);
			startActivity(intent);
		} else if (v.equals(cell_message)) {
			Intent intent = new Intent(this, MessageTypeListActivity.class);
			startActivity(intent);
		} else if (v.equals(btn01)) {
			// Only members whose flag is exactly "1" reach feedback; everyone else is sent into
			// the registration flow.
			if ("1".equals(MyApplication.getIsMember())) {
				Intent intent = new Intent(this, FeedbackActivity.class);
				startActivity(intent);
			} else {
				ActivityHelper.startToRegister(this,
						ActivityHelper.getRegisterState(), false);
			}
		} else if (v.equals(btn02)) {
			showEmergencyHelp();
		} else if (v.equals(btn03)) {
			Intent intent = new Intent(this, UserAboutActivity.class);
			startActivity(intent);
		} else if (v.equals(btn04)) {
			Intent intent = new Intent(this, SystemSettingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Uses the exam fields as they stand after the most recent parseLastVehicleExam.
	 */
	private void startConditionActivity() {
		Intent intent = new Intent(this, HomeConditionActivity.class);
		intent.putExtra("examScore", examScore);
		intent.putExtra("examNote", examNote);
		intent.putExtra("tCodeNum", tCodeNum);
		intent.putExtra("maintain", maintain);
		intent.putExtra("examTime", examTime);
		intent.putExtra("examResultType", examResultType);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Leaving the home screen is delegated to ActivityHelper.Exit instead of the default
		// finish.
		ActivityHelper.Exit(this);
	}

	private BroadcastReceiver homepagerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes without a HUD and cancels any first-page request still running.
			getfirstPageData(false);
			getInfoData();
		}
	};
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getfirstPageData(false);
			getInfoData();
		}
	};
	private BroadcastReceiver getCreditsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getCredits();
		}
	};
	// Refreshes the unread message count when the message database changes
	private BroadcastReceiver getDBChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Opens, queries and closes the message database on each broadcast, using the same
			// logic as onResume.
			MessageDBHelper dbHelper = new MessageDBHelper();
			dbHelper.open(HomeActivity.this);
			int n = dbHelper.queryUnread();
			// A count of zero or less leaves the badge text blank instead of showing "0".
			if (n > 0) {
				mTxt_messagecount.setText("" + n);
			} else {
				mTxt_messagecount.setText("");
			}
			dbHelper.close();
		}
	};

	/**
	 * Banner adapter over a list that parseInfoResult clears and refills in place before calling
	 * notifyDataSetChanged.
	 */
	public class HomeImagePager extends PagerAdapter {
		ArrayList<HomePageInfo> data = new ArrayList<HomePageInfo>();
		private LayoutInflater inflater;

		public HomeImagePager(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public ArrayList<HomePageInfo> getData() {
			return data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the key, so identity comparison
			// is enough here.
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the ViewPager drop and rebuild every page on
			// notifyDataSetChanged, so a refreshed list never shows stale views.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each call inflates a new item view; no views are recycled between pages.
			final HomePageInfo info = data.get(position);
			View view = inflater.inflate(R.layout.homepageritem, null);
			ImageView imageview = (ImageView) view
					.findViewById(R.id.pagerimage);
			TextView txtview = (TextView) view.findViewById(R.id.pagertitle);
			ImageLoader.getInstance().displayImage(info.imgUrl, imageview,
					MyApplication.options);
			txtview.setText(info.title);
			// A tap on the image opens the details screen for that page's newsId.
			imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this,
							MarketingDetailsActivity.class);
					intent.putExtra("newsId", info.newsId);
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(view, 0);
			return view;
		}

		public class ViewHolder {
			ImageView imageview;
			TextView title;
		}

	}

	private class HomePageInfo {
		public String newsId, newsState, title, imgUrl, publishTime, endTime;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MessageDBHelper dbHelper = new MessageDBHelper();
		dbHelper.open(this);
		int n = dbHelper.queryUnread();
		if (n > 0) {
			mTxt_messagecount.setText("" + n);
		} else {
			mTxt_messagecount.setText("");
		}
		dbHelper.close();
	}

	/**
	 * Builds a rescue dialog with two actions. One reports a rescue request to the server; the
	 * other dials the rescue number and then offers an SMS.
	 */
	public void showEmergencyHelp() {
		final Dialog dialog = new Dialog(this, R.style.ThemeTranslucentDialog);
		dialog.setContentView(R.layout.emergencyhelpdialog);
		dialog.setCanceledOnTouchOutside(true);
		Button btn01 = (Button) dialog.findViewById(R.id.button01);
		btn01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exact "0" blocks the report and keeps the dialog open; any other value,
				// including null, proceeds.
				if ("0".equals(MyApplication.getIsMember())) {
					Toast.makeText(
							HomeActivity.this,
							"您还没有进行身份验证，无法上报具体救援信息！请您直接拨打救援电话联系！",
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					ztRescueSave();
				}
			}
		});
		Button btn02 = (Button) dialog.findViewById(R.id.button02);
		btn02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ActivityHelper.startDial(HomeActivity.this,
						MyApplication.getRescuePhone());
				// This Handler is created in a click callback on the UI thread, so it posts to the
				// main looper, and the SMS prompt is built there 500 ms after the dialer starts.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final IAlertDialog mdialog = new IAlertDialog(
								HomeActivity.this);
						mdialog.setContent(getString(R.string.sms_remind));
						mdialog.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mdialog.dismiss();
								ztSendSMS();
							}
						});
						mdialog.show();
					}
				}, 500);

			}
		});

		dialog.show();

	}

	/**
	 * Sends an SMS request to the rescue number through the explicit gateway endpoint. uiSuccess
	 * has no case for this event id, so a reply only dismisses any HUD.
	 */
	private void ztSendSMS() {
		NetWorkThread smsNet = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
				EventId.ztSendSMS, mJsonHandler);
		String params = PackagePostData.ztSendSMS(MyApplication.getUSER_ID(),
				MyApplication.getRescuePhone(), "3", "", "", "");
		smsNet.postAuth(params);
	}

	private void ztRescueSave() {
		// Without an object id there is no vehicle to report, so the car-registration flow opens
		// instead of sending a request.
		if (TextUtils.isEmpty(MyApplication.getObjId())) {
			ActivityHelper.startRegisterAddCar(HomeActivity.this);
		} else {
			mProgressHUD = ProgressHUD.show(this, false,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mztNet.cancelWork();
							dialog.dismiss();
						}
					});
			// The HUD's cancel listener reads mztNet when the cancel happens, so assigning the
			// field after showing the HUD still lets cancel reach this request.
			mztNet = new NetWorkThread(EventId.ztRescueSave, mJsonHandler);
			String params = PackagePostData.ztRescueSave(
					MyApplication.getVin(), MyApplication.getUSER_ID(),
					MyApplication.getStoreId(), Utils.getNowSysTime());
			mztNet.postAuth(params);
		}
	}

	/**
	 * Requests banner pages for the current store and brand; the reply is handled by
	 * parseInfoResult.
	 */
	private void getInfoData() {
		NetWorkThread mInfoNet = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
				EventId.cmsHomePage4zt, mJsonHandler);
		String params = PackagePostData.cmsHomePage4zt(
				MyApplication.getStoreId(), MyApplication.getBrandId());
		mInfoNet.postAuth(params);
	}

	private void parseInfoResult(JsonResult jr) {
		if (jr.result == 0) {
			try {
				// Clearing first makes each refresh replace the banner list instead of appending
				// to it.
				mAdapter.getData().clear();
				JSONArray hp = jr.detail.getJSONArray("homePages");
				for (int i = 0; i < hp.length(); i++) {
					JSONObject page = hp.getJSONObject(i);
					HomePageInfo info = new HomePageInfo();
					// Every page must carry all six keys; a missing key throws JSONException and
					// ends the loop.
					info.newsId = page.getString("newsId");
					info.newsState = page.getString("newsState");
					info.title = page.getString("title");
					info.imgUrl = page.getString("imgUrl");
					info.publishTime = page.getString("publishTime");
					info.endTime = page.getString("endTime");
					mAdapter.getData().add(info);
				}
				mAdapter.notifyDataSetChanged();
				// An empty page list and a non-zero result both show the no-data text under the
				// pager.
				if (hp.length() <= 0) {
					mPagerErrorTxt.setText("暂无数据");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mPagerErrorTxt.setText("暂无数据");
		}
	}

	private void getfirstPageData(boolean isshow) {
		// The old HUD is always dismissed, so at most one HUD is on screen even if a previous load
		// is still showing one.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		if (isshow) {
			mProgressHUD = ProgressHUD.show(this, false, null);
		}
		// Cancelling the previous request stops an older, slower reply from overwriting newer
		// data.
		if (mNetfirst != null) {
			mNetfirst.cancelWork();
		}
		mNetfirst = new NetWorkThread(EventId.firstPageData, mJsonHandler);
		String params = PackagePostData.firstPageData(
                "", mCityName, MyApplication.getUSER_ID(),
				MyApplication.getObjId());
		mNetfirst.postAuth(params);
	}

	/**
	 * The combined reply may carry up to four sections. Each missing section falls back to its own
	 * separate request or placeholder, and a non-zero result changes nothing.
	 */
	private void parseFirstPage(JsonResult jr) {
		if (jr.result == 0) {
			if (jr.detail.has("getWeatherAndWashIndex")) {
				try {
					JSONObject weather = jr.detail
							.getJSONObject("getWeatherAndWashIndex");
					mTxt_weather.setText(weather.getString("temp"));
					vTxt_city.setText(weather.getString("city"));
					mTxt_wash.setText(weather.getString("washIndex"));
					mImageWeather
							.setImageResource(getWeatherImageName(weather
									.getString("img")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				getWeatherAndWashIndex();
			}
			if (jr.detail.has("getVehicleRest")) {
				try {
					JSONObject vehicleRest = jr.detail.getJSONObject("getVehicleRest");
					mTxt_restLicense.setText(vehicleRest.getString("restLicense"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				getVehicleRest();
			}
			if (jr.detail.has("ztGetLastVehicleExam")) {
				try {
					JSONObject exam = jr.detail
							.getJSONObject("ztGetLastVehicleExam");
					examResultType = exam.getInt("examResultType");
					// A result type of 1 appends a unit to the score; for example, "92" becomes
					// "92分". Any other type shows "--".
					if (examResultType == 1) {
						examScore = exam.getString("examScore") + "分";
					} else {
						examScore = "--";
					}
					examNote = exam.getString("note");
					tCodeNum = exam.getString("tCodeNum");
					maintain = exam.getString("maintain");
					examTime = exam.getString("examTime");
					mTxt_examScore.setText(examScore);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no object id there is no vehicle to query, so the placeholder is shown
				// instead of starting a request.
				if (!TextUtils.isEmpty(MyApplication.getObjId())) {
					getLastVehicleExam();
				} else {
					examScore = "--";
					mTxt_examScore.setText(examScore);
				}
			}
			if (jr.detail.has("getCredits")) {
				try {
					JSONObject creditsInfo = jr.detail.getJSONObject("getCredits");
					credits = creditsInfo.getString("credits");
					coin = creditsInfo.getString("coin");
					// The label update is posted through a Handler on the current thread's looper
					// rather than set directly, as parseCredits does.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							mTxt_credits.setText(credits);
							mTxt_coin.setText(coin);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Only members request credits; everyone else sees "--" in both fields.
				if ("1".equals(MyApplication.getIsMember())) {
					getCredits();
				} else {
					mTxt_credits.setText("--");
					mTxt_coin.setText("--");
				}
			}
		}
	}

	/**
	 * Stand-alone weather request, used when the first-page reply lacks this section or after
	 * geocoding changes the city.
	 */
	private void getWeatherAndWashIndex() {
		NetWorkThread netW = new NetWorkThread(EventId.getWeatherAndWashIndex,
				mJsonHandler);
		String params = PackagePostData.getWeatherAndWashIndex(
                "", mCityName);
		netW.postAuth(params);
	}

	/**
	 * Reads the same keys as the nested first-page section, but from the top level of detail.
	 */
	private void parseWeather(JsonResult jr) {
		if (jr.result == 0) {
			try {
				mTxt_weather.setText(jr.detail.getString("temp"));
				vTxt_city.setText(jr.detail.getString("city"));
				mTxt_wash.setText(jr.detail.getString("washIndex"));
				mImageWeather.setImageResource(getWeatherImageName(jr.detail
						.getString("img")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Its reply is parsed by parseCredits. It is also triggered by the getCredits broadcast.
	 */
	private void getCredits() {
		NetWorkThread netC = new NetWorkThread(EventId.getCredits,
				mJsonHandler);
		String params = PackagePostData.getCredits(MyApplication.getUSER_ID());
		netC.postAuth(params);
	}

	private void parseCredits(JsonResult jr) {
		if (jr.result == 0) {
			try {
				credits = jr.detail.getString("credits");
				coin = jr.detail.getString("coin");
				mTxt_credits.setText(credits);
				mTxt_coin.setText(coin);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests the plate-restriction text for mCityName; the reply is handled by parseVehicleRest.
	 */
	private void getVehicleRest() {
		NetWorkThread netV = new NetWorkThread(EventId.getVehicleRest,
				mJsonHandler);
		String params = PackagePostData.getVehicleRest(
                "", mCityName);
		netV.postAuth(params);
	}

	private void parseVehicleRest(JsonResult jr) {
		if (jr.result == 0) {
			try {
				mTxt_restLicense.setText(jr.detail.getString("restLicense"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only updates the exam label through parseLastVehicleExam; it opens no screen.
	 */
	private void getLastVehicleExam() {
		NetWorkThread netG = new NetWorkThread(EventId.ztGetLastVehicleExam,
				mJsonHandler);
		String params = PackagePostData.ztGetLastVehicleExam(MyApplication
				.getObjId());
		netG.postAuth(params);
	}

	private void getLastVehicleExamToCondition() {
		mProgressHUD = ProgressHUD.show(this, false, null);
		// Event id 999 routes the same exam query to a uiSuccess case that parses the reply and
		// then opens the condition screen.
		NetWorkThread netG = new NetWorkThread(999, mJsonHandler);
		String params = PackagePostData.ztGetLastVehicleExam(MyApplication
				.getObjId());
		netG.postAuth(params);
	}

	/**
	 * Shared by both exam event ids. A non-zero result or a JSON error leaves the previously
	 * stored exam fields unchanged.
	 */
	private void parseLastVehicleExam(JsonResult jr) {
		try {
			if (jr.result == 0) {
				examResultType = jr.detail.getInt("examResultType");
				if (examResultType == 1) {
					examScore = jr.detail.getString("examScore") + "分";
				} else {
					examScore = "--";
				}
				examNote = jr.detail.getString("note");
				tCodeNum = jr.detail.getString("tCodeNum");
				maintain = jr.detail.getString("maintain");
				examTime = jr.detail.getString("examTime");
				mTxt_examScore.setText(examScore);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		// The HUD is dismissed before dispatch for every event, so each parse method runs with no
		// HUD on screen.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		switch (jr.eventId) {
		case EventId.firstPageData: {
			parseFirstPage(jr);
		}
			break;
		case EventId.cmsHomePage4zt: {
			parseInfoResult(jr);
		}
			break;
		case EventId.getWeatherAndWashIndex: {
			parseWeather(jr);
		}
			break;
		case EventId.getCredits: {
			parseCredits(jr);
		}
			break;
		case EventId.getVehicleRest: {
			parseVehicleRest(jr);
		}
			break;
		case EventId.ztGetLastVehicleExam: {
			parseLastVehicleExam(jr);
		}
			break;
		case EventId.ztRescueSave: {
			// On success the HUD shows its completion state, if one still exists, before the
			// confirmation toast.
			if (jr.result == 0) {
				if (mProgressHUD != null) {
					mProgressHUD.showCompleteHud();
				}
				Toast.makeText(HomeActivity.this,
						"救援信息上报成功，请耐心等待救援车辆", Toast.LENGTH_SHORT).show();
			} else {
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		}
			break;
		case EventId.ztGetPhones: {
			try {
				JSONObject detail = jr.detail;
				// Each phone key is optional; a missing key leaves the value already stored in
				// MyApplication, such as the rescue number used by the emergency dialog.
				if (detail.has("buySecondhandPhone")) {
					MyApplication.setBuySecondhandPhone(detail
							.getString("buySecondhandPhone"));
				}
				if (detail.has("driverPhone")) {
					MyApplication.setDriverPhone(detail
							.getString("driverPhone"));
				}
				if (detail.has("bookingMaintPhone")) {
					MyApplication.setBookingMaintPhone(detail
							.getString("bookingMaintPhone"));
				}
				if (detail.has("complaintPhone")) {
					MyApplication.setComplaintPhone(detail
							.getString("complaintPhone"));
				}
				if (detail.has("exchangeGiftPhone")) {
					MyApplication.setExchangeGiftPhone(detail
							.getString("exchangeGiftPhone"));
				}
				if (detail.has("shoppingPhone")) {
					MyApplication.setShoppingPhone(detail
							.getString("shoppingPhone"));
				}
				if (detail.has("rescuePhone")) {
					MyApplication.setRescuePhone(detail.getString("rescuePhone"));
				}
				if (detail.has("saleVehiclePhone")) {
					MyApplication.setSaleVehiclePhone(detail
							.getString("saleVehiclePhone"));
				}
				if (detail.has("rentPhone")) {
					MyApplication.setRentPhone(detail.getString("rentPhone"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case 999:
			// The condition screen opens even when the exam reply failed; its extras then hold
			// whatever the fields held before.
			parseLastVehicleExam(jr);
			startConditionActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void uiError(int eventid, String error) {
		// Errors only remove the HUD; no message is shown, and the labels keep their previous
		// text.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
	}

	/**
	 * Maps a numeric weather code string to a drawable id. For example, "13" gives t6, while an
	 * unlisted code, a non-numeric string or null (parseInt throws NumberFormatException) gives
	 * R.color.trans.
	 */
	public int getWeatherImageName(String s) {
		int image = R.color.trans;
		try {
			int code = Integer.parseInt(s);
			switch (code) {
			case 0:
				image = R.drawable.t2;
				break;
			case 1:
				image = R.drawable.t3;
				break;
			case 2:
				image = R.drawable.t5;
				break;
			case 3:
			case 24:
			case 9:
			case 6:
			case 7:
			case 8:
			case 25:
			case 10:
			case 11:
			case 12:
			case 19:
			case 21:
			case 22:
			case 23:
				image = R.drawable.t4;
				break;
			case 4:
			case 5:
				image = R.drawable.t9;
				break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 26:
			case 27:
			case 28:
				image = R.drawable.t6;
				break;
			case 18:
				image = R.drawable.t10;
				break;
			case 20:
				image = R.drawable.t11;
				break;
			default:
				image = R.color.trans;
				break;
			}
		} catch (NumberFormatException e) {

		}
		return image;
	}

	public void showTodayFirstDialog() {
		// The dialog is built once on first use; later calls show the same instance again.
		if (todayFirstDialog == null) {
			todayFirstDialog = new IAlertDialog(HomeActivity.this);
			todayFirstDialog.setTitle(null);
			todayFirstDialog.setContent(getString(R.string.todayfirstflag));
			todayFirstDialog.setOkButtonText(getString(R.string.confirm));
			todayFirstDialog.setCancleButtonText("");
			todayFirstDialog.setCancelable(true);
			todayFirstDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					todayFirstDialog.dismiss();
				}
			});
		}
		todayFirstDialog.show();
	}
	
	/**
	 * Fetches the service phone numbers for the user's store. uiSuccess stores them on
	 * MyApplication, where the emergency dialog reads the rescue number.
	 */
	public void ztGetPhones() {
		String params = PackagePostData.ztGetPhones(MyApplication.getUSER_ID(),
                MyApplication.getStoreId());
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
				EventId.ztGetPhones, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	
}
