/*
 * Behaves as SimpleAdapter, binding each map's from keys to the to view ids in the given layout;
 * construction only adds setting LogUtil's tag to a fixed value.
 */
package com.tortavia.cling.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.tortavia.cling.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * 
 * Adapter: A Subclass of SimpleAdapter
 * 
 */
public class SimpleTaggedAdapter extends SimpleAdapter {
	private static final String TAG = "ac";

	public SimpleTaggedAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		LogUtil.setTag(TAG);
	}
}
