/*
 * Lets the signed-in user change the password. onCreate fills the account label from the default
 * stored user. The save button reads the three inputs, checks them with
 * ClingCommonUtil.validatePassword and, if they pass, shows a waiting dialog and sends
 * modifyPassword; the forget button opens the reset page instead. networkListener handles a reply
 * whose URL starts with the server base plus "user/resetPassword": it closes the dialog, shows a
 * toast for success or for one of five known error codes, and after success closes the page two
 * seconds later.
 */
package com.tortavia.cling.menu.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.startup.StringResources;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.model.AccountInfo;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.UserLoginDb;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPasswordActivity extends ClingNavigationActivity {
	/**
	 * Layout Item
	 */
	private TextView accountTitleText;
	private TextView accountText;
	private EditText oldPasswordInput,newPasswordInput,confirmPasswordInput;
	private Button forgetPasswordButton,savePasswordButton;
	/**
	 * 旧密码，新密码，确认密码
	 */
	private String oldPassword,newPassword,confirmPassword;
	@Override
	protected void findNavigationBar() {
		super.findNavigationBar();
		// Assigned after the base lookup, so this screen's bar replaces whatever the base call
		// found.
		navigationBar = (NavigationBarView)findViewById(R.id.nvb_setting_password);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 导航栏
		 */
		navigationBar.setNavTitle(R.string.setting_password_title);
		this.accountTitleText = (TextView)findViewById(R.id.set_password_tv_account_title);
		accountTitleText.setText(getResources().getString(StringResources.accountRes));
		this.accountText = (TextView)findViewById(R.id.set_password_tv_account);
		/**
		 * 三个输入框
		 */
		this.oldPasswordInput = (EditText)findViewById(R.id.set_password_et_old_pas);
		this.newPasswordInput = (EditText)findViewById(R.id.set_password_et_new_pass);
		this.confirmPasswordInput = (EditText)findViewById(R.id.set_password_et_new_pass_again);
		/**
		 * 两个按钮
		 */
		this.forgetPasswordButton = (Button)findViewById(R.id.btn_forget_password);
		this.savePasswordButton = (Button)findViewById(R.id.btn_save_password);
		// account must be non-null, because its username is shown right away and its userId and
		// username are used on save.
		final AccountInfo account = UserLoginDb.getDefaultUser();
		final UserProfile upm = AppState.getInstance().getCachedUserInfo();
		accountText.setText(account.username);
		/**
		 * 按钮事件
		 */
		forgetPasswordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPage(ResetPasswordActivity.class);
			}
		});
		
		savePasswordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oldPassword = oldPasswordInput.getText().toString();
				newPassword = newPasswordInput.getText().toString();
				confirmPassword = confirmPasswordInput.getText().toString();					
				LogUtil.debug(simpleClassName, "upm.mIsSignUpByEmail is " + upm.emailVerified);
				// For this package, writing true into upm forces the flag passed to
				// validatePassword to 1.
				if (ClingCommonUtil.isPackageEtehealth()) {
					upm.emailVerified = true;
				}
				// When validation returns false, no request is sent and no waiting dialog appears.
				if(ClingCommonUtil.validatePassword(SettingPasswordActivity.this,oldPassword, newPassword, confirmPassword, account.username, upm.emailVerified?1:0,true)){
					showDefaultWaitingDialog();
					networkRequester.modifyPassword(account.userId,oldPassword, newPassword, networkListener);
				}
			}
		});
		
	}
	@Override
	protected void setActivityContentLayout() {
		super.setActivityContentLayout();
		setContentView(R.layout.activity_setting_password);
	}

	/**
	 * ResponseListener
	 */
	private ResponseListener networkListener = new ResponseListener() {

		@Override
		public void onFileDownloadResponse(UploadRequest request,
				Object downloadedFilePath) {
		}
		/**
		 * 当请求失败时的处理
		 */
		@Override
		public void onNetworkFailed(UploadRequest request, Object statusObject) {
			// Shows a toast for the failure object; showNetworkError also closes the waiting dialog.
			showNetworkError(statusObject);
		}
		/**
		 * 当发送修改密码请求成功时
		 */
		@Override
		public void onResponse(UploadRequest request, String response) {
			// A reply to any other URL is ignored, and the waiting dialog is left open.
			if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "user/resetPassword")){
				
				dismissWaitingDialog();
				String status_code;
				try {
					JSONObject json_info = new JSONObject(response);
					status_code = json_info.getString("status_code");
					// Status "200" shows a success toast and closes the page after 2000 ms. Any
					// code not listed here, such as "500", shows no toast.
					if(status_code.equals("200")){
						showToast(R.string.update_password_success);
						final Timer timer = new Timer();
						TimerTask mTimerTask = new TimerTask() {
							@Override
							public void run() {
								// This runs on the Timer's own thread. Cancelling the timer after
								// its single run lets that thread end.
								finishActivity();;
								timer.cancel();
							}
						};
						timer.schedule(mTimerTask, 2000);
					}else if(status_code.equals("3003")){
						showToast(R.string.error_3003);
					}else if(status_code.equals("6015")){
						showToast(R.string.error_6015);
					}else if(status_code.equals("4025")){
						showToast(R.string.error_4025);
					}else if(status_code.equals("4029")){
						showToast(R.string.error_4029);
					}else if(status_code.equals("4028")){
						showToast(R.string.error_4028);
					}
				} catch (JSONException e) {
					// A reply that is not JSON or lacks status_code only prints the stack trace;
					// the waiting dialog has already been dismissed.
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean onResponse(UploadRequest request,
				HashMap<String, Object> jsonObject) {
			return false;
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}
	};
}
