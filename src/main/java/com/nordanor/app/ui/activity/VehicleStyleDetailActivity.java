/*
 * Shows the full specification of one car, passed in the launching Intent under "car", as a list
 * with sticky group headers. onCreate wires the nav button to open a purchase calculator with the
 * last known price string, then posts an authenticated request keyed by the car's iD. When
 * uiSuccess receives the result, it dismisses the progress dialog and hands the result to
 * parseStyleDetail. The list layout comes from a bundled plist resource of groups. parseDic walks
 * those groups in order and fills the adapter with one colour row, one size row, or one row per
 * spec field, looking each value up in the response's detail object.
 */
package com.nordanor.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nordanor.app.adapter.VehilceStyleDetailAdapter;
import com.nordanor.app.adapter.VehilceStyleDetailAdapter.CarSizeInfo;
import com.nordanor.app.adapter.VehilceStyleDetailAdapter.Colorinfo;
import com.nordanor.app.adapter.VehilceStyleDetailAdapter.StyleDetailInfo;
import com.nordanor.app.model.vehicletype.Car;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.utils.PlistHandler;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.nordanor.libs.view.stickylist.StickyListHeadersListView;
import com.zhengtong.app.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型详细信息页面
 * 
 */
public class VehicleStyleDetailActivity extends BaseActivity {

	StickyListHeadersListView mListview;
	VehilceStyleDetailAdapter mAdapter;
	Car car;
	/**
	 * Stays "" until a successful response carries CarReferPrice, so the calculator receives an
	 * empty string if it is opened earlier or if the key is absent.
	 */
	String CarReferPrice="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.vehiclestyledetail);
		// The Intent must carry this extra; its name, iD and reCommondPrice are all read later.
		car = getIntent().getParcelableExtra("car");
		setNavTitle(car.name);
		showNavLeftButton();
		setNavRightButtonText(getString(R.string.buycarcalculate));
		getNavRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VehicleStyleDetailActivity.this,BuyCarCalculateActivity.class);
				intent.putExtra("CarReferPrice", CarReferPrice);
				startActivity(intent);
			}
		});
		mListview = (StickyListHeadersListView) findViewById(R.id.stickystylelist);
		mAdapter=new VehilceStyleDetailAdapter(this);
		mListview.setAdapter(mAdapter);
		getStyleDetail();
	}

	private void getStyleDetail() {
		// Cancelling the dialog stops the request and closes the screen, which has nothing to show
		// without the response.
		mProgressHUD = ProgressHUD.show(this, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelNetThread();
				finish();
			}
		});
		mNetWorkThread = new NetWorkThread(EventId.vehicleStyleDetail, mJsonHandler);
		String params = PackagePostData.vehicleStyleDetail(car.iD);
		mNetWorkThread.postAuth(params);
	}

	private void parseStyleDetail(JsonResult jr) {
		// Only result 0 touches the list; any other result leaves it as it was (empty on first
		// load) and keeps the old price.
		if(jr.result==0){
			// The list is built before the price lookup, so a missing CarReferPrice key only skips
			// the price and still leaves the list filled.
			parseDic(jr.detail);
			try {
				CarReferPrice= jr.detail.getString("CarReferPrice");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		if(mProgressHUD !=null){
			mProgressHUD.dismiss();
		}		
		parseStyleDetail(jr);
	}
	
	/**
	 * plist解析，JSON解析
	 * @param root
	 */
	private void parseDic(JSONObject root) {
		//先清空数据
		mAdapter.getData().clear();
		// A failure while reading the plist or casting its groups ends the walk; groups already
		// added stay in the list.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();			
			SAXParser parser = factory.newSAXParser();
			PlistHandler handler=new PlistHandler();			
			// The raw resource fixes group order, titles, keys and units; the response supplies
			// only the values.
			InputStream is = getResources().openRawResource(R.raw.newcarparam);
			parser.parse(is, handler);
			is.close();
			ArrayList<?> arrayResult = (ArrayList<?>) handler.getArrayResult();			
			for (int i = 0; i < arrayResult.size(); i++) {
				Map group = (Map) arrayResult.get(i);
				String headString = (String) group.get("Name");
				String GroupID = (String) group.get("GroupID");
				ArrayList Fields = (ArrayList) group.get("Fields");
				// GroupID must be a numeric string: 0 selects the colour block, 1 the size block,
				// and any other value a row per entry in Fields.
				int headID = Integer.parseInt(GroupID);
				
				if(headID==0){//颜色数据
					// A missing CarColorList, or a colour lacking ID, Name, RGB or Url, leaves the
					// colour group out; the later groups are still added.
					try {
						JSONArray CarColorList = root.getJSONArray("CarColorList");
						// An empty colour list adds no colour group at all.
						if(CarColorList.length()>0){						
							StyleDetailInfo info=mAdapter.new StyleDetailInfo();
							info.headID=headID;
							info.headtitle=headString;
							info.carcolors=new ArrayList<Colorinfo>();
							for(int j=0;j<CarColorList.length();j++){
								JSONObject jsonobj = CarColorList.getJSONObject(j);
								Colorinfo colorinfo = mAdapter.new Colorinfo();
								colorinfo.ID = jsonobj.getString("ID");
								colorinfo.Name=jsonobj.getString("Name");
								colorinfo.RGB=jsonobj.getString("RGB");
								colorinfo.Url=jsonobj.getString("Url");
								info.carcolors.add(colorinfo);
							}						
							mAdapter.getData().add(info);
						}					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(headID==1){//尺寸数据
					//只能单独处理
					CarSizeInfo carInfo = mAdapter.new CarSizeInfo();					
					try {
						carInfo.OutSet_Length = root.getString("OutSet_Length");
					} catch (Exception e) {
						e.printStackTrace();
					}
					carInfo.OutSet_Length = TextUtils.isEmpty(carInfo.OutSet_Length)?"无":carInfo.OutSet_Length+" mm";
					try {
						carInfo.OutSet_Height = root.getString("OutSet_Height");
					} catch (Exception e) {
						e.printStackTrace();
					}
					carInfo.OutSet_Height = TextUtils.isEmpty(carInfo.OutSet_Height)?"无":carInfo.OutSet_Height+" mm";
					try {
						carInfo.OutSet_Width = root.getString("OutSet_Width");
					} catch (Exception e) {
						e.printStackTrace();
					}
					carInfo.OutSet_Width = TextUtils.isEmpty(carInfo.OutSet_Width)?"无":carInfo.OutSet_Width+" mm";
					try {
						carInfo.OutSet_WheelBase = root.getString("OutSet_WheelBase");
					} catch (Exception e) {
						e.printStackTrace();
					}
					carInfo.OutSet_WheelBase = TextUtils.isEmpty(carInfo.OutSet_WheelBase)?"无":carInfo.OutSet_WheelBase+" mm";
					try {
						carInfo.OutSet_FrontTread = root.getString("OutSet_FrontTread");
					} catch (Exception e) {
						e.printStackTrace();
					}
					carInfo.OutSet_FrontTread = TextUtils.isEmpty(carInfo.OutSet_FrontTread)?"无":carInfo.OutSet_FrontTread+" mm";
					try {
						carInfo.OutSet_BackTread = root.getString("OutSet_BackTread");
					} catch (Exception e) {
						e.printStackTrace();
					}
					carInfo.OutSet_BackTread = TextUtils.isEmpty(carInfo.OutSet_BackTread)?"无":carInfo.OutSet_BackTread+" mm";
					try {
						carInfo.OutSet_NearCorner = root.getString("OutSet_NearCorner");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The two corner values are shown without a unit.
					carInfo.OutSet_NearCorner = TextUtils.isEmpty(carInfo.OutSet_NearCorner)?"无":carInfo.OutSet_NearCorner;
					try {
						carInfo.OutSet_AwayCorner = root.getString("OutSet_AwayCorner");
					} catch (Exception e) {
						e.printStackTrace();
					}
					carInfo.OutSet_AwayCorner = TextUtils.isEmpty(carInfo.OutSet_AwayCorner)?"无":carInfo.OutSet_AwayCorner;
					try {
						carInfo.OutSet_MinGapFromEarth = root.getString("OutSet_MinGapFromEarth");					
					} catch (Exception e) {
						e.printStackTrace();
					}
					carInfo.OutSet_MinGapFromEarth = TextUtils.isEmpty(carInfo.OutSet_MinGapFromEarth)?"无":carInfo.OutSet_MinGapFromEarth+" mm";
					
					// The size block always becomes a single row, whichever keys were found.
					StyleDetailInfo info=mAdapter.new StyleDetailInfo();
					info.headID=headID;
					info.headtitle=headString;
					info.carSizesinfo=carInfo;
					mAdapter.getData().add(info);
				}else{//规格数据
					for (int j = 0; j < Fields.size(); j++) {
						Map field = (Map) Fields.get(j);
						StyleDetailInfo info=mAdapter.new StyleDetailInfo();
						info.headID=headID;
						info.headtitle=headString;
						String key = (String) field.get("Key");
						info.keytxt=(String) field.get("Title");
						String Units=(String) field.get("Units");
						String values="";
						try {
							// A Key may name several JSON fields joined by commas, and their
							// values are concatenated with no separator; for "A,B" with values "2"
							// and "0" the result is "20". A missing part throws, which keeps
							// whatever was joined so far, or "无" if nothing was.
							String[] keys = key.split(",");
							if(keys.length>0){
								for(String part:keys){
									values+=root.getString(part);
								}
							}else{
								values=root.getString(key);
							}
							// The unit is appended after two spaces only when both value and unit
							// are non-empty, so "150" with "kW" gives "150  kW".
							if(!TextUtils.isEmpty(values) && !TextUtils.isEmpty(Units)){
								//特殊处理：排量含T时不加单位
								if("Engine_ExhaustForFloat".equals(key)){
									// For this key, a raw value containing "T" is shown without
									// the unit.
									if(!root.getString(key).contains("T")){
										values += "  "+Units;
									}									
								}else{
									values += "  "+Units;
								}		
								
								//价格使用车型推荐价
								if("CarReferPrice".equals(key)){
									// This row ignores the response value and shows the car's
									// reCommondPrice from the Intent with the unit; it is reached
									// only when the response value was non-empty.
									values = car.reCommondPrice + "  "+Units;
								}
							}
						} catch (Exception e) {							
							e.printStackTrace();
						}
						values = TextUtils.isEmpty(values)?"无":values;
						info.valuetxt=values;					
						mAdapter.getData().add(info);
					}
				}
								
				// Notifying once per plist group lets rows appear group by group as they are
				// added.
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
