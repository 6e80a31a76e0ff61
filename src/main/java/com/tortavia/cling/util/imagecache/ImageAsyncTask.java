package com.tortavia.cling.util.imagecache;

import android.os.AsyncTask;

/**
 * The background task that loads an image off the UI thread.
 */
public abstract class ImageAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
