/*
 * Holds process-wide state for the app and runs its startup work. onCreate stores the application
 * context and other shared handles, starts the map manager, and sets up the image loader with its
 * default display options. A second, static layer caches user, vehicle, store and contact-phone
 * strings. Each setter writes both a static field and a key of the same name in one private
 * preferences file. Each getter returns the field if it is set and otherwise reads the file.
 * startMsgService and stopMsgService add and remove a repeating alarm that launches MessageService
 * every two minutes.
 */
package com.nordanor.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nordanor.app.service.MessageService;
import com.zhengtong.app.R;

import java.io.File;

/**
 * Android creates one instance of this class per process before any other component, so its
 * statics are shared by all activities and services in that process and are lost when the process
 * dies.
 */
public class MyApplication extends Application {
	/**
	 * Assigned in onCreate before the map manager is initialised, because MyGeneralListener
	 * reaches the application only through this field.
	 */
	static MyApplication myApp;
	/**
	 * 上下文
	 */
	public static Context appContext;
	/**
	 * 是否登录标记
	 */
	public static boolean isLogin = false;

	/**
	 * Filled in onCreate from the system input-method service, so it is null for any code that
	 * runs before that.
	 */
	public static InputMethodManager imm;

	/**
	 * 获取imei
	 */
	public static String imei;

	/**
	 * 获取imsi
	 */
	public static String imsi;
	/**
	 * 手机mac地址
	 */
	public static String mac;
	/**
	 * 用于保存照相机的当前图片
	 */
	public static File mCurrentPhotoFile;
	/**
	 * 来电短信的个数 （退出应用时应为0）
	 */
	public static int notificationNum = 0;
	/**
	 * 手机型号
	 */
	public final static String deviceName = Build.MODEL;

	/**
	 * The API level as a string, read once from Build when the class loads.
	 */
	public final static String sdk = Build.VERSION.SDK;

	// 用户版本号
	public static final int loginuserVersion = 100;

	// 消息版本号
	public static final int messageVersion = 100;

	/**
	 * These stay 0 until some caller assigns them, because int statics start at zero.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/**
	 * Name of the preferences file that every setSharePre and getSharePre call opens in private
	 * mode, so all the persisted strings below share this one file.
	 */
	public static final String Config_File = "nordanor.xml";
	// 车务管家docManage的接口地址
	public final static String app_url = "https://api.example:33080/gwapi/gwapi";
	// 车务管家userCenter的接口地址
	public final static String ump_url = "https://api.example:33080/gwapi/gwapi";

	// 违章查询查询接口地址
	public final static String peccquery_url = "https://203.0.113.35:7999/peccancy/city";

	// 违章查询更新接口地址
	public final static String peccquery_update_url = "https://203.0.113.35:7999/peccancy/version";

	// 版本号：前端程序的版本号
	public final static String version = "1.4";

	// 违章查询地址
	public static String pecc_url = "https://203.0.113.35:7999/peccancy/peccancy";

	public static String LocationcityName;

	/**
	 * Every private field from here down is an in-memory cache for a preferences key of the same
	 * name; null means the value has not been set in this process, so the getter falls back to the
	 * file.
	 */
	private static String emailMsg; // 存放邮件信息id("&&")
	private static String smsMsg; // 存放短信信息id("&&")
	// *************************************************************************************************//
	private static String vehicle_picUrl;
	// *************************************************************************************************//
	private static String moreExamDetail; // 存放保险详细内容
	private static String insuranceLogoPath; // 存放保险logo图片地址路径
	private static String operatorCorpId; // 存放运营公司id
	private static String USER_ID; // 存放用户user_id
	private static String email; // 存放登录邮箱信息
	private static String mobilephone; // 存放登录mobilephone
	private static String cityId; // 用户选择的汽修门店查询条件：城市id
	private static String provId; // 用户选择的汽修门店查询条件：省份id
	// *************************************************************************************************//
	private static String cityName; // 用户选择的汽修门店查询条件：城市name
	private static String provName; // 用户选择的汽修门店查询条件：省份name
	private static String storeId; // 汽修门店门店id
	private static String storeName; // 汽修门店名称
	private static String operatorCorpName; // 存放运营公司name
	private static String objId; // 存放查询车辆状况的objid
	private static String lpno; // 存放查询车辆车牌号
	private static String idName;
	// *************************************************************************************************//
	private static String brandId;
	private static String brandName;
	// *************************************************************************************************//
	private static String productId;
	private static String productName;
	private static String currentMile;
	// *************************************************************************************************//
	private static String vin;
	private static String engineNumber;
	private static String storeShoppingPhone;
	private static String secondHandSalePhone;
	// *************************************************************************************************//
	private static String rescuePhone;
	private static String storeIntro;
	private static String realName;
	private static String salePhone;
	private static String servicePhone;
	private static String picUrl;
	private static String storelng;
	private static String storelat;

	/**
	 * Always holds the lowercased form, because setLogin_Name converts its argument before storing
	 * it.
	 */
	private static String Login_Name;
	/**
	 * Stored exactly as passed, with none of the case change applied to Login_Name.
	 */
	private static String Login_Password;
	// *************************************************************************************************//
	private static String isMember;
	private static String isBindDevice;

	// *************************************************************************************************//
	private static String driverPhone;
	private static String exchangeGiftPhone;
	private static String complaintPhone;
	private static String shoppingPhone;
	private static String bookingMaintPhone;
	private static String saleVehiclePhone;
	private static String buySecondhandPhone;
	private static String rentPhone;

	/**
	 * Created in onCreate and released in onTerminate; null after release.
	 */
	public BMapManager mBMapMan = null;
	/**
	 * Starts true and is only ever switched to false by MyGeneralListener when the permission
	 * callback reports 300.
	 */
	boolean m_bKeyRight = true;

	// 图片显示控制
	public static DisplayImageOptions options;

	@Override
	public void onCreate() {
		// The framework requires the superclass call before any other setup.
		super.onCreate();
		// Must be set before any getter or setter below runs, since setSharePre and getSharePre
		// open the preferences file through this context.
		appContext = getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Set before init on the next lines so that a listener callback fired during or after init
		// finds a non-null application.
		myApp = this;

		// 地图
		mBMapMan = new BMapManager(this);
		// The key comes from string resources; network and permission problems are reported later
		// through MyGeneralListener, not as an exception here.
		mBMapMan.init(this.getResources().getString(R.string.mapkey), new MyGeneralListener());
		// Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3. The memory cache is 2 * 1024 *
		// 1024 = 2097152 bytes. Only one size per image URI is kept in memory. LIFO order loads
		// the most recently requested image first. Disk cache files are named by the MD5 of their
		// URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 线程优先级
				.memoryCacheSize(2 * 1024 * 1024)// 总量达到2M清除图片ram中的缓存
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 设置磁盘缓存文件名称
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging() // Not
																				// necessary
																				// in
																				// common
				.build();
		// ImageLoader is a singleton, so this global configuration must be in place before any
		// screen asks it to display an image.
		ImageLoader.getInstance().init(config); // 图片加载工具初始化
		// Shared display settings: cardefault is shown while an image loads and when its URI is
		// empty, and loaded images are cached both in memory and on disk. The field stays null
		// until onCreate has run.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.cardefault)
				.showImageForEmptyUri(R.drawable.cardefault).cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * The platform does not normally call this on real devices, so the map manager is released
	 * here only when the process is terminated in an emulated environment.
	 */
	@Override
	public void onTerminate() {
		// The null check and reset make a repeated call a no-op.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	};

	/**
	 * Static nested class, so it holds no outer reference and instead reaches the running
	 * application through myApp.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
			// A long toast is shown for every network-state callback, whatever the iError value.
			Toast.makeText(myApp.getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is " + iError);
			// The code treats 300 as a rejected authorisation key; other codes are only logged.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(myApp.getApplicationContext(), "请在BMapApiDemoApp.java文件输入正确的授权Key！", Toast.LENGTH_LONG)
						.show();
				// Recorded on the application so other code can see that map features will not
				// work with the current key.
				myApp.m_bKeyRight = false;
			}
		}
	}

	/**
	 * Holds the PendingIntent from the last startMsgService call; stopMsgService builds its own
	 * equal intent instead of reading this field.
	 */
	PendingIntent mAlarmSender;

	/**
	 * Calling this again replaces the existing alarm rather than adding a second one, because the
	 * PendingIntent it builds matches the earlier one (same service, request code 0).
	 */
	public void startMsgService() {
		// FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and refreshes its extras
		// instead of creating a new one.
		mAlarmSender = PendingIntent.getService(this, 0, new Intent(this, MessageService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The start time is now on the elapsed-realtime clock, so the first run is immediate.
		// Later runs come every 2 * 60 * 1000 = 120000 ms and wake the device if it is asleep.
		long firstTime = SystemClock.elapsedRealtime();
		// 2分钟一次
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 2 * 60 * 1000, mAlarmSender);
	}

	/**
	 * Cancels every alarm whose PendingIntent matches the one startMsgService registers.
	 */
	public void stopMsgService() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// the same pending intent as startMsgService's, also when another process set the alarm
		am.cancel(PendingIntent.getService(this, 0, new Intent(this, MessageService.class),
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * 保存认证信息
	 * 
	 * @param sKey
	 * @param sValue
	 */
	public static void setSharePre(String sKey, String sValue) {
		// Opens the same file, Config_File, in private mode on every call; nothing is held between
		// calls.
		SharedPreferences sp = appContext.getSharedPreferences(Config_File, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(sKey, sValue);
		// commit writes to disk synchronously on the calling thread, so a setter returns only
		// after the value is saved.
		edit.commit();
	}

	/**
	 * 获取认证信息
	 * 
	 * @param sKey
	 * @param sValue
	 * @return
	 */
	public static String getSharePre(String sKey, String sValue) {
		// The cached value wins whenever it is non-null. For example, after setCityId("21")
		// getCityId returns "21" from memory. After a process restart the field is null again, so
		// the same key is read from the file and "21" is still returned.
		if (sValue == null) {
			SharedPreferences sp = appContext.getSharedPreferences(Config_File, Context.MODE_PRIVATE);
			// A key that was never written returns the empty string, never null. A null passed to
			// a setter also ends up here, because putString with a null value removes the key.
			return sp.getString(sKey, "");
		} else {
			return sValue;
		}
	}

	public static String getLogin_Name() {
		// The key string must match the one used in setLogin_Name, otherwise the value saved on
		// disk will never be found after a restart.
		return getSharePre("Login_Name", Login_Name);
	}

	public static void setLogin_Name(String login_Name) {
		// The name is lowercased before it is cached and saved. For example, "UserA" is stored and
		// later returned as "usera". A null argument throws here, before anything is written.
		Login_Name = login_Name.toLowerCase();
		setSharePre("Login_Name", Login_Name);
	}

	public static String getLogin_Password() {
		return getSharePre("Login_Password", Login_Password);
	}

	public static void setLogin_Password(String login_Password) {
		Login_Password = login_Password;
		setSharePre("Login_Password", Login_Password);
	}

	public static String getEmailMsg() {
		return getSharePre("emailMsg", emailMsg);
	}

	public static void setEmailMsg(String emailMsg) {
		MyApplication.emailMsg = emailMsg;
		setSharePre("emailMsg", emailMsg);
	}

	public static String getSmsMsg() {
		return getSharePre("smsMsg", smsMsg);
	}

	public static void setSmsMsg(String smsMsg) {
		MyApplication.smsMsg = smsMsg;
		setSharePre("smsMsg", smsMsg);
	}

	public static String getVehicle_picUrl() {
		return getSharePre("vehicle_picUrl", vehicle_picUrl);
	}

	public static void setVehicle_picUrl(String vehicle_picUrl) {
		MyApplication.vehicle_picUrl = vehicle_picUrl;
		setSharePre("vehicle_picUrl", vehicle_picUrl);
	}

	public static String getMoreExamDetail() {
		return getSharePre("moreExamDetail", moreExamDetail);
	}

	public static void setMoreExamDetail(String moreExamDetail) {
		MyApplication.moreExamDetail = moreExamDetail;
		setSharePre("moreExamDetail", moreExamDetail);
	}

	public static String getInsuranceLogoPath() {
		return getSharePre("insuranceLogoPath", insuranceLogoPath);
	}

	public static void setInsuranceLogoPath(String insuranceLogoPath) {
		MyApplication.insuranceLogoPath = insuranceLogoPath;
		setSharePre("insuranceLogoPath", insuranceLogoPath);
	}

	public static String getOperatorCorpId() {
		return getSharePre("operatorCorpId", operatorCorpId);
	}

	public static void setOperatorCorpId(String operatorCorpId) {
		MyApplication.operatorCorpId = operatorCorpId;
		setSharePre("operatorCorpId", operatorCorpId);
	}

	/**
	 * Like every getter here, this reads the file only while the static field is null and never
	 * copies the file value back into the field.
	 */
	public static String getUSER_ID() {
		return getSharePre("USER_ID", USER_ID);
	}

	public static void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
		setSharePre("USER_ID", USER_ID);
	}

	public static String getEmail() {
		return getSharePre("email", email);
	}

	public static void setEmail(String email) {
		MyApplication.email = email;
		setSharePre("email", email);
	}

	public static String getCityId() {
		return getSharePre("cityId", cityId);
	}

	public static void setCityId(String cityId) {
		MyApplication.cityId = cityId;
		setSharePre("cityId", cityId);
	}

	public static String getProvId() {
		return getSharePre("provId", provId);
	}

	public static void setProvId(String provId) {
		MyApplication.provId = provId;
		setSharePre("provId", provId);
	}

	public static String getCityName() {
		return getSharePre("cityName", cityName);
	}

	public static void setCityName(String cityName) {
		MyApplication.cityName = cityName;
		setSharePre("cityName", cityName);
	}

	public static String getProvName() {
		return getSharePre("provName", provName);
	}

	public static void setProvName(String provName) {
		MyApplication.provName = provName;
		setSharePre("provName", provName);
	}

	/**
	 * Holds the mobile number used for login.
	 */
	public static String getMobilephone() {
		return getSharePre("mobilephone", mobilephone);
	}

	public static void setMobilephone(String mobilephone) {
		MyApplication.mobilephone = mobilephone;
		setSharePre("mobilephone", mobilephone);
	}

	public static String getStoreId() {
		return getSharePre("storeId", storeId);
	}

	public static void setStoreId(String storeId) {
		MyApplication.storeId = storeId;
		setSharePre("storeId", storeId);
	}

	public static String getStoreName() {
		return getSharePre("storeName", storeName);
	}

	public static void setStoreName(String storeName) {
		MyApplication.storeName = storeName;
		setSharePre("storeName", storeName);
	}

	public static String getOperatorCorpName() {
		return getSharePre("operatorCorpName", operatorCorpName);
	}

	public static void setOperatorCorpName(String operatorCorpName) {
		MyApplication.operatorCorpName = operatorCorpName;
		setSharePre("operatorCorpName", operatorCorpName);
	}

	public static String getObjId() {
		return getSharePre("objId", objId);
	}

	public static void setObjId(String objId) {
		MyApplication.objId = objId;
		setSharePre("objId", objId);
	}

	/**
	 * Holds the plate number of the vehicle being queried.
	 */
	public static String getLpno() {
		return getSharePre("lpno", lpno);
	}

	public static void setLpno(String lpno) {
		MyApplication.lpno = lpno;
		setSharePre("lpno", lpno);
	}

	public static String getIdName() {
		return getSharePre("idName", idName);
	}

	public static void setIdName(String idName) {
		MyApplication.idName = idName;
		setSharePre("idName", idName);
	}

	public static String getBrandId() {
		return getSharePre("brandId", brandId);
	}

	public static void setBrandId(String brandId) {
		MyApplication.brandId = brandId;
		setSharePre("brandId", brandId);
	}

	public static String getBrandName() {
		return getSharePre("brandName", brandName);
	}

	public static void setBrandName(String brandName) {
		MyApplication.brandName = brandName;
		setSharePre("brandName", brandName);
	}

	public static String getProductId() {
		return getSharePre("productId", productId);
	}

	public static void setProductId(String productId) {
		MyApplication.productId = productId;
		setSharePre("productId", productId);
	}

	public static String getProductName() {
		return getSharePre("productName", productName);
	}

	public static void setProductName(String productName) {
		MyApplication.productName = productName;
		setSharePre("productName", productName);
	}

	/**
	 * Stored and returned as a string; callers that need a number must parse it themselves.
	 */
	public static String getCurrentMile() {
		return getSharePre("currentMile", currentMile);
	}

	public static void setCurrentMile(String currentMile) {
		MyApplication.currentMile = currentMile;
		setSharePre("currentMile", currentMile);
	}

	public static String getVin() {
		return getSharePre("vin", vin);
	}

	public static void setVin(String vin) {
		MyApplication.vin = vin;
		setSharePre("vin", vin);
	}

	public static String getEngineNumber() {
		return getSharePre("engineNumber", engineNumber);
	}

	public static void setEngineNumber(String engineNumber) {
		MyApplication.engineNumber = engineNumber;
		setSharePre("engineNumber", engineNumber);
	}

	/**
	 * The method name differs from the data it keeps: both this getter and seteMallPhone use the
	 * storeShoppingPhone field and preferences key, so changing that key would hide values already
	 * saved.
	 */
	public static String geteMallPhone() {
		return getSharePre("storeShoppingPhone", storeShoppingPhone);
	}

	public static void seteMallPhone(String eMallPhone) {
		MyApplication.storeShoppingPhone = eMallPhone;
		setSharePre("storeShoppingPhone", eMallPhone);
	}

	public static String getSecondHandSalePhone() {
		return getSharePre("secondHandSalePhone", secondHandSalePhone);
	}

	public static void setSecondHandSalePhone(String secondHandSalePhone) {
		MyApplication.secondHandSalePhone = secondHandSalePhone;
		setSharePre("secondHandSalePhone", secondHandSalePhone);
	}

	public static String getRescuePhone() {
		return getSharePre("rescuePhone", rescuePhone);
	}

	public static void setRescuePhone(String rescuePhone) {
		MyApplication.rescuePhone = rescuePhone;
		setSharePre("rescuePhone", rescuePhone);
	}

	public static String getStoreIntro() {
		return getSharePre("storeIntro", storeIntro);
	}

	public static void setStoreIntro(String storeIntro) {
		MyApplication.storeIntro = storeIntro;
		setSharePre("storeIntro", storeIntro);
	}

	public static String getRealName() {
		return getSharePre("realName", realName);
	}

	public static void setRealName(String realName) {
		MyApplication.realName = realName;
		setSharePre("realName", realName);
	}

	public static String getSalePhone() {
		return getSharePre("salePhone", salePhone);
	}

	public static void setSalePhone(String salePhone) {
		MyApplication.salePhone = salePhone;
		setSharePre("salePhone", salePhone);
	}

	public static String getServicePhone() {
		return getSharePre("servicePhone", servicePhone);
	}

	public static void setServicePhone(String servicePhone) {
		MyApplication.servicePhone = servicePhone;
		setSharePre("servicePhone", servicePhone);
	}

	public static String getPicUrl() {
		return getSharePre("picUrl", picUrl);
	}

	public static void setPicUrl(String picUrl) {
		MyApplication.picUrl = picUrl;
		setSharePre("picUrl", picUrl);
	}

	/**
	 * Store longitude and latitude are kept as strings, in the same form in which they were passed
	 * in.
	 */
	public static String getStorelng() {
		return getSharePre("storelng", storelng);
	}

	public static void setStorelng(String storelng) {
		MyApplication.storelng = storelng;
		setSharePre("storelng", storelng);
	}

	public static String getStorelat() {
		return getSharePre("storelat", storelat);
	}

	public static void setStorelat(String storelat) {
		MyApplication.storelat = storelat;
		setSharePre("storelat", storelat);
	}

	/**
	 * The flag is a string, not a boolean, so callers compare text; an unset flag reads as ""
	 * rather than null.
	 */
	public static String getIsMember() {
		return getSharePre("isMember", isMember);
	}

	public static void setIsMember(String isMember) {
		MyApplication.isMember = isMember;
		setSharePre("isMember", isMember);
	}

	public static String getIsBindDevice() {
		return getSharePre("isBindDevice", isBindDevice);
	}

	public static void setIsBindDevice(String isBindDevice) {
		MyApplication.isBindDevice = isBindDevice;
		setSharePre("isBindDevice", isBindDevice);
	}

	public static String getDriverPhone() {
		return getSharePre("driverPhone", driverPhone);
	}

	public static void setDriverPhone(String driverPhone) {
		MyApplication.driverPhone = driverPhone;
		setSharePre("driverPhone", driverPhone);
	}

	public static String getExchangeGiftPhone() {
		return getSharePre("exchangeGiftPhone", exchangeGiftPhone);
	}

	public static void setExchangeGiftPhone(String exchangeGiftPhone) {
		MyApplication.exchangeGiftPhone = exchangeGiftPhone;
		setSharePre("exchangeGiftPhone", exchangeGiftPhone);
	}

	public static String getComplaintPhone() {
		return getSharePre("complaintPhone", complaintPhone);
	}

	public static void setComplaintPhone(String complaintPhone) {
		MyApplication.complaintPhone = complaintPhone;
		setSharePre("complaintPhone", complaintPhone);
	}

	public static String getShoppingPhone() {
		return getSharePre("shoppingPhone", shoppingPhone);
	}

	public static void setShoppingPhone(String shoppingPhone) {
		MyApplication.shoppingPhone = shoppingPhone;
		setSharePre("shoppingPhone", shoppingPhone);
	}

	public static String getBookingMaintPhone() {
		return getSharePre("bookingMaintPhone", bookingMaintPhone);
	}

	public static void setBookingMaintPhone(String bookingMaintPhone) {
		MyApplication.bookingMaintPhone = bookingMaintPhone;
		setSharePre("bookingMaintPhone", bookingMaintPhone);
	}

	public static String getSaleVehiclePhone() {
		return getSharePre("saleVehiclePhone", saleVehiclePhone);
	}

	public static void setSaleVehiclePhone(String saleVehiclePhone) {
		MyApplication.saleVehiclePhone = saleVehiclePhone;
		setSharePre("saleVehiclePhone", saleVehiclePhone);
	}

	public static String getBuySecondhandPhone() {
		return getSharePre("buySecondhandPhone", buySecondhandPhone);
	}

	public static void setBuySecondhandPhone(String buySecondhandPhone) {
		MyApplication.buySecondhandPhone = buySecondhandPhone;
		setSharePre("buySecondhandPhone", buySecondhandPhone);
	}

	/**
	 * The last of the contact-phone pairs; all of them follow the same cache-then-file pattern
	 * under keys matching their field names.
	 */
	public static String getRentPhone() {
		return getSharePre("rentPhone", rentPhone);
	}

	public static void setRentPhone(String rentPhone) {
		MyApplication.rentPhone = rentPhone;
		setSharePre("rentPhone", rentPhone);
	}

}
