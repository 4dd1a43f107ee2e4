/*
 * Lets a member book a maintenance visit. onCreate fills the name and phone from MyApplication,
 * presets the time to tomorrow, and wires five radio buttons that pick a service type code.
 * Tapping the time field opens a date dialog and then a time dialog, which together rewrite the
 * field. The commit button checks membership and input, asks for confirmation and posts the
 * booking on a NetWorkThread; the reply comes back through uiSuccess or uiError, which close the
 * progress HUD. The phone button dials the store number and then offers an SMS request, which
 * ztSendSMS also sends after each booking reply that reaches uiSuccess.
 */
package com.nordanor.app.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReservationServiceActivity extends BaseActivity {
	private TextView et_account, et_phone, et_reservationtime;
	private Button btnSelecttime, btnCommit, btnPhone;
	private LinearLayout ll_selecttime;
	/**
	 * Default booking time, one day ahead of now; it also gives both picker dialogs their starting
	 * values.
	 */
	Calendar calendar;
	/**
	 * Service type code sent with the booking; it is set by whichever radio button becomes checked
	 * and starts as "0101" from the first button.
	 */
	String type = "";
	Toast mToast;
	private RadioButton[] radioButton;
	/**
	 * Holds the date from the date dialog until the time dialog adds hour and minute. mMonthOfYear
	 * is zero-based, as DatePicker delivers it.
	 */
	int mYear, mMonthOfYear, mDayOfMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservationservice);
		setNavTitle("预约维保");
		radioButton = new RadioButton[5];
		Button navLeftButton = getNavLeftButton();
		navLeftButton.setVisibility(View.VISIBLE);
		navLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_account = (TextView) findViewById(R.id.txt_name);
		String name = "";
		// Prefers the real name and falls back to the login name when the real name is empty.
		if (TextUtils.isEmpty(MyApplication.getRealName())) {
			name = MyApplication.getLogin_Name();
		} else {
			name = MyApplication.getRealName();
		}
		et_account.setText(name);
		et_phone = (TextView) findViewById(R.id.txt_phone);
		et_phone.setText(MyApplication.getMobilephone());
		et_reservationtime = (TextView) findViewById(R.id.ordertime_txt);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		btnPhone = (Button) findViewById(R.id.btn_phone);

		et_reservationtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialog id 1 is the date picker; choosing a date opens id 2, the time picker,
				// both built in onCreateDialog.
				showDialog(1);
			}
		});
		radioButton[0] = (RadioButton) findViewById(R.id.rb_shoub);
		radioButton[1] = (RadioButton) findViewById(R.id.rb_yibwx);
		radioButton[2] = (RadioButton) findViewById(R.id.rb_erb);
		radioButton[3] = (RadioButton) findViewById(R.id.rb_shig);
		radioButton[4] = (RadioButton) findViewById(R.id.rb_baoy);
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A member flag of "0" blocks online booking and tells the user to call instead;
				// any other value goes on to validation.
				if("0".equals(MyApplication.getIsMember())) {
					Toast.makeText(ReservationServiceActivity.this, "您还没有身份验证，不支持网上申请预约，请您直接拨打电话进行预约！", Toast.LENGTH_SHORT).show();
				} else {
					getRepairBooking();
				}
			}
		});
		// 联系4s店按钮点击事件
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no store number set, only a toast is shown, and neither the dial nor the
				// SMS prompt happens.
				if (Utils.isStringEmpty(MyApplication.getBookingMaintPhone())) {
					Toast.makeText(ReservationServiceActivity.this, "暂无号码",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					ActivityHelper.startDial(ReservationServiceActivity.this,
							MyApplication.getBookingMaintPhone());
					// The SMS prompt is posted 500 ms after the dial starts; only its OK button
					// sends the request through ztSendSMS.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// 发送短信
							final IAlertDialog mdialog =  new IAlertDialog(ReservationServiceActivity.this);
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
		for (RadioButton button : radioButton) {
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Only the button that becomes checked acts; the unchecked calls caused by
					// toggle change nothing.
					if (isChecked) {
						if (buttonView.getId() == R.id.rb_shoub) {
							type = "0101";
						} else if (buttonView.getId() == R.id.rb_yibwx) {
							type = "0105";
						} else if (buttonView.getId() == R.id.rb_erb) {
							type = "0107";
						} else if (buttonView.getId() == R.id.rb_shig) {
							type = "0104";
						} else if (buttonView.getId() == R.id.rb_baoy) {
							type = "0102";
						}
						// Unchecks every other button, so the checked one and type stay in step.
						toggle(buttonView.getId());
					}
				}
			});
		}
		// Done after the listeners are attached, so that checking it runs the listener, sets type
		// to "0101" and clears the others.
		radioButton[0].setChecked(true);
		calendar = Calendar.getInstance();
		// Setting year, month and day to their own values leaves the hour and minute as now. After
		// one day is added, the field reads tomorrow at the current clock time; a screen opened at
		// 14:30 shows tomorrow's date with 14:30.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		calendar.add(Calendar.DATE, 1);
		Date date = calendar.getTime();
		// Same pattern that compareTime is given in getRepairBooking.
		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateTime = dateFm.format(date);
		et_reservationtime.setText(dateTime);
	}

	/**
	 * Activity builds each dialog id once through this method and then reuses it, so calendar
	 * supplies the pickers' starting values only when they are first built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// The date is kept in fields because the separate time dialog needs it
							// to build the final text.
							mYear = year;
							mMonthOfYear = monthOfYear;
							mDayOfMonth = dayOfMonth;
							showDialog(2);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 2:
			// The false argument shows the picker in 12-hour mode; hourOfDay still arrives as 0 to
			// 23.
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// This is the only place the field changes after onCreate, so the
							// preset time stays unless both dialogs are completed.
							et_reservationtime.setText(Utils.formatTime1(
									mYear, mMonthOfYear, mDayOfMonth,
									hourOfDay, minute));
						}
					}, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);
			break;
		}
		return dialog;
	}

	/**
	 * 预约维保
	 */
	private void getRepairBooking() {
		// Reads the three fields and rejects an empty name or phone. It then requires
		// Utils.compareTime to accept the time against the current time in the field's pattern,
		// and only after that shows the confirmation dialog.
		final String time = et_reservationtime.getText().toString();
		final String userName = et_account.getText().toString();
		final String phone = et_phone.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(ReservationServiceActivity.this, "请输入用户名",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(ReservationServiceActivity.this, "请输入联系方式",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!Utils.compareTime(time, Utils.getYearNowTime(),
					"yyyy-MM-dd HH:mm")) {
				Toast.makeText(ReservationServiceActivity.this,
						"预约时间应大于当前时间", Toast.LENGTH_SHORT).show();
				return;
			}
			final IAlertDialog mdialog =  new IAlertDialog(ReservationServiceActivity.this);
			mdialog.setContent("您确定要预约吗？");
			mdialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					// The HUD opened here is closed in uiSuccess or uiError when the
					// EventId.repaieBooking reply comes back.
					mProgressHUD = ProgressHUD.show(ReservationServiceActivity.this, false, null);
					// The time is sent as the field's text and type as the checked button's code;
					// the vehicle and store come from MyApplication.
					String params = PackagePostData.getRepairBooking(
							MyApplication.getVin(), userName, phone,
							MyApplication.getStoreId(), time, type, "");
					mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/api",
							EventId.repaieBooking, mJsonHandler);
					mNetWorkThread.postAuth(params);
				}
			});
			mdialog.show();
		}
	}

	@Override
	public void uiSuccess(JsonResult jsonResult) {
		super.uiSuccess(jsonResult);
		switch (jsonResult.eventId) {
		case EventId.repaieBooking:
			// Closes the HUD and reports the result, then sends the SMS request whatever the
			// result code was.
			mProgressHUD.dismiss();
			showRepaieBooking(jsonResult);
			ztSendSMS();
			break;
		}
	}

	/**
	 * 显示预约维保
	 * 
	 * @param jsonResult
	 */
	public void showRepaieBooking(JsonResult jsonResult) {
		try {
			int result = jsonResult.result;
			// A result of 0 means success: the user is told to wait for confirmation and the
			// screen closes. Any other code shows the server's resultNote.
			if (result == 0) {
				Toast.makeText(this, "预约提交成功，请等待客服人员与您确认！", Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				Toast.makeText(this, jsonResult.resultNote, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiError(int eventId, String error) {
		super.uiError(eventId, error);
		// The HUD is dismissed before the event id is checked, so this runs for every failed
		// request, not only the booking.
		mProgressHUD.dismiss();
		switch (eventId) {
		case EventId.repaieBooking:
			Toast.makeText(this, "您预约维修失败！", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	public void toggle(int viewId) {
		for (RadioButton button : radioButton) {
			if(button.getId() != viewId) {
				button.setChecked(false);
			}
		}
	}
	
	/**
	 * Sends the SMS request on its own NetWorkThread with the user id, the store number, the fixed
	 * values "1" and "", and the phone and name now in the fields. Its reply goes to mJsonHandler
	 * under EventId.ztSendSMS.
	 */
	private void ztSendSMS() {
		NetWorkThread mInfoNet = new NetWorkThread("https://gateway.example:33080/api/api",
				EventId.ztSendSMS, mJsonHandler);
		String params = PackagePostData.ztSendSMS(MyApplication.getUSER_ID(),
				MyApplication.getBookingMaintPhone(), "1", "",
				et_phone.getText().toString(), et_account.getText().toString());
		mInfoNet.postAuth(params);
	}
}
