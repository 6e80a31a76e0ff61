/*
 * Shows the settings screen and routes each row to its own page. onCreate shows one of two layouts
 * depending on whether this is a cloud build, hides rows according to package and region checks,
 * and wires click listeners. These listeners open pages through startPage, open a help page in a
 * browser, clear the avatar cache, or log out. The help link is assembled by buildHelpUrl from the
 * cached user, the package version, the connected device and the locale, with each value passed
 * through escapeUrlValue first. Logout sends a sign-out request whose reply or network failure
 * reaches logoutListener, which hands control to logout() on the UI thread through
 * onLogoutFinished.
 */
package com.tortavia.cling.menu.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.homepage.ReminderMainV2Activity;
import com.tortavia.cling.homepage.SleepReminderActivity;
import com.tortavia.cling.social.SportInfoSyncActivity;
import com.tortavia.cling.startup.StringResources;
import com.tortavia.cling.util.baseactivity.ClingNavigationActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.GeoUtil;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;

public class SettingMainActivity extends ClingNavigationActivity {
	
	private final static String TAG = SettingMainActivity.class.getSimpleName();
	

	// 把URL中的特殊字符替换为下划线
	private String escapeUrlValue(String name){
		// Null passes through unchanged, so a caller can get null back. Each '&', '?' and space
		// becomes '_', so a value cannot end or split a query parameter; for example "1.0 beta&x"
		// becomes "1.0_beta_x". Other characters are left as they are.
		if (name == null) {
			return name;
		}
		name = name.replace("&", "_");
		name = name.replace("?", "_");
		name = name.replace(" ", "_");
		return name;
	}

    // 生成帮助页面的URL
    private String buildHelpUrl() {
        // The cached profile must exist, since its userId fills the uid parameter. Every other
        // field falls back to a default when the device or locale lacks a value, so the result is
        // null only when the package's own info cannot be found.
        UserProfile upm = AppState.getInstance().getCachedUserInfo();
        String currentVersionCode = "0";
        String currentVersionName = "unkonw";
        PackageManager pm = getPackageManager();
        String url = null;
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            currentVersionCode = String.valueOf(pi.versionCode);
            // Example: versionName "2.3" with versionCode 41 gives "2.3_build_41".
            currentVersionName = pi.versionName + "_build_" + currentVersionCode;
            String mv = android.os.Build.MODEL;
            String osVersion = "SDK_" + android.os.Build.VERSION.SDK_INT + "_ver_"
                    + android.os.Build.VERSION.RELEASE;
            // Example: model "ABC 1", SDK 28, release "9" gives "ABC 1_SDK_28_ver_9". After
            // escapeUrlValue it becomes "ABC_1_SDK_28_ver_9".
            mv += "_" + osVersion;

            PERIPHERAL_DEVICE_INFO_CONTEXT devContext = AppState.getInstance().getDeviceInfoContext();
            String fv = "unkonw"; //固件version
            String cid = "unkonw";
            if (null != devContext) {
                if (null != devContext.softwareVersion) {
                    fv = devContext.softwareVersion;
                }
                // The device id is used for cid only when it is longer than 10 characters;
                // otherwise AppState.firmwareVersion is used if set. When there is no device
                // context at all, both fv and cid keep their defaults.
                if (null != devContext.clingId && devContext.clingId.length() > 10) {
                    cid = devContext.clingId;
                } else if (null != AppState.getInstance().firmwareVersion) {
                    cid = AppState.getInstance().firmwareVersion;
                }
            }

            String lang = Locale.getDefault().getLanguage();
            //默认是zh-cn以外都是en-us
            if (null != lang && lang.length() > 0) {
                // Only the language part of the locale is checked, so zh_CN and zh_TW both yield
                // "zh-cn", while "fr" yields "en-us".
                if (lang.equals("zh")) {
                    lang = "zh-cn";
                } else {
                    lang = "en-us";
                }
            } else {
                lang = "en-us";
            }
            //打包HTTP字符串
            currentVersionName = escapeUrlValue(currentVersionName);
            fv = escapeUrlValue(fv);
            cid = escapeUrlValue(cid);
            mv = escapeUrlValue(mv);
            lang = escapeUrlValue(lang);
            // The %d slot throws at run time unless userId is an integer type. The os parameter is
            // fixed, and the other five values are the escaped strings above.
            url = String.format("http://m.help.example/help/service?uid=%d&av=%s&fv=%s&cid=%s&mv=%s&os=android&lang=%s", upm.userId, currentVersionName, fv, cid, mv, lang);
            url = url.replace(" ", "_");
        } catch (PackageManager.NameNotFoundException e) {
            // On this failure the stack trace is printed and null is returned; the help click
            // handler checks for null before starting a browser, so the tap then does nothing.
            e.printStackTrace();
        }
        return url;
    }

	/**
	 * Left empty: this screen does no work when the network becomes ready.
	 */
	@Override
	protected void onNetworkReady() {
		
	}
	@Override
	protected void findNavigationBar() {
		// onCreate sets the title on this field right after super.onCreate, so the bar must be
		// found in activity_setting by then.
		navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_Setting_navigationbarview);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.trace(TAG);
		// The views looked up below must already be in place when super.onCreate returns, because
		// they are used straight away.
		super.onCreate(savedInstanceState);
		navigationBar.setNavTitle(R.string.Text_Setting_Navigationbar);
		View appGeneral = findViewById(R.id.Rlay_SettingMain_AppGeneral);
		View aboutApp = findViewById(R.id.Rlay_SettingMain_AboutApp);
		TextView timeLine = (TextView) findViewById(R.id.Txtv_SettingMain_TimeLineLabel);
		View bubbleSetting = findViewById(R.id.Rlay_SettingMain_BubbleSetting);
		TextView deviceLabel = (TextView) findViewById(R.id.Txtv_SettingMain_DeviceLabel);
		View smartNotification = findViewById(R.id.Rlay_SettingMain_SmartNotification);
		View deviceSetting = findViewById(R.id.Rlay_SettingMain_DeviceSetting);
		View smartReminder = findViewById(R.id.Rlay_SettingMain_SmartReminder);
		View sleepReminder = findViewById(R.id.Rlay_SettingMain_SleepReminder);
		TextView advanceLabel = (TextView) findViewById(R.id.Txtv_SettingMain_AdvanceLabel);
		View advancedSetting = findViewById(R.id.Rlay_SettingMain_AdvancedSetting);
		View privacy = findViewById(R.id.Rlay_SettingMain_Privacy);
		View password = findViewById(R.id.Rlay_SettingMain_Password);
		View Applanguage = findViewById(R.id.Rlay_SettingMain_AppLanguage);
		View userManual = findViewById(R.id.Rlay_SettingMain_UseManual);
		View appsMutual = findViewById(R.id.Rlay_SettingMain_AppsMutual);
		View Help=findViewById(R.id.Rlay_SettingMain_Help);
		View clearCache = findViewById(R.id.Rlay_SettingMain_ClearCache);
		ScrollView clingAppView = (ScrollView) findViewById(R.id.Scrv_Setting_ClingAppSetting);
		RelativeLayout cloudAppView = (RelativeLayout) findViewById(R.id.Rlay_Setting_CloudAppSetting);
		//Cloud设定界面
		View cloudAccountSecurity = findViewById(R.id.Rlay_Setting_CloudAccountSecurity);
		View cloudAppGeneral = findViewById(R.id.Rlay_Setting_CloudAppGeneral);
		View cloudMutualConnect = findViewById(R.id.Rlay_Setting_CloudMutualConnect);
		View cloudClearCache = findViewById(R.id.Rlay_Setting_CloudClearCache);
		TextView cloudLogOut = (TextView) findViewById(R.id.Txtv_Setting_CloudLogOut);
		TextView cloudClearCacheFileSize = (TextView) findViewById(R.id.Txtv_Setting_CloudClearCacheFileSize);
		//SHOW UI DEFAULT
		if(ClingCommonUtil.isCloudApp()){
			clingAppView.setVisibility(View.GONE);
			cloudAppView.setVisibility(View.VISIBLE);
		}else{
			clingAppView.setVisibility(View.VISIBLE);
			cloudAppView.setVisibility(View.GONE);
		}

		// Both region checks run when this branch runs, so the rows they hide combine. Rows hidden
		// anywhere in this method stay hidden, because nothing later makes a view visible again.
		if(!ClingCommonUtil.isPackageGeheat()){
			if(GeoUtil.isDeviceSettingsHidden()){
				deviceLabel.setVisibility(View.GONE);
				smartNotification.setVisibility(View.GONE);
				deviceSetting.setVisibility(View.GONE);
				smartReminder.setVisibility(View.GONE);
				sleepReminder.setVisibility(View.GONE);
				appsMutual.setVisibility(View.GONE);
				userManual.setVisibility(View.GONE);
				Help.setVisibility(View.GONE);
			}
			if(GeoUtil.isTimelineSettingsHidden()){
				deviceLabel.setVisibility(View.GONE);
				smartNotification.setVisibility(View.GONE);
				deviceSetting.setVisibility(View.GONE);
				smartReminder.setVisibility(View.GONE);
				sleepReminder.setVisibility(View.GONE);
				timeLine.setVisibility(View.GONE);
				//bubble消息  关闭
				bubbleSetting.setVisibility(View.GONE);
				privacy.setVisibility(View.GONE);
				password.setVisibility(View.GONE);
				userManual.setVisibility(View.GONE);
				appsMutual.setVisibility(View.GONE);
			}

		}
		// This check runs regardless of the region checks above, so for this package Help and
		// appsMutual are hidden even when no region rule applies.
		if(ClingCommonUtil.isPackageEtehealth()){
			Help.setVisibility(View.GONE);
			appsMutual.setVisibility(View.GONE);
		}
		// StringResources is reset only for the standard package on a non-OEM device; in every
		// other case it is not touched here.
		if (!ClingCommonUtil.isCustomPackage() && !ClingCommonUtil.isPackageGeheat()&& !GeoUtil.isOemDevice()) {
			StringResources.resetDefaults();
		}

        // APP设定 Start
        // app设定
		appGeneral.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startPage(SettingGeneralActivity.class);
			}
		});
        // 推送通知
		smartNotification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startPage(SettingSmartNotificationActivity.class);
			}
		});
        // 设备设定
		deviceSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startPage(DeviceSettingViewPagerActivity.class);
			}
		});
        // SmartReminder
		smartReminder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPage(ReminderMainV2Activity.class);
			}
		});
        // 隐私
		privacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(SettingPrivacyActivity.class);
			}
		});
        // 修改密码
		password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startPage(SettingPasswordActivity.class);
			}
		});
        // 应用语言
		Applanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startPage(SettingAppLanguageActivity.class);
			}
		});
        // 睡眠管理
		sleepReminder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                startPage(SleepReminderActivity.class);
			}
		});
        // 高级设定
		advancedSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(SettingAdvanceActivity.class);
			}
		});
        // 用户手册
		userManual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(SettingUserManualActivity.class);
			}
		});
        // 运动连接
		appsMutual.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes launch source index 0 in the extras. The cloud third-party row sends an
				// identical bundle, so both entry points look the same to the target page.
				Bundle b = new Bundle();
				b.putInt("Launch source index", 0);
				startPage(SportInfoSyncActivity.class, b);
			}
		});
        // 关于app
		aboutApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPage(SettingAboutActivity.class);
			}
		});
        //设置气泡
        bubbleSetting.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                startPage(SettingBubbleActivity.class);
            }
        });
        // app设定end
        // 帮助
		Help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                String url  = buildHelpUrl();
                // Null comes back only when the package info lookup failed.
                if (null != url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
			}
		});
        // 清除缓存
		clearCache.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog dialog = createAlertDialog(SettingMainActivity.this, 2, 
						getString(R.string.Text_Setting_Table_Clear_Cache),
						getString(R.string.Text_Setting_Table_Clear_Cache_Message));
				
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.String_OK),
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							// The count returned here is not used, whereas the cloud clear-cache
							// path shows it in a toast and resets the size label.
							ClingCommonUtil.clearAvatarCache(); //清除缓存
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							break;
						}
					}
				});
				dialog.show();
			}
		});

		/// start of cloud settings
        // 账号安全
		cloudAccountSecurity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                startPage(SettingAccountSecurity.class);
			}
		});
        // 应用设置
        cloudAppGeneral.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startPage(SettingGeneralActivity.class);
            }
        });
        //第三方连接
        cloudMutualConnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("Launch source index", 0);
                startPage(SportInfoSyncActivity.class, b);
            }
        });
        // 清除缓存
        long size = ClingCommonUtil.getImageCacheSize();
        if (size > 0) {
            cloudClearCacheFileSize.setText(ClingCommonUtil.formatFileSize(size));
        }
        // A final copy lets the inner OK listener reset this label after the cache is cleared.
        final TextView sizeView = cloudClearCacheFileSize;
        cloudClearCache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingMainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog
                // layout
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewPopup = inflater.inflate(
                        R.layout.view_cloud_popwindow_1, null);
                dialog = builder.create();
                dialog.setView(viewPopup, 0, 0, 0, 0);
                // The dialog is not cancelable, so it closes only through the OK or Cancel text
                // set up below.
                dialog.setCancelable(false);
                dialog.show();
                TextView title = (TextView) viewPopup
                        .findViewById(R.id.Txtv_CloudPopWindow1_Title);
                title.setText(getString(R.string.Txtv_SettingMain_ClearCacheTitle));
                TextView message = (TextView) viewPopup
                        .findViewById(R.id.Txtv_CloudPopWindow1_Content);
                message.setText(getString(R.string.Text_Setting_Table_Clear_Cache_Message));
                TextView okText = (TextView) viewPopup
                        .findViewById(R.id.TxtvCloudPopWindow1_Ok);
                TextView cancelText = (TextView) viewPopup
                        .findViewById(R.id.TxtvCloudPopWindow1_Cancel);
                okText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // clearnum is the count returned by the cache clear. For example, 3
                        // formats the numbered message with 3, while 0 or less shows the plain
                        // message instead.
                        int clearnum = ClingCommonUtil.clearAvatarCache();
                        if (clearnum > 0) {
                            showToast(String.format(getResources()
                                    .getString(R.string.Text_Cloud_ClearCache_with_Number), clearnum));
                        } else {
                            showToast(getResources().getString(R.string.Text_Cloud_ClearCache));
                        }
                        // The label is set to "0B" directly, without reading the cache size again.
                        sizeView.setText("0B");
                    }
                });
                cancelText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });
        // 退出登录
        cloudLogOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingMainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog
                // layout
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewPopup = inflater.inflate(
                        R.layout.view_cloud_popwindow_1, null);

                dialog = builder.create();
                dialog.setView(viewPopup, 0, 0, 0, 0);
                // Like the clear-cache dialog, this one can be closed only with its own OK or
                // Cancel text.
                dialog.setCancelable(false);
                dialog.show();
                TextView title = (TextView) viewPopup
                        .findViewById(R.id.Txtv_CloudPopWindow1_Title);
                title.setText(getString(R.string.Txtv_Setting_CloudLogOut));
                TextView message = (TextView) viewPopup
                        .findViewById(R.id.Txtv_CloudPopWindow1_Content);
                message.setText(getString(R.string.Text_cling_app_logout_confirm_cloud_msg));
                TextView okText = (TextView) viewPopup
                        .findViewById(R.id.TxtvCloudPopWindow1_Ok);
                TextView cancelText = (TextView) viewPopup
                        .findViewById(R.id.TxtvCloudPopWindow1_Cancel);
                // Order: close the dialog, cover the screen, commit pending minute data, send the
                // logout request; its reply (or failure) calls logout() through onLogoutFinished.
                okText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        addOverlayView();
                        // The minute-data commit is skipped when the service is null; the sign-out
                        // still proceeds.
                        if (null != communicatorService) {
                            communicatorService.commitAllMinData(10);
                        }
                        if (null != networkRequester) {
                            networkRequester.signOut(logoutListener);
                        } else {
                            // Without a network requester there is no reply to wait for, so the
                            // local logout runs at once.
                            logout();
                        }
                    }
                });

                cancelText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
		///end of cloud settings
	}

	/**
	 * Listener for the sign-out request. Both a parsed reply and a network failure end the
	 * session, but only for requests whose URL starts with the server base plus "auth/logout"; any
	 * other request sent with it is ignored.
	 */
	ResponseListener logoutListener=new ResponseListener() {

		@Override
		public void onFileDownloadResponse(UploadRequest request,
				Object downloadedFilePath) {
		}

		@Override
		public boolean onResponse(UploadRequest request,HashMap<String, Object> jsonObject) {
            // 不同网络请求做状态处理
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/logout")) {
                onLogoutFinished();
            }
			// Always returns true, including for URLs it ignores.
			return true;
		}
		

		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}

		@Override
		public void onNetworkFailed(UploadRequest request, Object caughtException) {
            if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "auth/logout")) {
                onLogoutFinished();
            }
		}

		@Override
		public void onResponse(UploadRequest request, String response) {
		}

	};

	/** Ends the local session once the server has answered the logout; replies come on the network thread. */
	private void onLogoutFinished() {
		// runOnUiThread runs logout() at once if already on the UI thread; otherwise it posts
		// logout() there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logout();
			}
		});
	}

	@Override
	protected void setActivityContentLayout() {
		// This layout must contain every id that onCreate looks up, including both the app layout
		// and the cloud layout, since each result is dereferenced directly.
		setContentView(R.layout.activity_setting);
	}
}
