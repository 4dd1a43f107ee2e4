/*
 * Collects a car price and a seat-count option, plus a down-payment share, loan term and annual
 * rate for instalment buying, then sends them to a server and shows the cost breakdown it returns.
 * onCreate reads a reference price from the launching intent, binds the views, resets the form and
 * fills the two selector dialogs. The calculate button checks the inputs for the current mode and
 * starts one network request. Its reply comes back through uiSuccess, which picks the display
 * method by event id. The listeners and request builders share the mode, the seat count and the
 * two dialog keys through fields.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.dialog.SelectorDialog;
import com.nordanor.app.ui.dialog.SelectorInfo;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 购车计算
public class BuyCarCalculateActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	// RadioGroup
	private RadioGroup calculatetype; // 计算方式
	private RadioGroup seatnumtype; // 座位数
	/**
	 * Defaults to 0 as an int field, so until the mode group changes, the calculate button takes
	 * the full-payment path.
	 */
	private int calculatetypeFlag; // 计算方式 0:一次性付车款; 1: 分期付款
	/**
	 * The intent's reference price scaled by 10000 and rounded, as digits: "12.5" gives 12.5 *
	 * 10000 = 125000, so "125000". It prefills the price field and goes with both request types.
	 */
	private String factoryPrice = "";
	/**
	 * Seat option sent to the server as "5", "9" or "11", set in onCheckedChanged. The starting 5
	 * matches the button that clearCalculate checks.
	 */
	private int seatnumtypeFlag = 5;

	// RadioButton
	private RadioButton seatnumusix; // 6座以下

	// EditText
	private EditText buycarprice; // 购车价格
	private EditText perannum; // 年利率

	private View totalcostview; // 总费用 layout
	private View totalcostview2; // 总费用 layout2

	// Button
	private Button calculate_btn; // 计算
	private Button reset_btn; // 重置

	// View
	private View creditDownpaymentview; // 首付比例
	private View creditLoanperiodview; // 贷款期限

	private View creditpartview; // 分期付款布局
	private View downpaymentview; // 首付比例

	// TextView
	private TextView downpayment; // 首付比例
	private TextView loanperiod; // 贷款期限
	private TextView purchasetax; // 购置税
	private TextView onlicensingfees; // 领牌费
	private TextView payhighinsurance; // 交强险
	private TextView commercialinsurance; // 商业险

	private TextView totalcost; // 全款总费用

	private TextView totalcost2; // 总费用
	private TextView downpaymentresult; // 首付
	private TextView totalloans; // 总贷款
	private TextView repaymonthcount; // 还款月数
	private TextView permonthrepay; // 每月还款
	private TextView totalpayinterest; // 支付总利息
	private TextView totalprincipalinterest; // 总本息

	private TextView totalloans2; // 总贷款
	private TextView repaymonthcount2; // 还款月数
	private TextView firstmonthrepayment; // 首月还款
	private TextView reducedmonthly; // 每月递减
	private TextView totalpayinterest2; // 支付总利息
	private TextView totalprincipalinterest2; // 总本息

	private TextView seatnumtypetx; // 座位数

	private ImageView downpaymentresultview;

	/**
	 * One Toast is reused for every message. setText swaps its text, so repeated validation errors
	 * reuse the same toast.
	 */
	private Toast toast;

	private SelectorDialog downpaymentDialog; // 首付比例
	/**
	 * Key of the chosen down-payment item, "1" to "9", and null until the user picks one.
	 * clearCalculate leaves it set but empties the label that checkCredit tests, so the user must
	 * choose again before it is sent.
	 */
	private String downpaymentFlag;
	private SelectorDialog loanperiodDialog; // 贷款期限
	/**
	 * Key of the chosen loan term, "1" to "5". Like downpaymentFlag, it stays null until chosen
	 * and is guarded through its label.
	 */
	private String loanperiodFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buycarcalculate);

		Intent intent = this.getIntent();

		try {

			// Float.valueOf throws NumberFormatException on text that isn't a number. The catch
			// below then leaves the price field blank instead of stopping the activity.
			factoryPrice = ""
					+ Math.round((Float.valueOf(intent
							.getStringExtra("CarReferPrice")) * 10000));
		} catch (NumberFormatException e) {
			factoryPrice = "";
			e.printStackTrace();
		}

		setNavTitle(getString(R.string.buycarcalculate));
		showNavLeftButton();

		// initContent must run before clearCalculate, which writes into the views it finds. Its
		// listeners are already attached when clearCalculate checks the seat button.
		initContent();

		clearCalculate();

		initDialog();
	}

	private void initContent() {
		calculatetype = (RadioGroup) findViewById(R.id.calculatetype);
		calculatetype.setOnCheckedChangeListener(this);

		seatnumtype = (RadioGroup) findViewById(R.id.seatnumtype);
		seatnumtype.setOnCheckedChangeListener(this);

		seatnumusix = (RadioButton) findViewById(R.id.seatnum_usix);

		creditpartview = findViewById(R.id.creditpartview);

		creditDownpaymentview = findViewById(R.id.credit_downpaymentview);
		creditDownpaymentview.setOnClickListener(this);

		creditLoanperiodview = findViewById(R.id.credit_loanperiodview);
		creditLoanperiodview.setOnClickListener(this);

		totalcostview = findViewById(R.id.totalcostview);
		totalcostview2 = findViewById(R.id.totalcostview2);
		// Only the instalment total row is clickable. In onClick it shows or hides the
		// downpaymentview details.
		totalcostview2.setOnClickListener(this);

		downpaymentview = findViewById(R.id.downpaymentview);

		buycarprice = (EditText) findViewById(R.id.buycarprice);
		perannum = (EditText) findViewById(R.id.perannum);

		calculate_btn = (Button) findViewById(R.id.calculate_btn);
		calculate_btn.setOnClickListener(this);
		reset_btn = (Button) findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(this);

		downpayment = (TextView) findViewById(R.id.downpayment);
		loanperiod = (TextView) findViewById(R.id.loanperiod);
		purchasetax = (TextView) findViewById(R.id.purchasetax);
		onlicensingfees = (TextView) findViewById(R.id.onlicensingfees);
		payhighinsurance = (TextView) findViewById(R.id.payhighinsurance);
		commercialinsurance = (TextView) findViewById(R.id.commercialinsurance);

		totalcost = (TextView) findViewById(R.id.totalcost);

		totalcost2 = (TextView) findViewById(R.id.totalcost2);
		downpaymentresult = (TextView) findViewById(R.id.downpaymentresult);
		totalloans = (TextView) findViewById(R.id.totalloans);
		repaymonthcount = (TextView) findViewById(R.id.repaymonthcount);
		permonthrepay = (TextView) findViewById(R.id.permonthrepay);
		totalpayinterest = (TextView) findViewById(R.id.totalpayinterest);
		totalprincipalinterest = (TextView) findViewById(R.id.totalprincipalinterest);

		totalloans2 = (TextView) findViewById(R.id.totalloans2);
		repaymonthcount2 = (TextView) findViewById(R.id.repaymonthcount2);
		firstmonthrepayment = (TextView) findViewById(R.id.firstmonthrepayment);
		reducedmonthly = (TextView) findViewById(R.id.reducedmonthly);
		totalpayinterest2 = (TextView) findViewById(R.id.totalpayinterest2);
		totalprincipalinterest2 = (TextView) findViewById(R.id.totalprincipalinterest2);

		seatnumtypetx = (TextView) findViewById(R.id.seatnumtype_tx);

		downpaymentresultview = (ImageView) findViewById(R.id.downpaymentresultview);

		toast = Toast.makeText(BuyCarCalculateActivity.this, "", Toast.LENGTH_LONG);
	}

	private void clearCalculate() {
		// Checking this button fires the seatnumtype listener when the selection changes, so
		// seatnumtypeFlag goes back to 5 along with the button.
		seatnumusix.setChecked(true);

		// Reset restores the intent's reference price rather than an empty field.
		buycarprice.setText(factoryPrice);
		downpayment.setText("");
		loanperiod.setText("");
		perannum.setText("");

		// Result fields of both modes are zeroed, whichever layout is visible. The instalment
		// fields carry the unit strings used when real results are shown.
		purchasetax.setText("0");
		onlicensingfees.setText("0");
		payhighinsurance.setText("0");
		commercialinsurance.setText("0");
		totalcost.setText("0");

		totalcost2.setText("0");
		downpaymentresult.setText("0");
		totalloans.setText("0" + getString(R.string.buycar_yuan));
		repaymonthcount.setText("0" + getString(R.string.buycar_month));
		permonthrepay.setText("0" + getString(R.string.buycar_yuan));
		totalpayinterest.setText("0" + getString(R.string.buycar_yuan));
		totalprincipalinterest.setText("0" + getString(R.string.buycar_yuan));

		totalloans2.setText("0" + getString(R.string.buycar_yuan));
		repaymonthcount2.setText("0" + getString(R.string.buycar_month));
		firstmonthrepayment.setText("0" + getString(R.string.buycar_yuan));
		reducedmonthly.setText(getString(R.string.buycar_reducedmonthly) + "0" + getString(R.string.buycar_yuan));
		totalpayinterest2.setText("0" + getString(R.string.buycar_yuan));
		totalprincipalinterest2.setText("0" + getString(R.string.buycar_yuan));
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == calculatetype) {
			// Switching mode clears every input and result first, so numbers from the other mode
			// never stay on screen. calculatetypeFlag is set after that.
			clearCalculate();

			if (checkedId == R.id.fullamount) {
				calculatetypeFlag = 0;

				seatnumtypetx.setBackgroundResource(R.drawable.table_cell_wbl);
				// Padding is set again after the background change because a drawable background
				// can replace the view's padding on Android.
				seatnumtypetx.setPadding(Utils.dip2px(this, 10), 0, 0, 0);
				seatnumtype.setBackgroundResource(R.drawable.table_cell_wb);

				creditpartview.setVisibility(View.GONE);

				totalcostview.setVisibility(View.VISIBLE);
				totalcostview2.setVisibility(View.GONE);

				downpaymentview.setVisibility(View.GONE);
			} else {
				calculatetypeFlag = 1;

				seatnumtypetx.setBackgroundResource(R.drawable.table_cell_wtl);
				seatnumtypetx.setPadding(Utils.dip2px(this, 10), 0, 0, 0);
				seatnumtype.setBackgroundResource(R.drawable.table_cell_wt);

				creditpartview.setVisibility(View.VISIBLE);

				totalcostview.setVisibility(View.GONE);
				totalcostview2.setVisibility(View.VISIBLE);

				// The down-payment details start collapsed in both modes. Only a tap on
				// totalcostview2 opens them.
				downpaymentview.setVisibility(View.GONE);
			}
		} else if (group == seatnumtype) {
			if (checkedId == R.id.seatnum_usix) {
				seatnumtypeFlag = 5;
			} else if (checkedId == R.id.seatnum_stt) {
				seatnumtypeFlag = 9;
			} else {
				// Any seat id other than the two checked above maps to 11.
				seatnumtypeFlag = 11;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == totalcostview2) {
			// isShown also takes the parents' visibility into account, so the first tap after a
			// mode switch always opens the details.
			if (downpaymentview.isShown()) {
				downpaymentresultview.setImageResource(R.drawable.normal);
				downpaymentview.setVisibility(View.GONE);
			} else {
				downpaymentresultview.setImageResource(R.drawable.normalselect);
				downpaymentview.setVisibility(View.VISIBLE);
			}
		} else if (v == calculate_btn) {
			if (calculatetypeFlag == 0) {
				// The check methods return true when an input is missing. The request is made only
				// when they return false.
				if (!checkFullAmount()) {
					doFullAmount();
				}
			} else {
				if (!checkCredit()) {
					doCredit();
				}
			}
		} else if (v == reset_btn) {
			clearCalculate();
		} else if (v == creditDownpaymentview) { // 首付比例
			downpaymentDialog.show();
		} else if (v == creditLoanperiodview) { // 贷款期限
			loanperiodDialog.show();
		}
	}

	private boolean checkFullAmount() {
		boolean check = false;

		// Only emptiness is checked here. Whether the text is a number is not tested before it is
		// sent.
		if (buycarprice.getText().toString().trim().equals("")) {
			toast.setText("请填写购车价格");
			toast.show();
			check = true;
		}

		return check;
	}

	private boolean checkCredit() {
		boolean check = false;

		// The else-if chain reports only the first missing input. The dialog-filled labels are not
		// trimmed because only the dialogs set them.
		if (buycarprice.getText().toString().trim().equals("")) {
			toast.setText("请填写购车价格");
			check = true;
		} else if (downpayment.getText().toString().equals("")) {
			toast.setText("请选择首付比例");
			check = true;
		} else if (loanperiod.getText().toString().equals("")) {
			toast.setText("请选择贷款年限");
			check = true;
		} else if (perannum.getText().toString().trim().equals("")) {
			toast.setText("请选择年利率");
			check = true;
		}
		
		// The toast is shown once, after the chain has picked its message.
		if (check){
			toast.show();
		}

		return check;
	}

	private void doFullAmount() {
		// Called before every request. The new NetWorkThread then replaces mNetWorkThread, so
		// later calls handle the latest request.
		cancelNetThread();

		// The progress HUD stays up until uiSuccess dismisses it.
		mProgressHUD = ProgressHUD.show(BuyCarCalculateActivity.this, false, null);

		// Sends the typed price, the intent reference price and the seat flag as a string, such as
		// "9".
		String param = PackagePostData.paidInFull(buycarprice.getText().toString().trim(), factoryPrice, "" + seatnumtypeFlag);

		// Event id 69 must match the branch in uiSuccess that calls showFullAmountData.
		mNetWorkThread = new NetWorkThread(EventId.paidInFull, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	private void doCredit() {
		cancelNetThread();

		mProgressHUD = ProgressHUD.show(BuyCarCalculateActivity.this, false, null);

		// The dialog keys go to the server, not the labels. For example, the "三成" choice sends "3"
		// as downpaymentFlag.
		String param = PackagePostData.paidInLoan(buycarprice.getText().toString().trim(), factoryPrice, downpaymentFlag, loanperiodFlag, perannum.getText().toString().trim(), "" + seatnumtypeFlag);

		// Event id 70 must match the branch in uiSuccess that calls showCreditData.
		mNetWorkThread = new NetWorkThread(EventId.paidInLoan, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	private void showFullAmountData(JsonResult jr) {
		try {
			// getString throws JSONException on a missing key. Fields set before the failure show
			// new values and later ones keep their old text, since the catch only logs.
			purchasetax.setText(jr.detail.getString("purchaseTax"));
			onlicensingfees.setText(jr.detail.getString("lpnoFee"));
			payhighinsurance.setText(jr.detail.getString("compulInsurance"));
			commercialinsurance.setText(jr.detail.getString("commerInsurance"));
			totalcost.setText(jr.detail.getString("allCost"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showCreditData(JsonResult jr) {
		try {
			purchasetax.setText(jr.detail.getString("purchaseTax"));
			onlicensingfees.setText(jr.detail.getString("lpnoFee"));
			payhighinsurance.setText(jr.detail.getString("compulInsurance"));
			commercialinsurance.setText(jr.detail.getString("commerInsurance"));

			// The instalment total and down payment come from the top level of detail. The two
			// repayment plans come from nested objects.
			totalcost2.setText(jr.detail.getString("equaAllCost"));
			downpaymentresult.setText(jr.detail.getString("firstCost"));

			// 等额
			JSONObject equalInstalment = jr.detail.getJSONObject("equalInstalment");
			// Each value from the server gets the yuan or month unit string appended, matching the
			// zero text that clearCalculate sets.
			totalloans.setText(equalInstalment.getString("loanCost") + getString(R.string.buycar_yuan));
			repaymonthcount.setText(equalInstalment.getString("loanMonths") + getString(R.string.buycar_month));
			permonthrepay.setText(equalInstalment.getString("costPerMonth") + getString(R.string.buycar_yuan));
			totalpayinterest.setText(equalInstalment.getString("allInterest") + getString(R.string.buycar_yuan));
			totalprincipalinterest.setText(equalInstalment.getString("loanAndInterest") + getString(R.string.buycar_yuan));

			// 递减
			JSONObject decreaseInstalment = jr.detail.getJSONObject("decreaseInstalment");
			totalloans2.setText(decreaseInstalment.getString("loanCost") + getString(R.string.buycar_yuan));
			repaymonthcount2.setText(decreaseInstalment.getString("loanMonths") + getString(R.string.buycar_month));
			firstmonthrepayment.setText(decreaseInstalment.getString("firstMonthCost") + getString(R.string.buycar_yuan));
			// The label string is put before the amount here, as in clearCalculate.
			reducedmonthly.setText(getString(R.string.buycar_reducedmonthly) + decreaseInstalment.getString("decCostPerMonth") + getString(R.string.buycar_yuan));
			totalpayinterest2.setText(decreaseInstalment.getString("allInterest") + getString(R.string.buycar_yuan));
			totalprincipalinterest2.setText(decreaseInstalment.getString("loanAndInterest") + getString(R.string.buycar_yuan));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);

		// A result of 0 counts as success. Any other result only dismisses the HUD and leaves the
		// earlier figures on screen.
		if (jr.result == 0) {
			if (jr.eventId == EventId.paidInFull) {
				showFullAmountData(jr);
			} else if (jr.eventId == EventId.paidInLoan) {
				showCreditData(jr);
			}
		}

		// The HUD is dismissed whether or not the result succeeded. The null check covers replies
		// that arrive with no HUD created.
		if (mProgressHUD != null)
			mProgressHUD.dismiss();
	}

	private void initDialog() {
		// 首付比例
		downpaymentDialog = new SelectorDialog(this);
		downpaymentDialog.setTitle("首付比例");

		// Items are added to the list that getData returns. The code relies on it being the list
		// the dialog displays.
		ArrayList<SelectorInfo> data = downpaymentDialog.getData();

		SelectorInfo info1 = new SelectorInfo();
		info1.key = "1";
		info1.value = "一成";
		data.add(info1);

		SelectorInfo info2 = new SelectorInfo();
		info2.key = "2";
		info2.value = "二成";
		data.add(info2);

		SelectorInfo info3 = new SelectorInfo();
		info3.key = "3";
		info3.value = "三成";
		data.add(info3);

		SelectorInfo info4 = new SelectorInfo();
		info4.key = "4";
		info4.value = "四成";
		data.add(info4);

		SelectorInfo info5 = new SelectorInfo();
		info5.key = "5";
		info5.value = "五成";
		data.add(info5);

		SelectorInfo info6 = new SelectorInfo();
		info6.key = "6";
		info6.value = "六成";
		data.add(info6);

		SelectorInfo info7 = new SelectorInfo();
		info7.key = "7";
		info7.value = "七成";
		data.add(info7);

		SelectorInfo info8 = new SelectorInfo();
		info8.key = "8";
		info8.value = "八成";
		data.add(info8);

		SelectorInfo info9 = new SelectorInfo();
		info9.key = "9";
		info9.value = "九成";
		data.add(info9);

		// Label and key are set together, so the text that checkCredit tests and the key sent in
		// doCredit stay paired.
		downpaymentDialog.setItemClickListener(new SelectorDialog.onItemOnclickListener() {
			public void onItemClick(SelectorInfo info) {
				downpayment.setText(info.value);
				downpaymentFlag = info.key;
			}
		});

		// 贷款期限
		loanperiodDialog = new SelectorDialog(this);
		loanperiodDialog.setTitle("贷款期限");

		// Same pattern as the down-payment list: five terms keyed "1" to "5".
		ArrayList<SelectorInfo> data2 = loanperiodDialog.getData();

		SelectorInfo info21 = new SelectorInfo();
		info21.key = "1";
		info21.value = "一年期";
		data2.add(info21);

		SelectorInfo info22 = new SelectorInfo();
		info22.key = "2";
		info22.value = "两年期";
		data2.add(info22);

		SelectorInfo info23 = new SelectorInfo();
		info23.key = "3";
		info23.value = "三年期";
		data2.add(info23);

		SelectorInfo info24 = new SelectorInfo();
		info24.key = "4";
		info24.value = "四年期";
		data2.add(info24);

		SelectorInfo info25 = new SelectorInfo();
		info25.key = "5";
		info25.value = "五年期";
		data2.add(info25);

		// Picking a term fills the loanperiod label and loanperiodFlag. Both must be set for
		// checkCredit to pass and for doCredit to send a key.
		loanperiodDialog.setItemClickListener(new SelectorDialog.onItemOnclickListener() {
			public void onItemClick(SelectorInfo info) {
				loanperiod.setText(info.value);
				loanperiodFlag = info.key;
			}
		});
	}
}
