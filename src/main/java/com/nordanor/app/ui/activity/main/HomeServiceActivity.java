/*
 * Service hub screen with a back button and five tiles that open RoutePlanActivity,
 * SellCarActivity, RentCarActivity, XubjsActivity and PeccQueryActivity. onCreate wires every
 * button to the activity's single click listener and assigns tile backgrounds through
 * DrawableHelp. onClick builds a plain Intent for the matching target.
 */
package com.nordanor.app.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nordanor.app.ui.activity.BaseActivity;
import com.nordanor.app.ui.activity.PeccQueryActivity;
import com.nordanor.app.ui.activity.RentCarActivity;
import com.nordanor.app.ui.activity.RoutePlanActivity;
import com.nordanor.app.ui.activity.SellCarActivity;
import com.nordanor.app.ui.activity.XubjsActivity;
import com.nordanor.app.utils.DrawableHelp;
import com.zhengtong.app.R;

public class HomeServiceActivity extends BaseActivity implements
		View.OnClickListener {

	Button btn_back;
	Button cell_navigation, cell_dealers, cell_lease, cell_renewal,
			cell_violate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_service_pager);

		// findViewById returns null for an id absent from home_service_pager, and the
		// setOnClickListener calls below would then throw NullPointerException.
		btn_back = (Button) findViewById(R.id.back_button);
		cell_navigation = (Button) findViewById(R.id.h_service_navigation);
		cell_dealers = (Button) findViewById(R.id.h_service_dealers);
		cell_lease = (Button) findViewById(R.id.h_service_lease);
		cell_renewal = (Button) findViewById(R.id.h_service_renewal);
		cell_violate = (Button) findViewById(R.id.h_service_violate);

		btn_back.setOnClickListener(this);
		cell_navigation.setOnClickListener(this);
		cell_dealers.setOnClickListener(this);
		cell_lease.setOnClickListener(this);
		cell_renewal.setOnClickListener(this);
		cell_violate.setOnClickListener(this);

		// Backgrounds are set after the listeners, once per tile, each from the drawable resource
		// named after that tile.
		DrawableHelp.getInstance(this).setBackground(cell_navigation,
				R.drawable.h_service_cell_navigation);
		DrawableHelp.getInstance(this).setBackground(cell_dealers,
				R.drawable.h_service_cell_dealers);
		DrawableHelp.getInstance(this).setBackground(cell_lease,
				R.drawable.h_service_cell_lease);
		DrawableHelp.getInstance(this).setBackground(cell_renewal,
				R.drawable.h_service_cell_renewal);
		DrawableHelp.getInstance(this).setBackground(cell_violate,
				R.drawable.h_service_cell_violate);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared against each stored button in turn. Each branch starts its
		// activity without extras, and a view that matches none is ignored.
		if (v.equals(btn_back)) {
			onBackPressed();
		} else if (v.equals(cell_navigation)) {
			Intent intent = new Intent(this, RoutePlanActivity.class);
			startActivity(intent);
		} else if (v.equals(cell_dealers)) {
			Intent intent = new Intent(this, SellCarActivity.class);
			startActivity(intent);
		} else if (v.equals(cell_lease)) {
			Intent intent = new Intent(this, RentCarActivity.class);
			startActivity(intent);
		} else if (v.equals(cell_renewal)) {
			Intent intent = new Intent(this, XubjsActivity.class);
			startActivity(intent);
		} else if (v.equals(cell_violate)) {
			Intent intent = new Intent(this, PeccQueryActivity.class);
			startActivity(intent);
		}
	}

}
