/*
 * Performs one blocking HTTP request per call and folds the outcome into a two-slot String array:
 * slot 0 is "0" on success or a short code named after the caught exception, and slot 1 is the
 * body text. Every call builds its own DefaultHttpClient and shuts its connection manager down in
 * finally, so no connection outlives a call. Both requests pass the URL through address first, and
 * only POST shares the static cookie store. NetWorkThread reads the array.
 */
package com.nordanor.libs.net;

import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpWork {
    public final static String Tag = "HttpRequestWork";
	// 声明cookieStore  
	public static  BasicCookieStore cookieStore = new BasicCookieStore(); 
	// 系统属性 app.server (如 http://127.0.0.1:8080) 替换每个地址的协议、主机和端口
	public static final String SERVER_PROPERTY = "app.server";

	public static String address(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		int host = url.indexOf("://");
		int path = host < 0 ? -1 : url.indexOf('/', host + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

    /**
     * Sends param as a UTF-8 form-encoded body, allowing 10 s to connect and 30 s between reads,
     * and asks for gzip so GzipResponse can inflate the reply.
     */
    public static String[] postResponse(String url, String param) {
    	
        long t1 = System.currentTimeMillis();
        String[] result = new String[2];
		HttpParams httpParameters = new BasicHttpParams();  
		int timeoutConnection = 10000; 
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
		int timeoutSocket = 30000;  
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);  
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        HttpPost method = new HttpPost(address(url));
        method.addHeader("Accept-Encoding", "gzip, deflate");
        method.addHeader("Content-Type", "application/x-www-form-urlencoded");
        StringEntity se = null;

        try {
            se = new StringEntity(param, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
            result[0] = "UnsupportedEncodingException";
            return result;
        }
        method.setEntity(se);

        try {
        	// The shared store is handed to the client only once it holds cookies; until then the
        	// client keeps its own fresh store.
        	if (!cookieStore.getCookies().isEmpty()) {
        		client.setCookieStore(cookieStore);
        	}
        	org.apache.http.client.ResponseHandler<String> responseHandler = new GzipResponse();
        	result[1] = client.execute(method, responseHandler);
            result[0] = "0";
            // After a successful call made while the shared store was empty, the client's store
            // becomes the shared one, so cookies set by that reply ride along on later posts.
            if(cookieStore.getCookies().isEmpty()){
            	cookieStore =(BasicCookieStore) client.getCookieStore();//将cookie存入常驻内存
            }

            long t2 = System.currentTimeMillis();
            Log.w(Tag, "network time=" + (t2 - t1) + "ms");

        } catch (ClientProtocolException e) {
            result[0] = "ClientProtocolException";
            Log.d(Tag, "result=" + result[0]+ " " + e);

            return result;
        } catch (IOException e) {
            e.printStackTrace();
						
            if (e instanceof ConnectException) {
                result[0] = "ConnectException";
            } else if (e instanceof ConnectTimeoutException) {
                result[0] = "ConnectTimeoutException";
            } else if (e instanceof SocketTimeoutException) {
                result[0] = "SocketTimeoutException";
            } else if (e instanceof UnknownHostException) {
                result[0] = "UnknownHostException";
            } else {
                result[0] = "OtherIOException";
            }

            Log.d(Tag, "result=" + result[0]+ " " + e);

            return result;
        } catch (Exception e) {
            // Any other exception from execute, runtime ones included, is reported as
            // OtherException rather than escaping to the calling thread.
            e.printStackTrace();
            result[0] = "OtherException";
            Log.d(Tag, "result=" + result[0]+ " " + e);

            return result;
        } finally {
            // Runs on every path, early returns included, releasing the connection whether or not
            // the body was consumed.
            method.abort();
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * GET counterpart with 10 s for both connect and read. It sends no Accept-Encoding header and
     * no cookies, and BasicResponseHandler returns the body as text and throws
     * HttpResponseException for statuses of 300 or more.
     */
    public static String[] getResponse(String url) {
        String[] result = new String[2];
		HttpParams httpParameters = new BasicHttpParams();  
		int timeoutConnection = 10000; 
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
		int timeoutSocket = 10000;  
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);  
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
        // Declared outside try because HttpGet's constructor throws IllegalArgumentException on a
        // malformed address, which leaves method null for the finally guard.
        HttpGet method = null;
        org.apache.http.client.ResponseHandler<String> responseHandler = new BasicResponseHandler();

        try {	
            method = new HttpGet(address(url));
            Log.w(Tag, "get url=" + url);
            result[1] = client.execute(method,responseHandler);
            result[0] = "0";
            Log.w(Tag, "get result=" + result[1]);
        } catch (ClientProtocolException e) {
            result[0] = "ClientProtocolException";
            Log.d(Tag, "result=" + result[0]+ " " + e);

            return result;
        } catch (IOException e) {
            e.printStackTrace();
						
            if (e instanceof ConnectException) {
                result[0] = "ConnectException";
                return result;
            }
            
            if (e instanceof ConnectTimeoutException) {
                result[0] = "ConnectTimeoutException";
                return result;
            } 
            
            if (e instanceof SocketTimeoutException) {
                result[0] = "SocketTimeoutException";
                return result;
            }
            
            if (e instanceof UnknownHostException) {
                result[0] = "UnknownHostException";
                return result;
            }
            
            result[0] = "OtherIOException";
            return result;
        } catch (IllegalArgumentException e) {
            result[0] = "OtherException";
            return result;
        }finally {
            if (method != null) {
                method.abort();
            }
            client.getConnectionManager().shutdown();
        }
        return result;
    }

}
