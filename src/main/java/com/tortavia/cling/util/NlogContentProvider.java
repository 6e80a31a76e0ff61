package com.tortavia.cling.util;

import android.net.Uri;

import no.nordicsemi.android.log.localprovider.LocalLogContentProvider;

/**
 * Serves logs under the fixed content URI that a() returns.
 */
public class NlogContentProvider extends  LocalLogContentProvider {
    public static final Uri contentUri = Uri.parse("content://com.tortavia.cling");
    private no.nordicsemi.android.log.c_2 logSession = null;

    @Override
    protected Uri a() {
        return contentUri;
    }
}
