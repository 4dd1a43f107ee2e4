/*
 * Loads the current vehicle's fuel statistics for the current month and shows them as three bars
 * and six text fields. onCreate finds the views and fixes the month and the full bar width. It
 * then calls getFuelStatisticsDetail, which resets every view to placeholders through clearData,
 * shows a blocking HUD and posts the request. The reply reaches uiSuccess or uiError through the
 * base class handler, and both dismiss the HUD. A successful result is drawn by
 * showFuelStatistics. clearData uses the views found in onCreate, so it must not run before them.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.uview.TextProgressBar;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.text.MessageFormat;

public class FuelConsumptionActivity extends BaseActivity {
	private ProgressHUD mProgressHUD;
	private TextView tv_AvgSpeed;
	private TextView tv_Odometer;
	private TextView tv_RunningTime;
	private TextView tv_MonthFuel;
	private TextView tv_MonthFuelFee;
	private TextView tv_FuelPrice;
	/**
	 * The three bars show, in order, the comprehensive, same-class average and this month's
	 * per-100-km fuel use. Their width encodes the number, and setProgress only sets the text
	 * label.
	 */
	private TextProgressBar gfyh_Progressbar;
	private TextProgressBar tlcpjyh_Progressbar;
	private TextProgressBar bcpjyh_Progressbar;
	/**
	 * Month key sent with every request. It is computed once in onCreate from today's date, so it
	 * stays fixed while the activity lives.
	 */
	String currentMonth;
	/**
	 * Pixel width of a bar at 100 percent, converted from 172 dp in onCreate. Every bar width is a
	 * fraction of it.
	 */
	int fullBarWidth = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_consumption);
		setNavTitle(getString(R.string.fuel_consumption_title));
		fullBarWidth = Utils.dip2px(this, 172.0f);
		tv_AvgSpeed =(TextView) findViewById(R.id.avgSpeed);
		tv_Odometer =(TextView) findViewById(R.id.odometer);
		tv_RunningTime =(TextView) findViewById(R.id.runningTime);
		tv_MonthFuel =(TextView) findViewById(R.id.monthFuel);
		tv_MonthFuelFee =(TextView) findViewById(R.id.monthFuelFee);
		tv_FuelPrice =(TextView) findViewById(R.id.fuelPrice);
		gfyh_Progressbar = (TextProgressBar)findViewById(R.id.gfyhprogressbar);
		tlcpjyh_Progressbar = (TextProgressBar)findViewById(R.id.tlcpjyhprogressbar);
		bcpjyh_Progressbar = (TextProgressBar)findViewById(R.id.bcpjyhprogressbar);
		
		showNavLeftButton(R.string.goback);
		Button navRightButton = getNavRightButton();
		navRightButton.setVisibility(View.VISIBLE);
		navRightButton.setText(R.string.monthly_report);
		// Opens the monthly report chart screen without passing any data.
		navRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FuelConsumptionActivity.this,StatisticsChartActivity.class);
				startActivity(intent);
			}
		});
		
		currentMonth = Utils.formatMonth(Utils.getNowYear(), Utils.getNowMonth(), Utils.getNowDay());				
		gfyh_Progressbar.setProgress("");
		tlcpjyh_Progressbar.setProgress("");
		bcpjyh_Progressbar.setProgress("");
		getFuelStatisticsDetail();
	}
	
	public void getFuelStatisticsDetail(){		
		// Resets bars and text to placeholders first, so old numbers are not left on screen while
		// the request runs or if the reply cannot be parsed.
		clearData();
		String vId = MyApplication.getObjId();
		
		// Kept in a field so that uiSuccess or uiError can dismiss it when the reply arrives.
		mProgressHUD = ProgressHUD.show(this, false, null);		
		String params = PackagePostData.getVehicleFuelAna(vId, currentMonth);		
		// event id 6: vehicle fuel analysis
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi",
				EventId.fuelStatistics,mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
			
	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);
		mProgressHUD.dismiss();
		switch(jsonresult.eventId){
			case EventId.fuelStatistics:
				// Result 0 means success. Any other code only shows the server's note and leaves
				// the placeholders from clearData.
				if(jsonresult.result == 0){			
					showFuelStatistics(jsonresult);
				}else{	
					Toast.makeText(this, jsonresult.resultNote, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
	

	public void showFuelStatistics(JsonResult r){
		String comprehensiveFuelConsumption;//综合百公里油耗   
	    String sameVehicleFuelConsumption;//同类车平均百公里油耗   
	    String monthFuelConsumption;//本月百公里油耗   
	    String monthMile;//本月行驶里程   
	    String monthSpeed;//平均速度   
	    String monthFuelCost;//本月油费   
	    String monthFuel;//本月耗油
	    String monthDuration;//本月行驶时间
	    String fuelPrice;//当前油价
		
	    // A missing key makes getString throw, which skips all drawing below, so the views keep
	    // their clearData placeholders.
	    try {
	    	comprehensiveFuelConsumption = r.detail.getString("comprehensiveFuelConsumption");
	    	sameVehicleFuelConsumption = r.detail.getString("sameVehicleFuelConsumption");
	    	monthFuelConsumption = r.detail.getString("monthFuelConsumption");
	    	monthMile = r.detail.getString("monthMile");
	    	monthSpeed = r.detail.getString("monthSpeed");
	    	monthFuelCost = r.detail.getString("monthFuelCost");
	    	monthFuel = r.detail.getString("monthFuel");
	    	monthDuration = r.detail.getString("monthDuration");
	    	fuelPrice = r.detail.getString("fuelPrice");
	    	
	    	float gfyh_f = 0.0f;
	    	float tlcpjyh_f = 0.0f;
	    	float bcpjyh_f = 0.0f;
	    	int gfyhException = 0;
	    	int tlcpjyhException = 0;
	    	int bcpjyhException = 0;
	    	// Each value is parsed on its own. A non-numeric string leaves that value at 0 and
	    	// flags only its own bar to show the no-data label at full width.
	    	try {
	    		gfyh_f = Float.parseFloat(comprehensiveFuelConsumption);		    		
	    	} catch (Exception e) {
	    		gfyhException = -1;
	    	}
	    	
	    	try {
	    		tlcpjyh_f = Float.parseFloat(sameVehicleFuelConsumption);
			} catch (Exception e) {
				tlcpjyhException = -1;
			} 
	    	
	    	try {
	    		bcpjyh_f = Float.parseFloat(monthFuelConsumption);
			} catch (Exception e) {
				bcpjyhException = -1;
			} 
    			    	
	    	// maxf is the largest of the three values and scales all bars, so the largest bar is
	    	// full width. Example: 8.0, 10.0 and 5.0 give maxf 10.0 and widths of 80, 100 and 50
	    	// percent of fullBarWidth.
	    	float maxf = bcpjyh_f > tlcpjyh_f? bcpjyh_f:tlcpjyh_f;
	    	maxf = gfyh_f > maxf?gfyh_f:maxf;
	    	ViewGroup.LayoutParams params;	    	
	    	if(gfyhException < 0){	    		
	    		gfyh_Progressbar.setProgress(getResources().getString(R.string.nodata));
	    		params = gfyh_Progressbar.getLayoutParams();
	    		params.width = fullBarWidth;	    		
	    		gfyh_Progressbar.setLayoutParams(params);	    		
	    	}else{	    		
	    		gfyh_Progressbar.setProgress(comprehensiveFuelConsumption);
	    		params = gfyh_Progressbar.getLayoutParams();	    		
	    		// A value of exactly 0 is drawn at full width, which also avoids dividing by maxf
	    		// when maxf is 0.
	    		if(gfyh_f == 0){
	    			params.width = fullBarWidth;
	    		}else{
	    			// The int cast truncates. Example: with fullBarWidth at 344 and 8.0 / 10.0,
	    			// the width is 275.
	    			params.width = (int)(fullBarWidth * (gfyh_f * 1.0 / maxf));
	    		}	    			    		
	    		gfyh_Progressbar.setLayoutParams(params);	    		
	    	}
	    	
	    	if(tlcpjyhException < 0){	    	
	    		tlcpjyh_Progressbar.setProgress(getResources().getString(R.string.nodata));	    		
	    		params = tlcpjyh_Progressbar.getLayoutParams();	
	    		params.width = fullBarWidth;	    		
	    		tlcpjyh_Progressbar.setLayoutParams(params);
	    	}else{	    		
	    		tlcpjyh_Progressbar.setProgress(sameVehicleFuelConsumption);	    		
	    		params = tlcpjyh_Progressbar.getLayoutParams();	    		
	    		if(tlcpjyh_f == 0){
	    			params.width = fullBarWidth;
	    		}else{
	    			params.width = (int)(fullBarWidth * (tlcpjyh_f * 1.0 / maxf));
	    		}	 
	    		tlcpjyh_Progressbar.setLayoutParams(params);	    		
	    	}
	    	
	    	if(bcpjyhException < 0){	
	    		bcpjyh_Progressbar.setProgress(getResources().getString(R.string.nodata));	
	    		params = bcpjyh_Progressbar.getLayoutParams();
	    		params.width = fullBarWidth;
	    		bcpjyh_Progressbar.setLayoutParams(params);
	    	}else{
	    		bcpjyh_Progressbar.setProgress(monthFuelConsumption);	    		
	    		params = bcpjyh_Progressbar.getLayoutParams();	
	    		if(bcpjyh_f == 0){
	    			params.width = fullBarWidth;
	    		}else{
	    			params.width = (int)(fullBarWidth * (bcpjyh_f * 1.0 / maxf));
	    		}
	    		bcpjyh_Progressbar.setLayoutParams(params);	    		
	    	}
	    	
	    	// When the largest value is 0, every bar falls back to full width and the no-data
	    	// label, overriding any numeric label set above.
	    	if(maxf == 0){
	    		gfyh_Progressbar.getLayoutParams().width = fullBarWidth;
	    		tlcpjyh_Progressbar.getLayoutParams().width = fullBarWidth;
	    		bcpjyh_Progressbar.getLayoutParams().width = fullBarWidth;
	    		gfyh_Progressbar.setProgress(getResources().getString(R.string.nodata));
	    		tlcpjyh_Progressbar.setProgress(getResources().getString(R.string.nodata));
	    		bcpjyh_Progressbar.setProgress(getResources().getString(R.string.nodata));
	    	}
			
	    	bcpjyh_Progressbar.invalidate();
	    	tlcpjyh_Progressbar.invalidate();
	    	gfyh_Progressbar.invalidate();
			
	    	// An empty string from the server shows as --, and otherwise the unit is appended. The
	    	// fuel price is shown exactly as received.
	    	tv_AvgSpeed.setText("".equals(monthSpeed) ? "--" : monthSpeed + " KM/H");
	    	tv_Odometer.setText("".equals(monthMile) ? "--" : monthMile + " KM");
	    	tv_RunningTime.setText("".equals(monthDuration)?"--":monthDuration+" 小时");
	    	tv_MonthFuel.setText("".equals(monthFuel) ? "--" : monthFuel + " 升");
	    	tv_MonthFuelFee.setText("".equals(monthFuelCost) ? "--" : monthFuelCost + " 元");
	    	tv_FuelPrice.setText(fuelPrice);
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
		// Only dismisses the HUD, so the views keep the placeholders set before the request.
		mProgressHUD.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		// Puts the bars back to full width and the labels back to placeholders before the base
		// class tears down.
		clearData();
		super.onDestroy();
	}
	
	private void clearData() {
		// Each bar's layout params are read, changed and passed back through setLayoutParams so
		// the width change leads to a new layout.
		ViewGroup.LayoutParams params_gfyh = gfyh_Progressbar.getLayoutParams();
		ViewGroup.LayoutParams params_tlcpjyh = tlcpjyh_Progressbar.getLayoutParams();
		ViewGroup.LayoutParams params_bcpjyh = bcpjyh_Progressbar.getLayoutParams();
		
		params_gfyh.width = fullBarWidth;
		params_tlcpjyh.width = fullBarWidth;
		params_bcpjyh.width = fullBarWidth;
		
		gfyh_Progressbar.setLayoutParams(params_gfyh);
		tlcpjyh_Progressbar.setLayoutParams(params_tlcpjyh);
		bcpjyh_Progressbar.setLayoutParams(params_bcpjyh);	
		
		gfyh_Progressbar.setProgress(getResources().getString(R.string.nodata));
	    tlcpjyh_Progressbar.setProgress(getResources().getString(R.string.nodata));
	    bcpjyh_Progressbar.setProgress(getResources().getString(R.string.nodata));
	    
	    tv_AvgSpeed.setText(R.string.unknow);
    	tv_Odometer.setText(R.string.unknow);
    	tv_RunningTime.setText(R.string.unknow);
    	tv_MonthFuel.setText(R.string.unknow);
    	tv_MonthFuelFee.setText(R.string.unknow);
    	// The price placeholder puts the unknown text into the fuelprice pattern through
    	// MessageFormat, while the other fields show the unknown text alone.
    	tv_FuelPrice.setText(MessageFormat.format(getString(R.string.fuelprice), getString(R.string.unknow)));
    }
}
