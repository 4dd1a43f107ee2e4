/*
 * Lists the accounts saved in the local login database and lets the user switch to one, add one or
 * delete one. Tapping a row posts a sign-in with that account's stored name and password, and
 * uiSuccess handles three chained responses. A successful sign-in saves the auto-login preferences
 * and the app-wide login state, updates the database row, then fires the phone-number and push-id
 * requests and a home-refresh broadcast. selectedUserInfo links the row click, the delete dialog
 * and the sign-in response, so it must be set before either of the later two runs. The footer
 * button and deleting the current account both open the login screen and close this one.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.db.LoginUserDBHelper;
import com.nordanor.app.db.LoginUserInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener only to handle the footer button; list rows use their own
 * anonymous listeners.
 */
public class LogoutActivity extends BaseActivity implements View.OnClickListener {
    
	private ListView userList;
	private LoginUserDBHelper dbHelper;
	/**
	 * The same list instance is handed to the adapter, so removing from it and calling
	 * notifyDataSetChanged changes what is shown.
	 */
	private ArrayList<LoginUserInfo> users;
	private UserListAdapter listAdapter;
	private Button footerBtn;
	/**
	 * Set by a row tap or long press and read later by the delete dialog's OK handler and by the
	 * sign-in response.
	 */
	private LoginUserInfo selectedUserInfo;
	/**
	 * Both dialogs are built on first use and then reused for every later show.
	 */
	private IAlertDialog deleteDialog;
	private IAlertDialog todayFirstDialog;
	/**
	 * Shown when a sign-in starts and dismissed in uiFinish when any request ends.
	 */
	private ProgressHUD mProgressHUD;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);
		setNavTitle(getString(R.string.accountmag));
		showNavLeftButton();
		
		userList = (ListView) findViewById(R.id.userlist);
		// The "add account" button is built in code and attached as the list footer; 45 dp is
		// converted to pixels for the current screen density.
		footerBtn = new Button(this);
		footerBtn.setHeight(Utils.dip2px(this, 45));
		footerBtn.setText(R.string.addaccount);
		footerBtn.setTextColor(Color.WHITE);
		footerBtn.setBackgroundResource(R.drawable.button);
		footerBtn.setOnClickListener(this);
		dbHelper = new LoginUserDBHelper();
		// The database is opened only for this read and closed at once; every later write follows
		// the same open, call, close pattern.
		dbHelper.open(this);
		users = dbHelper.getAllUsers();
		dbHelper.close();
		listAdapter = new UserListAdapter(users);
		// On older platform versions ListView accepts a footer only before setAdapter, so this
		// order is kept.
		userList.addFooterView(footerBtn);
		userList.setAdapter(listAdapter);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Rows map straight to adapter positions because the list has no header views.
            	selectedUserInfo = (LoginUserInfo) listAdapter.getItem(position);
            	String userName = selectedUserInfo.getUsername();
                String pwd = selectedUserInfo.getPassword();
                
                // The progress overlay is not cancelable, so the user waits until uiFinish
                // dismisses it.
                mProgressHUD = ProgressHUD.show(LogoutActivity.this, false, null);
                
                String ua = Utils.encodeParam(MyApplication.deviceName);
                String sdk = Utils.encodeParam(MyApplication.sdk);
                // Packs the stored credentials with device values held in MyApplication; the
                // response returns to uiSuccess through mJsonHandler under EventId.signin.
                String param = PackagePostData.signin(userName, pwd, ua, MyApplication.mac, MyApplication.imsi, "1.4",sdk);
                mNetWorkThread = new NetWorkThread(
                        "https://gateway.example:33080/api/gateway", EventId.signin, mJsonHandler);
                mNetWorkThread.postAuth(param);
            }
        });
		userList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the row tap handler does not also
                // start a sign-in.
                selectedUserInfo = (LoginUserInfo) listAdapter.getItem(position);
                showDeleteDialog();
                
                return true;
            }
        });
	}
	
	/**
	 * The OK handler reads selectedUserInfo when it is clicked, not when the dialog is built, so
	 * one dialog instance serves every row.
	 */
	public void showDeleteDialog() {
	    if(deleteDialog == null) {
	        deleteDialog = new IAlertDialog(this);
	        deleteDialog.setTitle(getString(R.string.isdelaccount));
	        deleteDialog.setContent(null);
	        deleteDialog.setOkButtonText(getString(R.string.confirm));
	        deleteDialog.setCancleButtonText(getString(R.string.cancel));
	        deleteDialog.setCancelable(true);
	        deleteDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteDialog.dismiss();
                    // ArrayList.remove(Object) matches by equals; the object came from this same
                    // list, so it is found even if LoginUserInfo does not override equals.
                    users.remove(selectedUserInfo);
                    dbHelper.open(LogoutActivity.this);
                    dbHelper.deleteUser(selectedUserInfo.getUsername());
                    dbHelper.close();
                    // Deleting the account that is logged in (names compared case-insensitively)
                    // opens the login screen with isBack false, closes this screen and turns
                    // auto-login off; any other deletion only refreshes the list.
                    if(selectedUserInfo.getUsername().equalsIgnoreCase(MyApplication.getLogin_Name())) {
                        startLogin(false);
                        onBackPressed();
                        SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("autologin", false);
                        editor.commit();
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
	    }
	    
	    deleteDialog.show();
	}
	
	/**
	 * Shown after a sign-in whose response marks the first sign-in of the day; the empty cancel
	 * text leaves only the confirm button to close it.
	 */
	public void showTodayFirstDialog() {
        if(todayFirstDialog == null) {
            todayFirstDialog = new IAlertDialog(LogoutActivity.this);
            todayFirstDialog.setTitle(null);
            todayFirstDialog.setContent(getString(R.string.todayfirstflag));
            todayFirstDialog.setOkButtonText(getString(R.string.confirm));
            todayFirstDialog.setCancleButtonText("");
            todayFirstDialog.setCancelable(true);
            todayFirstDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    todayFirstDialog.dismiss();
                }
            });
        }
        todayFirstDialog.show();
    }
	
	/**
	 * Only finishes; the delete and footer paths also call it to close this screen after opening
	 * login.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
    public void uiSuccess(JsonResult jr) {
        // Responses for all three requests posted from this screen arrive here and are told apart
        // by eventId.
        if (jr.eventId == EventId.signin) {
            // One editor gathers the values written inside the try block and after it, and a
            // single commit saves them together.
            SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (jr.result == 0) {
                try {
                    JSONObject detail = jr.detail;
                    // If any required key is missing, getString throws and the rest of the try
                    // block is skipped, but the auto-login values below are still written.
                    LoginActivity.initLoginData(detail);
                    String userName = detail.getString("userName");
                    MyApplication.setPicUrl(detail.getString("storePicUrl"));
                    MyApplication.setStorelng(detail.getString("storelng"));
                    MyApplication.setStorelat(detail.getString("storelat"));
                    editor.putString("loginname", userName);
                    
                    // todayFirstSign is optional; only the exact string "1" shows the dialog.
                    String todayFirstSign = "";
                    if(detail.has("todayFirstSign"))
                        todayFirstSign = detail.getString("todayFirstSign");
                    if("1".equals(todayFirstSign)) {
                        showTodayFirstDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                editor.putBoolean("autologin", true);
                // The saved credentials come from the tapped row, not from the response.
                editor.putString("autoname", selectedUserInfo.getUsername());
                editor.putString("autopwd", selectedUserInfo.getPassword());
                editor.commit();
                
                MyApplication.setLogin_Name(selectedUserInfo.getUsername());
                MyApplication.setLogin_Password(selectedUserInfo.getPassword());
                
                //update user
                dbHelper.open(this);
                dbHelper.insertOrUpdateUser(selectedUserInfo);
                dbHelper.close();
                
                MyApplication.isLogin = true;
                // Redraws the list so the current-user mark moves to the account just signed in,
                // since getView compares each row with the login name set above.
                listAdapter.notifyDataSetChanged();
                
                // Both follow-up requests send the user id that initLoginData has just set, and
                // their responses come back to this method under their own event ids.
                ztGetPhones();
                syncPushId();
                
                // The broadcast carries HOME_REFRESH as both its action and an extra whose key and
                // value are the same string.
                Intent intent = new Intent(ActivityHelper.HOME_REFRESH);
                intent.putExtra(ActivityHelper.HOME_REFRESH,ActivityHelper.HOME_REFRESH);
                sendBroadcast(intent);
                
            } else {
                // On a failed sign-in the saved preferences and the database are left unchanged
                // and only the in-memory login flag is cleared.
                Toast.makeText(this, getString(R.string.tip_login_failed)+ jr.resultNote, Toast.LENGTH_SHORT).show();
                MyApplication.isLogin = false;
            }
        } else if(jr.eventId == EventId.ztGetPhones) {
            // On success each phone number is replaced only if its key is present, so absent keys
            // keep their earlier values; any other result clears the numbers listed below to empty
            // strings.
            if(jr.result == 0) {
                try {
                    JSONObject detail = jr.detail;
                    if (detail.has("buySecondhandPhone")) {
                        MyApplication.setBuySecondhandPhone(detail.getString("buySecondhandPhone"));
                    }
                    if (detail.has("driverPhone")) {
                        MyApplication.setDriverPhone(detail.getString("driverPhone"));
                    }
                    if (detail.has("bookingMaintPhone")) {
                        MyApplication.setBookingMaintPhone(detail.getString("bookingMaintPhone"));
                    }
                    if (detail.has("complaintPhone")) {
                        MyApplication.setComplaintPhone(detail.getString("complaintPhone"));
                    }
                    if (detail.has("exchangeGiftPhone")) {
                        MyApplication.setExchangeGiftPhone(detail.getString("exchangeGiftPhone"));
                    }
                    if (detail.has("shoppingPhone")) {
                        MyApplication.setShoppingPhone(detail.getString("shoppingPhone"));
                    }
                    if (detail.has("rescuePhone")) {
                        MyApplication.setRescuePhone(detail.getString("rescuePhone"));
                    }
                    if (detail.has("saleVehiclePhone")) {
                        MyApplication.setSaleVehiclePhone(detail.getString("saleVehiclePhone"));
                    }
                    if (detail.has("rentPhone")) {
                        MyApplication.setRentPhone(detail.getString("rentPhone"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MyApplication.setBuySecondhandPhone("");
                MyApplication.setDriverPhone("");
                MyApplication.setBookingMaintPhone("");
                MyApplication.setComplaintPhone("");
                MyApplication.setShoppingPhone("");
                MyApplication.setRescuePhone("");
                MyApplication.setSaleVehiclePhone("");
                MyApplication.setRentPhone("");
            }
        } else if (jr.eventId == EventId.syncPushId) {
            // The message service is restarted whatever the push-id result was.
            MyApplication app = (MyApplication)getApplication();
            app.stopMsgService();
            app.startMsgService();
        }
    }
	
	@Override
	public void uiError(int eventId, String error) {
	    // Every failed request, including the phone and push-id requests, shows the login-failed
	    // text followed by the error.
	    Toast.makeText(this, getString(R.string.tip_login_failed)+ error, Toast.LENGTH_SHORT).show();
	}

    @Override
    public void uiFinish(int eventId) {
        super.uiFinish(eventId);
        // The null check covers requests that end before any sign-in has created the overlay.
        if(mProgressHUD != null)
            mProgressHUD.dismiss();
    }

    public void syncPushId() {
        // The device IMEI from Utils is used as the push id; it is stored in preferences and then
        // posted with the current user id.
        String pushId = Utils.getIMEI(this);
        Log.e("test","push regiseter-----------:"+pushId);
        SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ActivityHelper.SP_PUSHIID, pushId);
        editor.commit();

        String param = PackagePostData.syncPushId(MyApplication.getUSER_ID(), pushId,0);
        mNetWorkThread = new NetWorkThread(
                "https://gateway.example:33080/api/gateway", EventId.syncPushId, mJsonHandler);
        mNetWorkThread.postAuth(param);
    }
    
    /**
     * isLogout is always true; the footer passes isBack true and deleting the current account
     * passes false.
     */
    private void startLogin(boolean isBack) {
        Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
        intent.putExtra("isLogout", true);
        intent.putExtra("isBack", isBack);
        startActivity(intent);
    }
    
	/**
	 * Holds a reference to the activity's users list rather than its own copy.
	 */
	class UserListAdapter extends BaseAdapter {
		ArrayList<LoginUserInfo> list = null;
		LayoutInflater mInflater;

		public UserListAdapter(ArrayList<LoginUserInfo> adapterList) {
			list = adapterList;
			mInflater = LayoutInflater.from(LogoutActivity.this);
		}

		public void setData(ArrayList<LoginUserInfo> data) {
			list = data;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled row views and keeps their child views in a ViewHolder tag, so
		 * findViewById runs only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.logoutitem, null);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.username);
				viewHolder.vi = (ImageView) convertView.findViewById(R.id.currentuser);
				convertView.setTag(viewHolder);
			} else {
			    viewHolder = (ViewHolder) convertView.getTag();
			}

			String username = list.get(position).getUsername();
			viewHolder.tv.setText(username);
			// The current account gets a visible mark; INVISIBLE keeps the mark's space so every
			// row lines up the same.
			if(username.equalsIgnoreCase(MyApplication.getLogin_Name())) {
			    viewHolder.vi.setVisibility(View.VISIBLE);
			} else {
			    viewHolder.vi.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv;
			ImageView vi;
		}
	}
	
    @Override
    public void onClick(View v) {
        // The footer is the only view registered with this listener.
        if(v == footerBtn) {
            startLogin(true);
            onBackPressed();
        }
    }
    
    public void ztGetPhones() {
        // Uses the user and store ids that the sign-in response stored in MyApplication.
        String params = PackagePostData.ztGetPhones(MyApplication.getUSER_ID(),MyApplication.getStoreId());
        mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/gateway",
                EventId.ztGetPhones, mJsonHandler);
        mNetWorkThread.postAuth(params);
    }
    
}
