/*
 * Builds the settings screen: it shows a version label, fills a list adapter with six tagged rows,
 * and sends each row tap, chosen by its tag, to another activity or to an SMS or mail share.
 * initSystemManageList runs last in onCreate, after the click listener is attached. It writes rows
 * into the adapter's position-keyed map, which the listener later reads back by position. The
 * share texts are fetched from MyApplication at tap time, not when the screen opens.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanor.app.MyApplication;
import com.nordanor.app.model.SystemManageListAdapter;
import com.nordanor.app.model.SystemManageListRow;
import com.nordanor.app.ui.ActivityHelper;
import com.zhengtong.app.R;

import java.util.Map;

public class SystemSettingActivity extends BaseActivity {

	private ListView systemManageList;
	private SystemManageListAdapter systemManageAdapter;
	
	/**
	 * Tags that link each list row to its action in onItemClick; a row's tag must match one of
	 * these exactly, because the handler compares with equals and silently ignores any tag it does
	 * not know.
	 */
	private final static String TAB_VManage = "vehiclemanage";
	private final static String TAB_UModify = "usermodify";
	private final static String TAB_UAbout = "userabout";
	private final static String TAB_UHelp = "usehelp";
	private final static String TAB_UserChange = "userchange";
	private final static String TAB_SMSHARE = "smshare";
	private final static String TAB_MAILSHARE = "mailshare";
	  /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.systemmanage);
        setNavTitle(getString(R.string.tab_more));
        showNavLeftButton();
        TextView version = (TextView) findViewById(R.id.version);
        // The label is the localized version prefix from resources followed by a fixed version
        // literal.
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.version));
        sb.append("1.4");
        version.setText(sb.toString());
        systemManageList = (ListView) findViewById(R.id.list01);
        // Zero-colored drawables make both the row divider and the pressed-row highlight
        // transparent.
        systemManageList.setDivider(new ColorDrawable(0));
        systemManageList.setSelector(new ColorDrawable(0));
        systemManageAdapter = new SystemManageListAdapter(systemManageList.getContext());
        systemManageList.setAdapter(systemManageAdapter);
        systemManageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's map is keyed by list position, so position 2 yields the third row
				// put in initSystemManageList; a row whose tag matches no branch below falls
				// through and the tap does nothing.
				SystemManageListRow row = (SystemManageListRow) systemManageAdapter.getDataMap().get(position);
				if (row.tag.equals(TAB_VManage)) {
					// Vehicle management opens only when ActivityHelper.startToRegister returns
					// false for the current register state; when it returns true this handler
					// starts nothing itself.
					if (!ActivityHelper.startToRegister(SystemSettingActivity.this, ActivityHelper.getRegisterState(),
							true)) {
						Intent intent = new Intent(SystemSettingActivity.this, VehicleManage.class);
						startActivity(intent);
					}
				} else if (row.tag.equals(TAB_UModify)) {
					Intent intent = new Intent(SystemSettingActivity.this, UserInfoModifyActivity.class);
					startActivity(intent);
				} else if (row.tag.equals(TAB_UHelp)) {
					Intent intent = new Intent(SystemSettingActivity.this, UserHelpActivity.class);
					startActivity(intent);
				} else if (row.tag.equals(TAB_UAbout)) {
					Intent intent = new Intent(SystemSettingActivity.this, UserAboutActivity.class);
					startActivity(intent);
				} else if (row.tag.equals(TAB_UserChange)) {
					Intent intent = new Intent(SystemSettingActivity.this, LogoutActivity.class);
					startActivity(intent);
				} else if(row.tag.equals(TAB_SMSHARE)){
					String smsBody = MyApplication.getSmsMsg();
					// The bare smsto: URI leaves the recipient blank, and the sms_body extra
					// prefills the message for whichever app handles ACTION_SENDTO.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));  
					intent.putExtra("sms_body", smsBody);
					startActivity(intent);
				} else if (row.tag.equals(TAB_MAILSHARE)) {
					String mailBody = MyApplication.getEmailMsg();
					Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);  
					myIntent.setType("plain/html");  
					myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");  
					myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享软件");  
					myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody); 
					// Wrapping the intent in a chooser makes the user pick a mail app each time
					// instead of going straight to a default.
					startActivity(Intent.createChooser(myIntent, "邮件分享"));
				}
			}
        	
        });
        initSystemManageList();
    }
    
    private void initSystemManageList() {
    	 Map<Integer, Object> data = systemManageAdapter.getDataMap();
	        systemManageAdapter.clear();
	        systemManageAdapter.notifyDataSetChanged();
	        
	        SystemManageListRow sr1 = new SystemManageListRow("车辆管理", TAB_VManage, R.drawable.gd_qcgl);
	        // Each key is the map's size at insertion, so starting from an empty map the six rows
	        // get keys 0 to 5 in the order shown, which are the positions onItemClick looks up.
	        data.put(data.size(), sr1);
	        SystemManageListRow sr2 = new SystemManageListRow("用户设置", TAB_UModify, R.drawable.gd_yhsz);
	        data.put(data.size(), sr2);
	        SystemManageListRow sr3 = new SystemManageListRow("切换账号", TAB_UserChange, R.drawable.gd_qhyh);
	        data.put(data.size(), sr3);
	        SystemManageListRow sr4 = new SystemManageListRow("系统帮助", TAB_UHelp, R.drawable.gd_xtbz);
	        data.put(data.size(), sr4);
	        SystemManageListRow sr6 = new SystemManageListRow("短信分享", TAB_SMSHARE, R.drawable.gd_yhbz);
	        data.put(data.size(), sr6);
	        SystemManageListRow sr7 = new SystemManageListRow("邮件分享", TAB_MAILSHARE, R.drawable.gd_dxfx);
	        data.put(data.size(), sr7);
	        // A second notify is needed because the first one only reported the cleared state,
	        // before any rows were added.
	        systemManageAdapter.notifyDataSetChanged();
    }
}
