/*
 * Hosts a four-page registration flow in a CustomViewPager, opening on the page named by the
 * "pagerItem" extra and setting the navigation title to match each page shown. The ParameterData
 * methods here hold the flow's shared values; each identity getter returns its field or, while
 * that is empty, the matching MyApplication value. When it opens on the vehicle-info page it
 * requests that vehicle's data, stores the reply and its VIN, then has the vehicle-info fragment
 * fill its fields. LOGIN is static, so its value carries across instances.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.nordanor.app.MyApplication;
import com.nordanor.app.adapter.CustomViewPager;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.fragments.BindingVehicleFragment;
import com.nordanor.app.ui.fragments.RegisterFragment;
import com.nordanor.app.ui.fragments.VehicleInfoFragment;
import com.nordanor.app.ui.fragments.VerifiedMemberFragment;
import com.nordanor.app.ui.uview.ParameterData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseFragmentActivity implements ParameterData{
	/**
	 * Static; each start sets it from its "login" extra ("" when absent), or setLoginState does.
	 */
	public static String LOGIN="";
	public static  String LOGINACTIVITY="LoginActivity";
	
	/**
	 * Page shown at start; stays 0, the register page, when the intent has no extras.
	 */
	int pagerItem = 0;
	/**
	 * Page positions matching the branches of RgisterAdapter.getItem and its count of 4; both
	 * title mappings use the same numbers.
	 */
	public static final int REGISTER_PAGERITEM = 0;
	public static final int VERIFIEDMEMBER_PAGERITEM = 1;
	public static final int VEHICLEINFO_PAGERITEM = 2;
	public static final int BINDINGVEHICLE_PAGERITEM = 3;
	private RegisterFragment registerFragment;
	private VerifiedMemberFragment verifiedMemberFragment;
	private VehicleInfoFragment vehicleInfoFragment;
	private BindingVehicleFragment bindingVehicleFragment;
	String userId,userName,passWord,objId,storeId,storeName,vin;
	CustomViewPager pager;
	RgisterAdapter rgisterAdapter;
	JSONObject jsonObject;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_pager);
		setNavTitle("用户注册");
		Button backButton = getNavLeftButton();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if(null != bundle)
		{
			// getInt yields 0 when the key is absent, so a bundle without pagerItem opens the
			// register page, and values above 3 fall to the default title.
			pagerItem = bundle.getInt("pagerItem");
			switch (pagerItem) {
            case REGISTER_PAGERITEM:
            	setNavTitle("用户注册");
				break;
			case VERIFIEDMEMBER_PAGERITEM:
				// 认证会员
            	setNavTitle("认证会员");
				break;
			// The vehicle-info page uses the same title as the member-verification page.
			case VEHICLEINFO_PAGERITEM:
				// 车辆信息
            	setNavTitle("认证会员");
				break;
			case BINDINGVEHICLE_PAGERITEM:
				// 绑定车机
				setNavTitle("绑定车机");
				break;
			default:
				// 用户注册
				setNavTitle("用户注册");
				break;
		}
            
			
				
			LOGIN = Utils.isStringEmpty(bundle.getString("login")) ? "" : bundle.getString("login");
		}
		
		// The adapter is built before pager is looked up, which holds because only getFragment
		// reads pager, and that runs later.
		rgisterAdapter = new RgisterAdapter(getSupportFragmentManager(), this);
		pager = (CustomViewPager)findViewById(R.id.pager);
		pager.setAdapter(rgisterAdapter);
		pager.setCurrentItem(pagerItem);
		pager.setPagingEnabled(false);
		pager.setOnTouchListener(new View.OnTouchListener() {  
			  
            public boolean onTouch(View v, MotionEvent event) {  
                //返回true的话就不能滑动切换了  
                return false;  
            }  
        });  
		// Registered after setCurrentItem, so the starting title comes from the switch above; this
		// repeats that mapping for later page changes, and both must change together when a page
		// is added.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageSelected(int position)
			{
				if(position == REGISTER_PAGERITEM)
				{
					setNavTitle("用户注册");
				}else if(position == VERIFIEDMEMBER_PAGERITEM)
				{
					setNavTitle("认证会员");
				}else if(position == VEHICLEINFO_PAGERITEM)
				{
					setNavTitle("认证会员");
				}else if(position == BINDINGVEHICLE_PAGERITEM)
				{
					setNavTitle("绑定车机");
				}else {
					setNavTitle("用户注册");
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		

		// Only a start on the vehicle-info page sends the request; other pages fetch nothing here.
		if(pagerItem  == VEHICLEINFO_PAGERITEM)
		{
			ztGetVehicleInfo();
		}
	}
	
	private class RgisterAdapter extends FragmentPagerAdapter
	{
		FragmentManager fm ;
		public RgisterAdapter(FragmentManager fm, Context context)
		{
			super(fm);
			this.fm = fm ;
		}
		
		/**
		 * POSITION_NONE marks every page as changed, so a notifyDataSetChanged on this adapter
		 * makes the pager remove and re-add all pages.
		 */
		@Override
		public int getItemPosition(Object object) 
		{
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			if(position == REGISTER_PAGERITEM)
			{
				registerFragment = RegisterFragment.newInstance();
				return registerFragment;
			}else if(position == VERIFIEDMEMBER_PAGERITEM)
			{
				verifiedMemberFragment = VerifiedMemberFragment.newInstance();
				return verifiedMemberFragment;
			}else if(position == VEHICLEINFO_PAGERITEM)
			{
				vehicleInfoFragment = VehicleInfoFragment.newInstance();
				return vehicleInfoFragment;
			}else if(position == BINDINGVEHICLE_PAGERITEM)
			{
				bindingVehicleFragment = BindingVehicleFragment.newInstance();
				return bindingVehicleFragment;
			}else
			{
				registerFragment = RegisterFragment.newInstance();
				return registerFragment;
			}
		}
		
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public int getCount()
		{
			return 4;
		}
		
		/**
		 * Finds an already added page by the tag FragmentPagerAdapter gives it,
		 * "android:switcher:" plus the pager's view id and the position, returning null for a page
		 * not yet created.
		 */
		public Fragment getFragment(int position) {
	          return fm.findFragmentByTag(
	              "android:switcher:" + pager.getId() + ":" + position);
	        }
	}
	
	/**
	 * 获取车辆信息 
	 */
	private void ztGetVehicleInfo() {
		// This dialog is closed in uiFinish.
		mProgressHUD = ProgressHUD.show(RegisterActivity.this, false, null);
		String params = PackagePostData.ztGetVehicleInfo(MyApplication
				.getUSER_ID());
		mNetWorkThread = new NetWorkThread(
				EventId.ztGetVehicleInfo, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	
	@Override
	public void uiSuccess(JsonResult jr) {
		// Only result 0 stores anything, and other results go straight to super.uiSuccess; the
		// detail is kept even without a vin, in which case the earlier vin stays.
		if (jr.result == 0) {
			JSONObject json = jr.detail;
			setJSONObject(json);
			try {
				if(jr.detail.has("vin"))
				{
					String vin = jr.detail.getString("vin");
					setVin(vin);
				}
				// Replaces the field with the fragment found by tag, which may differ from the one
				// getItem last stored; setTextValue runs only when a detail object was stored.
				vehicleInfoFragment = (VehicleInfoFragment)rgisterAdapter.getFragment(VEHICLEINFO_PAGERITEM);
				if(null != getJSONObject())
				{
					vehicleInfoFragment.setTextValue();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.uiSuccess(jr);
	}

	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
	}
	

	@Override
	public void uiFinish(int eventId) {
		// Guarded because here the dialog is created only by ztGetVehicleInfo.
		if (null != mProgressHUD) {
			mProgressHUD.dismiss();
		}
		super.uiFinish(eventId);
	}
	
	@Override
	public String getUserId_2() 
	{
		// While no non-empty id is set, the logged-in user's id is taken from MyApplication and
		// cached, so later MyApplication changes are not seen once a non-empty value is held.
		if(Utils.isStringEmpty(userId))
		{
			userId = MyApplication.getUSER_ID();
		}
		return userId;
	}

	@Override
	public void setUserId(String id) {
		// Storing an empty value makes the next getUserId_2 fall back to MyApplication again.
		userId = id;
	}

	@Override
	public String getUserName() 
	{
		// Same lazy fallback, here to the stored login name.
		if(Utils.isStringEmpty(userName))
		{
			userName = MyApplication.getLogin_Name();
		}
		return userName;
	}

	@Override
	public void setUserName(String uName) {
		userName = uName;
	}

	@Override
	public String getPassWord() 
	{
		// Same lazy fallback, to the stored login password.
		if(Utils.isStringEmpty(passWord))
		{
			passWord = MyApplication.getLogin_Password();
		}
		return passWord;
	}

	@Override
	public void setPassWord(String password) {
		passWord = password;
	}

	@Override
	public String getObjId()
	{
		// Same lazy fallback, to MyApplication.getObjId.
		if(Utils.isStringEmpty(objId))
		{
			objId = MyApplication.getObjId();
		}
		return objId;
	}

	@Override
	public void setObjId(String oId) {
		objId = oId;
	}
	
	@Override
	public String getStoreId() 
	{
		// Same lazy fallback, to the stored store id.
		if(Utils.isStringEmpty(storeId))
		{
			storeId = MyApplication.getStoreId();
		}
		return storeId;
	}

	@Override
	public void setStoreId(String sId) {
		storeId = sId;
	}
	
	@Override
	public String getStoreName() 
	{
		// Same lazy fallback, to the stored store name.
		if(Utils.isStringEmpty(storeName))
		{
			storeName = MyApplication.getStoreName();
		}
		return storeName;
	}

	@Override
	public void setStoreName(String sName) {
		storeName = sName;
	}

	@Override
	public JSONObject getJSONObject() {
		// No fallback: null until uiSuccess or a caller stores a detail object.
		return jsonObject;
	}

	@Override
	public void setJSONObject(JSONObject json) {
		jsonObject = json;		
	}

	@Override
	public String getVin() {
		// No fallback: null until set, and uiSuccess sets it only when the reply has a vin field.
		return vin;
	}

	@Override
	public void setVin(String vin) {
		this.vin = vin;
	}

	@Override
	public String getLoginState() {
		// Reads the static LOGIN, so every instance sees the last value any of them stored.
		return LOGIN;
	}

	@Override
	public void setLoginState(String loginState) {
		// The value holds for all instances until the next start that carries extras overwrites
		// it.
		LOGIN = loginState;
	}
}
