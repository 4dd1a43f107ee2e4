/*
 * Collects a vehicle's details in a form, pre-fills it from the host activity's JSON when there is
 * one, and submits it as an add-vehicle request. The host activity, cast to ParameterData,
 * supplies the credentials, store, user ids and the VIN, and receives the new object id. Brand,
 * model, emissions, transmission and fuel type are picked from list dialogs that each keep a
 * chosen id in a field. Model depends on brand and emissions depends on model, so a new choice
 * upstream clears the dependent text and drops the cached dialog. A successful add moves the pager
 * on and then fires a follow-up service-definition request.
 */
package com.nordanor.app.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.model.VehicleProperty;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.dialog.OpenListDialog;
import com.nordanor.app.ui.dialog.VehicleEmissionsListDialog;
import com.nordanor.app.ui.dialog.VehicleFuelTypeListDialog;
import com.nordanor.app.ui.dialog.VehicleTransmissionListDialog;
import com.nordanor.app.ui.dialog.ZTBrandlistDialog;
import com.nordanor.app.ui.dialog.ZTProductListDialog;
import com.nordanor.app.ui.uview.EmissionWriteDialog;
import com.nordanor.app.ui.uview.ParameterData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.MyEditText;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfoFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Host activity seen through ParameterData; set in onActivityCreated, so it is null before
	 * then.
	 */
	ParameterData fragmentListener;
	JSONObject jb;
	/**
	 * brandId, modelId, fuelTypeId and transmissionId are the ids sent on submit; the matching
	 * EditTexts only show labels.
	 */
	String brandId;
	String modelId;
	String fuelTypeId;
	String userName;
	String passWord;
	String ownerName;
	String ownerTelephone;
	private Button mBtnAdd;
	//车牌
	private EditText mEditLpno;
	//品牌
	private EditText mEditBrand;
	//车主姓名
	private EditText mEditIdName;
	//vin码
	private EditText mEditVin;
	//车型
	private EditText mEditModel;
	//颜色
	private EditText mEditColor;
	//排量
	private EditText mEditEmissions;
	//变速箱
	private EditText mEditTransmission;
	//燃油
	private EditText mEditFueltype;
	//当前里程
    private EditText mEditCurMile;
    private ViewPager vp;
    private ZTBrandlistDialog builderBrand;
    private ZTProductListDialog builderModel;
    private VehicleEmissionsListDialog vehicleEmissionsListDialog;
    private VehicleTransmissionListDialog vehicleTransmissionListDialog;
    private VehicleFuelTypeListDialog vehicleFuelTypeListDialog;
    String emissionId;
    /**
     * Unit appended to a custom displacement, switched to "T" by the checkbox in showPublicDialog.
     * As a fragment field it keeps the last choice after that dialog closes.
     */
    String unitTString = VehicleProperty.UTIL_L;
    String transmissionId;
    
    public static VehicleInfoFragment newInstance() {
        return new VehicleInfoFragment();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.vehicle_add, container, false);
		mEditLpno = (EditText) v.findViewById(R.id.et_lpno);
        mEditBrand = (EditText) v.findViewById(R.id.tv_brand);
        mEditBrand.setOnClickListener(this);
        mEditIdName = (EditText) v.findViewById(R.id.et_idName);
        mEditVin = (EditText) v.findViewById(R.id.et_vin);
        mEditModel = (EditText) v.findViewById(R.id.et_model);
        mEditModel.setOnClickListener(this);
        mEditColor = (EditText) v.findViewById(R.id.et_color);
        mEditEmissions = (EditText) v.findViewById(R.id.et_emissions);
        mEditEmissions.setOnClickListener(this);
        mEditTransmission = (EditText) v.findViewById(R.id.et_transmission);
        mEditTransmission.setOnClickListener(this);
        mEditFueltype = (EditText) v.findViewById(R.id.fueltype);
        mEditFueltype.setOnClickListener(this);
        mEditCurMile = (EditText) v.findViewById(R.id.et_curmile);
        // Unsigned decimals only, so the mileage field accepts text like "12.5" but not "-3".
        mEditCurMile.setKeyListener(new DigitsKeyListener(false,true));
        mBtnAdd = (Button) v.findViewById(R.id.btn_add);
        // Looked up in the activity's view hierarchy, not this fragment's; uiSuccess uses it to
        // switch pages after a successful add.
        vp = (ViewPager) getActivity().findViewById(R.id.pager);
		return v;
	}

    /**
     * Also callable from outside to refresh the form with the host's current JSON and VIN.
     */
    public void setTextValue(){
    	jb = fragmentListener.getJSONObject();
    	mEditVin.setText(fragmentListener.getVin());
		// The field filling is posted to the current thread's looper, so it runs after the ongoing
		// call returns rather than inline.
		new Handler().post(new Runnable() {
			public void run() {
				try{
					// optString returns "" for a missing key, so absent values clear the field
					// instead of throwing.
					String lpno = jb.optString("licensePlateNo");
					mEditLpno.setText(lpno);
					String idName = jb.optString("idName");
					mEditIdName.setText(idName);
					// A field is only switched to enabled when its value is empty; a filled one
					// keeps whatever enabled state it already had.
					if (Utils.isStringEmpty(jb.optString("brandName"))){
						mEditBrand.setEnabled(true);
					}
					mEditBrand.setText(jb.optString("brandName"));
					if (Utils.isStringEmpty(jb.optString("productName"))){
						mEditModel.setEnabled(true);
					}
					mEditModel.setText(jb.optString("productName"));
					String emissions = jb.optString("displacement");
					if (Utils.isStringEmpty(emissions)){
						mEditEmissions.setEnabled(true);
					}
					mEditEmissions.setText(emissions);
					String color = jb.optString("vehicleColor");
					mEditColor.setText(color);
					String transmission = jb.optString("transmissionType");
					// The raw code becomes the submit id and only its label is shown. An empty
					// code still displays the fallback label, but getVehicleInfo rejects the empty
					// id.
					transmissionId = transmission;
					mEditTransmission.setText(getTransmissionValue(transmission));
					String fueltype = jb.optString("fuelType");
					fuelTypeId = fueltype;
					mEditFueltype.setText(getFuelName(fueltype));
					String distanceRun = jb.optString("distanceRun");
					mEditCurMile.setText(distanceRun);
					ownerName = jb.optString("ownerName");
					// The real name is updated globally only when the vehicle's user is the
					// logged-in user.
					if(fragmentListener.getUserId_2().equals(MyApplication.getUSER_ID())){
						MyApplication.setRealName(ownerName);
					}
					ownerTelephone = jb.optString("ownerTelephone");
					// Ids are replaced only when the key exists, so an earlier dialog choice
					// survives a JSON without them.
					if(jb.has("brandId")){
						brandId = jb.getString("brandId");
					}
					if(jb.has("productId")){
						modelId = jb.getString("productId");
					}
					

				}catch(JSONException e){
					e.printStackTrace();
				}
			}
    	});
    	
    }
    /**
     * Maps codes "0" to "3" to labels; any other value, including "" or null, falls through to the
     * AMT label.
     */
    public String getTransmissionValue(String id){
    	 return "0".equals(id) ? "自动(AT)" : 
			   	("1".equals(id) ? "手动(MT)" :
			   	 ("2".equals(id) ? "无级变速(CVT)" :
			   	  ("3".equals(id) ? "双离合变速(DSG)" : "序列变速箱(AMT)")));
    }
    
    /**
     * "0", "90" and "93" have their own labels; every other value, empty included, shows the 97#
     * label.
     */
    public String getFuelName(String id){
		return "0".equals(id) ?"0#(柴油)" : 
			"90".equals(id)? "90#(京89#)" : 
			"93".equals(id)? "93#(京92#)" : "97#(京95#)";
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException unless the host activity implements ParameterData.
		fragmentListener = (ParameterData) getActivity();
		userName = fragmentListener.getUserName();
		passWord = fragmentListener.getPassWord();
		jb = fragmentListener.getJSONObject();
		// Posting defers the VIN fill until the view has been attached and laid out.
		mEditVin.post(new Runnable(){
			
			@Override
			public void run() {
				mEditVin.setText(fragmentListener.getVin());
			}
			
		});
		if (jb != null){
			setTextValue();
		}
		initDialog();
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVehicleInfo();
			}
		});
	}


	/**
	 * Checks run in a fixed order and the first failing one shows its toast and stops: brand,
	 * model, emissions, transmission, fuel. Only when all pass is the progress HUD shown and the
	 * request posted.
	 */
	private void getVehicleInfo(){
		if (TextUtils.isEmpty(brandId)){
			Toast.makeText(getActivity(), "请选择车辆品牌！", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(modelId)){
			Toast.makeText(getActivity(), "请选择车辆型号！", Toast.LENGTH_LONG).show();
		} 
		else {
			String emissions = mEditEmissions.getText().toString();
			// drop the trailing litre unit
			int index = emissions.indexOf("L");
			// Example: "1.6L" has "L" at index 3, so the last character is cut and "1.6" is sent.
			// A value with no "L", such as one ending in "T", is sent as typed.
			if (index > 0){
				emissions = emissions.substring(0, emissions.length() - 1);
			}
			if (TextUtils.isEmpty(emissions)){
				Toast.makeText(getActivity(), "请输入车辆排量！", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(transmissionId)){
				Toast.makeText(getActivity(), "请选择变速箱类型！", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(fuelTypeId)){
				Toast.makeText(getActivity(), "请选择燃油类型！", Toast.LENGTH_LONG).show();
			} else {
		    	mProgressHUD = ProgressHUD.show(getActivity(), false, null);
				String params = PackagePostData.addVehicle(mEditLpno.getText().toString(), 
						brandId, mEditIdName.getText().toString(), mEditVin.getText().toString(), modelId, 
						mEditColor.getText().toString(), emissions, mEditCurMile.getText().toString(), 
						transmissionId, fuelTypeId, fragmentListener.getStoreId(), 
						ownerName, ownerTelephone,fragmentListener.getUserId_2());
				// The reply comes back with EventId.addVehicle and is handled in uiSuccess or
				// uiError.
				mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.addVehicle, mJsonHandler);
				mNetWorkThread.postAuth(params, userName, passWord);
			}
		}
	}	
	
	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);
		// Dismisses the HUD for every event id, including the follow-up request, which shows no
		// HUD of its own.
		mProgressHUD.dismiss();
		switch (jsonresult.eventId) {
		case EventId.addVehicle:
			if (jsonresult.result == 0){
				Toast.makeText(getActivity(), "添加成功！", Toast.LENGTH_SHORT).show();
				// After a successful add the pager moves to page index 3.
				vp.setCurrentItem(3);
				hideKeyboard();
				try {
					// The object id must be stored on the host before initVehicleServiceDef runs,
					// because that request reads it back through getObjId. If parsing fails, the
					// stored value stays unchanged and the follow-up still runs.
					fragmentListener.setObjId(jsonresult.detail.getString("objId"));
					MyApplication.setObjId(jsonresult.detail.getString("objId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initVehicleServiceDef();
			} else{
				Toast.makeText(getActivity(), jsonresult.resultNote, Toast.LENGTH_SHORT).show();
			}
			break;
		// The follow-up reply needs no action here.
		case EventId.initVehicleServiceDef:
			break;
		default:
			break;
		}
	}
	
	@Override 
	public void uiError(int eventId,String error){
		super.uiError(eventId, error); 
	    mProgressHUD.dismiss(); 
	    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show(); 
    }
	
	/**
	 * Posted without a HUD, using the object id, operator corp id and store id.
	 */
	public void initVehicleServiceDef(){
		String params = PackagePostData.initVehicleServiceDef(fragmentListener.getObjId(),
				MyApplication.getOperatorCorpId(),
				fragmentListener.getStoreId());
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.initVehicleServiceDef, mJsonHandler);
		mNetWorkThread.postAuth(params, userName, passWord);
	}
	
	/**
	 * A new brand invalidates the model and displacement, so both texts and ids are cleared. Their
	 * dialogs are set to null so the next open rebuilds them for the new brand. Transmission and
	 * fuel are left as they were.
	 */
	private void initDialog() {
		builderBrand = new ZTBrandlistDialog(getActivity());
		builderBrand.setItemClickListener(new ZTBrandlistDialog.onItemOnclickListener() {
			
			@Override
			public void onItemClick(ZTBrandlistDialog.BrandInfo info) {
				mEditBrand.setText(info.brandName);
				brandId = info.brandId;
				mEditModel.setText("");
				modelId="";
				mEditEmissions.setText("");
				builderModel = null;
				vehicleEmissionsListDialog = null;
			}
		});
	}


	@Override
	public void onClick(View v) {
		if (v.equals(mEditBrand)) {
			builderBrand.show();
		} else if (v.equals(mEditModel)) {
			// Only null is checked here, so an empty brandId still opens a model dialog. The
			// emissions branch below rejects an empty id.
			if (brandId != null) {
				// The dialog is cached and keeps the brandId it was built with until a brand pick
				// nulls it.
				if (builderModel == null) {
					builderModel = new ZTProductListDialog(getActivity(), brandId);
					builderModel.setItemClickListener(new ZTProductListDialog.onItemOnclickListener() {

						@Override
						public void onItemClick(ZTProductListDialog.ProductInfo info) {
							mEditModel.setText(info.productName);
							modelId = info.productId;
							mEditEmissions.setText("");
							vehicleEmissionsListDialog = null;
						}
					});
				}
				
				builderModel.show();
			} else {
				Toast.makeText(getActivity(), "请选择品牌", Toast.LENGTH_SHORT).show();
			}
		} else if (v.equals(mEditEmissions)){
			if (Utils.isStringEmpty(brandId)){
				Toast.makeText(getActivity(), "请选择品牌", Toast.LENGTH_SHORT).show();
			} else if (Utils.isStringEmpty(modelId)){
				Toast.makeText(getActivity(), "请选择型号", Toast.LENGTH_SHORT).show();
			} else{
				// Built lazily with the current modelId; a new model choice nulls it so the list
				// is refetched.
				if (vehicleEmissionsListDialog == null) {
					vehicleEmissionsListDialog = new VehicleEmissionsListDialog(getActivity(), "请选择排量");
					
					vehicleEmissionsListDialog.setModelId(modelId, userName, passWord);
					vehicleEmissionsListDialog.setItemClickListener(new OpenListDialog.onItemOnclickListener() {
						
						@Override
						public void onItemClick(OpenListDialog.ListInfo info) {
							// The "custom" entry opens free input instead of filling a listed
							// value.
							if ("custom".equals(info.id)){
								showPublicDialog();
							} else{
								mEditEmissions.setText(info.name);
							}
						}
					});
				}
					
				vehicleEmissionsListDialog.show();
			}
		} else if (v.equals(mEditTransmission)){
			if (vehicleTransmissionListDialog == null) {
				vehicleTransmissionListDialog = new VehicleTransmissionListDialog(getActivity(), "请选择变速箱");
				vehicleTransmissionListDialog.setItemClickListener(new OpenListDialog.onItemOnclickListener() {
					
					@Override
					public void onItemClick(OpenListDialog.ListInfo info) {
						mEditTransmission.setText(info.name);
						transmissionId = info.id;
					}
				});
			}
				
			vehicleTransmissionListDialog.show();
		} else if (v.equals(mEditFueltype)){
			if (vehicleFuelTypeListDialog == null) {
				vehicleFuelTypeListDialog = new VehicleFuelTypeListDialog(getActivity(), "请选择燃油类型");
				vehicleFuelTypeListDialog.setItemClickListener(new OpenListDialog.onItemOnclickListener() {
					
					@Override
					public void onItemClick(OpenListDialog.ListInfo info) {
						mEditFueltype.setText(info.name);
						fuelTypeId = info.id;
					}
				});
			}
				
			vehicleFuelTypeListDialog.show();
		}
	}
	
	/**
	 * Lets the user type a displacement and pick litres or "T". OK writes the number plus the
	 * current unit into the emissions field, e.g. "2.0" with the box checked becomes "2.0T". Empty
	 * input leaves the field unchanged.
	 */
	public void showPublicDialog() {
		final EmissionWriteDialog dialog = new EmissionWriteDialog(getActivity());
		final MyEditText met_customEmissions = (MyEditText) dialog.findViewById(R.id.et_input);
		final CheckBox unitT = (CheckBox) dialog.findViewById(R.id.unit);
		final TextView unitName =(TextView)dialog.findViewById(R.id.unitname);
		met_customEmissions.setHint(R.string.customemissions);
		met_customEmissions.setNumber();
		// Phone-class raw input brings up a numeric keypad.
		met_customEmissions.setRawInputType(InputType.TYPE_CLASS_PHONE);
		met_customEmissions.setFilters();
		unitT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					unitTString = "T";
					unitName.setText("T");
				}else{
					unitTString = VehicleProperty.UTIL_L;
					unitName.setText(VehicleProperty.UTIL_L);
				}
			}
		});
		Button btn_cancle = (Button) dialog.findViewById(R.id.alert_dialog_CancelBtn);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(met_customEmissions);
				dialog.dismiss();
			}

		});
		Button btn_ok = (Button) dialog.findViewById(R.id.alert_dialog_OkBtn);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before dismissing in both buttons, while the input view
				// still exists.
				hideKeyboard(met_customEmissions);
				String myemission = met_customEmissions.getText();
				if (!Utils.isStringEmpty(myemission)) 
					mEditEmissions.setText(myemission + unitTString);
				dialog.dismiss();
			}

		});
		dialog.show();
	}

}
