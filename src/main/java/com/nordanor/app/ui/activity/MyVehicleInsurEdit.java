package com.nordanor.app.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.model.VehicleProperty;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.DateTimePickerDialog;
import com.nordanor.libs.view.DropDownBox;
import com.nordanor.libs.view.MyEditText;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 保险信息编辑
 */
public class MyVehicleInsurEdit extends BaseActivity implements MyEditText.myTextWatcherChangedListener,DropDownBox.DropItemClickListener2{
	private MyEditText et_vendorPhone;
	private MyEditText et_policyNo;
	private MyEditText et_serviceStaff;
	private MyEditText et_serviceStaffPhone;
	private DropDownBox drop_insuranceVendor;
	private MyEditText et_policyDetail;
	private TextView startTime;
	private TextView dueTime;
	private MyEditText et_note;
	JSONObject insurProperty;
	private DropDownBox.DropDownListAdapter insuranceAdapter;
	private boolean isgetDictionary=false;
	boolean isTrack=false;
	String vehicleId;
	private DateTimePickerDialog startTimeDialog;
	private DateTimePickerDialog dueTimeDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_edit_insurproperty);
		String json=getIntent().getStringExtra("json");
		String title=getIntent().getStringExtra("title");
		setNavTitle(title);
		showNavLeftButton(R.string.goback);
		getNavRightButton().setVisibility(View.VISIBLE);
		getNavRightButton().setText(R.string.save);
		getNavRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyVehicleInsurEdit.this.modifyInsur();
			}
		});
		
		 drop_insuranceVendor=(DropDownBox) findViewById(R.id.edit_insur_insuranceVendor);
		 et_policyNo=(MyEditText) findViewById(R.id.edit_insur_policyNo);
		 et_policyNo.setTextWatcherListener(this);
		 et_policyDetail=(MyEditText) findViewById(R.id.edit_insur_policyDetail);
		 et_policyDetail.setTextWatcherListener(this);
		 startTime=(TextView) findViewById(R.id.edit_insur_startTime);
		 dueTime=(TextView) findViewById(R.id.edit_insur_dueTime);
		 et_note=(MyEditText) findViewById(R.id.edit_insur_note);
		 et_note.setTextWatcherListener(this);
		 et_serviceStaff=(MyEditText) findViewById(R.id.edit_insur_serviceStaff);
		 et_serviceStaff.setTextWatcherListener(this);
		 et_serviceStaffPhone=(MyEditText) findViewById(R.id.edit_insur_serviceStaffPhone);
		 et_serviceStaffPhone.setRawInputType(InputType.TYPE_CLASS_PHONE);
		 et_serviceStaffPhone.setTextWatcherListener(this);
		 et_vendorPhone=(MyEditText) findViewById(R.id.edit_insur_vendorPhone);
		 et_vendorPhone.setRawInputType(InputType.TYPE_CLASS_PHONE);
		 et_vendorPhone.setTextWatcherListener(this);
		
		 //初始化时间dialog
		 startTimeDialog=new DateTimePickerDialog(this,true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					String stime=startTimeDialog.getSetDate();
					startTime.setText(stime);
					try {
						insurProperty.put("startTime", stime);
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
			});
		 
			startTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startTimeDialog.showOwnPickDate();		
				}
			});
			
			
			dueTimeDialog=new DateTimePickerDialog(this,true,new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					String dtime=dueTimeDialog.getSetDate();
					dueTime.setText(dtime);
					try {
						insurProperty.put("dueTime",dtime);
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					
				}
			});

			dueTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					dueTimeDialog.showOwnPickDate();
				}
			});
		
		show(json);//展示界面
	
	}
	
	//提交修改
	private void modifyInsur(){
		String startDate=startTime.getText().toString();
		String dueDate=dueTime.getText().toString();
		if(!"".equals(startDate)&&!"".equals(dueDate)&&Utils.compareTime(startDate, dueDate, "yyyy-MM-dd")){
			Toast.makeText(this, "保单到期日期应该晚于生效日期！", Toast.LENGTH_LONG).show();
		}
		else{
			mProgressHUD=ProgressHUD.show(this, false, null);
			String param=PackagePostData.modInsurProperty(insurProperty);
			mNetWorkThread=new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.modInsurProperty, mJsonHandler);
			mNetWorkThread.postAuth(param);
		}
	}
	private void getDictionary() {
		//配置保险类型数据源
		insuranceAdapter=drop_insuranceVendor.new DropDownListAdapter(VehicleProperty.insurancekeys, VehicleProperty.insurancevalues);
		drop_insuranceVendor.setDropDownListAdapter(insuranceAdapter);
		drop_insuranceVendor.setDropItemClickListener2(this);
		try {
			VehicleProperty.setValue(drop_insuranceVendor, insurProperty.getString("insuranceVendor"));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 展示数据json
	 * @param insur
	 */
	public void show(String insur)
	{
		et_vendorPhone.requestFocus();
		try {
			insurProperty=new JSONObject(insur);
			if(!isgetDictionary){
				// 获取数据字典
				getDictionary();
				isgetDictionary=true;
			}
			// 保险字段
			VehicleProperty.setValue(et_policyNo, insurProperty.getString("policyNo"));
			VehicleProperty.setValue(et_policyDetail, insurProperty.getString("policyDetail"));
			VehicleProperty.setValue(startTime, insurProperty.getString("startTime"));
			VehicleProperty.setValue(dueTime, insurProperty.getString("dueTime"));
			VehicleProperty.setValue(et_note, insurProperty.getString("note"));
			VehicleProperty.setValue(et_serviceStaff, insurProperty.getString("serviceStaff"));
			VehicleProperty.setValue(et_serviceStaffPhone, insurProperty.getString("serviceStaffPhone"));
			VehicleProperty.setValue(et_vendorPhone, insurProperty.getString("vendorPhone"));
			VehicleProperty.setValue(drop_insuranceVendor, insurProperty.getString("insuranceVendor"));
			
		} catch (JSONException e) {
			if(insurProperty==null)
				insurProperty=new JSONObject();
			Toast.makeText(this, "返回数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	@Override
	public void uiSuccess(JsonResult rj) {
		super.uiSuccess(rj);
		mProgressHUD.dismiss();
		if(rj.result==0){
			switch (rj.eventId) {
			case EventId.modInsurProperty:
				Toast.makeText(this, getString(R.string.savesucess), Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);// 保存成功
				finish();
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onClick(DropDownBox dropbox, int position, String text,String key) {
		
		try {
			if(dropbox.equals(drop_insuranceVendor)){
				insurProperty.put("insuranceVendor", key);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void afterMyEditTextChanged(MyEditText myEditText,
			String s) {
		try {
			if(myEditText.equals(et_vendorPhone)){
				insurProperty.put("vendorPhone", s);
			}else if (myEditText.equals(et_policyNo)) {
				insurProperty.put("policyNo", s);
			}else if (myEditText.equals(et_serviceStaff)) {
				insurProperty.put("serviceStaff", s);
			}else if (myEditText.equals(et_serviceStaffPhone)) {
				insurProperty.put("serviceStaffPhone", s);
			}else if (myEditText.equals(et_policyDetail)) {
				insurProperty.put("policyDetail", s);
			}else if (myEditText.equals(et_note)) {
				insurProperty.put("note", s);
			}
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}
	
}
