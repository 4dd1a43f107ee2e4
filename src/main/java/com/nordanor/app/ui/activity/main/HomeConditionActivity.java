/*
 * Shows a vehicle condition summary taken from the caller's Intent extras: score, note,
 * trouble-code count and a maintenance text. Five tiles open the vehicle map, fuel, maintenance,
 * check-detail and search screens. The buttons and the trouble-code text share one click listener,
 * the activity itself, which dispatches by comparing the clicked view. The score text has its own
 * listener. Tile backgrounds are assigned through DrawableHelp after the views are looked up.
 */
package com.nordanor.app.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordanor.app.ui.activity.BaseActivity;
import com.nordanor.app.ui.activity.FuelConsumptionActivity;
import com.nordanor.app.ui.activity.MaintainActivity;
import com.nordanor.app.ui.activity.MyVehicleMapAcivity;
import com.nordanor.app.ui.activity.VehicleCheckDetailActivity;
import com.nordanor.app.ui.activity.VehicleExamEventActivity;
import com.nordanor.app.ui.activity.VehicleSearchActivity;
import com.nordanor.app.ui.activity.VehicleTroubleActivity;
import com.nordanor.app.utils.DrawableHelp;
import com.zhengtong.app.R;

public class HomeConditionActivity extends BaseActivity implements
		View.OnClickListener {

	Button btn_back;
	Button cell_mycar, cell_fuel, cell_maintain, cell_condition, cell_search;
	TextView txt_mark, txt_note, txt_troublecode, txt_maintain;
	/**
	 * Read from the extra examResultType, which defaults to 0 when absent; only the value 1 gives
	 * the score tap any effect.
	 */
	int examResultType;
	/**
	 * Kept so that a tap on the score can forward the same examTime extra to
	 * VehicleExamEventActivity.
	 */
	String examTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_condition_pager);

		examTime = getIntent().getStringExtra("examTime");

		txt_mark = (TextView) findViewById(R.id.home_condition_mark_txt);
		txt_mark.setText(getIntent().getStringExtra("examScore"));
		examResultType = getIntent().getIntExtra("examResultType", 0);
		txt_mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Any other result type, including the default 0, ignores the tap.
				if (examResultType == 1) {
					Intent intent = new Intent(HomeConditionActivity.this,
							VehicleExamEventActivity.class);
					intent.putExtra("examTime", examTime);
					startActivity(intent);
				}
			}
		});
		txt_note = (TextView) findViewById(R.id.home_condition_note_txt);
		txt_note.setText(getIntent().getStringExtra("examNote"));
		txt_troublecode = (TextView) findViewById(R.id.home_condition_troube_txt);
		txt_troublecode.setText(getIntent().getStringExtra("tCodeNum"));
		// Routed through onClick below, which opens VehicleTroubleActivity for this view.
		txt_troublecode.setOnClickListener(this);
		txt_maintain = (TextView) findViewById(R.id.home_condition_fuel_txt);
		txt_maintain.setText(getIntent().getStringExtra("maintain"));

		// findViewById returns null for an id absent from home_condition_pager, and the
		// setOnClickListener calls below would then throw NullPointerException.
		btn_back = (Button) findViewById(R.id.back_button);
		cell_mycar = (Button) findViewById(R.id.h_condition_mycar);
		cell_fuel = (Button) findViewById(R.id.h_condition_fuel);
		cell_maintain = (Button) findViewById(R.id.h_condition_maintain);
		cell_condition = (Button) findViewById(R.id.h_condition_condition);
		cell_search = (Button) findViewById(R.id.h_condition_search);

		btn_back.setOnClickListener(this);
		cell_mycar.setOnClickListener(this);
		cell_fuel.setOnClickListener(this);
		cell_maintain.setOnClickListener(this);
		cell_condition.setOnClickListener(this);
		cell_search.setOnClickListener(this);

		DrawableHelp.getInstance(this).setBackground(cell_mycar,
				R.drawable.h_condition_cell_mycar);
		DrawableHelp.getInstance(this).setBackground(cell_fuel,
				R.drawable.h_condition_cell_fuel);
		DrawableHelp.getInstance(this).setBackground(cell_maintain,
				R.drawable.h_condition_cell_maintain);
		DrawableHelp.getInstance(this).setBackground(cell_condition,
				R.drawable.h_condition_cell_condition);
		DrawableHelp.getInstance(this).setBackground(cell_search,
				R.drawable.h_condition_cell_search);
	}

	/**
	 * Opens the given activity class with an Intent that carries no extras, so the target screens
	 * get none of the summary data.
	 */
	private void startIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Views are compared one by one in this order; a view that matches none of these branches
		// is ignored.
		if (v.equals(btn_back)) {
			onBackPressed();
		} else if (v.equals(cell_mycar)) {
			startIntent(MyVehicleMapAcivity.class);
		} else if (v.equals(cell_fuel)) {
			startIntent(FuelConsumptionActivity.class);
		} else if (v.equals(cell_maintain)) {
			startIntent(MaintainActivity.class);
		} else if (v.equals(cell_condition)) {
			startIntent(VehicleCheckDetailActivity.class);
		} else if (v.equals(cell_search)) {
			startIntent(VehicleSearchActivity.class);
		} else if (v.equals(txt_troublecode)) {
			startIntent(VehicleTroubleActivity.class);
		}
	}
}
