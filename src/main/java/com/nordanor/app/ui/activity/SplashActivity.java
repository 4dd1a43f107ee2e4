/*
 * Runs the startup sequence: after a one-second delay it stores device identifiers and screen size
 * in MyApplication statics and posts an init request, and every reply comes back through uiSuccess
 * or uiError, which branch on eventId. A successful init saves server config and then tries
 * auto-login with credentials kept in preferences. Result 511 first shows an optional or forced
 * update dialog. A successful sign-in records login data, posts a push-id sync and opens
 * HomeActivity, and the sync reply starts the message service. The uiName and uiPwd fields carry
 * the credentials from autoLogin to the sign-in branch, and mNetWorkThread is replaced for each
 * request.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nordanor.app.ActivityStack;
import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.activity.main.HomeActivity;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.down.DownloadListener;
import com.nordanor.libs.down.DownloadTask;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private String uiName;
    private String uiPwd;
    private String todayFirstSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // The Handler is created on the main thread, so initnet runs there after the splash layout
        // has been visible for at least 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initnet();
            }
        }, 1000);
    }

    /**
     * Returns the address reported for the current Wi-Fi connection; initnet stores it in
     * MyApplication.mac, which both the init and the signin posts send.
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * This must run before autoLogin, because autoLogin reads MyApplication.mac and
     * MyApplication.imsi from the statics set here instead of querying the device again.
     */
    private void initnet() {
        String ua = Utils.encodeParam(MyApplication.deviceName);
        String sdk = Utils.encodeParam(MyApplication.sdk);
        String imei = Utils.getIMEI(this);
        String imsi = Utils.getIMSI(this);
        MyApplication.imei = imei;//手机识别码
        MyApplication.imsi = imsi;//用户识别码

        MyApplication.mac = getLocalMacAddress();//手机的无线连接设备的id

        //获取屏幕显示area宽度和高度
        MyApplication.SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
        MyApplication.SCREEN_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();

        // 事件0：初始化
        mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.init, mJsonHandler);
        // The same "1.4" string is sent as the version in signin and is used as the key prefix in
        // syncPushId.
        String params = PackagePostData.init(ua, sdk, MyApplication.mac, imsi, "1.4");
        mNetWorkThread.postAuth(params);
    }


    /**
     * The empty body swallows Back, so the user cannot leave the splash while startup requests are
     * pending.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Whatever the request or result code, this activity reports RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
    }

    @Override
    public void uiSuccess(JsonResult jr) {
        super.uiSuccess(jr);

        // All three requests share mJsonHandler, so the reply type is known only from eventId.
        if (jr.eventId == EventId.init) {
            // 0 continues to parseInit and auto-login, 511 means an update is available, and any
            // other code shows an error dialog whose OK exits the app.
            if (jr.result == 0) {
                parseInit(jr);
            } else if (jr.result == 511)// android有新版本
            {
                try {
                    // isForce 0 gives a skippable dialog, and any other value gives the forced
                    // one; if "update" is missing, the exception is only logged and no dialog
                    // appears.
                    int isForce = jr.detail.getJSONObject("update")
                            .getInt("isForce");
                    if (isForce == 0) {
                        showDownDialog(jr);
                    } else {
                        showForceDialog(jr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                showErrorDialog(jr.resultNote);
        } else if (jr.eventId == EventId.signin) {//登录成功跳转
            if (jr.result == 0) {
                try {
                    // storelng and storelat are read with getString, so a missing key throws and
                    // skips the later reads; the catch still lets the push sync and the move to
                    // home run.
                    JSONObject detail = jr.detail;
                    //记录相关信息
                    LoginActivity.initLoginData(detail);
                    //同步图片
                    if (detail.has("storePicUrl"))
                        MyApplication.setPicUrl(detail.getString("storePicUrl"));
                    //同步经纬度
                    MyApplication.setStorelng(detail.getString("storelng"));
                    MyApplication.setStorelat(detail.getString("storelat"));
                    if (detail.has("todayFirstSign"))
                        todayFirstSign = detail.getString("todayFirstSign");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //同步pushId
                syncPushId();
                // uiName and uiPwd were filled by autoLogin before the signin request was posted.
                MyApplication.setLogin_Name(uiName);
                MyApplication.setLogin_Password(uiPwd);
                MyApplication.isLogin = true;
                startHome();
                finish();
            } else {
                //登录失败
                Toast.makeText(this, getString(R.string.tip_login_failed) + jr.resultNote, Toast.LENGTH_SHORT).show();
                MyApplication.isLogin = false;
                //跳转至登录界面
                Intent intent = new Intent(this, LoginActivity.class);
                // The extra marks for LoginActivity that it was opened after a failed automatic
                // sign-in.
                intent.putExtra("autoLoginFail", true);
                startActivity(intent);
                finish();
            }
        } else if (jr.eventId == EventId.syncPushId) {
            //已同步 开始PUSH服务
            MyApplication app = (MyApplication) getApplication();
            // The message service starts only after the server answers the push-id sync
            // successfully.
            app.startMsgService();
        }
    }

    /**
     * VecIconDomain is the shared prefix for both the vehicle picture URL and the insurance logo
     * URL. A missing required key throws and skips the remaining setters, while moreExamDetail is
     * optional.
     */
    private void parseInit(JsonResult jr) {
        try {
            JSONObject detail = jr.detail;
            JSONObject sysConfig = detail.getJSONObject("sysConfig");

            MyApplication.setVehicle_picUrl(sysConfig.getString("VecIconDomain") + sysConfig.getString("VecIconPath"));
            MyApplication.setInsuranceLogoPath(sysConfig.getString("VecIconDomain") + sysConfig.getString("InsuranceLogoPath"));
            MyApplication.setEmailMsg(jr.detail.getString("emailMsg"));
            MyApplication.setSmsMsg(jr.detail.getString("smsMsg"));
            MyApplication.setOperatorCorpId(jr.detail.getString("ztOperatorCorpId"));

            if (sysConfig.has("moreExamDetail"))
                MyApplication.setMoreExamDetail(sysConfig.getString("moreExamDetail"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so auto-login is attempted even when the config is
        // incomplete; the update dialog buttons also call parseInit to resume this path.
        autoLogin();
    }


    private void autoLogin() {
        SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
        // Auto-login is off unless the flag was stored; the name and password default to empty
        // strings.
        boolean bIsAuto = settings.getBoolean("autologin", false);

        if (bIsAuto) {
            uiName = settings.getString("autoname", "");
            uiPwd = settings.getString("autopwd", "");

            // The HUD exists only on this path and is dismissed in uiFinish.
            mProgressHUD = ProgressHUD.show(this, false, null);
            String ua = Utils.encodeParam(MyApplication.deviceName);
            String sdk = Utils.encodeParam(MyApplication.sdk);
            //登陆，事件1
            String params = PackagePostData.signin(uiName, uiPwd, ua, MyApplication.mac, MyApplication.imsi, "1.4", sdk);
            mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.signin, mJsonHandler);
            mNetWorkThread.postAuth(params);
        } else {
            //未设置自动登录
            setResult(RESULT_OK);
            // Without auto-login the splash just finishes with RESULT_OK and starts no other
            // screen.
            finish();
        }
    }

    /**
     * 同步pushId
     */
    public void syncPushId() {
        SharedPreferences settings = getSharedPreferences("nordanor.xml", MODE_PRIVATE);
        int firstOpen = settings.getInt("1.4_" + MyApplication.getLogin_Name(), 1);
        // The IMEI is used as the push id; it is saved under ActivityHelper.SP_PUSHIID and then
        // posted with the logged-in user id and 0.
        String pushId = Utils.getIMEI(SplashActivity.this);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(ActivityHelper.SP_PUSHIID, pushId);
        edit.commit();
        Log.e("test", "push regiseter-----------:" + pushId + "firstOpen =" + firstOpen);
        String param = PackagePostData.syncPushId(MyApplication.getUSER_ID(), pushId, 0);
        // 事件24：同步pushId
        mNetWorkThread = new NetWorkThread("https://gateway.example:33080/gwapi/gwapi", EventId.syncPushId, mJsonHandler);
        mNetWorkThread.postAuth(param);
    }

    /**
     * 打开主页面
     */
    private void startHome() {
        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
        // todayFirstSign stays null when the signin reply did not contain it.
        i.putExtra("todayFirstSign", todayFirstSign);
        startActivity(i);
    }

    @Override
    public void uiError(int eventId, String error) {
        // Only init and signin failures show a dialog, and its OK exits the app; a failed push-id
        // sync is ignored.
        if (eventId == EventId.init) {
            showErrorDialog("初始化失败," + error);
        } else if (eventId == EventId.signin) {
            showErrorDialog(getString(R.string.tip_login_failed) + error);
        }

    }

    @Override
    public void uiFinish(int eventId) {
        super.uiFinish(eventId);
        // mProgressHUD is set only by autoLogin, so init and sync replies reach here with it still
        // null.
        if (mProgressHUD != null)
            mProgressHUD.dismiss();
    }

    /**
     * Both buttons run parseInit, so normal startup continues whether the user skips or accepts;
     * accepting also starts the download first.
     */
    private void showDownDialog(final JsonResult jr) {
        final IAlertDialog dialog = new IAlertDialog(this);
        dialog.setTitle(getString(R.string.update_tip));
        dialog.setContent(getString(R.string.update_new_version));
        dialog.setCancelable(false);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showDownloadNotification(jr);
                parseInit(jr);
            }
        });

        dialog.setCancleButtonText(getString(R.string.skip)).setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                parseInit(jr);
            }
        });
        dialog.show();
    }

    private void showDownloadNotification(JsonResult jr) {
        try {
            JSONObject detail = jr.detail;

            // The APK is fetched from update.filePath and saved as "updata.apk", and on success
            // Utils.update receives the saved path.
            String filePath = detail.getJSONObject("update").getString("filePath");

            Log.e(TAG, "update filepath=" + filePath);

            // 启动UI界面，开始异步下载操作
            DownloadTask downloadTask = new DownloadTask(SplashActivity.this);
            downloadTask.execute(filePath, "updata" + ".apk");// 参数1为下载文件的网络路径。参数2为文件的储存名字
            downloadTask.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownSucess(String filepath) {
                    Utils.update(getApplicationContext(), filepath);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no cancel text and setCancelable(false), OK is the only way out. It is disabled after
     * the first press so a second download cannot start, and parseInit is never called, so startup
     * stops here.
     */
    public void showForceDialog(final JsonResult jr) {
        final IAlertDialog dialog = new IAlertDialog(this);
        dialog.setCancelable(false);
        dialog.setContent(getString(R.string.update_force_version));
        dialog.setCancleButtonText("");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getNavOkButton().setEnabled(false);
                showDownloadNotification(jr);
            }
        });
        dialog.show();
    }

    /**
     * The dialog hides its cancel button, so the only action is OK, which closes every activity
     * through ActivityStack.
     */
    public void showErrorDialog(String title) {
        final IAlertDialog dialog = new IAlertDialog(this);
        dialog.setContent(title);
        dialog.setCancleButtonText("");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityStack.getActivityManager().AppExit(SplashActivity.this);
            }
        });
        dialog.show();
    }
}
