/*
 * Test-drive booking screen for the store passed in the intent. onCreate reads the store, product
 * name and product id, asks the gateway for the store's phone number, and wires three actions. The
 * nav button dials a number and then offers an SMS reminder. The time label opens a date picker
 * followed by a time picker. The order button validates the form and posts a booking. Every reply
 * comes back through uiSuccess, which tells requests apart by eventId and fills saleConsultant
 * from the phone reply. Both the dial action and ztSendSMS depend on saleConsultant.
 */
package com.nordanor.app.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.model.StoreInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.util.Calendar;

import org.json.JSONException;

public class OrderCarDriveActivity extends BaseActivity {

	/**
	 * The date from the date dialog is held in these fields until the time dialog finishes, and
	 * the month stays zero-based as DatePicker delivers it.
	 */
	int mYear;
	int mMonthOfYear;
	int mDayOfMonth;
	Calendar calendar;
	StoreInfo info;
	Button mBtn;
	TextView mTxt_ordertime;
	EditText mEx_phone;
	EditText mEx_name;
	String productName;
	String productId;
	/**
	 * This stays null until the getStorePhones reply sets it from "driverPhone", so a tap before
	 * that reply only shows a toast.
	 */
	String saleConsultant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordercardrive);
		info = getIntent().getParcelableExtra("info");
		productName = getIntent().getStringExtra("productName");
		productId = getIntent().getStringExtra("productId");
		setNavTitle("预约试驾");
		setNavRightButtonText("电话预约");
		getNavRightButton().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utils.isStringEmpty(saleConsultant)) {
							Toast.makeText(OrderCarDriveActivity.this, "暂无号码",
									Toast.LENGTH_SHORT).show();
						} else {
								// When this store's id matches the app's own store id, ignoring
								// case, the app-wide driver phone is dialled instead of the
								// fetched number; ztSendSMS makes the same choice.
								if(info.storeId.equalsIgnoreCase(MyApplication.getStoreId())){
									ActivityHelper.startDial(OrderCarDriveActivity.this,
											MyApplication.getDriverPhone());
								}else{
									ActivityHelper.startDial(OrderCarDriveActivity.this,
											saleConsultant);
								}
								
							// The reminder dialog is posted 500 ms later on this thread's queue,
							// so it runs after the dial screen has been started.
							Handler h = new Handler();
							h.postDelayed(new Runnable() {

								@Override
								public void run() {
									final IAlertDialog mdialog = new IAlertDialog(
											OrderCarDriveActivity.this);
									mdialog.setContent(getString(R.string.sms_remind));
									mdialog.setOkListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mdialog.dismiss();
											ztSendSMS();
										}
									});
									mdialog.show();
								}
							}, 500);
						}
					}
				});
		final TextView storename = (TextView) findViewById(R.id.txtstorename);
		storename.setText(info.storeName);
		mEx_name = (EditText) findViewById(R.id.txt_name);
		mEx_phone = (EditText) findViewById(R.id.txt_phone);
		mTxt_ordertime = (TextView) findViewById(R.id.ordertime_txt);
		mTxt_ordertime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDataDialog();
			}

		});
		mBtn = (Button) findViewById(R.id.buttonorder);
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netDrive();
			}
		});
		// The phone number is requested once per creation, and its reply is handled under
		// EventId.getStorePhones in uiSuccess.
		getStorePhones();
	}

	private void getStorePhones() {
		String params = PackagePostData.getStorePhones(info.storeId);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/gateway", EventId.getStorePhones,
				mJsonHandler);
		mNetWorkThread.postAuth(params);
	
}
	/**
	 * The recipient number, the phone and the name are read at call time and passed unencoded with
	 * type "2". This runs from the reminder dialog and again after a successful booking.
	 */
	private void ztSendSMS() {
		NetWorkThread mInfoNet = new NetWorkThread("https://gateway.example:33080/api/gateway",
				EventId.ztSendSMS, mJsonHandler);
		String params = PackagePostData.ztSendSMS(MyApplication.getUSER_ID(),
				info.storeId.equalsIgnoreCase(MyApplication.getStoreId())?MyApplication.getDriverPhone():saleConsultant, "2",
				productId, mEx_phone.getText().toString(), mEx_name.getText()
						.toString());
		mInfoNet.postAuth(params);
	}

	/**
	 * Checks run in order: name, then phone, then a time later than now. Only after all three pass
	 * is a confirmation shown, and the booking is sent only when the user confirms.
	 */
	private void netDrive() {
		if (TextUtils.isEmpty(mEx_name.getText().toString())) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mEx_phone.getText().toString())) {
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
		} else {
			String time = mTxt_ordertime.getText().toString();
			if (!Utils.compareTime(time, Utils.getYearNowTime(),
					"yyyy-MM-dd HH:mm")) {
				Toast.makeText(OrderCarDriveActivity.this, "预约时间应大于当前时间",
						Toast.LENGTH_SHORT).show();
				return;
			}
			final IAlertDialog mdialog = new IAlertDialog(this);
			mdialog.setContent("您确定要预约吗？");
			mdialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					// The HUD shown here is dismissed in uiSuccess for both a zero and a non-zero
					// booking result.
					mProgressHUD = ProgressHUD.show(OrderCarDriveActivity.this,
							false, null);
					// Name and phone go through Utils.encodeParam, while the time text and product
					// name are packed as they are.
					String name = Utils.encodeParam(mEx_name.getText()
							.toString());
					String phone = Utils.encodeParam(mEx_phone.getText()
							.toString());
					String params = PackagePostData.driveBooking(info.storeId,
							name, phone, mTxt_ordertime.getText().toString(),
							productName);
					mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/gateway",
							EventId.driveBooking, mJsonHandler);
					mNetWorkThread.postAuth(params);
				}
			});
			mdialog.show();
		}
		
	}

	private void showDataDialog() {
		// Both pickers start one day ahead. Opened at 14:30, the date picker shows the next day
		// and the time picker shows 14:30.
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1); // 预约时间
		// The time dialog is built first but is shown only from the date listener, so a time is
		// always chosen after a date.
		final TimePickerDialog timedialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						mTxt_ordertime.setText(Utils.formatTime1(mYear, mMonthOfYear,
								mDayOfMonth, hourOfDay, minute));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar
						.get(Calendar.MINUTE), false);
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonthOfYear = monthOfYear;
						mDayOfMonth = dayOfMonth;

						timedialog.show();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		if (jr.eventId == EventId.driveBooking) {
			if (jr.result == 0) {
				Toast.makeText(OrderCarDriveActivity.this,
						"试驾预约提交成功,请等待销售人员与您确认!", Toast.LENGTH_SHORT).show();
				mProgressHUD.dismiss();
				// After a successful booking the SMS is sent. CLEAR_TOP with SINGLE_TOP then
				// returns to an existing VehicleStyleListActivity, dropping the activities above
				// it.
				ztSendSMS();
				Intent intent = new Intent(this,
						VehicleStyleListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent); 
			} else {
				mProgressHUD.dismiss();
			} 
		}else if(jr.eventId == EventId.getStorePhones) {
			if (jr.result == 0) { 
				try {
				// If parsing fails, saleConsultant keeps its previous value.
				saleConsultant = jr.detail.getString("driverPhone");
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			} 
		}
	}

}
