/*
 * An image view built on ClingBaseView whose constructor stores its context and attributes in
 * inherited fields and registers its log tag.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;

import com.tortavia.cling.util.LogUtil;

public class ClingDeletableImageView extends ClingBaseView {
    private String tag = ClingDeletableImageView.class.getSimpleName();

    public ClingDeletableImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        this.attributes = attributes;
        LogUtil.registerTag(tag);
    }
}
