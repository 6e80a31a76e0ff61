/*
 * Drives a firmware upgrade of a connected BLE peripheral. It shows the pending version and notes,
 * and fetches update info from the server when none is cached in AppState. On request it loads the
 * image from a bundled raw resource or a download, checks its two-byte CRC trailer and hands it to
 * ClingCommunicatorService. The service callback installed in onCommServiceReady reports progress,
 * completion, failure, disconnects and re-registration. These drive the progress window, a stall
 * check 15 seconds after progress reaches 1.0, resume-or-resend after reconnects up to retryLimit,
 * and a format-then-resend path when device memory is full. The fields progress, upgrading and
 * firmwareData tie these paths together, and a static screen-dim wake lock is acquired when
 * loading starts and released on the error, teardown and back paths.
 */
package com.tortavia.cling.menu.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.FirmwareUpdateInfo;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.FileDownloader;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Screen for upgrading the peripheral's firmware; relies on the base activity for dialogs, toasts
 * and service binding, and on inherited fields it uses (communicatorService, gattConnected,
 * networkRequester, navigationBar).
 */
public class UpgradeFMWareActivity extends ClingBleBaseActivity {
	
	private static final String TAG = UpgradeFMWareActivity.class.getSimpleName();
	private TextView nameView;
	private TextView newVersionCodeView;
	private TextView newVersionContentView;
	private TextView upgradeNowView;
	private RelativeLayout upgradeMaskLayout;
	private RelativeLayout upgradeWindowLayout;
	private TextView upgradeWindowIndexView;
	private ProgressBar upgradeProgressBar;
	private String firmwareVersion = null;
	private String firmwareUrl = null;
	/**
	 * Number of registration-end callbacks below 100% after which the upgrade is declared failed;
	 * see onPerformRegistrationEnd.
	 */
	private final int retryLimit = 3;
	/**
	 * Counts registration-end callbacks since the user last started an upgrade; each start resets
	 * it to 0.
	 */
	private int disconnectCount = 0;
	/**
	 * Static so it outlives this activity instance; it is not reference-counted, so one release
	 * frees it however many times it was acquired.
	 */
	private static PowerManager.WakeLock wakeLock;

	/**
	 * Whole image as read, CRC trailer included; kept after sending so it can be resent after a
	 * reconnect or a disk format, and cleared by hideProgressView.
	 */
	private byte[] firmwareData = null;
	/**
	 * True from a successful send until hideProgressView; gates completion handling, the stall
	 * check and back navigation.
	 */
	private boolean upgrading = false;
	/**
	 * Progress value last written to the log, used only to throttle progress logging.
	 */
	private double lastProgress = 0.0;
	/**
	 * Latest transfer progress as a fraction from 0 to 1, set by the service callback.
	 */
	private double progress = 0.0;
	private Handler handler = null;
	/**
	 * Wait after progress reaches 1.0 before an upgrade still marked running is treated as
	 * stalled.
	 */
	private long progressCheckDelayMs = 15000;
	/**
	 * Set while a stall check is scheduled so repeated 1.0 callbacks schedule only one.
	 */
	private boolean checkingProgress = false;

	private ClingCommunicatorService communicator = null;
	/**
	 * Set before formatting the device disk; the next onDeviceInfoAvailable uses it to know the
	 * firmware must be resent.
	 */
	private boolean formatRequested = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LogUtil.enableTag(TAG);
		dbgToast("upgrade to "+ AppState.getInstance().bundledFirmwareVersion);
		handler = new Handler();

		// Uses update info cached by an earlier request; when absent, onResume asks the server for
		// it.
		if(AppState.getInstance().firmwareUpdate!=null) {
			firmwareVersion = AppState.getInstance().firmwareUpdate.version;
			firmwareUrl = AppState.getInstance().firmwareUpdate.url;
		}
		
		if(AppState.getInstance().bound) {
			StartBleService();
		}
		
		// Views must be bound before initViews fills them.
		bindViews();
		
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindClingCommService();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Falls back to the app-wide service until onCommServiceReady supplies one.
		if(communicator == null) {
			communicator = AppState.getInstance().communicatorService;
		}
		
		this.bindClingCommService();
		// request the update info only when none is cached
		if(networkRequester != null){
			if( AppState.getInstance().firmwareUpdate == null){
				LogUtil.info(TAG, "UpgradeFMWareActivity ClingData.getInstance().mCfim == null is in");
				int requestLang = ClingSharedPreferenceUtil.getInstance().getAppLanguage();
				networkRequester.getLatestVersionByLang(requestLang, updateCallback);
			}
		}
	}

	/**
	 * Converts a 0–1 fraction to a percentage on the UI thread; e.g. 0.5 sets the bar to 50 and
	 * formats the text, while anything from 0.9992 up shows the fixed text 100%.
	 */
	private void updateProgress(final double progressVal) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				float percentage = (float)(progressVal*100.0f);
				if (upgradeProgressBar != null) {
					upgradeProgressBar.setProgress((int)percentage );
				}
				if (upgradeWindowIndexView != null) {
					if(progressVal<0.9992){
						String format = getString(R.string.Text_device_upgrade_progress_format);
						upgradeWindowIndexView.setText(String.format(format, percentage));
					}else{
						upgradeWindowIndexView.setText("100%");
					}
				}
			}
		});
	}
	
	/**
	 * Resets the progress display and counters, stops any BLE scan and, when connected, starts
	 * sending the first length bytes. Return 0 opens the progress window and sets upgrading; 3
	 * offers a disk format; other codes, a null communicator or no connection leave the screen as
	 * is.
	 */
	private void sendFirmware(final byte[] data, final int length) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress = 0;
				lastProgress = 0;
				upgradeProgressBar.setProgress(0);
				String format = getString(R.string.Text_device_upgrade_progress_format);
				upgradeWindowIndexView.setText(String.format(format, ((double) 0)));
				if(communicator!=null){
					communicator.stopLeScanDevice();
					if (communicator.isBleConnected()) {
						int ret = communicator.updatePeripheralFirmware(data,length);
						if (ret == 0) {
							upgradeMaskLayout.setVisibility(View.VISIBLE);
							upgradeWindowLayout.setVisibility(View.VISIBLE);
							upgrading = true;
						}else if(3 == ret){
							// the device memory is full
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!isFinishing()) {
										AlertDialog dialog = createAlertDialog(UpgradeFMWareActivity.this, 2, getString(R.string.TEXT_WARNING),getString(R.string.Text_DeviceDetail_Upgrade_device_memory_full_warning));
										dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												switch (which) {
												case AlertDialog.BUTTON_POSITIVE:
													if(communicator != null) {
														// The flag is set before formatDisk so the
														// device-info callback following loadDeviceInfo
														// resends the image still held in firmwareData.
														formatRequested = true;
														showDefaultWaitingDialog();
														communicator.formatDisk();
														communicator.loadDeviceInfo();
													}
													break;
												default:
													break;
												}
											}
										});
										dialog.show();
									}
								}
							});
						}
					}
				}

			}
		});
	}

	
	/**
	 * Loads the image off the UI thread, verifies it and sends it. With redownload true and
	 * bundled firmware enabled, it picks the raw resource matching AppState's bundled version;
	 * otherwise it opens a stream on firmwareUrl. The wake lock and waiting dialog are taken
	 * before the thread starts and released on the error paths.
	 */
	private void startUpgradeFirmware(final boolean redownload) {
		if (communicator != null) {
			acquireWakeLock();
			this.showDefaultWaitingDialog();
			new Thread() {
				@Override
				public void run() {
					InputStream is = null;
					try {
						FileDownloader fileDownloader = new FileDownloader();
						if(GeoUtil.useBundledFirmware() && redownload){
							//local
							LogUtil.info(TAG, "小于1.204 upgrade filestream");
							// Exact float comparison against the bundled version; a version with
							// no matching resource leaves the stream null, which ends the attempt
							// below.
							if(AppState.getInstance().bundledFirmwareVersion == 1.204F){
								is = getResources().openRawResource(R.raw.cling_peak_1_204);
							}
							
							if(AppState.getInstance().bundledFirmwareVersion == 1.295F){
								is = getResources().openRawResource(R.raw.cling_peak_1_295);
							}
							
							if(AppState.getInstance().bundledFirmwareVersion == 1.296F){
								is = getResources().openRawResource(R.raw.cling_peak_1_296);
							}
						}else{
							//cloud
							LogUtil.info(TAG, "204及以上 upgrade filestream mstrFirmwareUrl is "+ UpgradeFMWareActivity.this.firmwareUrl);
							is = fileDownloader.openStream(UpgradeFMWareActivity.this.firmwareUrl);
						}

						// No stream means nothing to send, so the dialog and wake lock are undone.
						if( is == null) {
							dismissWaitingDialog();
							releaseWakeLock();
							return;
						}
						try {
							firmwareData = fileDownloader.readBytes(is);
						} finally {
							// Closes the stream even when reading throws; that IOException then
							// reaches the handlers below.
							is.close();
						}
						if(firmwareData == null) {
							return;
						}
						dismissWaitingDialog();
						LogUtil.info(TAG, String.format("downlaod firmware: %d, crc: %x %x", firmwareData.length, firmwareData[firmwareData.length - 1], firmwareData[firmwareData.length - 2]));
						// the last two bytes of the file hold its CRC, low byte first
						int crc = ((firmwareData[firmwareData.length - 1] & 0xff) << 8)
								| (firmwareData[firmwareData.length - 2] & 0xff);
						// E.g. trailing bytes 0x34 then 0x12 give crc 0x1234; the mask keeps the
						// value to 16 bits.
						crc = crc & 0xffff;
						// Computed over every byte except the two-byte trailer, passing 0xffff,
						// and compared with the stored value.
						int gotcrc = ClingCommonUtil.computeCrc(firmwareData, firmwareData.length - 2, 0xffff);
						LogUtil.info(TAG, String.format("gotcrc: 0x%x, file crc: 0x%x", gotcrc, crc));
						if(gotcrc == crc) {
							// The full array is passed but the length excludes the trailer, so
							// only the image proper is sent.
							UpgradeFMWareActivity.this.sendFirmware(firmwareData,firmwareData.length - 2);
						}
						else {
							LogUtil.warn(TAG, String.format("Check crc ERROR: gotcrc: 0x%x, file crc: 0x%x", gotcrc, crc));
							showToast(R.string.Text_device_upgrade_download_file_failed);
							releaseWakeLock();
						}
					}
					catch (MalformedURLException e) {
						dismissWaitingDialog();
						releaseWakeLock();
						showNetworkError(e);
						e.printStackTrace();
					}
					catch (SocketException e) {
						dismissWaitingDialog();
						releaseWakeLock();
						showNetworkError(e);
						e.printStackTrace();
					}
					catch (UnknownHostException e) {
						dismissWaitingDialog();
						releaseWakeLock();
						showNetworkError(e);
						e.printStackTrace();
					}
					catch (IOException e) {
						dismissWaitingDialog();
						releaseWakeLock();
						showToast(R.string.Text_device_upgrade_download_file_failed);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	
	/**
	 * Guards the start of an upgrade: it needs a communicator, no ephemeris download in progress
	 * and a registered device. Battery above 15 starts at once; 15 or below asks for confirmation
	 * first. Each start resets disconnectCount.
	 */
	private View.OnClickListener upgradeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (communicator == null) {
				showToast(R.string.Text_upgrade_when_cling_not_connected);
				return;
			}
			if(communicator.isEphemerisDownloadingNow()) {
				showToast(R.string.Txtv_DeviceConnectMainPage_Gps_Ephermeris_Downloading);
				return;
			}
			PERIPHERAL_DEVICE_INFO_CONTEXT device = communicator.getmRegDeviceInfo();
			if (device == null) {
				AlertDialog dialog = createAlertDialog(UpgradeFMWareActivity.this, 1, getString(R.string.Txtv_Social_CheckMain_PopTitle),getString(R.string.Text_upgrade_when_cling_not_connected));
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case AlertDialog.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
				dialog.show();
			}else {
				// E.g. battery 16 starts directly, while 15 shows the warning and starts only when
				// OK is pressed.
				if (device.batteryLevel > 15) {
					disconnectCount = 0;
					LogUtil.info(TAG, "startUpgradeFirmware(), mnFirmwareUpgradeDisconnectCnt="+disconnectCount);
					startUpgradeFirmware(false);
				}
				else {
					AlertDialog dialog = createAlertDialog(UpgradeFMWareActivity.this, 2, 
							getString(R.string.Text_DeviceDetail_Upgrade_device_battery_warning_title),getString(R.string.Text_DeviceDetail_Upgrade_device_battery_warning));
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case AlertDialog.BUTTON_POSITIVE:
								disconnectCount = 0;
								LogUtil.info(TAG, "startUpgradeFirmware(), mnFirmwareUpgradeDisconnectCnt="+disconnectCount);
								startUpgradeFirmware(false);
								break;
							default:
								break;
							}
						}
					});
					dialog.show();
				}
			}
		}
	};
	
	/**
	 * Caches the view references used by initViews and the progress callbacks.
	 */
	private void bindViews()
	{
		nameView = (TextView) findViewById(R.id.Txtv_UpgradeFmWare_Name);
		newVersionCodeView = (TextView) findViewById(R.id.Txtv_UpgradeFmWare_NewVersionCode);
		newVersionContentView = (TextView) findViewById(R.id.Txtv_UpgradeFmWare_NewVersionContent);
		upgradeNowView = (TextView) findViewById(R.id.Txtv_UpgradeFmWare_UpgradeNow);
		
		upgradeMaskLayout = (RelativeLayout) findViewById(R.id.Rlay_UpgradeFmWare_UpgradeMask);
		upgradeWindowLayout = (RelativeLayout) findViewById(R.id.Rlay_UpgradeFmWare_UpgradeWindow);
		upgradeWindowIndexView = (TextView) findViewById(R.id.Txtv_UpgradeFmWare_UpgradeWindowIndex);
		upgradeProgressBar = (ProgressBar) findViewById(R.id.PBar_UpgradeFmWare_UpgradeWindowProgress);
	}
	
	/**
	 * Fills the header from the device name and user suffix, and the version and notes from cached
	 * update info; the server callback later overwrites them when it fetches new info.
	 */
	private void initViews()
	{
		navigationBar.setNavTitle(R.string.Text_Device_Upgrade_Title);
		String suffixTxt = ClingSharedPreferenceUtil.getInstance().getUserIdSuffix();
		String deviceName = GeoUtil.getDeviceName();
		nameView.setText(deviceName + " " + suffixTxt);

		if (firmwareVersion != null) {
			newVersionCodeView.setText(firmwareVersion + " - 新版本功能：");
		}

		if (AppState.getInstance().firmwareUpdate != null && AppState.getInstance().firmwareUpdate.description != null) {
			newVersionContentView.setText(AppState.getInstance().firmwareUpdate.description);
		}
		
		upgradeNowView.setOnClickListener(upgradeClickListener);
		
		// swallow clicks so the views under the mask cannot be reached
		upgradeMaskLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Called once the communication service is bound: adopts it, offers the bundled firmware when
	 * the device reports an older version, and installs the callback that drives the upgrade.
	 */
	@Override
	protected void onCommServiceReady() {
		LogUtil.info(TAG, "onBleServiceConnected is in");

		if(communicatorService != null) {
			communicator = communicatorService;

            if (communicator.getmRegDeviceInfo() != null && communicator.getmRegDeviceInfo().softwareVersion!= null) {
                // Versions compare as floats; e.g. a device at 1.2 against a bundled 1.204 is
                // lower and shows the dialog.
                if(Float.parseFloat(communicator.getmRegDeviceInfo().softwareVersion) < AppState.getInstance().bundledFirmwareVersion){
                    showLowVersionDialog();
                }
            }

			communicator.SetCommCallback(new ClingCommunicatorService.CommunicatorCallback() {
				
				@Override
				public void onDataReset() {
				}

				@Override
				public void onProgressChanged(final double val) {
					progress = val;
					// Logs only when progress has moved more than 0.001 since the last logged
					// value; e.g. 0.5005 after 0.5 is not logged.
					if(progress-lastProgress > 0.001) {
						LogUtil.info(TAG, "progress: " + val);
						lastProgress = val;
					}
					updateProgress(val);
					if (val >= 1.0 && checkingProgress == false) {
						checkingProgress = true;
						// if the upgrade has not finished after the delay, drop the connection and report a failure
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								LogUtil.info(TAG, "Firmware check: start checking upgrading...");
								// upgrading is still true here only if no completion or failure
								// has reset it through hideProgressView.
								if (upgrading == true && upgradeProgressBar != null) {
									LogUtil.info(TAG, "Firmware check: start checking ble connection...");
									if (communicator != null) {
										LogUtil.info(TAG, "Firmware check: disconnect ble connection...");
										UpgradeFMWareActivity.this.runOnUiThread(disconnectRunnable);
										onFirmwareUpgradeFailed(3000);
									}
								}
								// Cleared after each check so a later 1.0 report can schedule
								// another.
								checkingProgress = false;
							}
						}, progressCheckDelayMs);
					}
				}

				@Override
				public void onFirmwareUpgradeFailed(int reason) {
					LogUtil.info(TAG, "onFirmwareUpgradeFailed(%d) entered.", reason);
					hideProgressView();
					showToast(R.string.Text_device_upgrade_failed);
				}

				@Override
				public void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo) {
					LogUtil.info(TAG, "onDeviceInfoAvailable is in");
					LogUtil.info(TAG, "onDeviceInfoAvailable deviceinfo.softwareVersion is "+deviceInfo.softwareVersion);
					// Only a device-info report that follows a requested disk format restarts the
					// transfer; other reports are ignored.
					if (formatRequested) {
						formatRequested = false;
						dismissWaitingDialog();
						if (firmwareData != null && firmwareData.length > 2) {
							UpgradeFMWareActivity.this.sendFirmware(firmwareData, firmwareData.length - 2);
						}
					}

				}

				@Override
				public void onMinuteData(MinuteData minuteData) {
				}

				@Override
				public void onConnectionChanged(boolean connected, boolean connecting) {
				}

				@Override
				public void onDeviceDisconnected() {
					LogUtil.info(TAG, "onDeviceDisconnected entered.");
					if(upgradeProgressBar!=null) {
						LogUtil.info(TAG, "onDeviceDisconnected progress bar exists.");
						// A disconnect counts as a failure only mid-transfer; e.g. 0.0003 (barely
						// started) or 1.0 (all sent) is not reported.
						if(progress>0.0005 && progress<1.0) {
							onFirmwareUpgradeFailed(8);
						}
					}
				}

				@Override
				public void onStateChanged(boolean connected, boolean synchronizing) {
				}

				@Override
				public void onDeviceReset() {
				}

				@Override
				public void onSyncStarted() {
				}

				@Override
				public void onFirmwareUpgradeComplete() {
					LogUtil.info(TAG, "onFirmwareUpgradeComplete() is in");
					// Ignored unless this screen started the transfer.
					if (upgrading == true) {
						showToast(R.string.Text_cling_registration_when_upgrading_done);
						hideProgressView();
						cancelAndFinish();
					}
				}

				@Override
				public void onSyncFinished() {
				}

				@Override
				public void onBatteryLow() {
				}

				@Override
				public void onDeviceConnected() {
				}

				@Override
				public void onPerformRegistrationEnd() {
					// Each registration end counts toward retryLimit.
					++disconnectCount;
					LogUtil.info(TAG, "onPerformRegistrationEnd(), mnFirmwareUpgradeDisconnectCnt="+disconnectCount);
					if(firmwareData!=null && firmwareData.length>2 )
					{
						LogUtil.info(TAG, "onPerformRegistrationEnd(), firmware ready");
						if(upgradeProgressBar!=null)
						{
							LogUtil.info(TAG, "onPerformRegistrationEnd(), progress bar ready");
							// With all data sent, the service gets the firmware parameters and
							// state 6; a non-zero return from setFirmwareParams stops here.
							if(progress>=0.9999)
							{
								LogUtil.info(TAG, "onPerformRegistrationEnd(), progress is 100");
								int ret = communicator.setFirmwareParams( firmwareData, firmwareData.length - 2);
								if (ret != 0) {
									return;
								}
								communicator.setFirmwareUpgradeState(6);
							} else
							{
								LogUtil.info(TAG, "onPerformRegistrationEnd(), progress < 100");
								// E.g. the third registration end below 100% gives disconnectCount
								// 3 and fails the upgrade.
								if(disconnectCount >= retryLimit ){
									onFirmwareUpgradeFailed(8);
								} else
								{
									// Where GeoUtil allows it, the service is given the image
									// again and put in state 1; otherwise the whole image is sent
									// again from the start.
									if(GeoUtil.isResetUpgradeSupported()){
										int ret = communicator.setFirmwareParams( firmwareData, firmwareData.length - 2);
										if (ret != 0) {
											return;
										}
										communicator.setFirmwareUpgradeState(1);
									}else{
										UpgradeFMWareActivity.this.sendFirmware(firmwareData,firmwareData.length-2);
									}
								}
							}
						}else {
							LogUtil.info(TAG, "onPerformRegistrationEnd(), progress bar not ready");
						}						
					} else {
						LogUtil.info(TAG, "onPerformRegistrationEnd(), firmware not ready");
					}
				}
				
			});
		}	
	}


	
	/**
	 * Clears the upgrade state and buffered image, hides the window, and releases and drops the
	 * static wake lock on the UI thread; any exception is caught and logged.
	 */
	private void hideProgressView() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try {
					LogUtil.info(TAG, "hideProgressView() entered.");
					firmwareData = null;
					progress = 0;
					lastProgress = 0;
					upgrading = false;
					upgradeMaskLayout.setVisibility(View.GONE);
					upgradeWindowLayout.setVisibility(View.GONE);
					if(wakeLock != null) {
						wakeLock.release();
						wakeLock = null;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Disconnects only while the inherited GATT flag says connected, and clears it, so running
	 * this twice disconnects once.
	 */
	private Runnable disconnectRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(gattConnected==true && communicator!=null ) {
				communicator.disconnectBleDevice();
				gattConnected = false;
			}
		}
	};
	
	/**
	 * Creates the lock on first use; as it is not reference-counted, acquiring again while held
	 * adds nothing.
	 */
	private void acquireWakeLock() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "EXAMPLE-APP:FirmwareUpgradeWakelockTag" /* tag */);
				wakeLock.setReferenceCounted(false);
			}

			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases but keeps the object so acquireWakeLock can reuse it; hideProgressView instead sets
	 * it to null.
	 */
	private void releaseWakeLock() {
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the map form of onResponse acts; the other callbacks ignore their input, so a failed
	 * request leaves the cached info and views unchanged.
	 */
	private ResponseListener updateCallback = new ResponseListener() {
		
		@Override
		public void onFileDownloadResponse(UploadRequest request, Object result) {
		}
		
		@Override
		public void onNetworkFailed(final UploadRequest request, Object errorInfo) {
		}
		
		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}
		
		@Override
		public void onResponse(UploadRequest request, String result) {
		}
		
		@Override
		public boolean onResponse(UploadRequest request, HashMap<String, Object> map) {
			// Requests are told apart by URL prefix under the server base URL.
			if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/updatecling?")){
				LogUtil.info(TAG, "file/updatecling map is " + map.toString());
				Map<String, Object> deviceInfo = (Map<String, Object>) map.get("data");

				if (deviceInfo != null) {
					final FirmwareUpdateInfo info = new FirmwareUpdateInfo(deviceInfo);
					firmwareVersion = info.version;
					firmwareUrl = info.url;
					
					LogUtil.info(TAG, String.format("got update info: " + info.toString()));
					
					// Caching the info in AppState stops onResume from requesting it again.
					AppState.getInstance().firmwareUpdate = info;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (firmwareVersion != null) {
								newVersionCodeView.setText(firmwareVersion + " - 新版本功能：");
							}
							if (info.description != null) {
								newVersionContentView.setText(info.description);
							}
						}
					});
				}
			} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl + "file/getface?"))
			{
				LogUtil.info(TAG, "file/getface map is " + map.toString());
				
			}
			// Returns true for every map response, matched or not.
			return true;
		}
	};

	/**
	 * Base-class hook supplying this screen's layout.
	 */
	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_upgradefmware);
	}

	/**
	 * Base-class hook locating the navigation bar that initViews titles.
	 */
	@Override
	protected void findNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.Nbar_UpgradeFmWare_Navigationbar);
	}

	/**
	 * Back is refused while a transfer is below 99.99%, e.g. at 0.6. Otherwise, if a transfer was
	 * running, auto-connect is stopped and the device disconnected; then the wake lock is released
	 * and the screen closes.
	 */
	@Override
	protected void goBack() {
		if (upgrading == true && progress < 0.9999) {
			this.showToast(R.string.Text_device_upgrade_in_progress);
			navigationBar.setBackPressBlocked(true);
		}
		else {
			if(upgrading && communicator!=null ) {
				communicator.stopAutoConnecting();
				communicator.disconnectBleDevice();
			}
			releaseWakeLock();
			cancelAndFinish();
		}
	}
	
	/**
	 * Offers the bundled firmware to an older device. It is only called from onCommServiceReady
	 * after communicator is set, so the OK handler uses it directly. OK calls
	 * startUpgradeFirmware(true) unless an ephemeris download is running, in which case the screen
	 * closes instead.
	 */
	private void showLowVersionDialog() {

		AlertDialog dialog = createAlertDialog(UpgradeFMWareActivity.this, 1, "提醒","您的手表固件低于1.204，请先升级到1.204，\n升级成功后退出APP，再做进一步升级");
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.String_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case AlertDialog.BUTTON_NEGATIVE:
						if(communicator.isEphemerisDownloadingNow()) {
							showToast(R.string.Txtv_Cloud_UpgradeFMWare_Gps_Ephermeris_Downloading);
							cancelAndFinish();
							break;
						}
						startUpgradeFirmware(true);
						break;
					default:
						break;
				}
			}
		});
		dialog.show();

	}
}
