/*
 * Backs a sectioned list from a list of maps, where each map is one section. A section whose
 * values are lists contributes that many rows, and any other section contributes one row.
 * countSections turns the items into per-section row counts. getCount, getItemViewType and
 * getItemId walk those counts to turn a flat position into a section and an index, and getItem
 * uses both to pull the row out of items. initAdapter must run before use (the public constructors
 * call it) because it sets the inflater, activity, network service and image loader that
 * subclasses rely on; updateItems swaps the data and recounts under the same lock getItem holds.
 */
package com.tortavia.cling.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

abstract public class BaseListAdapter extends BaseAdapter {
    
    private static final String TAG = "b";
    
    /**
     * Guards items and the section counts: initAdapter, updateItems and getItem all synchronize on
     * it, so a row is never read while the list is being replaced.
     */
    protected Object lock = new Object();
    protected Activity activity;
    protected Context context;
    protected List<? extends Map<String, ?>> items = null;
    /**
     * One row count per section, in the same order as items; getCount sums it, and stays null
     * (zero rows) until a non-null list has been counted.
     */
    protected int[] sectionCounts = null;
    protected LayoutInflater inflater = null;
    protected ImageLoader imageLoader;
    protected Set<RecyclingImageView> recyclingViews;
    protected ClingNetWorkService networkService;
    
    protected int defaultViewType = 0;
    
    /**
     * Receives image download results: only onFileDownloadResponse acts, handing the downloaded
     * data and request URL to the image loader with the current activity, while the other
     * callbacks report nothing handled.
     */
    protected ResponseListener fileCallback = new ResponseListener() {

        @Override
        @Deprecated
        public void onResponse(UploadRequest ur, String strResultMsg) {
        }

        @Override
        public boolean onResponse(UploadRequest ur, HashMap<String, Object> ret) {
            return false;
        }

        @Override
        public boolean onSimpleResponse(UploadRequest ur, HttpResponse response) {
            return false;
        }

        @Override
        public void onFileDownloadResponse(UploadRequest ur, Object data) {
            if (imageLoader != null) {
                imageLoader.loadImage(activity, ur.url, data);
            }
        }

        @Override
        public void onNetworkFailed(UploadRequest ur, Object obj) {
        }
    };
    
    protected BaseListAdapter() {
    }

    public BaseListAdapter(Context context, List<? extends Map<String, ?>> items) {
        initAdapter(context, items);
    }
    
    public BaseListAdapter(Context context, List<? extends Map<String, ?>> items, int resource, 
            String[] from, int[] to) {
        defaultViewType = resource;
        initAdapter(context, items);
    }
    
    /**
     * Replaces the activity and network service; an image loader that already exists is kept, so
     * it goes on using the service it was created with.
     */
    public void attachActivity(Activity act, ClingNetWorkService ns) {
        activity = act;
        networkService = ns;
        if(imageLoader == null) {
            imageLoader = new ImageLoader(ns);
        }
    }
    
    protected void initAdapter(Context context, List<? extends Map<String, ?>> items) {
        synchronized (lock) {
            LogUtil.trace(TAG);
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            recyclingViews = new HashSet<RecyclingImageView>();
            // Precondition: context must be a ClingBaseActivity, because the cast here and the
            // network service lookup after it depend on it.
            this.activity = (ClingBaseActivity)context;
            this.networkService = ((ClingBaseActivity)activity).getNetworkService();
            
            if(imageLoader == null) {
                imageLoader = new ImageLoader(networkService);
            }
            // Counted under the lock, so getCount and the position lookups never see items paired
            // with counts from an earlier list.
            countSections(items);
        }
    }
    
    /**
     * Does nothing when no image loader exists; downloads started here come back through
     * fileCallback.
     */
    protected void loadImage(RecyclingImageView iv, String url) {
        if(imageLoader != null) {
            imageLoader.addImageRequest(iv, url, fileCallback);
        }
    }
    
    protected void loadImage(RecyclingImageView iv, String url, boolean isCircle, boolean isResource) {
        if(imageLoader != null) {
            imageLoader.addImageRequest(iv, url, fileCallback, isCircle, isResource);
        }
    }
    
    /**
     * Recounts before notifyDataSetChanged, so the list asks getCount for the new total; a null
     * list keeps the previous counts because countSections returns early.
     */
    public void updateItems(List<? extends Map<String, ?>> items) {
        synchronized (lock) {
            this.items = items;
            countSections(items);
            this.notifyDataSetChanged();
            lock.notifyAll();
        }
    }
    
    /**
     * For each section map, every value must be a List for the section to use a list size; the
     * last list iterated sets the count. Example: {"a": [x, y, z]} counts 3, while {"a": [x], "b":
     * "text"} or an empty map counts 1.
     */
    protected void countSections(List<? extends Map<String, ?>> items) {
        if (items == null) {
            return;
        }
        
        this.sectionCounts = new int[items.size()];
        
        int index = 0;
        for (Map<String, ?> section : items) {
            boolean existed = false;
            for (String key : section.keySet()) {
                Object obj = section.get(key);
                if (!(obj instanceof List)) {
                    existed = false;
                    break;
                }
                List<?> list = (List<?>)obj;
                sectionCounts[index] = list.size();
                existed = true;
            }
            // a section without a list counts as a single item
            if (!existed) {
                sectionCounts[index] = 1;
                LogUtil.debug(TAG, "no list found, index=%d", index);
            }
            index++;
        }
    }
    
    public void releaseImages() {
        for (RecyclingImageView e : recyclingViews) {
            if(e != null) {
                e.onDetachedFromWindow();
            }
        }
    }
    
    /**
     * Total rows across all sections; 0 before any non-null list has been counted.
     */
    @Override
    public int getCount() {
        int count = 0;
        
        if (sectionCounts != null) {
            for (int i = 0; i < sectionCounts.length; i++) {
                count += sectionCounts[i];
            }
        }
        
        return count;
    }
    
    // if a item is clicked, pos index of it would be counted as a continuous integer
    @Override
    public Object getItem(int position) {
        synchronized (lock) {
            Object obj = null;
        
            // Both lookups walk sectionCounts the same way: with counts {1, 3, 2}, position 2
            // gives section 1 and index 1.
            long index = getItemId(position);
            int viewtype = getItemViewType(position);
        
            // A section holding a non-list value yields the whole section map as the item, which
            // is what the single-row subclasses cast back to a Map.
            if(viewtype < items.size()) {
                Map<String, ?> section = items.get(viewtype);
                for (String key : section.keySet()) {
                    Object o = section.get(key);
                    if(o instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<Object> list = (List<Object>)o;
                        if(index < list.size()) {
                            obj = list.get((int)index);
                        }
                    } else {
                        obj = section;
                        break;
                    }
                }
            }
            lock.notifyAll();
            return obj;
        }
    }

    // index of the item within its section
    @Override
    public long getItemId(int position) {
        if (sectionCounts != null) {
            int section = 0;
            while (section < sectionCounts.length) {
                if(position >= sectionCounts[section]) {
                    position -= sectionCounts[section];
                    section += 1;
                } else {
                    return (long)position;
                }
            }
        }
        
        return 0;
    }

    // a view's type used to set its pos index, it's actually the section number
    @Override
    public int getItemViewType(int position) {
        if (sectionCounts != null) {
            int section = 0;
            while (section < sectionCounts.length) {
                if(position >= sectionCounts[section]) {
                    position -= sectionCounts[section];
                    section += 1;
                } else {
                    return section;
                }
            }
        }
        
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per section. The list reads this count only when the adapter is
        // set, and updateItems may bring more sections later, so there are at least 17, as many
        // as ContentListAdapter counts.
        if (sectionCounts != null) {
            return Math.max(17, sectionCounts.length);
        }
        
        return 17;
    }
}
