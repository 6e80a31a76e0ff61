package com.tortavia.cling.util;

import android.net.Uri;

import no.nordicsemi.android.log.localprovider.LocalLogContentProvider;

/**
 * Serves logs under the fixed content URI that getAuthorityUri() returns.
 */
public class NlogContentProvider extends  LocalLogContentProvider {
    public static final Uri contentUri = Uri.parse("content://com.tortavia.cling");
    private no.nordicsemi.android.log.LocalLogSession logSession = null;

    @Override
    protected Uri getAuthorityUri() {
        return contentUri;
    }
}
