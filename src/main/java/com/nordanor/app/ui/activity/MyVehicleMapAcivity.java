/*
 * Loads and displays the signed-in user's vehicles. onCreate posts a list request. When the reply
 * succeeds, uiSuccess clears the shared VehiclesManager list and car layer, parseMyVehicle refills
 * them together with the adapter, and isShowMap then either draws every positioned vehicle on the
 * map or, if none has a position, opens the first vehicle's detail screen and finishes. Tapping a
 * row opens the single-vehicle map when the car layer holds a mark for it, and the detail screen
 * otherwise. The progress HUD shown at creation is dismissed in uiFinish.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.MyVehicleAdapter;
import com.nordanor.app.model.VehicleInfo;
import com.nordanor.app.model.VehiclesManager;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.map.Mark;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVehicleMapAcivity extends BaseCarMapActivity {

    GeoPoint                 curPoint;
    View                     maplayout, listLayout;
    ListView                 mListView;
    MyVehicleAdapter         mAdapter;
    /**
     * Request codes for startActivityForResult: 110 marks a launch of the detail screen and 111 a
     * launch of the single-vehicle map.
     */
    public static int        DETAILVIEW = 110;
    public static int        CARMAPVIEW = 111;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The HUD stays up until uiFinish dismisses it, which happens after the list request from
        // getMyVehilceList ends.
        mProgressHUD = ProgressHUD.show(MyVehicleMapAcivity.this, false, null);
        setContentView(R.layout.myvehicle);
        super.onCreate(savedInstanceState);

        setNavTitle(getString(R.string.mycar)).showNavLeftButton(R.string.btn_left_default);
        getNavRightButton().setVisibility(View.GONE);

        maplayout = findViewById(R.id.maplayout);
        listLayout = findViewById(R.id.listlayout);

        mListView = (ListView) findViewById(R.id.listview01);
        mAdapter = new MyVehicleAdapter(MyVehicleMapAcivity.this);
        mListView.setAdapter(mAdapter);

        // The row button always opens the detail screen, whether or not the vehicle has a
        // position. The title falls back to the plate number when idName is empty.
        mAdapter.setVehicleItemButtonListener(new MyVehicleAdapter.VehicleItemButtonListener() {
            @Override
            public void onClick(VehicleInfo info) {
                Intent intent = new Intent(MyVehicleMapAcivity.this, MyVehicleDetailActivity.class);
                intent.putExtra("objId", info.objId);
                String title = "";
                if (TextUtils.isEmpty(info.idName)) {
                    title = info.lpno;
                } else {
                    title = info.idName;
                }
                intent.putExtra("title", title);
                intent.putExtra("hasExtStatus", info.hasExtStatus);
                startActivityForResult(intent, DETAILVIEW);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                VehicleInfo info = mAdapter.getItem(position);
               // The car layer is keyed by objId. A null mark means this vehicle has no map entry,
               // so the detail screen opens instead of a map.
               Mark mark = VehiclesManager.getInstance().getCarLayer().get(info.objId);
               if(mark == null){
                   Toast.makeText(MyVehicleMapAcivity.this, "没有位置信息,直接进入详细", Toast.LENGTH_SHORT).show();
                   Intent intent = new Intent(MyVehicleMapAcivity.this, MyVehicleDetailActivity.class);
                   intent.putExtra("objId", info.objId);
                   String title = "";
                   if (TextUtils.isEmpty(info.idName)) {
                       title = info.lpno;
                   } else {
                       title = info.idName;
                   }
                   intent.putExtra("title", title);
                   intent.putExtra("hasExtStatus", info.hasExtStatus);
                   startActivityForResult(intent, DETAILVIEW);
               }else{
                  
                   Intent intent = new Intent(MyVehicleMapAcivity.this, MySingleVehilceMapActivity.class);
                   // Id and title come from the mark rather than the adapter row, and no
                   // hasExtStatus extra is passed on this path.
                   intent.putExtra("objId", mark.getId());
                   String title = "";
                   if (TextUtils.isEmpty(mark.getidName())) {
                       title = mark.getLpno();
                   } else {
                       title = mark.getidName();
                   }
                   intent.putExtra("title", title);
                   startActivityForResult(intent, CARMAPVIEW);
               }
                
                
            }
        });

        getMyVehilceList();

    }

    @Override
    protected void onResume() {
        // curPoint is set by showMapview to one vehicle's position, so coming back to this screen
        // re-centres the map there.
        if (curPoint != null) {
            mapController.setCenter(curPoint);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private void getMyVehilceList() {
        // The request is asynchronous. Its reply arrives in uiSuccess or uiError, and then
        // uiFinish, under EventId.availableObjList.
        String params = PackagePostData.getAllVehicleList();
        mNetWorkThread = new NetWorkThread("https://gateway.example:33080/ztgwapi/ztgwapi",
                EventId.availableObjList, mJsonHandler);
        mNetWorkThread.postAuth(params);
    }

    private void showMapview() {
        // Old points are cleared first so that a vehicle missing from the new car layer leaves no
        // stale mark behind.
        markLayer.clearPoiPath();
        Mark mark = null;
        ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
        for (Mark carMark : VehiclesManager.getInstance().getCarLayer().values()) {
            markLayer.addPoi(carMark.getId(),carMark);
            list.add(carMark.getPosition());
            // After the loop, mark holds whichever entry the HashMap yielded last, and that order
            // is not defined.
            mark = carMark;
        }
        
        // isShowMap calls this only when the car layer is non-empty, so the list always has at
        // least one point here.
        showAllPointOnMap(list);
        
        if(mark!=null){
            curPoint = mark.getPosition();
            initPoupController(mark);
        }
        
        mMapView.invalidate();
    }
    

    /**
     * Hides the map container and slides the list container in using the left_in animation.
     */
    private void showListView() {
        maplayout.setVisibility(View.GONE);
        Animation am = AnimationUtils.loadAnimation(MyVehicleMapAcivity.this, R.anim.left_in);
        listLayout.startAnimation(am);
        listLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the bounding box of the points in microdegrees. The starting values are the opposite
     * extremes, so the first point replaces all four. Example: latitudes 30,000,000 and 31,200,000
     * give a centre latitude of 30,600,000 and a latitude span of 1,200,000 + 200,000 = 1,400,000.
     */
    public void showAllPointOnMap(ArrayList<GeoPoint> geoList) {

        int latMax = -90000000;
        int lonMin = 180000000;
        int latMin = 90000000;
        int lonMax = -180000000;

        for (GeoPoint p : geoList) {
            latMax = Math.max(latMax, p.getLatitudeE6());
            lonMin = Math.min(lonMin, p.getLongitudeE6());
            latMin = Math.min(latMin, p.getLatitudeE6());
            lonMax = Math.max(lonMax, p.getLongitudeE6());
        }

        GeoPoint geo = new GeoPoint((latMax + latMin) / 2, (lonMin + lonMax) / 2);
        // Each span is widened by one sixth so that marks on the box edge are not drawn on the
        // screen border. A single point gives a span of 0.
        int latSpan = Math.abs(latMax - latMin) + Math.abs(latMax - latMin) / 6;
        int lonSpan = Math.abs(lonMax - lonMin) + Math.abs(lonMax - lonMin) / 6;
        mapController.setCenter(geo);
        mapController.zoomToSpan(latSpan, lonSpan);
    }

    /**
     * Clears the adapter rows and rebuilds them. If any expected key is missing, getString or
     * getInt throws, the loop stops, and rows added before the failure stay in place without
     * notifyDataSetChanged being called.
     */
    private void parseMyVehicle(JsonResult jr) {
        try {
            String hasPrivate = jr.detail.getString("hasPrivate");
            mAdapter.getData().clear();
            if (hasPrivate.equals("1")) {
                JSONArray jarray = jr.detail.getJSONArray("private");
                for (int i = 0; i < jarray.length(); i++) {
                    // ModelCar rows show a vehicle, while ModelTip rows, used below and in
                    // uiSuccess, show only tipString.
                    VehicleInfo info = new VehicleInfo(VehicleInfo.ModelCar);

                    JSONObject vehicle = jarray.getJSONObject(i);
                    info.objId = vehicle.getString("objId");
                    info.objType = vehicle.getString("objType");
                    info.idName = vehicle.getString("idName");
                    info.isOwner = vehicle.getInt("isOwner");

                    info.corpName = vehicle.getString("corpName");
                    info.ispublic = vehicle.getString("ispublic");

                    info.invisibleStatus = vehicle.getString("invisibleStatus");

                    info.curUser = vehicle.getString("curUser");
                    info.curUserPhone = vehicle.getString("curUserPhone");

                    info.isBind = vehicle.getInt("isBind");

                    info.productName = vehicle.getString("productName");

                    info.color = vehicle.getString("color");

                    info.lpno = vehicle.getString("lpno");
                    // The server sends only a picture path, so the base URL from MyApplication is
                    // prepended.
                    info.picture = MyApplication.getVehicle_picUrl() + vehicle.getString("picture");

                    info.serviceTypeDesc = vehicle.getString("serviceTypeDesc");
                    info.onlineStatus = vehicle.getInt("onlineStatus");
                    info.posMethod = vehicle.getString("posMethod");
                    info.posTime = vehicle.getString("posTime");
                    // Degrees become integer microdegrees, as GeoPoint expects. The cast
                    // truncates, so 116.4041234 becomes 116404123.
                    info.longitude = (int) (vehicle.getDouble("longitude") * 1e6);
                    info.latitude = (int) (vehicle.getDouble("latitude") * 1e6);
                    info.direction = vehicle.getInt("direction");
                    info.speed = vehicle.getDouble("speed");
                    info.hasExtStatus = vehicle.getInt("hasExtStatus");
                    // The list label prefers the plate number, whereas the screen titles built
                    // elsewhere prefer idName.
                    info.showname = TextUtils.isEmpty(info.lpno) ? info.idName : info.lpno;
                    info.state = Utils.getOnlineState(info.onlineStatus);
                    mAdapter.getData().add(info);

                    // Every vehicle goes into the manager's list and also through addLayer.
                    // isShowMap compares the two sizes to find vehicles without a mark.
                    VehiclesManager.getInstance().getMycarList().add(info);
                    VehiclesManager.getInstance().addLayer(info);
                }

            } else {
                VehicleInfo info = new VehicleInfo(VehicleInfo.ModelTip);
                info.tipString = "您还没有绑定的车辆";
                mAdapter.getData().add(info);
            }
            mAdapter.notifyDataSetChanged();
            

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Picks the screen from the manager's counts. Example: 3 vehicles with 2 marks show a toast
     * and then the map. 2 vehicles with 0 marks open the first vehicle's detail screen and finish.
     * 0 vehicles show only the toast.
     */
    private void isShowMap(){
        boolean hasPosition = false,hasNoPosition = false;
       
            HashMap<String,Mark> carLayer = VehiclesManager.getInstance().getCarLayer();
            ArrayList<VehicleInfo> carList = VehiclesManager.getInstance().getMycarList();
            if(carLayer.values().size()>0){
                hasPosition =true;
            }
            if(carList.size()>carLayer.size()){
                hasNoPosition =true;
            }
            if(hasPosition){
                if(hasNoPosition){
                    Toast.makeText(MyVehicleMapAcivity.this, "部分车辆暂时没有位置信息", Toast.LENGTH_LONG).show();
                }
                showMapview();
            }else{
                Toast.makeText(MyVehicleMapAcivity.this, "暂无我的爱车位置信息", Toast.LENGTH_LONG).show();
                if(carList.size()>0){
                    VehicleInfo info =carList.get(0);
                    Intent intent = new Intent(MyVehicleMapAcivity.this, MyVehicleDetailActivity.class);
                    intent.putExtra("objId", info.objId);
                    String title = "";
                    if (TextUtils.isEmpty(info.idName)) {
                        title = info.lpno;
                    } else {
                        title = info.idName;
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("hasExtStatus", info.hasExtStatus);
                    // startActivity is used here rather than startActivityForResult, and finish
                    // follows, so going back does not return to this empty map.
                    startActivity(intent);
                    this.finish();
                }
            }
        
    }

    @Override
    public void uiSuccess(JsonResult jr) {
        super.uiSuccess(jr);
        if(jr.result==0){
            // The shared manager is cleared before parsing so that a repeated load does not add
            // duplicate vehicles or marks.
            VehiclesManager.getInstance().clearList();
            VehiclesManager.getInstance().clearLayer();
            parseMyVehicle(jr);
            isShowMap();
        }else{
            // On a non-zero result, a tip row carrying the server's resultNote is appended without
            // clearing the existing rows.
            VehicleInfo info = new VehicleInfo(VehicleInfo.ModelTip);
            info.tipString = jr.resultNote;
            mAdapter.getData().add(info);
            mAdapter.notifyDataSetChanged();
            
        }
        
    }

    @Override
    public void uiError(int eventId, String error) {
        super.uiError(eventId,error);
    }

    @Override
    public void uiFinish(int eventId) {
        // Runs after the request ends, whatever its outcome.
        mProgressHUD.dismiss();
        super.uiFinish(eventId);
    }
}
