/*
 * Collects a complaint or suggestion for the current store and submits it together with a chosen
 * date and a required remark. Three string flags hold the selected kind, type and catalog entry;
 * onCheckedChanged keeps them in step with the radio groups, and doFeedback sends them. Each
 * type's catalog is spread over several radio groups that act as one, so picking in one clears the
 * others. Switching type swaps which set of groups is visible and checks that set's first entry.
 * The changeGroup flag stops the listener from reacting to the checks and clears it makes itself,
 * and a successful submit also fires a text message request and closes the screen.
 */
package com.nordanor.app.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.util.Calendar;

public class FeedbackActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private TextView fbShopname;
	private RadioGroup fbProposaltype;
	private RadioGroup fbComplaintstype;
	private RadioGroup aftermarketRg1;
	private RadioGroup aftermarketRg2;
	private RadioGroup aftermarketRg3;
	private RadioGroup aftermarketRg4;
	private RadioGroup marketRg1;
	private RadioGroup marketRg2;
	private RadioGroup marketRg3;
	private LinearLayout fbAftermarketpart;
	private LinearLayout fbMarketpart;
	private EditText fbEdit;
	private Button fbDate;
	private Button fbCommit;
	private RadioButton saleAfterOne;
	private RadioButton saleOne;
	private Toast toast;
	/**
	 * These flags hold the visible text of the checked buttons, not ids, and keep these starting
	 * values until the user picks.
	 */
	private String fbProposaltypeFlag = "投诉";
	private String fbComplaintstypeFlag = "售后";
	/**
	 * Set in initContent from the first after-sales catalog button, so a submit with no catalog
	 * pick still carries a value.
	 */
	private String fbComplaintcatalogFlag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		/* 获取当前的年月日 */
		final Calendar c = Calendar.getInstance();
		// The picker starts on today's date; mMonth stays zero-based, as Calendar returns it.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		setNavTitle(getString(R.string.feedback));
		showNavLeftButton();
		initContent();
	}

	private void initContent() {
		fbShopname = (TextView) findViewById(R.id.fb_shopname);
		fbShopname.setText(MyApplication.getStoreName());

		fbProposaltype = (RadioGroup) findViewById(R.id.fb_proposaltype);
		fbProposaltype.setOnCheckedChangeListener(this);
		fbComplaintstype = (RadioGroup) findViewById(R.id.fb_complaintstype);
		fbComplaintstype.setOnCheckedChangeListener(this);
		aftermarketRg1 = (RadioGroup) findViewById(R.id.aftermarket_rg1);
		aftermarketRg1.setOnCheckedChangeListener(this);
		aftermarketRg2 = (RadioGroup) findViewById(R.id.aftermarket_rg2);
		aftermarketRg2.setOnCheckedChangeListener(this);
		aftermarketRg3 = (RadioGroup) findViewById(R.id.aftermarket_rg3);
		aftermarketRg3.setOnCheckedChangeListener(this);
		aftermarketRg4 = (RadioGroup) findViewById(R.id.aftermarket_rg4);
		aftermarketRg4.setOnCheckedChangeListener(this);
		marketRg1 = (RadioGroup) findViewById(R.id.market_rg1);
		marketRg1.setOnCheckedChangeListener(this);
		marketRg2 = (RadioGroup) findViewById(R.id.market_rg2);
		marketRg2.setOnCheckedChangeListener(this);
		marketRg3 = (RadioGroup) findViewById(R.id.market_rg3);
		marketRg3.setOnCheckedChangeListener(this);
		fbAftermarketpart = (LinearLayout) findViewById(R.id.fb_aftermarketpart);
		fbMarketpart = (LinearLayout) findViewById(R.id.fb_marketpart);
		saleAfterOne = (RadioButton) findViewById(R.id.aftermarket_productquality);
		saleOne = (RadioButton) findViewById(R.id.market_servicequality);
		fbComplaintcatalogFlag = saleAfterOne.getText().toString();
		fbEdit = (EditText) findViewById(R.id.fb_edit);
		fbDate = (Button) findViewById(R.id.fb_date);
		fbDate.setOnClickListener(this);
		fbCommit = (Button) findViewById(R.id.fb_commit);
		fbCommit.setOnClickListener(this);
		// A single toast whose text is swapped before each show, so every message reuses the same
		// toast.
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	private int mYear;
	private int mMonth;
	private int mDay;
	/* 更新日期显示 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The month is stored zero-based, so one is added for display, and values under 10 get
			// a leading zero: monthOfYear 2 and day 5 become 03 and 05. doFeedback sends this text
			// as the date.
			fbDate.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-").append((mDay < 10) ? "0" + mDay : mDay));
		}

	};

	/* 创建日期选择对话框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id yields a date picker; onClick only asks for id 0.
		return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	}

	/* 将保存的值传入DatePickerDialog的对话框中 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	}

	@Override
	public void onClick(View v) {
		if (v == fbDate) {
			showDialog(0);
		} else if (v == fbCommit) {
			// check() returns true when the remark is missing, so the request goes out only when
			// it returns false.
			if (!check()) {
				doFeedback();
			}
		}
	}

	private boolean check() {
		boolean check = false;
		// A remark of only spaces counts as empty.
		if (fbEdit.getText().toString().trim().equals("")) {
			toast.setText("请填写备注");
			check = true;
		}
		if (check) {
			toast.show();
		}
		return check;
	}

	private void doFeedback() {
		// Any request still running is cancelled before the new one is stored in mNetWorkThread.
		cancelNetThread();
		mProgressHUD = ProgressHUD.show(this, false, null);
		// The date goes as the button's current text and the remark goes trimmed; the store and
		// user ids come from MyApplication.
		String param = PackagePostData.userComplaint(MyApplication.getStoreId(),
				MyApplication.getUSER_ID(), fbProposaltypeFlag,
				fbComplaintstypeFlag, fbComplaintcatalogFlag,
				fbDate.getText().toString(), fbEdit.getText().toString().trim());
		mNetWorkThread = new NetWorkThread(EventId.userComplaint,
				mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		if (jr.eventId == EventId.userComplaint) {
			// On success the progress display closes, a text message request is sent and the
			// screen finishes; on failure the server's note is shown and the form stays open for
			// another try.
			if (jr.result == 0) {
				mProgressHUD.dismiss();
				Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
				ztSendSMS();
				finish();
			} else {
				toast.setText(jr.resultNote);
				toast.show();
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		}
	}
	
	private void ztSendSMS() {
		// Held only in a local, not in mNetWorkThread; its reply reaches mJsonHandler, but
		// uiSuccess acts only on userComplaint.
		NetWorkThread smsNet = new NetWorkThread("https://api.example:33080/gatewayapi/gatewayapi",
				EventId.ztSendSMS, mJsonHandler);
		String params = PackagePostData.ztSendSMS(MyApplication.getUSER_ID(),
				MyApplication.getComplaintPhone(), "4", "", "", "");//入参:UserId 接收者  type 短信内容参数
		smsNet.postAuth(params);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checkedId of -1 arrives when clearCheck empties a group. Such events, and any raised
		// while changeGroup is set, are ignored, which stops the clears and setChecked calls below
		// from running this method again.
		if (group == null) {
			return;
		}
		if (checkedId <= -1) {
			return;
		}
		if (changeGroup) {
			return;
		}
		if (group == fbProposaltype) {// 直接获取投诉类型
			fbProposaltypeFlag = ((RadioButton) findViewById(checkedId)).getText().toString();
		} else if (group == fbComplaintstype) {//投诉类型
			fbComplaintstypeFlag = ((RadioButton) findViewById(checkedId)).getText().toString();
			// Switching type hides the other catalog part, empties its groups and checks the first
			// button of the part now shown, whose text becomes the catalog value.
			if (checkedId == R.id.fb_complaints_aftermarket) {//售后
				fbAftermarketpart.setVisibility(View.VISIBLE);
				fbMarketpart.setVisibility(View.GONE);
				changeGroup = true;
				clearAllMarketRG(); // 把另外一组全清
				saleAfterOne.setChecked(true);
				fbComplaintcatalogFlag = saleAfterOne.getText().toString();
				changeGroup = false;
			} else {
				fbAftermarketpart.setVisibility(View.GONE);
				fbMarketpart.setVisibility(View.VISIBLE);
				changeGroup = true;
				clearAllAftermarketRG();
				saleOne.setChecked(true);
				fbComplaintcatalogFlag = saleOne.getText().toString();
				changeGroup = false;
			}
		} else {//投诉目录
			// The groups of one part act as a single choice: the group just checked keeps its
			// button, and the other groups of the same part are cleared while changeGroup is set.
			fbComplaintcatalogFlag = ((RadioButton) findViewById(checkedId)).getText().toString();
			if (group == aftermarketRg1) {
				changeGroup = true;
				aftermarketRg2.clearCheck();
				aftermarketRg3.clearCheck();
				aftermarketRg4.clearCheck();
				changeGroup = false;
			} else if (group == aftermarketRg2) {
				changeGroup = true;
				aftermarketRg1.clearCheck();
				aftermarketRg3.clearCheck();
				aftermarketRg4.clearCheck();
				changeGroup = false;
			} else if (group == aftermarketRg3) {
				changeGroup = true;
				aftermarketRg1.clearCheck();
				aftermarketRg2.clearCheck();
				aftermarketRg4.clearCheck();
				changeGroup = false;
			} else if (group == aftermarketRg4) {
				changeGroup = true;
				aftermarketRg1.clearCheck();
				aftermarketRg2.clearCheck();
				aftermarketRg3.clearCheck();
				changeGroup = false;
			} else if (group == marketRg1) {
				changeGroup = true;
				marketRg2.clearCheck();
				marketRg3.clearCheck();
				changeGroup = false;
			} else if (group == marketRg2) {
				changeGroup = true;
				marketRg1.clearCheck();
				marketRg3.clearCheck();
				changeGroup = false;
			} else if (group == marketRg3) {
				changeGroup = true;
				marketRg1.clearCheck();
				marketRg2.clearCheck();
				changeGroup = false;
			}
		}
	}

	/**
	 * True only while this class changes checks itself; onCheckedChanged returns at once while it
	 * is set.
	 */
	private Boolean changeGroup = false;

	private void clearAllAftermarketRG() {
		aftermarketRg1.clearCheck();
		aftermarketRg2.clearCheck();
		aftermarketRg3.clearCheck();
		aftermarketRg4.clearCheck();
	}

	private void clearAllMarketRG() {
		marketRg1.clearCheck();
		marketRg2.clearCheck();
		marketRg3.clearCheck();
	}

}
