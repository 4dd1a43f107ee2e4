/*
 * Two-level car picker: a brand list with an alphabetical index and fast scroll, and a series list
 * grouped under sticky headers. onCreate shows the actions panel, requests the brand list and
 * wires both lists. Picking a brand records its id and requests its series; picking a series opens
 * the style list with the series and the brand id. Both requests share mNetWorkThread and the
 * progress overlay, and uiSuccess tells the replies apart by event id. Once a series list is
 * parsed, the view is switched with showContent.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.VehicleBrandAdapter;
import com.nordanor.app.adapter.VehicleSeriesAdapter;
import com.nordanor.app.model.vehicletype.Brand;
import com.nordanor.app.model.vehicletype.Series;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.nordanor.libs.view.actioncontent.ActionsContentView;
import com.nordanor.libs.view.indexerlist.IndexerHeadersListView;
import com.nordanor.libs.view.stickylist.StickyListHeadersListView;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTypeListActivity extends BaseFragmentActivity{
    
    /**
     * Holds both lists. showActions is called at start and showContent after a series reply is
     * parsed.
     */
    private ActionsContentView viewActionsContentView;
    
    private IndexerHeadersListView mIndexerList;
    private StickyListHeadersListView mSeriesList;
    
    private VehicleBrandAdapter mBrandAdapter;
    private VehicleSeriesAdapter mSeriesAdapter;
    
    /**
     * Id of the most recently tapped brand. It is forwarded to the style list together with the
     * chosen series.
     */
    String curBrandId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicletypeview);
        setNavTitle("在售车型");
        showNavLeftButton(R.string.goback);
        
        viewActionsContentView=(ActionsContentView)findViewById(R.id.actionsContentView);
        viewActionsContentView.showActions();
        
        mIndexerList=(IndexerHeadersListView)findViewById(R.id.indexertypelist);
        mBrandAdapter = new VehicleBrandAdapter(this);
        mIndexerList.setAdapter(mBrandAdapter);
        mIndexerList.setFastScrollEnabled(true);
      
        mIndexerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Brand brand = mBrandAdapter.getItem(position);
                curBrandId=brand.iD;
                // Each tap issues a new request, replacing mNetWorkThread and mProgressHUD.
                getProductList(brand.iD);
            }
        });
        getBrandList();
        
        mSeriesList = (StickyListHeadersListView) findViewById(R.id.vehicleserieslist);
        mSeriesAdapter= new VehicleSeriesAdapter(this);
        mSeriesList.setAdapter(mSeriesAdapter);
        
        mSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Series series = mSeriesAdapter.getItem(position);
                
                Intent intent= new Intent(VehicleTypeListActivity.this,VehicleStyleListActivity.class);
                intent.putExtra("series", series);
                intent.putExtra("brandId", curBrandId);
                startActivity(intent);
            }
        });
        
        
    }
    
    /**
     * Sends an empty string as the argument to the brand request. The reply reaches parseBrandList
     * through uiSuccess.
     */
    private void getBrandList() {
        mProgressHUD = ProgressHUD.show(this, false, null);
        mNetWorkThread = new NetWorkThread(EventId.ztVehicleBrandInfo,
                mJsonHandler);
        String params = PackagePostData.ztVehicleBrandInfo("");
        mNetWorkThread.postAuth(params);
    }

    
    /**
     * Result 0 replaces the brand data with the reply; any other result keeps the previous list.
     */
    private void parseBrandList(JsonResult jr) {
        int result = jr.result;
        try {
            if (result == 0) {
                JSONArray brandList = jr.detail.getJSONArray("brandList");
                int count = brandList.length();
                mBrandAdapter.getData().clear();
                for (int i = 0; i < count; i++) {
                    JSONObject item = brandList.getJSONObject(i);

                    final Brand brand = new Brand();
                    brand.iD = item.getString("id");
                    brand.name = item.getString("name");
                    // The image is the application's vehicle picture base string concatenated
                    // directly with logoPath, with no separator added.
                    brand.image = MyApplication.getVehicle_picUrl() + item.getString("logoPath");
                    brand.firstLetter = item.getString("sortTag");
                    // A blank or "0" sort tag is filed under "#", so the indexer has a letter for
                    // every brand.
                    if("".equals(brand.firstLetter.trim()) || "0".equals(brand.firstLetter.trim()))
                    	brand.firstLetter = "#";

                    mBrandAdapter.getData().add(brand);
                }
                mBrandAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Passes the brand id and an empty second argument. The reply reaches parseProductList through
     * uiSuccess.
     */
    private void getProductList(String brandId) {
        mProgressHUD = ProgressHUD.show(this, false, null);
        mNetWorkThread = new NetWorkThread(EventId.vehicleProductInfoV2,
                mJsonHandler);
        String params = PackagePostData.ztVehicleProductInfo(brandId,"");
        mNetWorkThread.postAuth(params);
    }
    
    /**
     * Rebuilds the series data from the reply and gives each Series a parent id, which the sticky
     * header list groups by.
     */
    private void parseProductList(JsonResult jr) {
        int result = jr.result;
        try {
            if (result == 0) {
                JSONArray productList = jr.detail.getJSONArray("productList");
                int length = productList.length();
                mSeriesAdapter.getData().clear();
                
                // Group ids start at 1 and are raised before the first named group, so named
                // groups get 2, 3 and so on. Example: parent names A, A, B, empty, A give ids 2,
                // 2, 3, 3, 4. An empty name joins the current group, and a name that returns after
                // another group starts a new group.
                long parentId=1;
                String curparentName = "";

                for (int i = 0; i < length; i++) {
                    JSONObject item = productList.getJSONObject(i);

                    final Series series = new Series();
                    series.iD = item.getString("id");
                    series.name = item.getString("name");
                    series.parentName = item.getString("parentName");
                    series.priceRange = item.getString("priceRange");
                    series.imageUrl = item.getString("imageUrl");
                    series.galleryImageCount=item.getString("galleryCount");
                    series.level=item.getString("level");
                    series.displacement=item.getString("displacementList");
                    
                    // a new header group starts whenever the parent name changes
                    if(!TextUtils.isEmpty(series.parentName)){	                    
	                    if (!series.parentName.equals(curparentName)) {
	                        curparentName = series.parentName;
	                        parentId++;
	                    }
                    }
                    series.setParentid(parentId);
                    mSeriesAdapter.getData().add(series);
                }
                mSeriesAdapter.notifyDataSetChanged();
                // Scrolls back to the top so a new brand's series start at the first row. It is
                // skipped when the list is empty.
                if (mSeriesAdapter.getCount() > 0) {
                    mSeriesList.setSelection(0);
                }
                // Only reached on result 0, so a failed series request leaves the view as it was.
                viewActionsContentView.showContent();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uiSuccess(JsonResult jr) {
        super.uiSuccess(jr);
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }

        // Events other than these two are ignored once the overlay has been dismissed.
        switch (jr.eventId) {
            case EventId.ztVehicleBrandInfo:
                parseBrandList(jr);
                break;
            case EventId.vehicleProductInfoV2:
                parseProductList(jr);
                break;
        }
    }
    
    
    
    
}
