/*
 * Edits a vehicle's sales properties. The JSON passed in the "json" extra is parsed into
 * salesProperty and shown in the fields. Every text edit, payment dropdown choice and accepted
 * date is then written back into that same JSONObject, which the Save button sends unchanged after
 * two required-field checks. A successful save returns RESULT_OK and closes the screen. The
 * listeners depend on show having left salesProperty non-null.
 */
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

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVehicleSalesEdit extends BaseActivity implements
		MyEditText.myTextWatcherChangedListener ,DropDownBox.DropItemClickListener2{
	private MyEditText et_salerVendor;
	private MyEditText et_salerPhone;
	private MyEditText et_salerStaff;
	private MyEditText et_salerStaffPhone;
	private TextView  saleTime;
	private MyEditText et_saleContractNo;
	private DropDownBox drop_payByLoan;

	private DateTimePickerDialog saleTimeDialog;
	/**
	 * Holds the single copy of the edited values. The posted parameters are built from this
	 * object, not from reading the widgets.
	 */
	JSONObject salesProperty;
	private String currentTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_edit_salesproperty);
		String json = getIntent().getStringExtra("json");
		String title =getIntent().getStringExtra("title");
		setNavTitle(title);
		showNavLeftButton(R.string.goback);
		getNavRightButton().setVisibility(View.VISIBLE);
		getNavRightButton().setText(R.string.save);

		getNavRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifySalesPro();

			}
		});
		
		Calendar rightNow = Calendar.getInstance();
		// Today's date, formatted by Utils.formatDate, is the bound that picked sale dates are
		// checked against.
		currentTime = Utils.formatDate(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE));
		
		et_salerVendor = (MyEditText) findViewById(R.id.edit_sales_salerVendor);
		// Each watched field reports changes to afterMyEditTextChanged, which maps the field to
		// its JSON key.
		et_salerVendor.setTextWatcherListener(this);
		et_salerPhone = (MyEditText) findViewById(R.id.edit_sales_salerPhone);
		et_salerPhone.setTextWatcherListener(this);
		et_salerPhone.setRawInputType(InputType.TYPE_CLASS_PHONE);
		et_salerStaff = (MyEditText) findViewById(R.id.edit_sales_salerStaff);
		et_salerStaff.setTextWatcherListener(this);
		et_salerStaffPhone = (MyEditText) findViewById(R.id.edit_sales_salerStaffPhone);
		et_salerStaffPhone.setRawInputType(InputType.TYPE_CLASS_PHONE);
		et_salerStaffPhone.setTextWatcherListener(this);
		saleTime = (TextView) findViewById(R.id.edit_sales_saleTime);
		et_saleContractNo = (MyEditText) findViewById(R.id.edit_sales_saleContractNo);
		et_saleContractNo.setTextWatcherListener(this);
		drop_payByLoan = (DropDownBox) findViewById(R.id.edit_sales_payByLoan);
		// The adapter pairs VehicleProperty's payment keys with their display values. Picks reach
		// onClick, which stores the key.
		DropDownBox.DropDownListAdapter payByLoanAdapter = drop_payByLoan.new DropDownListAdapter(
				VehicleProperty.payByLoankeys, VehicleProperty.payByLoanvalues);
		drop_payByLoan.setDropDownListAdapter(payByLoanAdapter);
		drop_payByLoan.setDropItemClickListener2(this);
		
		
		// The picker's cancel callback is where a date is committed. If Utils.compareTime returns
		// true for the picked date against today, a toast appears and neither the label nor
		// saleTime changes. Otherwise both are updated.
		saleTimeDialog = new DateTimePickerDialog(MyVehicleSalesEdit.this,
				true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						
						if(Utils.compareTime(saleTimeDialog.getSetDate(),currentTime,"yyyy-MM-dd")){
							Toast.makeText(MyVehicleSalesEdit.this, "车辆购买时间应该早于当前时间！", Toast.LENGTH_SHORT).show();
						}else{
							String saletime = saleTimeDialog.getSetDate();
							saleTime.setText(saletime);
							try {
								salesProperty.put("saleTime", saletime);
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
						}
					}
				});
		saleTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saleTimeDialog.showOwnPickDate();
				
			}
		});
		show(json);
	}

	public void show(String jsonsales) {
		et_salerVendor.requestFocus();
		try {
			// If the constructor throws, salesProperty stays null and the catch block replaces it
			// with an empty object. If a later key is missing, the parsed object is kept and the
			// fields filled before it keep their values.
			salesProperty = new JSONObject(jsonsales);
			VehicleProperty.setValue(et_salerVendor, salesProperty.getString("salerVendor"));
			VehicleProperty.setValue(et_salerPhone, salesProperty.getString("salerPhone"));
			VehicleProperty.setValue(et_salerStaff, salesProperty.getString("salerStaff"));
			VehicleProperty.setValue(et_salerStaffPhone, salesProperty.getString("salerStaffPhone"));
			VehicleProperty.setValue(saleTime, salesProperty.getString("saleTime"));
			VehicleProperty.setValue(drop_payByLoan, salesProperty.getString("payByLoan"));
			VehicleProperty.setValue(et_saleContractNo, salesProperty.getString("saleContractNo"));
			
		} catch (JSONException e) {
			if (salesProperty == null)
				salesProperty = new JSONObject();
			Toast.makeText(MyVehicleSalesEdit.this, "返回数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	

	private void modifySalesPro() {
		// Only the vendor and contract number are required. The phone fields are sent as typed.
		if(Utils.isStringEmpty(et_salerVendor.getText().toString())){//销售方必填
			Toast.makeText(MyVehicleSalesEdit.this, getString(R.string.salerVendornotnull), Toast.LENGTH_LONG).show();
		}else if(Utils.isStringEmpty(et_saleContractNo.getText().toString())){//合同号必填
			Toast.makeText(MyVehicleSalesEdit.this, getString(R.string.saleContractNonotnull), Toast.LENGTH_LONG).show();
		}else{
			mProgressHUD = ProgressHUD.show(MyVehicleSalesEdit.this, false, null);
			// Sends the whole salesProperty object, including saleTime and payByLoan values set
			// through the picker and dropdown.
			String param = PackagePostData.modSalesProperty(salesProperty);
			mNetWorkThread = new NetWorkThread("https://gateway.example:33080/ztgwapi/ztgwapi",
					EventId.modSalesProperty, mJsonHandler);
			mNetWorkThread.postAuth(param);
		}
		
	}

	
	@Override
	public void uiSuccess(JsonResult rj) {
		super.uiSuccess(rj);
		// The HUD shown in modifySalesPro is dismissed here whatever the result code.
		mProgressHUD.dismiss();
		if (rj.result == 0) {
			switch (rj.eventId) {
			case EventId.modSalesProperty:
				Toast.makeText(MyVehicleSalesEdit.this, getString(R.string.savesucess),
						Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the launching screen that the save succeeded.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onClick(DropDownBox dropbox, int position, String text,
			String key) {
		try {
			// Only the payment dropdown is handled, and it stores the key rather than the
			// displayed text.
			if (dropbox.equals(drop_payByLoan)) {
				salesProperty.put("payByLoan", key);
			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		}

	}

	@Override
	public void afterMyEditTextChanged(MyEditText myEditText, String s) {
		// Each change overwrites the matching key with the field's full current text, so
		// salesProperty always follows the latest edit.
		try {
			if (myEditText.equals(et_salerVendor)) {
				salesProperty.put("salerVendor", s);
			} else if (myEditText.equals(et_salerPhone)) {
				salesProperty.put("salerPhone", s);
			}  else if (myEditText.equals(et_salerStaff)) {
				salesProperty.put("salerStaff", s);
			} else if (myEditText.equals(et_salerStaffPhone)) {
				salesProperty.put("salerStaffPhone", s);
			}  else if (myEditText.equals(et_saleContractNo)) {
				salesProperty.put("saleContractNo", s);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
