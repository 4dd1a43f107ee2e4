/*
 * Holds one parsed reply; eventId and result stay Integer.MIN_VALUE when never set.
 */
package com.nordanor.libs.net;

import org.json.JSONObject;

public class JsonResult {
	public int eventId = Integer.MIN_VALUE;
	public int result = Integer.MIN_VALUE;
	public String resultNote = "";
	public int totalRecordNum;
	public int pages;
	public JSONObject detail;
	public String jsonroot;
	public int pageNo;
}
