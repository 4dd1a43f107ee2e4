/*
 * Info hub screen with a back button and four tiles that open BrandsNewsAcitvity,
 * MarketingActivity, VehicleTypeListActivity and SecondHandCarActivity. onCreate looks up the
 * buttons, registers the activity as their single click listener and sets each tile's background
 * through DrawableHelp. onClick then picks the target by comparing the clicked view against the
 * stored button fields.
 */
package com.nordanor.app.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nordanor.app.ui.activity.BaseActivity;
import com.nordanor.app.ui.activity.BrandsNewsAcitvity;
import com.nordanor.app.ui.activity.MarketingActivity;
import com.nordanor.app.ui.activity.SecondHandCarActivity;
import com.nordanor.app.ui.activity.VehicleTypeListActivity;
import com.nordanor.app.utils.DrawableHelp;
import com.zhengtong.app.R;

public class HomeInfoActivity extends BaseActivity implements View.OnClickListener {

	Button btn_back;
	Button cell_info, cell_activity, cell_sales, cell_used;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_info_pager);

		btn_back = (Button) findViewById(R.id.back_button);
		cell_info = (Button) findViewById(R.id.h_info_info);
		cell_activity = (Button) findViewById(R.id.h_info_activity);
		cell_sales = (Button) findViewById(R.id.h_info_sales);
		cell_used = (Button) findViewById(R.id.h_info_used);

		btn_back.setOnClickListener(this);
		cell_info.setOnClickListener(this);
		cell_activity.setOnClickListener(this);
		cell_sales.setOnClickListener(this);
		cell_used.setOnClickListener(this);

		// DrawableHelp is fetched on each call with this activity as context, and each tile gets
		// the drawable resource named after it.
		DrawableHelp.getInstance(this).setBackground(cell_info,
				R.drawable.h_info_cell_info);
		DrawableHelp.getInstance(this).setBackground(cell_activity,
				R.drawable.h_info_cell_activity);
		DrawableHelp.getInstance(this).setBackground(cell_sales,
				R.drawable.h_info_cell_sales);
		DrawableHelp.getInstance(this).setBackground(cell_used,
				R.drawable.h_info_cell_used);
		DrawableHelp.getInstance(this).setBackground(cell_info,
				R.drawable.h_info_cell_info);
		DrawableHelp.getInstance(this).setBackground(cell_activity,
				R.drawable.h_info_cell_activity);
		DrawableHelp.getInstance(this).setBackground(cell_sales,
				R.drawable.h_info_cell_sales);
		DrawableHelp.getInstance(this).setBackground(cell_used,
				R.drawable.h_info_cell_used);
	}

	/**
	 * Starts the target activity with no extras, so those screens receive no data from here.
	 */
	private void startIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The back button acts like the system back key by calling onBackPressed; a view that
		// matches no branch does nothing.
		if (v.equals(btn_back)) {
			onBackPressed();
		} else if (v.equals(cell_info)) {
			startIntent(BrandsNewsAcitvity.class);
		} else if (v.equals(cell_activity)) {
			startIntent(MarketingActivity.class);
		} else if (v.equals(cell_sales)) {
			startIntent(VehicleTypeListActivity.class);
		} else if (v.equals(cell_used)) {
			startIntent(SecondHandCarActivity.class);
		}
	}

}
