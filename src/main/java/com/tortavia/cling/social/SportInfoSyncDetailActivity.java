/*
 * Shows the detail page for the index passed as sync2what. It inflates the layout at that index
 * into a container and titles the bar from the list page's title array. Only index 0 has a layout,
 * and for it the help text and the barcode are bound. The barcode comes from the MacUrlStore
 * record for the connected device: it is decoded from the stored file if there is one, else
 * generated from the qrcode text, and tapping it opens a preview.
 */
package com.tortavia.cling.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.WechatQrCode;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.barcode.BarcodeUtil;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.MacUrlStore;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;

/**
 * @ingroup Setting
 */

public class SportInfoSyncDetailActivity extends ClingFinalBaseActivity
{
	private static final String TAG = SportInfoSyncDetailActivity.class.getSimpleName();

	/**
	 * Indexed by the sync target; with one entry, any index other than 0 throws in showDetail.
	 */
	private static final int[] layoutIds = {
			R.layout.view_social_sportinfosync_wechat
			};

	private LayoutInflater inflater = null;
	private View detailView = null;
	private String[] titles = null;
	private int syncTarget = 0;
	private RelativeLayout detailContainer = null;
	private TextView needHelpView = null;

	private TextView cloudNameView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.trace(TAG);
		this.inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titles = this.getResources().getStringArray(R.array.StringArray_SportInfoSync_TitleList);
		Intent launchIntent = this.getIntent();
		if (null != launchIntent)
		{
			Bundle bundle = launchIntent.getExtras();
			if (null != bundle)
			{
				// A bundle without the key yields 0; with no extras nothing is inflated and the
				// page stays empty.
				this.syncTarget = bundle.getInt("sync2what");
				LogUtil.debug(TAG, "mnSyncTarget is " + this.syncTarget);

				this.showDetail(this.syncTarget);
			}
		}
	}

	private void showDetail(int index)
	{
		LogUtil.debug(TAG, "setDetailbyIndex is in");
		this.navigationBarView.setNavTitle(this.titles[index]);
		// Inflated with no parent, so the layout root's own layout parameters are not applied when
		// it is added to the container.
		this.detailView = this.inflater.inflate(
				SportInfoSyncDetailActivity.layoutIds[index], null);
		this.detailContainer = (RelativeLayout)this
				.findViewById(R.id.Rlay_SportInfoSync_DetailContainer);
		// The view is added to the activity before binding, so bindBarcode can find the barcode
		// image through the activity.
		this.detailContainer.addView(this.detailView);
		// Must precede bindBarcode, which uses needHelpView and cloudNameView set here.
		this.bindViews(index);

		// index 0 is the WeChat barcode page
		switch (index)
		{
		case 0:

			this.bindBarcode();
			break;
		default:
			break;
		}
	}

	private void bindViews(int index)
	{
		switch (index)
		{
		case 0:
			this.needHelpView = (TextView)this.detailView
					.findViewById(R.id.Txtv_SportInfoSyncDetail_WechatNeedHelp);
			this.cloudNameView = (TextView)this.detailView
					.findViewById(R.id.Txtv_SportInfoSyncDetail_ClingName);
			break;

		default:
			break;
		}
	}

	private void bindBarcode()
	{

		if (ClingCommonUtil.isCloudPackage())
		{
			this.cloudNameView.setText(R.string.Txtv_SportInfoSyncDetail_CloudName);
		}

		this.needHelpView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Uri uri = Uri.parse("http://m.app-vendor.example/wechat/android");
				Intent scanIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(scanIntent);
			}
		});

		RecyclingImageView barcodeView = (RecyclingImageView)this
				.findViewById(R.id.Imgv_SportInfoSyncDetail_WechatMacUrl_Barcode);

		final String mac = AppState.getInstance().deviceAddress;

		if (mac != null)
		{
			WechatQrCode qrCode = MacUrlStore.getInstance().findByMac(mac);

			if (qrCode != null)
			{
				LogUtil.debug(TAG, "global data mac: %s, db: %s", mac, qrCode.toString());
				Bitmap image = null;
				// A stored file wins over the qrcode text; an empty file path falls back to
				// generating the code.
				if (qrCode.file != null && qrCode.file.length() > 0)
				{
					image = android.graphics.BitmapFactory.decodeFile(qrCode.file);
				}
				else if (qrCode.qrcode != null)
				{
					dbgToast("url: " + qrCode.qrcode);
					try
					{
						image = BarcodeUtil.createQrCodeBitmap(qrCode.qrcode);
					}
					catch (com.google.zxing.WriterException e)
					{
						e.printStackTrace();
					}
				}

				if (image != null)
				{
					// Final copy so the click listener can capture the bitmap.
					final Bitmap decodedImage = image;
					barcodeView.setImageBitmap(decodedImage);
					barcodeView.setVisibility(View.VISIBLE);
					barcodeView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

							photos.add(decodedImage);

							ClingCommonUtil.previewBitmaps(SportInfoSyncDetailActivity.this, photos);
						}
					});
				}
			}
		}
	}

	@Override
	protected void loadData()
	{
	}

	@Override
	protected void initNavigationBar()
	{
		navigationBarView = (NavigationBarView)findViewById(R.id.Nbar_SportInfoSyncDetail_Navigationbar);

	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void setActivityContentLayout()
	{
		setContentView(R.layout.activity_social_sportinfosyncdetail);
	}

}
