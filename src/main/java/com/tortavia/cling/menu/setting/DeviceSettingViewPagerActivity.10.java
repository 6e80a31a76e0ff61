package com.tortavia.cling.menu.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBaseActivity;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import java.util.ArrayList;
import java.util.Map;

public class DeviceSettingViewPagerActivity extends ClingBleBaseActivity {

    private static final String TAG = DeviceSettingViewPagerActivity.class.getSimpleName();

    private int currentPageIndex = 0;
    private int previousPageIndex = 0;

    private int clockFaceStyle = 1;

    private ArrayList<ClockFaceInfo> faceList = new ArrayList<ClockFaceInfo>();

    private UserProfile2.PaceConfig alarmRepeatTemp = null;

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<ClockFaceInfo> faceList = this.faceList;
        // reload the clock faces while no more than one is known
        if (faceList != null && faceList.size() <= 1) {
            loadClockFaces();
        }
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_devicesetting);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ClockFaceInfo {
        public int faceId;
        public int count;
        public String url;

        public ClockFaceInfo(Map<String, Object> map) {
            faceId = ClingCommonUtil.getInt(map, "faceid");
            count = ClingCommonUtil.getInt(map, "count");
            url = ClingCommonUtil.getString(map, "url");
        }
    }

    public class ClockFaceAdapter extends RecyclerView.Adapter {

        private ArrayList<ClockFaceInfo> clockFaces = null;
        private OnItemClickListener clickListener;
        private Context context;
        private ClingNetWorkService networkService;
        private ResponseListener callback;
        private ImageLoader imageLoader;

        public ClockFaceAdapter(Context context, ResponseListener listener, ArrayList<ClockFaceInfo> t) {
            this.clockFaces = t;
            this.context = context;
            this.callback = listener;
            // The context must be a ClingBaseActivity, or this cast throws.
            this.networkService = ((ClingBaseActivity) context).getNetworkService();
            if (this.imageLoader == null) {
                this.imageLoader = new ImageLoader(this.networkService);
            }
            this.setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they stay stable only while the list order does not change.
            return position;
        }

        public void bindViewHolder(ClockFaceViewHolder holder, int position) {
        }
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder){
            attachViewHolder((ClockFaceViewHolder) viewHolder);
        }

        /**
         * Binding happens here rather than in bindViewHolder, which is empty, so the text and
         * image request are redone every time a row reattaches, not just when it is bound.
         */
        public void attachViewHolder(ClockFaceViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            holder.bind(clockFaces.get(holder.getAdapterPosition()));
        }

        public ClockFaceViewHolder createClockFaceViewHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_clockface_unit, parent, false);

            final ClockFaceViewHolder holder = new ClockFaceViewHolder(v);

            // Only holders created after setClickListener get a click handler.
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so it follows later changes
                        // to the data.
                        clickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            }

            return holder;
        }

        public void setClickListener(OnItemClickListener listener) {
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            // A null or empty list shows no rows.
            if (clockFaces != null && clockFaces.size() > 0)
                return clockFaces.size();
            else
                return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindViewHolder((ClockFaceViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createClockFaceViewHolder(parent, position);
        }


        public class ClockFaceViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            public RecyclingImageView iconImage;
            public TextView downloadCountText;

            public ClockFaceViewHolder(View v) {
                super(v);
                itemView = v;
                downloadCountText = (TextView) itemView.findViewById(R.id.Txtv_ClockFaceUnit_ClockFaceDownLoadNum);
                iconImage = (RecyclingImageView) itemView.findViewById(R.id.Imgv_ClockFaceUnit_ClockFaceIcon);
            }

            public void bind(ClockFaceInfo info) {
                // A count of 12 shows as "12" followed by the unit text.
                String sum_downloadText = String.format("%d%s", info.count, context.getString(R.string.Text_Unit_Frequency));
                downloadCountText.setText(sum_downloadText);
                // With no url, a reused row keeps whatever icon it showed before.
                if (info.url != null)
                    imageLoader.addImageRequest(iconImage, info.url, callback, false, false);
            }
        }
    }

    public class MaxLengthTextWatcher implements TextWatcher {

        private int maxLength = 0;
        private EditText editText = null;
        private String previousText = null;

        private boolean overflowed = false;

        public MaxLengthTextWatcher(int length, EditText checkingBox) {
            maxLength = length;
            editText = checkingBox;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // alarmRepeatTemp starts null and must be assigned before the first edit reaches this
            // watcher, including edits made by the revert above.
            alarmRepeatTemp.label = arg0.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            previousText = arg0.toString();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The limit counts bytes in the default charset, not characters, so a character that
            // encodes to three bytes uses three of maxLength; with a limit of 10, four such
            // characters (12 bytes) overflow.
            int nLength = editText.getText().toString().getBytes().length;
            LogUtil.log(TAG, "nLength is " + nLength);
            if (nLength > maxLength) {
                overflowed = true;
                // setText runs this watcher again; the restored text fits the limit, so the nested
                // call does not revert a second time.
                editText.setText(previousText);
                // setText puts the cursor back at the start, so it is moved to the end of the
                // restored text.
                Selection.setSelection(editText.getText(),
                        editText.getText().length()); //set cursor position at end
                showToast(R.string.Text_DeviceSetting_DeviceLaunchPageTextOverflowWarning);
                //hide the soft keyboard after showing warning
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

        }

    }

}
