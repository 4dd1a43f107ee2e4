/*
 * Marketing list screen built on CmsListActivity, using menu group "2". A nav button switches the
 * store whose activities are listed. The current store's activities load on create, and picking a
 * store from the dialog calls clear() and reloads for that store.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.nordanor.app.MyApplication;
import com.nordanor.app.ui.dialog.StoreListDialog;
import com.zhengtong.app.R;

/**
 * 直销商活动
 * 
 */
public class MarketingActivity extends CmsListActivity {
    @Override
    public String getMenuGroupId() {
        // Group id the base list screen uses for its content.
        return "2";
    }

    StoreListDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavTitle(getString(R.string.title_marketing));
        getNavRightButton().setVisibility(View.VISIBLE);
        getNavRightButton().setText("切换4S店");
        getNavRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are created on the first tap and reused on every
                // later tap.
                if (mDialog == null) {
                    mDialog = new StoreListDialog(MarketingActivity.this, "");
                    mDialog.setItemClickListener(new StoreListDialog.onItemOnclickListener() {
                        @Override
                        public void onItemClick(StoreListDialog.StoreListInfo info) {
                            // Clears the shown items before the new store's request, so the two
                            // stores' entries do not mix.
                            clear();
                            getMarketingActivity(info.storeId, "");
                        }
                    });
                }
                mDialog.show();
            }
        });
        getMarketingActivity(MyApplication.getStoreId(), "");
    }

}
