/*
 * Contract the host activity implements so its fragments can share store, credentials, VIN, user
 * id, login state and the verification result object across pages.
 */
package com.nordanor.app.ui.uview;

import org.json.JSONObject;

public interface ParameterData {
	/*
	 * 由Activity实现此接口，供各Fragment获取数据
	 */
	String getStoreId();

	String getStoreName();

	void setStoreId(String storeId);
	void setStoreName(String storeName);
	
	String getPassWord();
	String getUserName();
	String getVin();
	void setObjId(String objId);
	String getObjId();
	void setJSONObject(JSONObject jsonObject);
	JSONObject getJSONObject();
	
	String getUserId_2();
	void setUserId(String userId);
	
	String getLoginState();
	void setLoginState(String loginState);
	void setVin(String vin);
	void setUserName(String userName);
	void setPassWord(String passWord);
	
}
