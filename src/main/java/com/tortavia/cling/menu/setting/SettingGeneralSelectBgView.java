/*
 * A custom view that pairs a background thumbnail with a selection icon, both inflated from one
 * layout. setBg decodes a drawable resource on a background task at a bounded size and shows the
 * bitmap once decoding ends. setSelectedIconVisible shows or hides the icon together with a
 * bordered frame around the thumbnail, so the two always change together.
 */
package com.tortavia.cling.menu.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.ClingBaseView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.ImageAsyncTask;
import com.tortavia.cling.util.imagecache.ImageDecoder;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

public class SettingGeneralSelectBgView extends ClingBaseView {

	private RecyclingImageView backgroundImage;

	private ImageView selectedIcon;

	public SettingGeneralSelectBgView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater _inflater = LayoutInflater.from(context);
		// The layout is inflated without a parent, so the attach flag has no effect; addView below
		// attaches the inflated tree to this view.
		View _view = _inflater.inflate(R.layout.view_settinggeneral_selectbg, null, true);

		backgroundImage = (RecyclingImageView) _view.findViewById(R.id.imgv_settinggeneral_selectbg);
		selectedIcon = (ImageView) _view.findViewById(R.id.imgv_settinggeneral_selecticon);

		addView(_view);
	}

	public void setBg(final int resId) {
		new ImageAsyncTask<Integer, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Integer... params) {
				Bitmap _bitmap = null;
				// A resource id of zero or below skips decoding and yields null, so the image
				// already shown stays as it is.
				if (resId > 0) {
					int _width = ClingCommonUtil.dpToPx(42.0F);
					int _height = ClingCommonUtil.dpToPx(70.0F);
					// Prefer the image view's own layout size when it is set
					RelativeLayout.LayoutParams _layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
					if (_layoutParams != null && _layoutParams.width > 0 && _layoutParams.height > 0) {
						_width = _layoutParams.width;
						_height = _layoutParams.height;
					}
					// Decoding is sampled toward the target size, by default 42 by 70 dp converted
					// to pixels, so the full-resolution drawable is not held in memory.
					_bitmap = ImageDecoder.decodeSampledResource(context.getResources(), resId, _width, _height, null);
				}

				return _bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					backgroundImage.setImageBitmap(result);
				}
			}
		}.execute(new Integer[0]);

	}

	public void setSelectedIconVisible(boolean visible) {
		selectedIcon.setVisibility(visible ? VISIBLE : GONE);
		if (visible) {
			// A selected thumbnail gets a rounded white frame with a check border; deselecting
			// removes the frame entirely.
			backgroundImage.setBackgroundResource(R.drawable.corner_5dp_whitebg_checkborder);
		} else {
			backgroundImage.setBackground(null);
		}
	}

}
