/*
 * Runs the login screen and the sign-in flow. onCreate loads saved credentials from the
 * "nordanor.xml" preferences and prefills the fields. Unless the user came from logout or a failed
 * auto login, it starts the splash screen, and it finishes at once when auto login is on. The
 * login button posts a signin request, and its reply in uiSuccess copies the profile into
 * MyApplication. It then saves the credentials to preferences and the LoginUserDBHelper store,
 * registers the push id and opens HomeActivity. The push id reply resets a per-user first-open
 * flag and starts the message service.
 */
package com.nordanor.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.ActivityStack;
import com.nordanor.app.MyApplication;
import com.nordanor.app.db.LoginUserDBHelper;
import com.nordanor.app.db.LoginUserInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTextRegister, mTextforget;
	private Button mBtnLogin;
	private EditText mEditUserName, mEditPassword;
	private ProgressHUD mProgressHUD;
	/**
	 * Static, so it outlives this activity. initLoginData sets it from the signin reply, and
	 * startHome hands it to HomeActivity.
	 */
	private static String todayFirstSign;

	private String username, password;
	/**
	 * bIsAuto, username and password are read from preferences in onCreate and used to prefill the
	 * fields; isLogout and isBack come from intent extras.
	 */
	private boolean bIsAuto;
	private boolean isLogout, isBack;

	private IAlertDialog serviceAddDialog;

	/**
	 * debugTouchCount and lastDebugTouchTime track the hidden tap sequence handled in
	 * dispatchTouchEvent.
	 */
	int debugTouchCount = 0;
	long lastDebugTouchTime = 0;
	/**
	 * A 150-pixel square in the bottom-right corner, computed from MyApplication's screen size
	 * when the activity object is created.
	 */
	Rect debugTouchRect = new Rect(MyApplication.SCREEN_WIDTH - 150,
			MyApplication.SCREEN_HEIGHT - 150, MyApplication.SCREEN_WIDTH,
			MyApplication.SCREEN_HEIGHT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isLogout = intent.getBooleanExtra("isLogout", false);
		isBack = intent.getBooleanExtra("isBack", false);
		boolean autoLoginFail = intent
				.getBooleanExtra("autoLoginFail", false);

		setContentView(R.layout.login);
		setNavTitle(getResources().getString(R.string.login));
		SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
		bIsAuto = settings.getBoolean("autologin", false);
		username = settings.getString("autoname", "");
		password = settings.getString("autopwd", "");

		initContent();
		setDefaultUser();

		// The splash starts on a normal launch only. With auto login on, this activity finishes
		// right after, so it does not stay beneath the splash.
		if (!isLogout && !autoLoginFail) {
			startSplash();
			if (bIsAuto) {
				finish();
				return;
			}
		}
	}

	public void startSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		startActivityForResult(intent, ActivityHelper.Code_SPLASH);
	}

	private void initContent() {
		mEditUserName = (EditText) findViewById(R.id.et_userName);
		mEditPassword = (EditText) findViewById(R.id.et_psw);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTextRegister = (TextView) findViewById(R.id.tv_register);
		mTextforget = (TextView) findViewById(R.id.tv_findPsw);

		mBtnLogin.setOnClickListener(this);
		mTextRegister.setOnClickListener(this);
		mTextforget.setOnClickListener(this);
	}

	private void setDefaultUser() {
		if (!isLogout) {

			// With auto login off and no saved name, fixed demo credentials are filled in;
			// otherwise the saved pair is shown, even if empty. On logout neither branch runs, and
			// the fields stay as the layout left them.
			if (!bIsAuto && "".equals(username)) {
				mEditUserName.setText("DEMOUSER");
				mEditPassword.setText("000000");
			} else {
				mEditUserName.setText(username);
				mEditPassword.setText(password);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// isBack chooses between a confirm-to-exit dialog and going to LogoutActivity.
		if (!isBack) {
			exit();
		} else {
			Intent intent = new Intent(this, LogoutActivity.class);
			startActivity(intent);
			finish();
		}

	}

	public void exit(){
		IAlertDialog dialog = new IAlertDialog(this);
		dialog.setContent(getString(R.string.tip_exit))
				.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityStack.getActivityManager().AppExit(LoginActivity.this);

				}
				}).show();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnLogin)) {
			netLogin();
		} else if (v.equals(mTextRegister)) {
			Intent i = new Intent(this, RegisterActivity.class);
			i.putExtra("login", "LoginActivity");
			// Request code 1 is matched in onActivityResult, which copies the registered name and
			// password into the fields.
			startActivityForResult(i, 1);
		} else if (v.equals(mTextforget)) {
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
		}
	}

	private void netLogin() {
		// This local shadows the username field, so the request uses the trimmed text typed in the
		// field, not the stored value.
		String username = mEditUserName.getText().toString().trim();
		String pwd = mEditPassword.getText().toString().trim();
		// Both inputs must be non-empty after trimming; otherwise only a toast is shown and no
		// request is sent.
		if (!Utils.isStringEmpty(username) && !Utils.isStringEmpty(pwd)) {
			mProgressHUD = ProgressHUD.show(this, false, null);
			String ua = Utils.encodeParam(MyApplication.deviceName);
			String sdk = Utils.encodeParam(MyApplication.sdk);
			// The "1.4" literal is sent as the version and matches the version shown in the server
			// address dialog.
			String params = PackagePostData
					.signin(username, pwd, ua,
							MyApplication.mac, MyApplication.imsi, "1.4", sdk);

			mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/gateway",
					EventId.signin, mJsonHandler);
			mNetWorkThread.postAuth(params);
		} else {
			Toast.makeText(this, getString(R.string.tip_input_usrpsw), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to its LoginActivity.
	 */
	public class LoginInfo {
		String name;
		String password;

		public LoginInfo(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	// Five quick taps in the bottom-right corner show the server addresses.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {

		case MotionEvent.ACTION_UP:
			// Only finger-up events inside debugTouchRect are counted; all other events pass
			// straight to the normal dispatch.
			if (debugTouchRect.contains((int) ev.getX(), (int) ev.getY())) {
				// A gap of more than 1000 ms restarts the count. Taps at 0, 400, 800, 1200 and
				// 1600 ms reach 5 and open the dialog, while a gap of 1100 ms starts over at 1.
				if (System.currentTimeMillis() - lastDebugTouchTime > 1000) {
					debugTouchCount = 0;
				}
				lastDebugTouchTime = System.currentTimeMillis();
				debugTouchCount++;
				if (debugTouchCount >= 5) {
					showServiceAddress(debugTouchCount);
					debugTouchCount = 0;
					// Returning true consumes the fifth tap, so the view beneath never receives
					// it.
					return true;
				}
			}
			break;

		}
		return super.dispatchTouchEvent(ev);
	}

	public void showServiceAddress(int count) {
		// The dialog is built once and reused for later tap sequences.
		if (serviceAddDialog == null) {
			serviceAddDialog = new IAlertDialog(this);
			serviceAddDialog.setTitle("服务器地址");

			// The dialog text repeats the gateway address and version used by the requests in this
			// class.
			String appStr = "app_url: https://gateway.example:33080/api/gateway";
			String umpStr = "ump_url: https://gateway.example:33080/api/gateway";
			String verStr = "version: 1.4";

			serviceAddDialog.setContent(appStr + "\n\n" + umpStr + "\n\n"
					+ verStr);
			serviceAddDialog.setOkButtonText(null);
			serviceAddDialog.setCancleButtonText("确定");
		}
		serviceAddDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result must carry data because its extras are read. Request code 1 comes only from
		// the register screen started in onClick.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {
			Bundle extras = data.getExtras();
			String loginName = extras.getString("loginName");
			String passWord = extras.getString("passWord");

			mEditUserName.setText(loginName);
			mEditPassword.setText(passWord);
		}
		if (requestCode == ActivityHelper.Code_SPLASH) {

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void initLoginData(JSONObject detail) {
		// Each key is copied into MyApplication only when present, so absent keys leave earlier
		// values in place. Any exception stops the remaining keys and is swallowed.
		try {
			if (detail.has("userId")) {


				MyApplication.setUSER_ID(detail.getString("userId"));
			}
			if (detail.has("email")) {

				MyApplication.setEmail(detail.getString("email"));
			}
			if (detail.has("cityId")) {

				MyApplication.setCityId(detail.getString("cityId"));
			}
			if (detail.has("cityName")) {

				MyApplication.setCityName(detail.getString("cityName"));
			}
			if (detail.has("provinceId")) {

				MyApplication.setProvId(detail.getString("provinceId"));
			}
			if (detail.has("provinceName")) {

				MyApplication.setProvName(detail.getString("provinceName"));
			}
			if (detail.has("mobilephone")) {
				MyApplication.setMobilephone(detail.getString("mobilephone"));

			}
			if (detail.has("operatorDeptId")) {
				MyApplication.setStoreId(detail.getString("operatorDeptId"));

			}
			if (detail.has("operatorDeptName")) {
				MyApplication.setStoreName(detail.getString("operatorDeptName"));

			}
			if (detail.has("operatorCorpName")) {

				MyApplication.setOperatorCorpName(detail.getString("operatorCorpName"));
			}
			if (detail.has("defaultPrivObjId")) {

				MyApplication.setObjId(detail.getString("defaultPrivObjId"));
			}
			if (detail.has("privLpno")) {

				MyApplication.setLpno(detail.getString("privLpno"));
			}
			if (detail.has("privIdName")) {

				MyApplication.setIdName(detail.getString("privIdName"));
			}
			if (detail.has("isMember")) {

				MyApplication.setIsMember(detail.getString("isMember"));
			}
			if (detail.has("isBindDevice")) {

				MyApplication.setIsBindDevice(detail.getString("isBindDevice"));
			}
			if (detail.has("brandId")) {

				MyApplication.setBrandId(detail.getString("brandId"));
			}
			if (detail.has("brandName")) {

				MyApplication.setBrandName(detail.getString("brandName"));
			}
			if (detail.has("vproductId")) {

				MyApplication.setProductId(detail.getString("vproductId"));
			}
			if (detail.has("productName")) {

				MyApplication.setProductName(detail.getString("productName"));
			}
			if (detail.has("currentMile")) {

				MyApplication.setCurrentMile(detail.getString("currentMile"));
			}
			if (detail.has("vin")) {

				MyApplication.setVin(detail.getString("vin"));
			}
			if (detail.has("engineNumber")) {
				MyApplication.setEngineNumber(detail.getString("engineNumber"));
			}
			if (detail.has("eMallPhone")) {
				MyApplication.seteMallPhone(detail.getString("eMallPhone"));
			}
			
			if (detail.has("secondHandSalePhone")) {

				MyApplication.setSecondHandSalePhone(detail.getString("secondHandSalePhone"));
			}
			if (detail.has("rescuePhone")) {
				MyApplication.setRescuePhone(detail.getString("rescuePhone"));
			}

			if (detail.has("storeIntro")) {

				MyApplication.setStoreIntro(detail.getString("storeIntro"));
			}
			if (detail.has("salePhone")) {
				MyApplication.setSalePhone(detail.getString("salePhone"));
			}
			if (detail.has("servicePhone")) {
				MyApplication.setServicePhone(detail.getString("servicePhone"));
			}
			if (detail.has("rescuePhone")) {
				MyApplication.setRescuePhone(detail.getString("rescuePhone"));
			}
			if (detail.has("realName")) {
				MyApplication.setRealName(detail.getString("realName"));
			}
			if(detail.has("todayFirstSign")){
				// Stored in the static field, not in MyApplication, for startHome to pass on.
				todayFirstSign = detail.getString("todayFirstSign");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		if (jr.eventId == EventId.signin) {
			if (jr.result == 0) {

				SharedPreferences settings = getSharedPreferences("nordanor.xml",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// initLoginData runs first. If userName, storePicUrl, storelng or storelat is
				// missing, the rest of this block is skipped, but the login still completes below.
				try {
					JSONObject detail = jr.detail;
					initLoginData(detail);
					String userName = detail.getString("userName");

					MyApplication.setPicUrl(detail.getString("storePicUrl"));

					MyApplication.setStorelng(detail.getString("storelng"));

					MyApplication.setStorelat(detail.getString("storelat"));

					// loginname is only staged here; the commit below writes it with the rest.
					editor.putString("loginname", userName);
				} catch (Exception e) {
					e.printStackTrace();
				}


				syncPushId();

				// These saved values are what onCreate reads back on the next launch to prefill
				// the fields and to decide on auto login.
				editor.putBoolean("autologin", true);
				editor.putString("autoname", mEditUserName.getText().toString()
						.trim());
				editor.putString("autopwd", mEditPassword.getText().toString()
						.trim());
				editor.commit();

				MyApplication.setLogin_Name(mEditUserName.getText().toString()
						.trim());
				MyApplication.setLogin_Password(mEditPassword.getText()
						.toString().trim());

				LoginUserInfo userinfo = new LoginUserInfo(mEditUserName
						.getText().toString().trim(), mEditPassword.getText()
						.toString().trim());

				// The helper is opened just before insertOrUpdateUser and closed straight after.
				LoginUserDBHelper dbHelper = new LoginUserDBHelper();
				dbHelper.open(LoginActivity.this);
				dbHelper.insertOrUpdateUser(userinfo);
				dbHelper.close();

				// isLogin is set before HomeActivity starts. This screen then finishes, so going
				// back from home does not return here.
				MyApplication.isLogin = true;
				startHome();
				finish();

			} else {
				Toast.makeText(
						this,
						getString(R.string.tip_login_failed)
								+ jr.resultNote, Toast.LENGTH_SHORT).show();

				// A failed login clears only the password and keeps the user name for a retry.
				mEditPassword.setText(null);

				MyApplication.isLogin = false;
			}
		}else if(jr.eventId == EventId.syncPushId){
			SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit(); 
            // Marks the first-open flag for this login name as done; syncPushId reads the same
            // "1.4_" key with a default of 1.
            editor.putInt("1.4_" + MyApplication.getLogin_Name(), 0);
            editor.commit();
			MyApplication app = (MyApplication) this.getApplication();
			// The message service starts only after a syncPushId reply reaches uiSuccess, whatever
			// its result code.
			app.startMsgService();
		}
	}

	public void syncPushId() {
		SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
		// firstOpen is only logged here; the value sent is always 0.
		int firstOpen = settings.getInt("1.4_" + MyApplication.getLogin_Name(), 1);
		// The device IMEI from Utils serves as the push id and is saved under SP_PUSHIID before it
		// is sent.
		String pushId = Utils.getIMEI(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ActivityHelper.SP_PUSHIID, pushId);
		editor.commit();
		Log.e("test", "push regiseter-----------:" + pushId + "firstOpen =" + firstOpen);
		String param = PackagePostData.syncPushId(MyApplication.getUSER_ID(),
				pushId, 0);
		mNetWorkThread = new NetWorkThread("https://gateway.example:33080/api/gateway",
				EventId.syncPushId, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	@Override
	public void uiError(int eventId, String error) {
		// Does not call super, so this toast handles errors for every event, the push id sync
		// included.
		Toast.makeText(this,
				getString(R.string.tip_login_failed) + error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void uiFinish(int eventId) {
		super.uiFinish(eventId);
		// Dismisses the indicator shown by netLogin; the field is null until the first login
		// attempt.
		if (mProgressHUD != null)
			mProgressHUD.dismiss();
	}

	private void startHome() {
		Intent i = new Intent(this, HomeActivity.class);
		// todayFirstSign is null when no signin reply has carried it.
		i.putExtra("todayFirstSign", todayFirstSign);
		startActivity(i);
	}

}
