/*
 * Static helpers grouped by theme: network checks, device identifiers and soft-keyboard hiding
 * through cached system services, input checks by regular expression, date and time formatting and
 * parsing, text wrapping, URL parameter coding, file download, installer and dialer intents,
 * density conversion and address trimming. Some helpers build on others: the date methods use
 * getNowYear and its siblings, getNetState uses getNetStateType, getUrlToFile uses getPicName and
 * handleAddress uses isStringEmpty. The service fields are static and shared, so the first Context
 * passed in fixes the service instance that later calls reuse. Parse and encoding failures are
 * printed and become null or false rather than being thrown.
 */
package com.nordanor.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * These three codes are what getNetStateType returns, and getNetState treats anything other
	 * than NO as connected.
	 */
	private static final int NETWORK_CONNECTION_NO = 0;
	private static final int NETWORK_CONNECTION_WIFI = 1;
	private static final int NETWORK_CONNECTION_MOBILE = 2;

	public static final String FORMAT_DATA = "yyyy-MM-dd";
	public static final String FORMAT_DATA_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_DATA_TIME_1 = "MM-dd HH:mm";
	public static final String FORMAT_DATA_TIME_2 = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_TIME = "HH:mm:ss";

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) sits at index 0.
	 */
	static String[] days = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	/**
	 * The managers below are fetched lazily from the first Context given and reused afterwards.
	 */
	private static InputMethodManager imm;
	private static TelephonyManager mTelephonyMgr;
	private static ConnectivityManager connectivityManager;
	private static NetworkInfo mNetWorkInfo;

	/**
	 * Returns WIFI or MOBILE only for an active network that is available. An active network of
	 * any other type still yields NO. Each call overwrites the shared connectivity fields.
	 */
	public static int getNetStateType(Context context) {
		int connectionType = Utils.NETWORK_CONNECTION_NO;

		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetWorkInfo = connectivityManager.getActiveNetworkInfo();
		if (mNetWorkInfo != null && mNetWorkInfo.isAvailable()) {
			if (mNetWorkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				connectionType = Utils.NETWORK_CONNECTION_WIFI;
			else if (mNetWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				connectionType = Utils.NETWORK_CONNECTION_MOBILE;
		} else
			connectionType = Utils.NETWORK_CONNECTION_NO;
		
		return connectionType;
	}

	/**
	 * True only when getNetStateType reports Wi-Fi or mobile.
	 */
	public static boolean getNetState(Context context) {
		boolean flag = false;
		int connectionType = Utils.NETWORK_CONNECTION_NO;
		connectionType = getNetStateType(context);
		if (connectionType != Utils.NETWORK_CONNECTION_NO)
			flag = true;
		else
			flag = false;

		return flag;
	}

	/**
	 * Statuses 0, 1 and 2 map to their own labels; any other value, including negatives, falls
	 * through to the last label. Every label starts with a space.
	 */
	public static String getOnlineState(int status) {
		return status == 0 ? " 离线" : status == 1 ? " 静止" : status == 2 ? " 运动"
				: " 未绑定车机";
	}

	public static void startSetLocation(Context context) {
		context.startActivity(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * Ratio of scale size to item size. For example, item 100 and scale 50 give 0.5, and
	 * getPix(0.5, 2, 40) then gives 40.
	 */
	public static float getRate(float mapItemSize, float mapScaleSize) {
		return (float) (mapScaleSize + 0.0) / mapItemSize;
	}

	public static float getPix(float rate, float zoomlevel, float size) {
		return rate * size * zoomlevel;
	}

	public static String getIMEI(Context c) {
		if (mTelephonyMgr == null)
			mTelephonyMgr = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	public static String getIMSI(Context c) {
		if (mTelephonyMgr == null)
			mTelephonyMgr = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSubscriberId();
	}

	public static void hideInputMethod(Context c, EditText et) {
		if (imm == null)
			imm = (InputMethodManager) c
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public static boolean checkEmail(String checkStr) {
		String checkString = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(checkString);
		Matcher matcher = regex.matcher(checkStr);
		return matcher.matches();
	}

	public static boolean checkPhone(String checkStr) {
		// With matches(), the whole input must be exactly 11 digits, so "1234567890" fails and
		// "12345678901" passes.
		String checkString = "\\d{11}$";
		Pattern regex = Pattern.compile(checkString);
		Matcher matcher = regex.matcher(checkStr);
		return matcher.matches();
	}

	public static boolean checkUser(String checkStr) {
		// Accepts one or more letters, digits, underscores or dots; an empty string fails.
		String checkString = "^[a-zA-Z0-9_.]{1,}$";
		Pattern regex = Pattern.compile(checkString);
		Matcher matcher = regex.matcher(checkStr);
		return matcher.matches();
	}

	public static boolean checkCarNumber(String checkStr) {
		// Exactly seven characters: one CJK ideograph, one Latin letter, then five letters, digits
		// or underscores.
		String checkString = "^[\u4e00-\u9fa5]{1}[A-Za-z]{1}[A-Za-z_0-9]{5}$";
		Pattern regex = Pattern.compile(checkString);
		Matcher matcher = regex.matcher(checkStr);
		return matcher.matches();
	}

	public static int getNowYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getNowMonth() {
		// Zero-based, so January is 0. The format helpers below take the month in this same form.
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public static int getNowDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getNowHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getNowMin() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	public static int getNowSec() {
		return Calendar.getInstance().get(Calendar.SECOND);
	}

	/**
	 * Wraps text to lines no wider than widthPX by adding up per-character widths. A character
	 * that would overflow starts the next line, and a newline forces a break and is dropped. For
	 * example, with 4px characters and widthPX 10, "abc" gives ["ab", "c"]. Null input returns
	 * null, and an empty string returns an empty list.
	 */
	public static ArrayList<String> splitStr(Paint paint, String str,
			int widthPX) {
		if (str != null) {
			ArrayList<String> lines = new ArrayList<String>();
			char[] chars = str.toCharArray();
			float lengthPX = 0;

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < chars.length; i++) {
				lengthPX += paint.measureText(String.valueOf(chars[i]));
				if (lengthPX > widthPX || chars[i] == '\n') {
					lines.add(sb.toString());
					sb = new StringBuffer();
					// The new line's running width restarts from the character that caused the
					// break.
					lengthPX = paint.measureText(String.valueOf(chars[i]));
					if (chars[i] != '\n')
						sb.append(chars[i]);
				} else
					sb.append(chars[i]);
			}

			if (sb.length() > 0)
				lines.add(sb.toString());

			return lines;
		} else
			return null;
	}


	/**
	 * Returns null for null input; spaces become "+" under form encoding.
	 */
	public static String encodeParam(String s) {
		String ns = null;
		try {
			if (s != null) {
				ns = URLEncoder.encode(s, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		return ns;
	}

	public static String decodeParam(String s) {
		String ns = null;
		try {
			ns = URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		return ns;
	}

	public static boolean isStringEmpty(String s) {
		// Also treats the literal text "null" and whitespace-only strings as empty.
		return s == null || "null".equals(s) || s.trim().equals("");
	}

	public static String formatTime1(int year, int month, int day, int hour,
			int min) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				FORMAT_DATA_TIME_2);
		Calendar c = Calendar.getInstance();
		// Month is zero-based and Calendar is lenient, so out-of-range values roll over instead of
		// failing.
		c.set(year, month, day, hour, min, 0);
		Date date = c.getTime();
		return simpleDateFormat.format(date);
	}

	public static String formatTime(int year, int month, int day, int hour,
			int min) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				FORMAT_DATA_TIME);
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, hour, min, 0);
		Date date = c.getTime();
		return simpleDateFormat.format(date);
	}

	public static String getToday() {
		return formatDate(getNowYear(), getNowMonth(), getNowDay());
	}

	public static String getNowSysTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_DATA_TIME);
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	public static String formatDate(int year, int month, int day) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_DATA);
		Calendar c = Calendar.getInstance();
		// Only the date fields are set; the time of day stays at now, which the pattern ignores.
		c.set(year, month, day);
		Date date = c.getTime();
		return simpleDateFormat.format(date);
	}

	public static String formatTime(int hour, int min) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME);
		Calendar c = Calendar.getInstance();
		// Combines today's date with the given hour and minute and outputs only HH:mm:ss, so the
		// seconds always show 00.
		c.set(getNowYear(), getNowMonth(), getNowDay(), hour, min, 0);
		Date date = c.getTime();
		return simpleDateFormat.format(date);
	}

	public static String getNowTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				FORMAT_DATA_TIME_1);
		Calendar c = Calendar.getInstance();
		c.set(getNowYear(), getNowMonth(), getNowDay(), getNowHour(),
				getNowMin(), 0);
		Date date = c.getTime();
		return simpleDateFormat.format(date);
	}

	public static String getYearNowTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				FORMAT_DATA_TIME_2);
		Calendar c = Calendar.getInstance();
		c.set(getNowYear(), getNowMonth(), getNowDay(), getNowHour(),
				getNowMin(), 0);
		Date date = c.getTime();
		return simpleDateFormat.format(date);
	}

	/**
	 * Expects yyyy-MM-dd HH:mm:ss and returns null when parsing fails.
	 */
	public static Date formateDateTime(String datetime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				FORMAT_DATA_TIME);
		Date date = null;
		try {
			date = simpleDateFormat.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date formatTime(String dateString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME);
		Date time = null;
		try {
			time = simpleDateFormat.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Calendar c = Calendar.getInstance();
		c.set(getNowYear(), getNowMonth(), getNowDay(), getNowHour(),
				getNowMin(), getNowSec());
		Date date = c.getTime();
		return simpleDateFormat.format(date);
	}


	public static String formatMonth(int year, int month, int day) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		Date date = c.getTime();
		return simpleDateFormat.format(date);
	}

	public static String getHomeWeekDay() {

		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

		String s = days[dayOfWeek - 1];

		// Calendar months start at 0, so one is added for display.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		return s + "         " + month + "月" + day + "日";
	}

 
	/**
	 * True only when time1 is strictly later than time2 under pattern str. Nulls, equal times or a
	 * parse failure give false.
	 */
	public static boolean compareTime(String time1, String time2, String str) {
		boolean flag = false;
		if (time1 != null && time2 != null) {
			SimpleDateFormat formater = new SimpleDateFormat(str);
			try {
				if (formater.parse(time1).getTime() > formater.parse(time2).getTime()) {
					flag = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Returns the text from one character after the first startMark up to the first endMark. It
	 * returns null when startMark is missing or endMark does not come after it. For example,
	 * "a[bc]d" with "[" and "]" gives "bc".
	 */
	public static String getNeedString(String str, String startMark, String endMark) {
		int index1 = str.indexOf(startMark);
		int index2 = str.indexOf(endMark);
		if (index1 < 0 || index2 <= index1) {
			return null;
		} else {
			return str.substring(index1 + 1, index2);
		}
	}

	public static String getPicName(String url) {
		int index = url.indexOf("/");
		while (index != -1) {
			index += 1;
			url = url.substring(index);
			index = url.indexOf("/");
		}
		return url;
	}

	/**
	 * Downloads into the "zhengtonghui" folder on external storage, named after the URL's last
	 * segment. Returns false if that file already exists, which is left untouched, and on any URL
	 * or I/O error; a file cut short by an I/O error is deleted, so a later try downloads it again.
	 * The connection is opened before the existence check. Synchronized, so only one download runs
	 * at a time.
	 */
	public static synchronized boolean getUrlToFile(String urlStr) {
		String url = urlStr;
		String fileSavePath = Environment.getExternalStorageDirectory()
				+ File.separator + "zhengtonghui" + File.separator
				+ getPicName(urlStr);
		System.out.println("tester:" + fileSavePath);
		boolean hasDone = false;
		URL u = null;
		InputStream is = null;
		byte[] bs = new byte[1024];
		int len;
		File file = null;
		FileOutputStream os = null;
		try {
			// URL throws MalformedURLException for an empty string, which the catch below turns
			// into false.
			if (!url.equals("") || !fileSavePath.equals("")) {
				u = new URL(url);
				HttpURLConnection urlConn = (HttpURLConnection) u
						.openConnection();
				is = urlConn.getInputStream();

				if (is == null) {
					return hasDone;
				}

				// A return taken here still runs the finally block. Because os is still null at
				// that point, an existing file is not deleted.
				file = new File(fileSavePath);
				if (file.exists()) {
					hasDone = false;
					return hasDone;
				} else {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
				os = new FileOutputStream(file);

				while (true) {
					len = is.read(bs);
					if (len == -1) {
						break;
					}
					os.write(bs, 0, len);

				}
				// Set only after the read loop reaches end of stream, so any exception leaves it
				// false.
				hasDone = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Deletes only when the output stream was opened, which means the file was created by
			// this call.
			if (!hasDone && os != null)
				file.delete();
		}

		return hasDone;
	}

	/**
	 * Returns values of 10 and up unchanged and prefixes a single zero below that, so 7 becomes
	 * "07".
	 */
	public static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);

		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Targets the stock installer component directly; returns false when it cannot be started.
	 */
	public static boolean update(Context context, String filepath) {
		File apk = new File(filepath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setComponent(new ComponentName("com.android.packageinstaller",
				"com.android.packageinstaller.PackageInstallerActivity"));
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void startDial(Context context, String number) {
		// ACTION_DIAL opens the dialer with the number filled in; the user must still place the
		// call.
		Intent myIntentDial = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + number));
		context.startActivity(myIntentDial);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
		// 3dp at density 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5px at density 1.5 is 3.33 + 0.5, which gives 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Returns address1 without a leading "中国" and address2 without the administrative prefix it
	 * shares with address1. If either input is empty, both are returned unchanged. Example:
	 * "X省Y市Z区1号" and "X省Y市Z区2号" first differ at index 6, so the common part is "X省Y市Z区", 区 is
	 * found at index 5 and the second result is "2号".
	 */
	public static String[] handleAddress(String address1, String address2) {
		String[] address = null;

		if (isStringEmpty(address1) || isStringEmpty(address2)) {
			address = new String[] { address1, address2 };
		} else {
			address = new String[2];
			if (address1.startsWith("中国")) {
				address[0] = address1.substring(2);
			} else {
				address[0] = address1;
			}

			int countIndex = 0;
			// The loop below stops before the last index of the shorter string. If no difference
			// is found in that range, countIndex stays 0 and the common part is empty.
			int length = Math.min(address1.length(), address2.length());

			if (address1.equals(address2)) {
				countIndex = length - 1;
			} else {
				for (int i = 0; i < length - 1; i++) {
					String s1 = address1.substring(i, i + 1);
					String s2 = address2.substring(i, i + 1);
					if (!s1.equals(s2)) {
						countIndex = i;
						break;
					}
				}
			}

			String commonPart = address1.substring(0, countIndex);
			int province = commonPart.indexOf("省");
			int city = commonPart.indexOf("市");

			int district = -1;
			// A 区 marker takes precedence; 县 is used only when no 区 appears in the common part.
			if (commonPart.indexOf("区") == -1) {
				district = commonPart.indexOf("县");
			} else {
				district = commonPart.indexOf("区");
			}

			// district is found in commonPart but used on address2, which holds because both strings
			// agree up to countIndex.
			if (district != -1 && district <= commonPart.length() - 1) {
				address[1] = address2.substring(district + 1);
			} else {
				if (city != -1 && city <= commonPart.length() - 1) {
					address[1] = address2.substring(city + 1);
				} else if (province != -1 && province <= commonPart.length() - 1) {
					address[1] = address2.substring(province + 1);
				} else if (commonPart.length() == 2) {
					address[1] = address2.substring(2);
				} else {
					address[1] = address2;
				}
			}

		}

		return address;
	}

	/**
	 * Normalizes to yyyy-MM-dd by parsing and re-formatting, so a one-digit month or day comes
	 * back zero-padded. Empty or unparsable input is returned unchanged.
	 */
	public static String formatDate(String s) {
		if (!"".equals(s)) {
			try {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sf.parse(s);
				s = sf.format(date);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return s;
	}

	public static String timeGap(String endTime, String beginTime) {

		String gap = "";
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin;
		try {
			begin = dfs.parse(beginTime);
			Date end = dfs.parse(endTime);
			long beginSeconds = begin.getTime() / 1000;
			long endSeconds = end.getTime() / 1000;
			// both times are cut down to whole minutes before the difference
			long between = (endSeconds - endSeconds % 60) - (beginSeconds - beginSeconds % 60);

			// Splits the gap into days, hours and minutes. For example, 90060 seconds gives 1 day,
			// 1 hour and 1 minute, shown as "1天1小时1分钟". Zero parts are left out, so a gap under a
			// minute, or an end before the begin, gives "". A parse failure gives null.
			long dayCount = between / (24 * 3600);
			long hourCount = between % (24 * 3600) / 3600;
			long minuteCount = between % 3600 / 60;

			StringBuffer sb = new StringBuffer("");
			if (dayCount > 0)
				sb.append(dayCount + "天");

			if (hourCount > 0)
				sb.append(hourCount + "小时");

			if (minuteCount > 0)
				sb.append(minuteCount + "分钟");
			gap = sb.toString();

		} catch (ParseException e) {
			e.printStackTrace();
			gap = null;
		}

		return gap;
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100; JPEG has no alpha channel, so any transparency is not kept.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
