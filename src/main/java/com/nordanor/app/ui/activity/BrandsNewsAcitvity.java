/*
 * Marketing activity list that first loads for the application's current brand id and lets the
 * user switch brands from the right nav button.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.nordanor.app.MyApplication;
import com.nordanor.app.ui.dialog.ZTBrandlistDialog;
import com.zhengtong.app.R;

public class BrandsNewsAcitvity extends CmsListActivity {
	ZTBrandlistDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavTitle(getString(R.string.title_brandsnews));
		getNavRightButton().setVisibility(View.VISIBLE);
		getNavRightButton().setText("切换品牌");
		getNavRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
              // The brand dialog is built on the first tap and reused afterwards; picking a brand
              // clears the list and reloads it for that brand.
              if (mDialog==null) {
            	mDialog=new ZTBrandlistDialog(BrandsNewsAcitvity.this);
            	mDialog.setItemClickListener(new ZTBrandlistDialog.onItemOnclickListener() {
					
					@Override
					public void onItemClick(ZTBrandlistDialog.BrandInfo info) {
					  clear();
					  getMarketingActivity("", info.brandId);
					}
				});
			  }
			  mDialog.show();
			}
		});
		getMarketingActivity("", MyApplication.getBrandId());
	}

	@Override
	public String getMenuGroupId() {
		return "1";
	}
}
