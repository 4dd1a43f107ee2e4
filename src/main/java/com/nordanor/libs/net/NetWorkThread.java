/*
 * Runs a single request off the calling thread and reports it through a ResponseHandler. A caller
 * builds the thread, then calls exactly one of post, postAuth or getStart, which record the mode
 * and body and call start. run then sends START, calls HttpWork, delivers SUCCESS or ERROR, and
 * always sends FINISH. Because each entry point calls Thread.start, an instance can be started
 * only once; a second call throws IllegalThreadStateException.
 */
package com.nordanor.libs.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.utils.Utils;
import com.zhengtong.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkThread extends Thread {
    public final static String Tag = "NetWorkThread";
    private int eventId;
	private ResponseHandler mHandler;
	/**
	 * Default endpoint used by the two-argument constructor; the three-argument one replaces it.
	 */
	private String mUrl = "https://gateway.example:33080/service/api";
    public static int POST = 0;
    public static int GET = 1;
    public int requestmode = POST;
    /**
     * Set by each entry point and cleared by cancelWork; run checks it after the request returns
     * to decide whether to deliver the result.
     */
    public boolean active;
    private String param;

    public NetWorkThread(int eventId, ResponseHandler handler) {
    	this.eventId = eventId;
        mHandler = handler;
    }

    public NetWorkThread(String url, int eventId, ResponseHandler handler) {
    	this.mUrl = url;
    	this.eventId = eventId;
        mHandler = handler;
    }

    public void post(String params) {
        requestmode = POST;
        active = true;
        this.param = params;
        start();
    }
    
    /**
     * Adds an auth object to the caller's JSON, holding the stored login name and password and the
     * push id from shared preferences (empty when unset). The result is passed through
     * Utils.encodeParam before sending.
     */
    public void postAuth(String params) {
        requestmode = POST;
        active = true;
        SharedPreferences settings = MyApplication.appContext.getSharedPreferences("nordanor.xml", Context.MODE_PRIVATE);
        String pushid = settings.getString(ActivityHelper.SP_PUSHIID, "");

        try {
			JSONObject root = new JSONObject(params);
			JSONObject auth = new JSONObject();
			
			auth.put("userName", MyApplication.getLogin_Name());
			auth.put("password", MyApplication.getLogin_Password());
			auth.put("pushId", pushid);
			auth.put("mapType", PackagePostData.MAPTYPE);
			auth.put("appName", PackagePostData.APPNAME);
			
			root.put("auth",auth);
			String request = root.toString();
			// log only the payload without the credentials
			Log.d(Tag, params);
			this.param = Utils.encodeParam(request);
		} catch (JSONException e) {
			// If params is not a JSON object, the body goes out unchanged and unencoded.
			this.param = params;
			e.printStackTrace();
		}        
        start();
    }    

    /**
     * Same as postAuth(String), but with the given credentials instead of the stored login.
     */
    public void postAuth(String params, String username, String password) {
        requestmode = POST;
        active = true;
        SharedPreferences settings = MyApplication.appContext.getSharedPreferences("nordanor.xml", Context.MODE_PRIVATE);
        String pushid = settings.getString(ActivityHelper.SP_PUSHIID, "");

        try {
			JSONObject root = new JSONObject(params);
			JSONObject auth = new JSONObject();
			
			auth.put("userName", username);
			auth.put("password", password);
			auth.put("pushId", pushid);
			auth.put("mapType", PackagePostData.MAPTYPE);
			auth.put("appName", PackagePostData.APPNAME);
			
			root.put("auth",auth);
			String request = root.toString();
			// log only the payload without the credentials
			Log.d(Tag, params);
			this.param = Utils.encodeParam(request);
		} catch (JSONException e) {
			this.param = params;
			e.printStackTrace();
		}        
        start();
    }    
    
    
    public void getStart() {
        requestmode = GET;
        active = true;
        start();
    }
    
    public void getStart(String params) {
    	requestmode = GET;
        active = true;
        // Appends the query string to mUrl unchanged, so the params must already be URL-encoded;
        // the request is a GET with no body.
        mUrl += "?" + params;
        start();
    }
   
    /**
     * Only suppresses delivery of SUCCESS or ERROR; START and FINISH are still sent.
     */
    public void cancelWork()
    {
    	active = false;
    	try{
    		interrupt();
    	}catch (Exception  e) {
			e.printStackTrace();
		}
    }

    @Override
    public void run() {
        // Thread.run does nothing here, since no Runnable was passed to the constructor.
        super.run();
        if (mHandler != null) {
            mHandler.sendStartMessage(eventId);
        }
        
        if (requestmode == POST) {
            String[] remoteResult =  HttpWork.postResponse(mUrl, param);
            // Checked only after the blocking call returns, so a cancel during the request drops
            // its result.
            if (active) {
                handResponse(remoteResult);
            }
        } else if (requestmode == GET) {
            String[] remoteResult =  HttpWork.getResponse(mUrl);
            if (active) {
                handResponse(remoteResult);
            }
        }
        if (mHandler != null) {
            mHandler.sendFinishMessage(eventId);
        }
        
    }


    public static String getResourceString(int id) {
    	return MyApplication.appContext.getString(id);
    }

    private void handSucess(String result) {
        if (mHandler != null) {
            mHandler.sendSuccessMessage(eventId, result);
        }
    }

    private void handError(String error) {
        if (mHandler != null) {
            mHandler.sendErrorMessage(eventId, error);
        }
    }

    public void handResponse(String[] remoteString) {
        // Slot 0 of HttpWork's array is "0" on success; otherwise it holds an error code that
        // parseError turns into text.
        if (remoteString[0].equals("0")) {
            handSucess(remoteString[1]);
        } else {
            handError(parseError(remoteString[0]));
        }
    }

    /**
     * Builds the message as the connect_failed text followed by a detail string. For example,
     * "SocketTimeoutException" yields connect_failed plus socket_timeout, while OtherIOException,
     * OtherException and any unknown code all fall back to other_exception.
     */
    public static String parseError(String s) {
        String error = getResourceString(R.string.connect_failed);
        if (s.equals("UnsupportedEncodingException")) {
            error += getResourceString(R.string.unsupported_encoding);
        } else if (s.equals("ClientProtocolException")) {
            error += getResourceString(R.string.client_protocol);
        } else if (s.equals("ConnectException")) {
            error +=  getResourceString(R.string.connect_err);
        } else if (s.equals("ConnectTimeoutException")) {
            error += getResourceString(R.string.connect_timeout);
        } else if (s.equals("SocketTimeoutException")) {
            error += getResourceString(R.string.socket_timeout);
        } else if (s.equals("UnknownHostException")) {
            error += getResourceString(R.string.unknow_host);
        } else if (s.equals("OtherIOException")) {
            error += getResourceString(R.string.other_exception);
        }
        else {
            error += getResourceString(R.string.other_exception);
        }

        return error;
    }
}
