/*
 * Renewal insurance estimate screen. The user enters a new-car price and picks a start date and a
 * seat count, and Calculate posts these to the server. When the result is 0, the reply's detail
 * becomes table rows: the period, each cover's cost, then the total. Dialog choices only update
 * the visible fields and seatNumFlag, which are read again at calculation time.
 */
package com.nordanor.app.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.adapter.TableCellAdapter;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.dialog.SelectorInfo;
import com.nordanor.app.ui.dialog.XujsDialog;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.DateTimePickerDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 续保估价: 新车购置价、起保日期和座位数交给服务器计算，按险种列出保费和合计
 */
public class XubjsActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPrice; // 新车购置价
	private TextView mStartDate; // 起保日期
	private TextView mSeatNum; // 座位数
	private Button mCalculate; // 计算
	private ListView mResultList;
	private TableCellAdapter mAdapter;

	private XujsDialog mSeatDialog;
	private DateTimePickerDialog mDateDialog;
	/**
	 * Holds the chosen seat entry's value, not its label. initDialog sets it to the first value,
	 * so a calculation made without picking still sends one.
	 */
	private String seatNumFlag; // 发给服务器的座位数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xubjs);
		setNavTitle(getString(R.string.xubjs_title));

		mPrice = (EditText) findViewById(R.id.xubjs_price);
		mStartDate = (TextView) findViewById(R.id.xubjs_startdate);
		mSeatNum = (TextView) findViewById(R.id.xubjs_seatnum);
		mCalculate = (Button) findViewById(R.id.xubjs_calculate);
		mResultList = (ListView) findViewById(R.id.xubjs_result);
		mAdapter = new TableCellAdapter(this);
		mResultList.setAdapter(mAdapter);

		mStartDate.setOnClickListener(this);
		mSeatNum.setOnClickListener(this);
		mCalculate.setOnClickListener(this);

		mStartDate.setText(Utils.getToday());
		initDialog();
	}

	private void initDialog() {
		// 座位数: 行上显示key, value是发给服务器的座位数
		mSeatDialog = new XujsDialog(this);
		mSeatDialog.setTitle(getString(R.string.xubjs_seatnum));
		// entries and values are parallel arrays, so values needs at least as many items as
		// entries.
		String[] entries = getResources().getStringArray(R.array.xubjs_seat_entries);
		String[] values = getResources().getStringArray(R.array.xubjs_seat_values);
		ArrayList<SelectorInfo> data = mSeatDialog.getData();
		for (int i = 0; i < entries.length; i++) {
			SelectorInfo info = new SelectorInfo();
			info.key = entries[i];
			info.value = values[i];
			data.add(info);
		}
		mSeatDialog.setItemClickListener(new XujsDialog.onItemOnclickListener() {
			public void onItemClick(SelectorInfo info) {
				mSeatNum.setText(info.key);
				seatNumFlag = info.value;
			}
		});
		// Defaults to the first entry, so both arrays must be non-empty.
		mSeatNum.setText(entries[0]);
		seatNumFlag = values[0];

		// 起保日期
		mDateDialog = new DateTimePickerDialog(this, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				mStartDate.setText(mDateDialog.getSetDate());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mStartDate) {
			mDateDialog.showOnlyPickDate();
		} else if (v == mSeatNum) {
			mSeatDialog.show();
		} else if (v == mCalculate) {
			// Only an empty or blank price is rejected here. Any other text is sent as typed,
			// after trimming.
			if (mPrice.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.xubjs_price_empty, Toast.LENGTH_SHORT).show();
			} else {
				doCalculate();
			}
		}
	}

	private void doCalculate() {
		// cancelNetThread runs before mNetWorkThread is replaced, so the earlier thread is not
		// simply overwritten.
		cancelNetThread();
		mProgressHUD = ProgressHUD.show(this, false, null);
		String param = PackagePostData.renewalCalculation(mPrice.getText().toString().trim(),
				mStartDate.getText().toString(), seatNumFlag);
		// event id 39: 续保估价
		mNetWorkThread = new NetWorkThread(EventId.renewalCalculation, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		// The HUD is dismissed whatever the result. Only result 0 fills the table; any other
		// result leaves it as it was.
		if (mProgressHUD != null)
			mProgressHUD.dismiss();
		if (jr.result == 0) {
			showResult(jr);
		}
	}

	/**
	 * detail: startDate, endDate, itemList[]{name, cost}, totalCost
	 */
	private void showResult(JsonResult jr) {
		ArrayList<TableCellAdapter.TableInfo> data = mAdapter.getData();
		// Rows are rebuilt from scratch on every reply, so a repeated calculation replaces the
		// table rather than appending to it.
		data.clear();
		try {
			TableCellAdapter.TableInfo period = mAdapter.new TableInfo();
			period.lefts = getString(R.string.xubjs_period);
			period.right = jr.detail.getString("startDate") + " ~ " + jr.detail.getString("endDate");
			data.add(period);

			JSONArray itemList = jr.detail.getJSONArray("itemList");
			for (int i = 0; i < itemList.length(); i++) {
				JSONObject item = itemList.getJSONObject(i);
				TableCellAdapter.TableInfo info = mAdapter.new TableInfo();
				info.lefts = item.getString("name");
				// Costs are shown exactly as sent, followed by the yuan unit string. Nothing is
				// formatted here.
				info.right = item.getString("cost") + getString(R.string.buycar_yuan);
				data.add(info);
			}

			TableCellAdapter.TableInfo total = mAdapter.new TableInfo();
			total.lefts = getString(R.string.xubjs_total);
			total.right = jr.detail.getString("totalCost") + getString(R.string.buycar_yuan);
			data.add(total);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.errjsondata, Toast.LENGTH_SHORT).show();
		}
		// Runs after the try, so the list refreshes whether or not parsing failed.
		mAdapter.notifyDataSetChanged();
	}
}
