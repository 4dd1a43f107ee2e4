/*
 * Builds the request bodies that the app sends to its server. Each static method creates an outer
 * JSONObject holding a "cmd" command name and a nested "params" object, fills params from its
 * arguments plus some fixed values, and returns the serialized text. Only init and signin pass
 * that text on through Utils.encodeParam; every other builder returns plain JSON. If any step
 * inside the try block throws, the exception is printed and the method returns null, so callers
 * must check for null before sending. The methods share no state except the public static fields
 * below and a few MyApplication getters read at call time, so they can be called in any order.
 */
package com.nordanor.app.network;

import android.util.Log;

import com.nordanor.app.MyApplication;
import com.nordanor.app.utils.Utils;

import org.json.JSONObject;

/**
 * 将需要提交的数据封装成json,返回String
 * 
 * 
 */
public class PackagePostData {

	/**
	 * Sent as "mapType" by init, signin and segTrackPressData. The field is public and not final,
	 * and each builder reads it at call time, so a reassignment elsewhere changes what the next
	 * request carries.
	 */
	public static String MAPTYPE = "baidu";
	/**
	 * Sent as "appName" by init and syncPushId. Like MAPTYPE, it is read on each call rather than
	 * captured, so its current value is what goes out.
	 */
	public static String APPNAME = "ZhengTongHui";

	/**
	 * Page size kept as a String, so getRentVehicleList and getGoodsList send "onePageNum":"20" as
	 * a JSON string. cmsList4zt, searchVehicle and searchRepairHistory instead write the integer
	 * literal 10, so the same key travels as a string in some requests and as a number in others.
	 */
	public static String OnePageNum = "20"; // 每页显示的条数

	// 商城详情中各模块的选择
	public static int ALL = 0;
	/**
	 * getGoodsList compares its style argument against these three values. ALL (0) adds neither
	 * categoryId nor keyword, SORT (1) adds categoryId only, and SEARCH (2) adds both. They are
	 * not final, so the comparison uses whatever values they hold when getGoodsList runs.
	 */
	public static int SORT = 1;
	public static int SEARCH = 2;

	/**
	 * 初始化检查版本信息
	 * 
	 * @param ua
	 * @param sdk
	 * @param imei
	 * @param imsi
	 * @param appVersion
	 * @return
	 */
	public static String init(String ua, String sdk, String imei, String imsi, String appVersion) {
		// json stays null unless every step below succeeds, so a caller gets null rather than a
		// partly built body when something fails.
		String json = null;

		// params is attached to object before it is filled. JSONObject.put stores the reference,
		// not a snapshot, so the later params.put calls still appear in object.toString(). Every
		// builder in this class relies on the same ordering.
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "init");
			object.put("params", params);

			// These values come from the caller unchanged. Passing null as a value to org.json's
			// put removes that key instead of writing a JSON null, so a missing device field is
			// simply absent from the body.
			params.put("ua", ua);
			params.put("sdk", sdk);
			params.put("imei", imei);
			params.put("imsi", imsi);
			params.put("appVersion", appVersion);
			// Fixed values follow the caller's fields: mapType and appName come from the static
			// fields, and platformType is always the literal "android".
			params.put("mapType", MAPTYPE);
			params.put("appName", APPNAME);
			params.put("platformType", "android");

			json = object.toString();
			// Serialization happens first, and the result is then handed to Utils.encodeParam.
			// Only init and signin take this second step, so their return value is the encoded
			// form while all other builders return raw JSON text.
			json = Utils.encodeParam(json);
		} catch (Exception e) {
			e.printStackTrace();
			// Resetting json matters here. If encodeParam throws after toString has succeeded,
			// json would otherwise still hold the unencoded text, and that text would be returned
			// as though it were a finished request. In the other builders toString is the last
			// step, so json is still null whenever their catch block runs.
			json = null;
		}
		return json;
	}

	/**
	 * 用户登录
	 * 
	 * @param userName
	 * @param password
	 * @param ua
	 * @param imei
	 * @param imsi
	 * @param appVersion
	 * @param sdk
	 * @return
	 */
	public static String signin(String userName, String password, String ua, String imei, String imsi, String appVersion,
			String sdk) {
		// signin follows init's two-step path of toString and then encodeParam. Of the fixed
		// values it adds only mapType; appName and platformType are not sent.
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "userSignin");
			object.put("params", params);

			// userName and password are placed exactly as given; this method does not transform or
			// check them.
			params.put("userName", userName);
			params.put("password", password);
			params.put("mapType", MAPTYPE);
			params.put("ua", ua);
			params.put("sdk", sdk);
			params.put("imei", imei);
			params.put("imsi", imsi);
			params.put("appVersion", appVersion);

			json = object.toString();
			json = Utils.encodeParam(json);

		} catch (Exception e) {
			e.printStackTrace();
			// As in init, clearing json stops the unencoded text from being returned when
			// encodeParam fails after serialization.
			json = null;
		}
		return json;
	}

	/**
	 * 上传push ID
	 * 
	 * @param userId
	 * @param pushId
	 * @param firstOpen
	 * @return
	 */
	public static String syncPushId(String userId, String pushId, int firstOpen) {

		// Unlike init and signin, this result is not passed through Utils.encodeParam, so the
		// caller receives plain JSON.
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "syncPushId");
			object.put("params", params);

			params.put("userId", userId);
			// platform is always the integer 0, written as a JSON number, whereas init writes its
			// platform marker as the string "android".
			params.put("platform", 0);
			params.put("pushId", pushId);
			// firstOpen is an int and is written as a JSON number. For example, 1 becomes
			// "firstOpen":1 and not "1".
			params.put("firstOpen", firstOpen);
			params.put("appName", APPNAME);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * 意见反馈
	 * 
	 * @param userName
	 * @param content
	 * @return
	 */
	public static String addFeedback(String userName, String content) {

		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "addFeedback");
			object.put("params", params);

			params.put("userName", userName);
			// clientType is always the string "2"; changePassword sends the same literal.
			params.put("clientType", "2");
			params.put("content", content);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * 获取所有的车列表
	 * 
	 * @return
	 */
	public static String getAllVehicleList() {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Nothing is added to params, so the body is {"cmd":"availableObjList","params":{}}.
			// The params key is still present with an empty object, and several other builders
			// below use the same empty-params shape.
			object.put("cmd", "availableObjList");
			object.put("params", params);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 地图获取车基本信息
	 * 
	 * @param objId
	 * @return
	 */
	public static String serviceObjsRealTrack(String objId) {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "serviceObjsRealTrack");
			object.put("params", params);
			// The vehicle id goes under the generic name paraValue, with paraType always set to
			// the integer 1. This differs from the other vehicle builders, which send the id under
			// objId.
			params.put("paraValue", objId);
			params.put("paraType", 1);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 修改密码接口
	 * 
	 * @param userName
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public static String changePassword(String userName, String oldPassword, String newPassword) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "changePassword");
			object.put("params", params);
			// Both the old and the new password are placed as given. Only encryptMethod and
			// clientType are fixed.
			params.put("userName", userName);
			params.put("oldPassword", oldPassword);
			params.put("newPassword", newPassword);
			// encryptMethod is fixed at "0".
			params.put("encryptMethod", "0");
			// clientType is the string "2", matching addFeedback.
			params.put("clientType", "2");
			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 修改用户基本信息之修改电话
	 * 
	 * @param userName
	 * @param mobile
	 * @return
	 */
	public static String updateUserInfoMobile(String userName, String mobile) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// updateUserInfoMobile and updateUserInfoCity share the command ztModUser and differ
			// only in which fields they add: mobile here, provinceId and cityId in the city
			// variant.
			object.put("cmd", "ztModUser");
			object.put("params", params);
			params.put("userName", userName);
			params.put("mobile", mobile);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 修改用户基本信息之修改城市
	 * 
	 * @param cityId
	 * @param provId
	 * @param userName
	 * @return
	 */
	public static String updateUserInfoCity(String cityId, String provId, String userName) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztModUser");
			object.put("params", params);
			// The argument order (cityId, provId, userName) does not match the order in which keys
			// are written, so callers must pass cityId first. For example, updateUserInfoCity("5",
			// "3", "u") yields provinceId "3" and cityId "5".
			params.put("userName", userName);
			params.put("provinceId", provId);
			params.put("cityId", cityId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 选择城市省列表
	 * 
	 * @return
	 */
	public static String getProvinceList() {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// No filter is added, so params goes out as an empty object.
			object.put("cmd", "provinceList");
			object.put("params", params);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 选择城市之省下面的市列表
	 * 
	 * @param provinceId
	 * @return
	 */
	public static String cityList(String provinceId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// cityList looks up cities by provinceId with the command cityList, while getCityList
			// below looks them up by corpId with corpCityList; the two are not interchangeable.
			object.put("cmd", "cityList");
			object.put("params", params);
			params.put("provinceId", provinceId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	// 获取城市列表
	public static String getCityList(String corpId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Only corpId is sent, under the command corpCityList.
			object.put("cmd", "corpCityList");
			object.put("params", params);
			params.put("corpId", corpId);
			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取验证码
	 * 
	 * @param storeId
	 * @param vin
	 * @return
	 */
	public static String getVerifCode(String storeId, String vin) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// storeId and vin are both passed as given; neither is checked for null or empty here,
			// and a null simply drops its key.
			object.put("cmd", "getVerifCode");
			object.put("params", params);
			params.put("storeId", storeId);
			params.put("vin", vin);
			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取可选择预约的店
	 * 
	 * @param cityId
	 * @return
	 */
	public static String getStoreList(String cityId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// getStoreList and ztCityStore build identical params holding only cityId and differ
			// just in the cmd value.
			object.put("cmd", "getStoreList");
			object.put("params", params);
			params.put("cityId", cityId);
			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Same body shape as getStoreList, with cityId as the only parameter, but sent under the
	 * command ztCityStore.
	 */
	public static String ztCityStore(String cityId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztCityStore");
			object.put("params", params);
			params.put("cityId", cityId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取本地服务中列表的数据
	 * 
	 * @param newsType
	 * @param brandId
	 * @param storeId
	 * @param pageNo
	 * @return
	 */
	public static String cmsList4zt(String newsType, String brandId, String storeId, int pageNo) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The caller controls only the filters and the page number. Page size is always the
			// integer 10, so pageNo 3 yields "onePageNum":10,"pageNo":3.
			object.put("cmd", "cmsList4zt");
			object.put("params", params);

			params.put("newsType", newsType);
			params.put("brandId", brandId);
			params.put("storeId", storeId);
			// newsState is the string "1", not a number; cmsHomePage4zt writes the same literal.
			params.put("newsState", "1");
			params.put("onePageNum", 10);
			params.put("pageNo", pageNo);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取加油记录中的月度商详
	 * 
	 * @param vehicleId
	 * @param month
	 * @return
	 */
	public static String getVehicleFuelAna(String vehicleId, String month) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The command name vehicleFuelAna differs from the method name. month is sent in
			// whatever text format the caller supplies, with no parsing here.
			object.put("cmd", "vehicleFuelAna");
			object.put("params", params);
			params.put("vehicleId", vehicleId);
			params.put("month", month);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取车况数据
	 * 
	 * @param objId
	 * @return
	 */
	public static String vehicleDynamicInfo(String objId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Only objId is sent under the command vehicleDynamicInfo.
			object.put("cmd", "vehicleDynamicInfo");
			object.put("params", params);
			params.put("objId", objId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 点单一时间段轨迹回放
	 * 
	 * @param objId
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public static String vehicleTrackPressData(String objId, String beginTime, String endTime) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// This body matches segTrackPressData except for the command name and the mapType
			// field that only the segment variant adds.
			object.put("cmd", "vehicleTrackPressData");
			object.put("params", params);
			params.put("objId", objId);
			params.put("beginTime", beginTime);
			params.put("endTime", endTime);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	// 分页获取旅程列表
	public static String trackSegmentList(String objId, int onePageNum, int pageNo) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Unlike cmsList4zt, the page size here comes from the caller as an int, and both
			// paging values are written as JSON numbers.
			object.put("cmd", "trackSegmentList");
			object.put("params", params);
			params.put("objId", objId);
			params.put("onePageNum", onePageNum);
			params.put("pageNo", pageNo);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	// 获取旅程列表，根据时间来查询
	public static String trackSegmentListWithTime(String objId, String beginTime, String endTime) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// This is the time-range form of trackSegmentList: it carries beginTime and endTime
			// instead of any paging fields.
			object.put("cmd", "trackSegmentListWithTime");
			object.put("params", params);
			params.put("objId", objId);
			params.put("beginTime", beginTime);
			params.put("endTime", endTime);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 点单一时间段轨迹回放
	 * 
	 * @param objId
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public static String segTrackPressData(String objId, String beginTime, String endTime) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "segTrackPressData");
			object.put("params", params);
			params.put("objId", objId);
			params.put("beginTime", beginTime);
			params.put("endTime", endTime);
			// This is the only track builder that adds mapType, which it takes from the static
			// MAPTYPE.
			params.put("mapType", MAPTYPE);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	// 获取出行统计的月度数据
	public static String getMonthStatistics(String vehicleId, String month) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The command is vehicleSummary. The today flag is always the integer 1, and only
			// vehicleId and month come from the caller.
			object.put("cmd", "vehicleSummary");
			object.put("params", params);
			params.put("vehicleId", vehicleId);
			params.put("month", month);
			params.put("today", 1);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取维护保养
	 * 
	 * @param userId
	 * @param objId
	 * @return
	 */
	public static String getMaintainInfo(String userId, String objId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The request carries both userId and objId under the command indVecMStatusList.
			object.put("cmd", "indVecMStatusList");
			object.put("params", params);
			params.put("userId", userId);
			params.put("objId", objId);
			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取维护保养历史记录
	 * 
	 * @param lpno
	 * @param objId
	 * @param pageNo
	 * @param onePageNum
	 * @return
	 */
	public static String getMaintainHistory(String lpno, String objId, int pageNo, int onePageNum) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The arguments are (pageNo, onePageNum), which is the reverse of trackSegmentList's
			// (onePageNum, pageNo). A swapped call silently changes the page size:
			// getMaintainHistory(l, o, 2, 10) asks for page 2 of size 10, while (l, o, 10, 2) asks
			// for page 10 of size 2.
			object.put("cmd", "indMaintainHisList");
			object.put("params", params);
			params.put("lpno", lpno);
			params.put("objId", objId);
			params.put("pageNo", pageNo);
			params.put("onePageNum", onePageNum);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取故障码
	 * 
	 * @param vehicleId
	 * @param pageNo
	 * @return
	 */
	public static String vehicleTroubleCode(String vehicleId, int pageNo) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// No page size is sent. showInOrder is the boolean true and is serialized as JSON
			// true, not as a string.
			object.put("cmd", "vehicleTroubleCode");
			object.put("params", params);
			params.put("vehicleId", vehicleId);
			params.put("pageNo", pageNo);
			params.put("showInOrder", true);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取保险公司名称
	 * 
	 * @return
	 */
	public static String getAllInsuranceCorpList() {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Params stays empty; the command alone selects the list.
			object.put("cmd", "insuranceCorpList");
			object.put("params", params);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取故障码的历史数据
	 * 
	 * @return
	 */
	public static String vehicleTroubleCodeHis(String carId, String beginTime, String endTime, String tccode,
			int pageNo) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "vehicleTroubleCodeHis");
			object.put("params", params);
			// The carId argument is written under the key vehicleId, and tccode under tcCode.
			// pageNo is written as a JSON number.
			params.put("vehicleId", carId);
			params.put("beginTime", beginTime);
			params.put("endTime", endTime);
			params.put("tcCode", tccode);
			params.put("pageNo", pageNo);

			json = object.toString();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 车辆完整的信息
	 * 
	 * @param objId
	 * @return
	 */
	public static String vehicleProperty(String objId) {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Only objId is sent under the command vehicleProperty.
			object.put("cmd", "vehicleProperty");
			object.put("params", params);
			params.put("objId", objId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 修改车辆基本信息
	 * 
	 * @param basicProperty
	 * @return
	 */
	public static String modVehicleProperty(JSONObject basicProperty) {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The caller's JSONObject is nested whole under basicProperty. Because the body is
			// serialized before returning, later changes to that object do not affect the returned
			// text. A null argument drops the key and leaves params empty.
			object.put("cmd", "ztModVehicleProperty");
			object.put("params", params);
			params.put("basicProperty", basicProperty);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 修改车辆销售信息
	 * 
	 * @param salesProperty
	 * @return
	 */
	public static String modSalesProperty(JSONObject salesProperty) {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The caller's JSONObject is nested under salesProperty, in the same way as
			// modVehicleProperty.
			object.put("cmd", "modSalesProperty");
			object.put("params", params);
			params.put("salesProperty", salesProperty);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 修改车辆年检/保养信息
	 * 
	 * @param commProperty
	 * @return
	 */
	public static String modCommProperty(JSONObject commProperty) {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The caller's JSONObject is nested under commProperty; a null argument leaves params
			// empty.
			object.put("cmd", "modCommProperty");
			object.put("params", params);
			params.put("commProperty", commProperty);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 修改车辆保险信息
	 * 
	 * @param insurProperty
	 * @return
	 */
	public static String modInsurProperty(JSONObject insurProperty) {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The caller's JSONObject is nested under insurProperty, with the same null behaviour
			// as the other mod builders.
			object.put("cmd", "modInsurProperty");
			object.put("params", params);
			params.put("insurProperty", insurProperty);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取车品牌
	 * 
	 * @return
	 */
	public static String getBrandInfo() {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// No parameters are sent; the body is just the command with an empty params object.
			object.put("cmd", "vehicleBrandInfo");
			object.put("params", params);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 车品牌传过来查找车系
	 * 
	 * @param brandId
	 * @return
	 */
	public static String getProductInfo(String brandId) {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// This uses the command vehicleProductInfo. getVehicleProductInfoV2 and both
			// ztVehicleProductInfo overloads take a brandId as well but send ztVehicleProductInfo
			// instead, so which method is called decides which command the server receives.
			object.put("cmd", "vehicleProductInfo");
			object.put("params", params);
			params.put("brandId", brandId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取车系的排量列表
	 *
	 * @param productId
	 * @return
	 */
	public static String vehicleDisplacementList(String productId) {

		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Only productId is sent under the command vehicleDisplacementList.
			object.put("cmd", "vehicleDisplacementList");
			object.put("params", params);
			params.put("productId", productId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取实时检测的地址
	 * 
	 * @param vehicleId
	 * @return
	 */
	public static String realTimeDetectHtml(String vehicleId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Only vehicleId is sent under the command realTimeDetectHtml.
			object.put("cmd", "realTimeDetectHtml");
			object.put("params", params);
			params.put("vehicleId", vehicleId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	// 搜索车辆用车牌号和车架号进行搜索searchVehicle
	public static String searchVehicle(String key, String searchStr, int pageNo) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The caller chooses the field name through key. For example, searchVehicle("vin",
			// "ABC", 1) gives {"vin":"ABC","pageNo":1,"onePageNum":10}. A null key makes put
			// throw, which is caught, and the method returns null. If key is "pageNo" or
			// "onePageNum", the later puts overwrite the search text.
			object.put("cmd", "searchVehicle");
			object.put("params", params);
			params.put(key, searchStr);
			params.put("pageNo", pageNo);
			params.put("onePageNum", 10);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 轨迹分享
	 * 
	 * @param objId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String shareTrack(String objId, String startTime, String endTime) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "shareTrack");
			object.put("params", params);
			// userId is taken from MyApplication.getUSER_ID() at call time rather than from an
			// argument. The time keys are startTime and endTime, not the beginTime used by the
			// track builders.
			params.put("userId", MyApplication.getUSER_ID());
			params.put("objId", objId);
			params.put("startTime", startTime);
			params.put("endTime", endTime);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * 续保计算
	 * 
	 * @param price
	 * @param startDate
	 * @param seatNum
	 * @return
	 */
	public static String renewalCalculation(String price, String startDate, String seatNum) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "renewalCalculation");
			object.put("params", params);

			// price, startDate and seatNum are strings sent as given. No numeric parsing happens
			// here, so formatting is the caller's responsibility.
			params.put("price", price);
			params.put("startDate", startDate);
			params.put("seatNum", seatNum);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 添加车辆
	 * 
	 * @param vehicleLpno
	 * @param brandId
	 * @param idName
	 * @param vin
	 * @param productId
	 * @param color
	 * @param displacement
	 * @param dashboardMileage
	 * @param transmissionId
	 * @param fuelType
	 * @param authstoreId
	 * @param ownerName
	 * @param ownerTelephone
	 * @param userId
	 * @return
	 */
	public static String addVehicle(String vehicleLpno, String brandId, String idName, String vin, String productId,
			String color, String displacement, String dashboardMileage, String transmissionId, String fuelType,
			String authstoreId, String ownerName, String ownerTelephone, String userId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Required fields are put unconditionally, where a null value drops the key. vin,
			// color and dashboardMileage are added only when they are non-empty.
			object.put("cmd", "ztAddVehicle");
			object.put("params", params);

			params.put("lpno", vehicleLpno);
			params.put("brandId", brandId);
			params.put("idName", idName);
			params.put("productId", productId);
			params.put("displacement", displacement);
			// The transmissionId argument is sent under the key transmissionType.
			params.put("transmissionType", transmissionId);
			params.put("fuelType", fuelType);
			params.put("authstoreId", authstoreId);
			// vspId is read from MyApplication.getOperatorCorpId() at call time; it is not an
			// argument.
			params.put("vspId", MyApplication.getOperatorCorpId());
			// Whatever Utils.isStringEmpty treats as empty is left out entirely rather than sent.
			// These three fields are the only conditional ones in this builder.
			if (!Utils.isStringEmpty(vin)) {
				params.put("vin", vin);
			}
			if (!Utils.isStringEmpty(color)) {
				params.put("color", color);
			}
			if (!Utils.isStringEmpty(dashboardMileage)) {
				params.put("dashboardMileage", dashboardMileage);
			}

			// The owner fields and userId are always put, after the optional fields.
			params.put("ownerName", ownerName);
			params.put("ownerTelephone", ownerTelephone);
			params.put("userId", userId);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 解绑设备与车
	 * 
	 * @return
	 */
	public static String unBindDeviceVehicle(String vehicleId, String deviceId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "unBindDeviceVehicle");
			object.put("params", params);
			// The vehicleId argument goes out under the key objId. Unlike bindDeviceVehicle, no
			// userId is sent.
			params.put("objId", vehicleId);
			params.put("deviceId", deviceId);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 详情页获取数据
	 * 
	 * @param newsId
	 * @return
	 */
	public static String getCmsInfo4zt(String newsId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "cmsInfo4zt");
			object.put("params", params);

			// Only newsId is sent, under the command cmsInfo4zt.
			params.put("newsId", newsId);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 历史维修记录及首页下添加车辆页面搜索车牌号，车架号的接口
	 * 
	 * @param vin
	 * @param userId
	 * @param storeId
	 * @param pageNo
	 * @return
	 */
	public static String searchRepairHistory(String vin, String userId, String storeId, int pageNo) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The command is repairHistory, not the method name. Page size is always the integer
			// 10, and only pageNo comes from the caller.
			object.put("cmd", "repairHistory");
			object.put("params", params);

			params.put("vin", vin);
			params.put("userId", userId);
			params.put("storeId", storeId);
			params.put("pageNo", pageNo);
			params.put("onePageNum", 10);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 车置换中卖车添加车主信息
	 * 
	 * @return
	 */
	public static String saleSecondhandVehicle(String userName, String mobile, String brandName, String productName,
			String distanceRun, String age, String hasAccident, String price, String fileContent) {

		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztSaleSecondhandVehicle");
			object.put("params", params);

			params.put("userName", userName);
			params.put("mobile", mobile);
			params.put("brandName", brandName);
			params.put("productName", productName);
			params.put("distanceRun", distanceRun);
			params.put("age", age);
			params.put("hasAccident", hasAccident);
			params.put("price", price);
			// fileType is always "jpg". fileContent is placed exactly as passed; this method
			// neither encodes nor checks it, so the caller must supply it already in the form the
			// server accepts.
			params.put("fileType", "jpg");
			params.put("fileContent", fileContent);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 兑换商城
	 * 
	 * @param storeId
	 * @param scoreRange
	 * @param onePageNum
	 * @param pageNo
	 * @return
	 */
	public static String getGiftList(String storeId, String scoreRange, int onePageNum, int pageNo) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "getGiftList");
			object.put("params", params);

			// scoreRange is passed through as the caller's string, while both paging values are
			// written as JSON numbers.
			params.put("storeId", storeId);
			params.put("scoreRange", scoreRange);
			params.put("onePageNum", onePageNum);
			params.put("pageNo", pageNo);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 表示确定兑换礼品
	 * 
	 * @param storeId
	 * @param giftId
	 * @param userId
	 * @param giftNum
	 * @return
	 */
	public static String exchangeGift(String storeId, String giftId, String userId, String giftNum) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "exchangeGift");
			object.put("params", params);
			// giftNum is a String parameter, so the count goes out as a JSON string, for example
			// "giftNum":"2".
			params.put("storeId", storeId);
			params.put("giftId", giftId);
			params.put("userId", userId);
			params.put("giftNum", giftNum);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 试驾预约
	 * 
	 * @param storeId
	 * @param name
	 * @param mobile
	 * @param driveTime
	 * @param productName
	 * @return
	 */
	public static String driveBooking(String storeId, String name, String mobile, String driveTime, String productName) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "driveBooking");
			object.put("params", params);
			params.put("name", name);
			params.put("storeId", storeId);
			// userId comes from MyApplication.getUSER_ID() rather than from the arguments. The
			// argument order (storeId, name, ...) differs from the order in which keys are
			// written.
			params.put("userId", MyApplication.getUSER_ID());
			params.put("productName", productName);
			params.put("mobile", mobile);
			params.put("driveTime", driveTime);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 得到4S店的列表
	 * 
	 * @param brandId
	 * @return
	 */
	public static String getBrandStoreList(String brandId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "getBrandStoreList");
			object.put("params", params);
			// Only brandId is sent, under the command getBrandStoreList.
			params.put("brandId", brandId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 二手车列表
	 * 
	 * @param ageRange
	 * @param brandName
	 * @param priceRange
	 * @param onePageNum
	 * @param pageNo
	 * @return
	 */
	public static String getSecondhandVehicleList(String ageRange, String brandName, String priceRange, int onePageNum,
			int pageNo) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "getSecondhandVehicleList");
			object.put("params", params);
			// The three filters are strings sent as given, and a null filter drops its key. Both
			// paging values are JSON numbers.
			params.put("ageRange", ageRange);
			params.put("brandName", brandName);
			params.put("priceRange", priceRange);
			params.put("onePageNum", onePageNum);
			params.put("pageNo", pageNo);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取二手车详情数据
	 * 
	 * @param vehicleId
	 * @return
	 */
	public static String getSecondhandVehicleInfo(String vehicleId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "getSecondhandVehicleInfo");
			object.put("params", params);
			// Only vehicleId is sent under the command getSecondhandVehicleInfo.
			params.put("vehicleId", vehicleId);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 预约维修
	 * 
	 * @param vin
	 * @param userName
	 * @param mobile
	 * @param storeId
	 * @param time
	 * @param type
	 *            0,上门保养 1，上门检修 2，进厂保养 3，进厂维修
	 * @param note
	 * @return
	 */
	public static String getRepairBooking(String vin, String userName, String mobile, String storeId, String time,
			String type, String note) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {

			object.put("cmd", "repairBooking");
			object.put("params", params);
			params.put("vin", vin);
			params.put("userName", userName);
			params.put("mobile", mobile);
			params.put("storeId", storeId);
			params.put("time", time);
			// type is passed on unchecked. The documented values are 0 to 3, but a value such as
			// "5" would be sent as is.
			params.put("type", type);
			params.put("note", note);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 首页数据
	 * 
	 * @param storeId
	 * @param brandId
	 * @return
	 */
	public static String cmsHomePage4zt(String storeId, String brandId) {
		// This log call runs before the try block on every invocation, whether or not the body is
		// built successfully.
		Log.e("首页信息", "首页信息>>>>>>>>>>>>>>>>>");
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "cmsHomePage4zt");
			object.put("params", params);
			params.put("storeId", storeId);
			params.put("brandId", brandId);
			params.put("newsState", "1");
			// onePageNum here is the string "6", whereas cmsList4zt sends the integer 10.
			params.put("onePageNum", "6");

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;

	}

	// 在线租车接口
	public static String getRentVehicleList(String storeId, int pageNo) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "getRentVehicleList");
			object.put("params", params);

			params.put("storeId", storeId);
			params.put("pageNo", pageNo);
			// The page size comes from the String field OnePageNum and is sent as "20". priceRange
			// is present with an empty string value rather than omitted.
			params.put("onePageNum", OnePageNum);
			params.put("priceRange", "");
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	// 点击车图片进入车详情的数据
	public static String getRentVehicleInfo(String vehicleId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "getRentVehicleInfo");
			object.put("params", params);
			params.put("vehicleId", vehicleId);
			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * The command is getGoodsCategoryList, and params stays empty.
	 */
	public static String getGoodsStyle() {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "getGoodsCategoryList");
			object.put("params", params);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Builds a paged goods query whose optional fields depend on style. For example, style SEARCH
	 * with categoryId "c" and keyword "k" adds both values. With SORT, only categoryId is added
	 * and keyword is ignored. With ALL, neither is added.
	 */
	public static String getGoodsList(int pageNo, String storeId, String brandId, String keyword, String categoryId,
			int style) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "getGoodsList");
			object.put("params", params);
			params.put("pageNo", pageNo);
			params.put("onePageNum", OnePageNum);
			// Any style value other than SORT or SEARCH, such as 7, falls through both branches
			// and behaves like ALL.
			if (style != ALL) {
				if (style == SORT) {
					params.put("categoryId", categoryId);
				} else if (style == SEARCH) {
					params.put("categoryId", categoryId);
					params.put("keyword", keyword);
				}
			}
			// storeId and brandId are written for every style, after the optional filters.
			params.put("storeId", storeId);
			params.put("brandId", brandId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public static String getGoodsDetail(String goodsId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The command is getGoodsInfo, not the method name, and only goodsId is sent.
			object.put("cmd", "getGoodsInfo");
			object.put("params", params);
			params.put("goodsId", goodsId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public static String firstPageData(String cityId, String cityName, String userId, String objId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			// All four location and identity fields go into one request; a null value drops its
			// key.
			object.put("cmd", "firstPageData");
			object.put("params", params);

			params.put("cityId", cityId);
			params.put("cityName", cityName);
			params.put("userId", userId);
			params.put("objId", objId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getWeatherAndWashIndex(String cityId, String cityName) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			// The body has the same cityId and cityName shape as getVehicleRest and differs only
			// in the command.
			object.put("cmd", "getWeatherAndWashIndex");
			object.put("params", params);

			params.put("cityId", cityId);
			params.put("cityName", cityName);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 获得用户的积分
	 */
	public static String getCredits(String userId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			// Only userId is sent under the command getCredits.
			object.put("cmd", "getCredits");
			object.put("params", params);

			params.put("userId", userId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getVehicleRest(String cityId, String cityName) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			// Same params as getWeatherAndWashIndex, sent under the command getVehicleRest.
			object.put("cmd", "getVehicleRest");
			object.put("params", params);

			params.put("cityId", cityId);
			params.put("cityName", cityName);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// 获取车辆最近一次体检数据
	public static String ztGetLastVehicleExam(String objId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			// Only objId is sent under the command ztGetLastVehicleExam.
			object.put("cmd", "ztGetLastVehicleExam");
			object.put("params", params);

			params.put("objId", objId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// 提交投诉，complaintDate 不上传
	public static String userComplaint(String storeId, String userId, String type, String complaintTarget,
			String catalog, String complaintDate, String complaintDesc) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "userComplaint");
			object.put("params", params);

			// Six fields are written, each as the caller's string.
			params.put("storeId", storeId);
			params.put("userId", userId);
			params.put("type", type);
			params.put("complaintTarget", complaintTarget);
			params.put("catalog", catalog);
			params.put("complaintDesc", complaintDesc);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 全款计算
	 * 
	 * @param price
	 * @param factoryPrice
	 * @param seatNum
	 * @return
	 */
	public static String paidInFull(String price, String factoryPrice, String seatNum) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "paidInFull");
			object.put("params", params);
			// All three inputs are strings sent unparsed, so any numeric formatting stays with the
			// caller.
			params.put("price", price);
			params.put("factoryPrice", factoryPrice);
			params.put("seatNum", seatNum);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 贷款计算
	 * 
	 * @param price
	 * @param factoryPrice
	 * @param downPayment
	 * @param loanPeriod
	 * @param annualRate
	 * @param seatNum
	 * @return
	 */
	public static String paidInLoan(String price, String factoryPrice, String downPayment, String loanPeriod,
			String annualRate, String seatNum) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "paidInLoan");
			object.put("params", params);

			// Every loan figure is a string; for example, loanPeriod "36" goes out as "36", not as
			// the number 36.
			params.put("price", price);
			params.put("factoryPrice", factoryPrice);
			params.put("downPayment", downPayment);
			params.put("loanPeriod", loanPeriod);
			params.put("annualRate", annualRate);
			params.put("seatNum", seatNum);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 注册接口
	 * 
	 * @param userName
	 * @param password
	 * @param mobile
	 * @param provinceId
	 * @param cityId
	 * @param vspId
	 * @param authId
	 * @return
	 */
	public static String register(String userName, String password, String mobile, String provinceId, String cityId,
			String vspId, String authId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "register");
			object.put("params", params);

			params.put("userName", userName);
			params.put("password", password);
			// userType, registType and roleId are fixed strings ("1", "1", "7"), written as text
			// rather than numbers.
			params.put("userType", "1");
			params.put("registType", "1");
			params.put("mobile", mobile);
			params.put("roleId", "7");
			params.put("provinceId", provinceId);
			params.put("cityId", cityId);
			// The vspId argument is written under operatorCorpId and authId under operatorDeptId;
			// initVehicleServiceDef uses the same two keys.
			params.put("operatorCorpId", vspId);
			params.put("operatorDeptId", authId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// 验证是否为会员vip
	public static String getVerifVIP(String userId, String token, String storeId, String vin) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "verifVIP");
			object.put("params", params);

			// The token goes inside params alongside the other fields, not as a separate top-level
			// key.
			params.put("userId", userId);
			params.put("token", token);
			params.put("storeId", storeId);
			params.put("vin", vin);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// 根据车品牌获取车系列
	public static String getVehicleProductInfoV2(String brandId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// This produces exactly the same body as the one-argument ztVehicleProductInfo
			// overload: the command ztVehicleProductInfo with brandId only.
			object.put("cmd", "ztVehicleProductInfo");
			object.put("params", params);

			params.put("brandId", brandId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// 根据传入的车ID获取车的体检事件数据
	public static String getVehicleExamEvent(String vehicleId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "getVehicleExamEvent");
			object.put("params", params);

			// Only vehicleId is sent under the command getVehicleExamEvent.
			params.put("vehicleId", vehicleId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// 车品牌接口，传入4s店id
	public static String ztVehicleBrandInfo(String storeId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztVehicleBrandInfo");
			object.put("params", params);

			// Only storeId is sent under the command ztVehicleBrandInfo.
			params.put("storeId", storeId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// 传入品牌id获取车系列
	public static String ztVehicleProductInfo(String brandId, String authId) {
		// This two-argument overload is picked by the number of arguments. It adds authId and a
		// present but empty vspId, which the one-argument form does not send.
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztVehicleProductInfo");
			object.put("params", params);

			params.put("brandId", brandId);
			params.put("authId", authId);
			params.put("vspId", "");

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// vehicleProductPic车系列图片
	public static String vehicleProductPic(String productId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "vehicleProductPic");
			object.put("params", params);

			// Only productId is sent under the command vehicleProductPic.
			params.put("productId", productId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// vehicleStyleDetail车型详情
	public static String vehicleStyleDetail(String styleId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "vehicleStyleDetail");
			object.put("params", params);
			// Only styleId is sent under the command vehicleStyleDetail.
			params.put("styleId", styleId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	// 绑定设备bindDeviceVehicle
	public static String bindDeviceVehicle(String deviceId, String objId, String userId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "bindDeviceVehicle");
			object.put("params", params);

			// Binding sends deviceId, objId and userId. unBindDeviceVehicle sends only objId and
			// deviceId.
			params.put("deviceId", deviceId);
			params.put("objId", objId);
			params.put("userId", userId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取授权给我的车辆列表
	 * 
	 * @param pageNo
	 * @return
	 */

	public static String getGrantedVehicleList(int pageNo) {

		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			object.put("cmd", "myGrantedVehicleList");
			object.put("params", params);

			// Only pageNo is sent, with no page size, under the command myGrantedVehicleList.
			params.put("pageNo", pageNo);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * 可见不可见
	 * 
	 * @param vehicleId
	 * @param shareState
	 * @param canCarpool
	 * @param serviceTypeDesc
	 * @param mPhone
	 * @return
	 */
	public static String transformVehiclePublicState(String vehicleId, boolean shareState, boolean canCarpool,
			String serviceTypeDesc, String mPhone) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "transformVehiclePublicState");
			object.put("params", params);
			params.put("vehicleId", vehicleId);
			// The two booleans become the strings "1" and "0". For example, shareState true and
			// canCarpool false give "shareState":"1","canCarpool":"0".
			params.put("shareState", shareState ? "1" : "0");
			params.put("canCarpool", canCarpool ? "1" : "0");
			params.put("serviceTypeDesc", serviceTypeDesc);
			// The mPhone argument is sent under the key vehiclePhone.
			params.put("vehiclePhone", mPhone);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 停车 可见不可见transformVehicleInvisibleState
	 * 
	 * @param vehicleId
	 * @param invisibleState
	 * @return
	 */
	public static String transformVehicleInvisibleState(String vehicleId, String invisibleState) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "transformVehicleInvisibleState");
			object.put("params", params);
			params.put("vehicleId", vehicleId);
			// invisibleState is passed through as the caller's string, unlike the
			// boolean-to-"1"/"0" conversion in transformVehiclePublicState.
			params.put("invisibleState", invisibleState);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 修改 本地服务中的自己的4S店
	 * 
	 * @param userId
	 * @param storeId
	 * @return
	 */
	public static String updateUserOwnStore(String userId, String storeId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "updateUserOwnStore");
			object.put("params", params);
			// userId and storeId are sent as given under the command updateUserOwnStore.
			params.put("userId", userId);
			params.put("storeId", storeId);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 提交救援
	 * 
	 * @param vin
	 * @param userId
	 * @param storeId
	 * @param eventTime
	 * @return
	 */
	public static String ztRescueSave(
			String vin, String userId, String storeId, String eventTime) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztRescueSave");
			object.put("params", params);
			params.put("vin", vin);
			params.put("userId", userId);
			params.put("storeId", storeId);
			// eventTime is sent in whatever text format the caller supplies; this builder does not
			// parse or check it.
			params.put("eventTime", eventTime);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 初始化车辆服务定义
	 * 
	 * @param vehicleId
	 * @param operatorCorpId
	 * @param operatorDeptId
	 * @return
	 */
	public static String initVehicleServiceDef(String vehicleId, String operatorCorpId, String operatorDeptId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "initVehicleServiceDef");
			object.put("params", params);
			// The keys operatorCorpId and operatorDeptId match the ones register writes.
			params.put("vehicleId", vehicleId);
			params.put("operatorCorpId", operatorCorpId);
			params.put("operatorDeptId", operatorDeptId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 重置密码
	 * 
	 * @param userName
	 * @param mobile
	 * @return
	 */
	public static String userPasswordReset(String userName, String mobile) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "userPasswordReset");
			object.put("params", params);
			params.put("userName", userName);
			// flag is always the string "0"; only userName and mobile vary between calls.
			params.put("flag", "0");
			params.put("mobile", mobile);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Requests vehicle info for one user, with userId as the only parameter.
	 */
	public static String ztGetVehicleInfo(String userId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztGetVehicleInfo");
			object.put("params", params);
			params.put("userId", userId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * This one-argument overload sends the same body as getVehicleProductInfoV2, namely
	 * ztVehicleProductInfo with brandId only.
	 */
	public static String ztVehicleProductInfo(String brandId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztVehicleProductInfo");
			object.put("params", params);
			params.put("brandId", brandId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sends productId under the command ztVehicleStyleInfo.
	 */
	public static String ztVehicleStyleInfo(String productId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztVehicleStyleInfo");
			object.put("params", params);
			params.put("productId", productId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Arguments are positional and several keys differ from the parameter names: testDriveSwitch
	 * goes to driveBooking, rescueSwitch to sos, and sellCarSwitch to saleVehicle, so the caller
	 * must keep the argument order exact.
	 */
	public static String ztSwitchMsgRemind(String userId, String repairBookingSwitch, String testDriveSwitch,
			String rescueSwitch, String userComplaintSwitch, String sellCarSwitch, String exchangeGiftSwitch) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztSwitchMsgRemind");
			object.put("params", params);
			params.put("userId", userId);
			params.put("repairBooking", repairBookingSwitch);
			params.put("driveBooking", testDriveSwitch);
			params.put("sos", rescueSwitch);
			params.put("userComplaint", userComplaintSwitch);
			params.put("saleVehicle", sellCarSwitch);
			params.put("exchangeGift", exchangeGiftSwitch);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Requests the reminder settings for userId under the command ztGetMsgRemind.
	 */
	public static String ztGetMsgRemind(String userId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztGetMsgRemind");
			object.put("params", params);
			params.put("userId", userId);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String ztSendSMS(String userId, String phone, String type, String productId, String mobilePhone,
			String userName) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			object.put("cmd", "ztSendSMS");
			object.put("params", params);
			// Both phone and mobilePhone are written as separate keys, each taken from its own
			// argument.
			params.put("userId", userId);
			params.put("phone", phone);
			params.put("type", type);
			params.put("productId", productId);
			params.put("mobilePhone", mobilePhone);
			params.put("userName", userName);
			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * 获取电话列表
	 * @param userId
	 * @param storeId
	 * @return
	 */
	public static String ztGetPhones(String userId, String storeId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The command is ztGetPhonesV1, which is not the method name.
			object.put("cmd", "ztGetPhonesV1");
			object.put("params", params);
			params.put("userId", userId);
			params.put("storeId", storeId);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取门店电话
	 * @param storeId
	 * @return
	 */
	public static String getStorePhones( String storeId) {
		String json = null;

		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The command is getStorePhones13, and storeId is the only parameter.
			object.put("cmd", "getStorePhones13");
			object.put("params", params);
			params.put("storeId", storeId);

			json = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String getRelationBizDetail(String relationId) {
		String json = null;
		JSONObject object = new JSONObject();
		JSONObject params = new JSONObject();
		try {

			object.put("cmd", "getRelationBizDetail");
			object.put("params", params);

			// msgType is always the integer 19; only relationId comes from the caller.
			params.put("msgType", 19);
			params.put("relationId", relationId);

			json = object.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
