/*
 * Turns an HTTP response into its body text for HttpWork.postResponse. Any status of 300 or above
 * is raised as an HttpResponseException. Otherwise the body is read fully, inflated through
 * GZIPInputStream when a content-encoding header says gzip, and decoded as UTF-8.
 */
package com.nordanor.libs.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class GzipResponse implements org.apache.http.client.ResponseHandler<String> {

	@Override
	public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		StatusLine statusLine = response.getStatusLine();
		// Redirects count as failures too, and HttpResponseException is a ClientProtocolException,
		// so the caller files it under that code.
		if (statusLine.getStatusCode() >= 300) {
			throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		}
		Header[] headers = response.getHeaders("content-encoding");
		boolean isGzip = false;
		for (int i=0; i<headers.length; i++) {
			// The match is exact and case-sensitive, so a value like "GZIP" or "gzip, br" leaves
			// the body undecoded.
			if (headers[i].getValue().equals("gzip")) {
				isGzip = true;
				break;
			}
		}
		
		InputStream inputStream = response.getEntity().getContent();
		int count = 0;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		if (isGzip) {
			GZIPInputStream gzipIn = new GZIPInputStream(inputStream);
			while ((count=gzipIn.read(buffer))!=-1) {
				baos.write(buffer,0,count);
			}
			gzipIn.close();
		} else {			
			while ((count=inputStream.read(buffer))!=-1) {
				baos.write(buffer,0,count);
			}
			inputStream.close();
		}

		return baos.toString("UTF-8");
	}

}
