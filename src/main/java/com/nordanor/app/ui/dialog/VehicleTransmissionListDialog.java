/*
 * Fills the inherited pick list with five fixed transmission types locally, then drops the loading
 * footer and refreshes the adapter.
 */
package com.nordanor.app.ui.dialog;

import android.content.Context;

public class VehicleTransmissionListDialog extends OpenListDialog{

	public VehicleTransmissionListDialog(Context context, String title) {
		super(context, title);
	}

	@Override
	public void getListInfo() {
		data.clear();
		
		ListInfo info0 = new ListInfo();
		// Ids run "0" to "4" in list order, and clearing data first keeps repeated calls from
		// duplicating rows.
		info0.id = "0";
		info0.name = "自动(AT)";
		data.add(info0);
		
		ListInfo info1 = new ListInfo();
		info1.id = "1";
		info1.name = "手动(MT)";
		data.add(info1);
		
		ListInfo info2 = new ListInfo();
		info2.id = "2";
		info2.name = "无级变速(CVT)";
		data.add(info2);

		ListInfo info3 = new ListInfo();
		info3.id = "3";
		info3.name = "双离合变速(DSG)";
		data.add(info3);
		
		ListInfo info4 = new ListInfo();
		info4.id = "4";
		info4.name = "序列变速箱(AMT)";
		data.add(info4);
		
		mListview.removeFooterView(mFootView);
		mAdapter.notifyDataSetChanged();
	}

}
