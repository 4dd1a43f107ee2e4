/*
 * Shows the maintenance status of the current vehicle: mileage, days and distance left until the
 * next service, and the service vendor's name. onCreate sets the four fields to the unknown text
 * and posts one request, and uiSuccess then fills them from the response. The right navigation
 * button opens the maintenance history screen.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaintainActivity extends BaseActivity {
    
    private TextView tv_CurMile;
    private TextView tv_MaintainDays;
    private TextView tv_MaintainMile;
    private TextView tv_Maintain4s;
    
    private ProgressHUD mProgressHUD;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintain);
        
        setNavTitle(getString(R.string.title_maintain));
        showNavLeftButton(R.string.goback);
        setNavRightButtonText(getString(R.string.btn_hisinformation));
        getNavRightButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MaintainActivity.this, HisMaintainActivity.class));
            }
        });
        
        tv_CurMile = (TextView) findViewById(R.id.tv_cur_mileage);
        tv_MaintainDays = (TextView) findViewById(R.id.tv_remaind_maintain_days);
        tv_MaintainMile = (TextView) findViewById(R.id.tv_remaind_maintain_miles);
        tv_Maintain4s = (TextView) findViewById(R.id.tv_maintain_4s);
        
        getMaintain("");
    }
    
    /**
     * The request is built from the user id and object id held in MyApplication.
     */
    private void getMaintain(String objId) {
        clearData();
        
        // Dismissed in uiSuccess for this event or in uiError.
        mProgressHUD = ProgressHUD.show(this, false, null);
        
        String param = PackagePostData.getMaintainInfo(MyApplication.getUSER_ID(), MyApplication.getObjId());
        mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/gateway", EventId.indVecMStatusList, mJsonHandler);
        mNetWorkThread.postAuth(param);
    }
    
    @Override
    public void uiSuccess(JsonResult jsonresult) {
        super.uiSuccess(jsonresult);
        switch(jsonresult.eventId) {
        case EventId.indVecMStatusList:
            mProgressHUD.dismiss();
            showMaintain(jsonresult);
            break;
        default:
            break;
        }
    }
    
    public void showMaintain(JsonResult rj) {
        try {
            // currentMiles is filled even when vehicleList is empty; the other three fields come
            // only from the first entry, so an empty list leaves them showing the unknown text. A
            // missing key stops the method, and fields not yet set keep their earlier text.
            JSONArray vehicleList = rj.detail.getJSONArray("vehicleList");
            tv_CurMile.setText(rj.detail.getString("currentMiles") + "公里");
            if(vehicleList.length() > 0) {
                JSONObject maintainInfo = vehicleList.getJSONObject(0);
                tv_MaintainDays.setText(maintainInfo.getString("maintainDaysLeft") + "天");
                tv_MaintainMile.setText(maintainInfo.getString("maintainMilesLeft") + "公里");
                tv_Maintain4s.setText(maintainInfo.getString("vendorName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void uiError(int eventId, String error) {
        super.uiError(eventId, error);
        mProgressHUD.dismiss();
    }
    
    @Override
    protected void onDestroy() {
        // Resets the fields to the unknown text before the screen is torn down.
        clearData();
        super.onDestroy();
    }
    
    private void clearData() {
        tv_CurMile.setText(R.string.unknow);
        tv_MaintainDays.setText(R.string.unknow);
        tv_MaintainMile.setText(R.string.unknow);
        tv_Maintain4s.setText(R.string.unknow);
    }
    
    
}
