/*
 * Fills the inherited pick list with four fixed fuel grades without a network call, then drops the
 * loading footer and refreshes the adapter.
 */
package com.nordanor.app.ui.dialog;

import android.content.Context;

public class VehicleFuelTypeListDialog extends OpenListDialog{

	public VehicleFuelTypeListDialog(Context context, String title) {
		super(context, title);
	}

	@Override
	public void getListInfo() {
		data.clear();
		
		ListInfo info0 = new ListInfo();
		// Each id is the leading number of its label, as in id "90" for "90#".
		info0.id = "0";
		info0.name = "0#(柴油)";
		data.add(info0);
		
		ListInfo info1 = new ListInfo();
		info1.id = "90";
		info1.name = "90#(京89#)";
		data.add(info1);
		
		ListInfo info2 = new ListInfo();
		info2.id = "93";
		info2.name = "93#(京92#)";
		data.add(info2);

		ListInfo info3 = new ListInfo();
		info3.id = "97";
		info3.name = "97#(京95#)";
		data.add(info3);
		
		mListview.removeFooterView(mFootView);
		mAdapter.notifyDataSetChanged();
	}
}
