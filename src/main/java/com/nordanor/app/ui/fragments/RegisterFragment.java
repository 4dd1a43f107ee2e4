/*
 * Runs a registration form: onCreateView binds the input fields and finds the host activity's
 * pager, onActivityCreated wires the pickers and buttons, and register() validates the input and
 * posts it through NetWorkThread, with uiSuccess or uiError handling the reply. The city picker
 * fills cityId and provinceId, the store picker needs cityId and fills storeId, and register()
 * reads all three, so both pickers must be used before submitting. Account, password, store and
 * user id are handed to the host activity through ParameterData for later pages, and a successful
 * reply moves the pager to its second page.
 */
package com.nordanor.app.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.dialog.CityListDialog;
import com.nordanor.app.ui.dialog.OpenListDialog;
import com.nordanor.app.ui.dialog.StoreListDialog;
import com.nordanor.app.ui.uview.ParameterData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragment {

    /**
     * Pager that belongs to the host activity, not to this fragment's layout; it is looked up in
     * onCreateView and advanced after registration succeeds.
     */
    ViewPager vp;
    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }
    
    EditText et_Account; //账号
    EditText et_Password;//密码
    EditText et_Repeatpassword; //重复密码
    EditText et_Phone;//手机号
    
    EditText et_SlectCity; //选择城市
    EditText et_Select4sshop;//选4s店。
    
    Button btn_Cancel; //取消
    Button btn_Register; //注册
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View v = inflater.inflate(R.layout.register, container, false);
        
    	et_Account = (EditText) v.findViewById(R.id.et_account);
    	et_Password = (EditText) v.findViewById(R.id.et_password);
    	et_Password.setTransformationMethod(new PasswordTransformationMethod()); //密码不可见    	
    	et_Password.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	
    	et_Repeatpassword = (EditText) v.findViewById(R.id.et_repeatpassword);
    	et_Repeatpassword.setTransformationMethod(new PasswordTransformationMethod());
    	et_Repeatpassword.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	
    	et_Phone = (EditText) v.findViewById(R.id.et_phone);
    	et_Phone.setRawInputType(InputType.TYPE_CLASS_PHONE);
    	
    	et_SlectCity = (EditText) v.findViewById(R.id.et_slect_city);
    	// Not focusable, so a tap opens no keyboard and the field is filled only by the city
    	// dialog's item listener.
    	et_SlectCity.setFocusable(false);
    	et_Select4sshop=(EditText) v.findViewById(R.id.et_select_4sshop); 
    	// Likewise filled only through the store dialog.
    	et_Select4sshop.setFocusable(false);
    	
	   	btn_Cancel=(Button) v.findViewById(R.id.btn_cancel);
	   
	   	btn_Register=(Button)v.findViewById(R.id.btn_register);
     
	   	// Looked up on the activity, so the host layout must contain R.id.pager, or vp stays null
	   	// and uiSuccess throws when it reaches the adapter.
	   	vp = (ViewPager) getActivity().findViewById(R.id.pager);
        return v;
    }
    
    
    /**
     * Created on the first tap and then reused, so the city dialog and its listener are built once
     * per fragment instance.
     */
    CityListDialog cityListDialog;
    /**
     * cityId, provinceId and storeId stay null until picked, and register() refuses to submit
     * while provinceId or storeId is empty.
     */
    String cityId; //城市id
    String cityName;//城市名
    String provinceId; //省份id
    String storeId; //4S店id
    String brandId;//品牌id
    String userId;//用户id
    ParameterData fragmentListener;

	//注册界面的监听
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The host activity must implement ParameterData, or this cast throws ClassCastException.
    	fragmentListener = (ParameterData) getActivity();
    	//选择城市
       et_SlectCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cityListDialog == null){
	    	   		cityListDialog = new CityListDialog(getActivity(), "请选择城市");
	    	   		cityListDialog.setItemClickListener(new OpenListDialog.onItemOnclickListener(){
						@Override
						public void onItemClick(OpenListDialog.ListInfo info) {
							et_SlectCity.setText(info.name);
							cityId=info.id;
							// The province id is kept with the city because register() sends both
							// and uses provinceId as its city check.
							provinceId=info.provinceId;
						}
	    	   		});
	    	   	}
	    	 	cityListDialog.show();
			}
       });
       //选择4s店
       et_Select4sshop.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stores are listed per city, so without a chosen city the store dialog is not opened.
			if (Utils.isStringEmpty(cityId)) {
				Toast.makeText(getActivity(), "请先选择所在城市!", Toast.LENGTH_SHORT).show();
				return;
			}
			//选择4s店的dialog
			StoreListDialog mDialog = new StoreListDialog(getActivity(),cityId);
			
			// A new store dialog is built on every tap, so it always lists stores for the city
			// chosen at that moment.
			mDialog.setItemClickListener(new StoreListDialog.onItemOnclickListener() {

				@Override
				public void onItemClick(StoreListDialog.StoreListInfo info) {

					et_Select4sshop.setText(info.storeName);
					storeId= info.storeId;
					// Store id and name go to the host activity so other pages can read them.
					fragmentListener.setStoreId(storeId);
					fragmentListener.setStoreName(info.storeName);
				}
			});
				mDialog.show();
			}
       });

       
       btn_Cancel.setOnClickListener(new OnClickListener() {
       @Override
       public void onClick(View v) {
         // Cancelling closes the whole host activity, not only this page.
         getActivity().finish();
       }
       });
       //注册
       btn_Register.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboard();
			register();
		}
	});
    }
    
    //执行注册程序
    public void register() {
    	
    	// Checks run in field order and stop at the first failure with one toast; for example, a
    	// filled form with mismatched passwords stops at the equality check before the phone
    	// number is looked at.
    	String account = et_Account.getText().toString();
    	String password = et_Password.getText().toString();
    	String repeatpassword = et_Repeatpassword.getText().toString();
    	String mobile = et_Phone.getText().toString();
    	
    	//传递登录界面需要的参数
    	fragmentListener.setUserName(account);
    	// Username and password are passed to the host activity before validation, so it receives
    	// them even when a check below rejects the form.
    	fragmentListener.setPassWord(password);
    	
    	if (Utils.isStringEmpty(account)) {
    		Toast.makeText(getActivity(), "请输入用户名!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	else if (Utils.isStringEmpty(password)) {
    		Toast.makeText(getActivity(), "请输入密码!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	else if (Utils.isStringEmpty(repeatpassword)) {
    		Toast.makeText(getActivity(), "请在一次输入密码!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	else if (!password.equals(repeatpassword)) {
    		Toast.makeText(getActivity(), "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	else if (Utils.isStringEmpty(mobile)) {
    		Toast.makeText(getActivity(), "请输入手机号码!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	else if (Utils.isStringEmpty(this.provinceId)) {
    		Toast.makeText(getActivity(), "请选择所在城市!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	else if (Utils.isStringEmpty(this.storeId)) {
    		Toast.makeText(getActivity(), "请选择4S店!", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
		// The progress HUD shown here is dismissed in uiSuccess or uiError.
		mProgressHUD = ProgressHUD.show(getActivity(),false,null);
		String params = PackagePostData.register(account, password,mobile,provinceId,cityId,MyApplication.getOperatorCorpId(),storeId);
		// uiSuccess acts only on replies whose eventId equals the 37 given here.
		mNetWorkThread = new NetWorkThread("https://api.example:33080/gatewayapi/gatewayapi",
				37, mJsonHandler);
		// Account and password are given to postAuth alongside the packed params.
		mNetWorkThread.postAuth(params, account, password);
    }
	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);
		mProgressHUD.dismiss();
		// 根据接口回调，进行后续的处理。
		switch (jsonresult.eventId) {
		case 37:
			// A result of 0 counts as success; any other value shows the server's resultNote
			// instead.
			if (jsonresult.result == 0) {
				Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT)
						.show();
				try {
					// A missing userId in detail is only logged; the pager still advances.
					fragmentListener.setUserId(jsonresult.detail.getString("userId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is told its data changed before switching, so the pages can pick up
				// the values just stored in ParameterData.
				vp.getAdapter().notifyDataSetChanged();
				vp.setCurrentItem(1);
			} else {
				Toast.makeText(getActivity(), jsonresult.resultNote,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void uiError(int eventId,String error) {
		super.uiError(eventId,error);
		// Any failure, for any event, dismisses the HUD and shows the error text as given.
		mProgressHUD.dismiss();
		Toast.makeText(getActivity(),error, Toast.LENGTH_SHORT).show();
	}
}
