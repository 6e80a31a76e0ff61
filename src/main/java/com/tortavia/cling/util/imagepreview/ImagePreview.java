/*
 * Builds a full-screen ViewPager with one RecyclingImageView per picture, fitted to the screen; a
 * tap on any page finishes the activity. onCreate picks the source once. A URL list in the intent
 * wins, and only when it is absent does the adapter read the bitmap list held by
 * ImageCacheManager. The pager creates and drops pages as the user swipes, and the starting page
 * is set only after the adapter is attached.
 */
package com.tortavia.cling.util.imagepreview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.baseactivity.ClingBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one page each: the URLs of the "imagelist" extra starting at
 * "imageindex", or else the bitmaps that ClingCommonUtil.previewBitmaps left in ImageCacheManager.
 * A tap closes it.
 */
public class ImagePreview extends ClingBaseActivity {

    private ArrayList<String> imageList;
    private ArrayList<Bitmap> bitmapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // No extras and no "imagelist" both leave imageList null, which selects the bitmap mode
        // below.
        imageList = extras == null ? null : extras.getStringArrayList("imagelist");
        if (imageList == null) {
            bitmapList = ImageCacheManager.getInstance().bitmapList;
        }

        final ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Zero pages when neither list exists, so the pager stays empty instead of
                // failing.
                return imageList != null ? imageList.size() : (bitmapList != null ? bitmapList.size() : 0);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own image view, the one instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final RecyclingImageView imageView = new RecyclingImageView(ImagePreview.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                if (imageList != null) {
                    loadRecyclingImage(imageView, imageList.get(position), null, false, false);
                } else {
                    // Reached only when imageList is null, so this is the same list getCount
                    // measured.
                    imageView.setImageBitmap(bitmapList.get(position));
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (extras != null) {
            // Set after setAdapter because a ViewPager with no adapter ignores the current item;
            // the default 0 opens the first picture.
            pager.setCurrentItem(extras.getInt("imageindex", 0));
        }
        setContentView(pager);
    }
}
