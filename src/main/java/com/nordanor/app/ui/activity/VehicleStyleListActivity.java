/*
 * Shows one car series: header fields and a picture taken from the Series passed in the launching
 * intent, then a sticky-header list of that series' styles fetched from the server. onCreate reads
 * the extras, wires the header, the list and the nav button, and issues a single authenticated
 * request. The base class delivers the reply to uiSuccess, which hides the progress overlay and
 * hands the JSON to parseStyleList to fill the adapter. Tapping the picture area opens the image
 * pager with the same series. Tapping a row opens the detail screen for that Car, and the right
 * nav button opens the store list for the brand and series.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.VehicleStylesAdapter;
import com.nordanor.app.model.vehicletype.Car;
import com.nordanor.app.model.vehicletype.Series;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.nordanor.libs.view.stickylist.StickyListHeadersListView;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleStyleListActivity extends BaseActivity {
    VehicleStylesAdapter mAdapter;
    StickyListHeadersListView mStyleList;
    
    TextView mHeaderNameText;
    TextView mHeaderDisplacementText;
    TextView mHeadLevelText;
    TextView mHeadCountText;
    
    ImageView mHeaderImage;
    
    /**
     * Set once in onCreate from the "series" parcelable extra and read by every click listener and
     * by getStyleList. The extra must be present, since series.name is dereferenced straight away
     * and a missing extra throws.
     */
    Series series;
    /**
     * Brand id supplied by the caller only so it can be forwarded to the store list. It is not
     * part of the style request.
     */
    String brandId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.vehiclestyleview);
        
        series = getIntent().getParcelableExtra("series");
        brandId = getIntent().getStringExtra("brandId");
        
        setNavTitle(series.name);
        showNavLeftButton();
        
        setNavRightButtonText(getString(R.string.ordercardrive));
        getNavRightButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent i= new Intent(VehicleStyleListActivity.this,BrandStoreListActivity.class);
                i.putExtra("brandId", brandId);
                i.putExtra("productName", series.name);
                i.putExtra("productId", series.iD);
                startActivity(i);
            }
        });
        
        mHeaderImage=(ImageView)findViewById(R.id.styleheadview);        
        mHeaderNameText=(TextView)findViewById(R.id.txt_seriesname);
        mHeaderDisplacementText=(TextView)findViewById(R.id.txt_headdisplacement);
        mHeadLevelText=(TextView)findViewById(R.id.txt_headlevel);
        mHeadCountText=(TextView)findViewById(R.id.imagecounttxt);
        
        mStyleList = (StickyListHeadersListView) findViewById(R.id.vehiclestylelist);
        mAdapter= new VehicleStylesAdapter(this);
        mStyleList.setAdapter(mAdapter);
        
        // These header values are Strings, so setText shows them as text instead of looking them
        // up as resource ids. galleryImageCount is a count held as a String.
        mHeadCountText.setText(series.galleryImageCount);
        mHeaderNameText.setText(series.name);
        mHeaderDisplacementText.setText(series.displacement);
        mHeadLevelText.setText(series.level);
        
        View view=findViewById(R.id.imagelayout);
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(VehicleStyleListActivity.this, VehicleStyleImagePagerActivity.class);
                intent.putExtra("series", series);
                startActivity(intent);
            }
        });
        
        mStyleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The Car is the object built in parseStyleList. It is passed whole as an intent
                // extra, which requires Car to be Parcelable or Serializable for putExtra to
                // accept it.
                Car car=mAdapter.getItem(position);
                
                Intent intent= new Intent(VehicleStyleListActivity.this, VehicleStyleDetailActivity.class);
                intent.putExtra("car", car);
                startActivity(intent);
            }
        });
        
        String imageurl = series.imageUrl;       
        // The image URL carries a "{0}" placeholder that is replaced with "3" before loading; for
        // example "x_{0}.jpg" becomes "x_3.jpg". Every occurrence is replaced, and a URL without
        // the placeholder is used unchanged.
        imageurl = imageurl.replace("{0}", "3");
        ImageLoader.getInstance().displayImage(imageurl, mHeaderImage, MyApplication.options);
        
        // Called last so that the adapter and list exist before any reply can be parsed into them.
        getStyleList();
    }
    
    /**
     * Shows a non-cancelable progress overlay and posts the series id to the style-info request.
     * The reply comes back through mJsonHandler to uiSuccess, which dismisses the overlay.
     */
    private void getStyleList(){
        mProgressHUD = ProgressHUD.show(this, false, null);
        mNetWorkThread = new NetWorkThread(EventId.vehicleStyleInfo,
                mJsonHandler);
        String params = PackagePostData.ztVehicleStyleInfo(series.iD);
        mNetWorkThread.postAuth(params);
    }
    
    /**
     * Only result 0 is handled; any other result leaves the list as it was. Each styleList entry
     * becomes a Car appended to the adapter's data, which is not cleared first, so rows accumulate
     * across calls. A missing key throws JSONException, which ends the loop: entries read before
     * it stay in the data, but notifyDataSetChanged is skipped.
     */
    private void parseStyleList(JsonResult jr) {
        int result = jr.result;
        try {
            if (result == 0) {
                JSONArray styleList = jr.detail.getJSONArray("styleList");
                int length = styleList.length();                
                
                for (int i = 0; i < length; i++) {
                    JSONObject item = styleList.getJSONObject(i);

                    final Car car = new Car();
                    car.year = item.getString("styleYear");
                    car.iD = item.getString("styleId");
                    car.name = item.getString("styleName");
                    car.reCommondPrice = item.getString("recommondPrice");
                    car.priceRange = item.getString("priceRange");
                    
                    mAdapter.getData().add(car);
                }
                mAdapter.notifyDataSetChanged();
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

        // Every event goes to parseStyleList, since this screen only issues the style request.
        switch (jr.eventId) {
            default:
                parseStyleList(jr);
                break;
        }
    }
}
