/*
 * Asks the server to reset a forgotten password from a login name and a bound phone number, then
 * shows the server's message in a dialog. onClick validates both fields, and netForgetWord cancels
 * any running request and sends the new one. uiSuccess closes the progress display and, on result
 * 0, shows the message; confirming it closes the screen.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEditLoginName;
	private EditText mEditPhone;
	private Button mBtnSendPsw;
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_psw);
		setNavTitle(getString(R.string.find_psw));
		showNavLeftButton();
		mEditLoginName = (EditText) findViewById(R.id.et_loginName);
		mEditPhone = (EditText) findViewById(R.id.et_phoneNum);
		mBtnSendPsw = (Button) findViewById(R.id.btn_sendPsw);
		mBtnSendPsw.setOnClickListener(this);
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	@Override
	public void onClick(View v) {
		// check() returns true only when both trimmed fields are non-empty; the login name is
		// tested first, so only its toast shows when both are blank.
		if (check()) {
			netForgetWord(mEditLoginName.getText().toString().trim(),
					mEditPhone.getText().toString().trim());
		}
	}

	public void netForgetWord(String userName, String phoneNum) {
		cancelNetThread();
		mProgressHUD = ProgressHUD.show(this, false, null);
		String param = PackagePostData.userPasswordReset(userName, phoneNum);
		mNetWorkThread = new NetWorkThread("https://api.example:33080/gatewayapi/gatewayapi",
				EventId.userPasswordReset, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	/**
	 * Created on the first successful reply and reused after that; its OK button dismisses it and
	 * finishes the activity.
	 */
	IAlertDialog forgetSucess;

	private boolean check() {
		boolean valid = false;
		if (Utils.isStringEmpty(mEditLoginName.getText().toString().trim())) {
			toast.setText("请填写用户名!");
			toast.show();
		} else if (Utils.isStringEmpty(mEditPhone.getText().toString().trim())) {
			toast.setText("请填写绑定的手机号码!");
			toast.show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void uiSuccess(JsonResult r) {
		super.uiSuccess(r);
		// The progress display is dismissed for any reply; a non-zero result shows nothing more.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		if (r.result == 0) {
			String msg = "";
			if (forgetSucess == null) {
				forgetSucess = new IAlertDialog(this, null, msg, "确定", null,
						null);
				forgetSucess.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						forgetSucess.dismiss();
						finish();
					}
				});
			}
			// A reply with no msg field throws JSONException, so the dialog is not shown and the
			// screen stays open.
			try {
				msg = r.detail.getString("msg");
				forgetSucess.setContent(msg);
				forgetSucess.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	Button leftDefaultButton;
	Button rightDefaultButton;
	TextView titleTextView;
	NetWorkThread netWorkThread;
}
