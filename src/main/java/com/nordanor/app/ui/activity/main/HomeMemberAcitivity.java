/*
 * Member hub screen that shows the credits and coin values passed in as Intent extras. It offers
 * service reservation, repair history and gift exchange tiles. Clicks go through the activity's
 * onClick, which checks the member flag and object id held by MyApplication before opening the
 * gated screens. When a check fails, it sends the user to a registration flow through
 * ActivityHelper instead.
 */
package com.nordanor.app.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.activity.BaseActivity;
import com.nordanor.app.ui.activity.GiftExchangeActivity;
import com.nordanor.app.ui.activity.RepairHistoryActivity;
import com.nordanor.app.ui.activity.ReservationServiceActivity;
import com.nordanor.app.utils.DrawableHelp;
import com.zhengtong.app.R;

public class HomeMemberAcitivity extends BaseActivity implements
		View.OnClickListener {

	Button btn_back;
	Button cell_service, cell_history, cell_gift;
	TextView txt_credits, txt_coin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_member_pager);

		txt_credits = (TextView) findViewById(R.id.h_member_mark);
		// Both values are shown as passed, with no formatting or default applied here.
		txt_credits.setText(getIntent().getStringExtra("credits"));
		txt_coin = (TextView) findViewById(R.id.h_member_coin);
		txt_coin.setText(getIntent().getStringExtra("coin"));
		btn_back = (Button) findViewById(R.id.back_button);
		cell_service = (Button) findViewById(R.id.h_menber_service);
		cell_history = (Button) findViewById(R.id.h_menber_history);
		cell_gift = (Button) findViewById(R.id.h_menber_gift);

		btn_back.setOnClickListener(this);
		cell_service.setOnClickListener(this);
		cell_history.setOnClickListener(this);
		cell_gift.setOnClickListener(this);

		DrawableHelp.getInstance(this).setBackground(cell_service,
				R.drawable.h_member_cell_service);
		DrawableHelp.getInstance(this).setBackground(cell_history,
				R.drawable.h_member_cell_history);
		DrawableHelp.getInstance(this).setBackground(cell_gift,
				R.drawable.h_member_cell_gift);
		DrawableHelp.getInstance(this).setBackground(cell_service,
				R.drawable.h_member_cell_service);
		DrawableHelp.getInstance(this).setBackground(cell_history,
				R.drawable.h_member_cell_history);
		DrawableHelp.getInstance(this).setBackground(cell_gift,
				R.drawable.h_member_cell_gift);
	}

	private void startIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			onBackPressed();
		} else if (v.equals(cell_service)) {
			// Reservation is open to everyone, with no membership check.
			startIntent(ReservationServiceActivity.class);
		} else if (v.equals(cell_history)) {
			// Repair history needs both membership, meaning a flag equal to "1", and a non-empty
			// object id. A member without an object id is sent to add a car, and a non-member goes
			// to member registration. Calling equals on the literal also treats a null flag as not
			// a member.
			if ("1".equals(MyApplication.getIsMember())) {
				if (!TextUtils.isEmpty(MyApplication.getObjId())) {
					startIntent(RepairHistoryActivity.class);
				} else {
					ActivityHelper.startRegisterAddCar(this);
				}
			} else {
				ActivityHelper.startRegisterMember(this);
			}
		} else if (v.equals(cell_gift)) {
			// Gift exchange only checks membership; the object id is not required here.
			if ("1".equals(MyApplication.getIsMember())) {
				startIntent(GiftExchangeActivity.class);
			} else {
				ActivityHelper.startRegisterMember(this);
			}
		}
	}

}
