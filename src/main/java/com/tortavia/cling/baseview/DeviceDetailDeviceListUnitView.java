/*
 * A list row showing one device: its type icon and name, its number in upper case, and its
 * connection state as icons and an in-use label. The constructor inflates the layout and looks up
 * its child views once. updateView then fills them from a type code, a number and a connected
 * flag, and stores the type and number for the getters. Type 16 gets its own icon set and hides
 * the label.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

public class DeviceDetailDeviceListUnitView extends ClingBaseView {
    private static final String TAG = "DeviceDetailDeviceListUnitView";

    protected Context context;
    protected AttributeSet attrs;

    private String              deviceType      = null;
    private String              deviceNum       = null;

    private View                rootView        = null;
    private ImageView           connectIcon     = null;
    private ImageView           deviceIcon      = null;
    private TextView            deviceTypeText  = null;
    private TextView            deviceNumText   = null;
    private ImageView           inUseIcon       = null;
    private TextView            inUseText       = null;

    public DeviceDetailDeviceListUnitView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        LogUtil.registerTag(TAG);

        // With a null root the inflater returns the layout's top view without attaching it, so the
        // addView call below is what places it in this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_devicedetail_devicelistunit,
                                                            null,
                                                            true);
        addView(rootView);
        // Must run after inflation, since every lookup searches the inflated rootView.
        getViews();
    }

    private void getViews() {
        connectIcon = rootView.findViewById(R.id.Imgv_DeviceDetail_DeviceListUnitConnectIcon);
        deviceIcon  = rootView.findViewById(R.id.Imgv_DeviceDetail_DeviceListUnitDeviceIcon);
        deviceTypeText  = rootView.findViewById(R.id.Txtv_DeviceDetail_DeviceListUnitDeviceType);
        deviceNumText   = rootView.findViewById(R.id.Txtv_DeviceDetail_DeviceListUnitDeviceNum);
        inUseIcon   = rootView.findViewById(R.id.Imgv_DeviceDetail_DeviceListUnitDeviceInUse);
        inUseText   = rootView.findViewById(R.id.Txtv_DeviceDetail_DeviceListUnitDeviceInUse);
    }

    public void updateView(int type, String num, boolean connected){
        // device type 16 has no in-use label
        if(type == 16){
            connectIcon.setImageResource(connected? R.drawable.hrm_connect_3x : R.drawable.unselect_3x);
            inUseIcon.setImageResource(R.drawable.nav_device_3x);

            inUseText.setVisibility(GONE);
        }else{
            connectIcon.setImageResource(connected? R.drawable.select_3x : R.drawable.unselect_3x);
            inUseIcon.setImageResource(connected? R.drawable.select_device_3x : R.drawable.unselect_device_3x);

            inUseText.setVisibility(VISIBLE);
            inUseText.setText(connected? R.string.TEXT_IN_USE : (R.string.TEXT_NOT_USED));
        }
        
        // Only a positive resource id is applied; otherwise the icon, and likewise the type name
        // below, keep whatever they showed before.
        if(ClingCommonUtil.getDeviceImageRes(type) > 0) {
            deviceIcon.setImageResource(ClingCommonUtil.getDeviceImageRes(type));
        }
        if(ClingCommonUtil.getDeviceTypeNameRes(type) > 0) {
            deviceTypeText.setText(getResources().getString(ClingCommonUtil.getDeviceTypeNameRes(type)));
        }
        // Stored as decimal text, so type 16 is returned by getDeviceType as "16". num must not be
        // null, because toUpperCase is called on it.
        deviceType = String.valueOf(type);
        deviceNum = num;
        deviceNumText.setText(num.toUpperCase());
    }

    /**
     * Both getters return null until updateView has run once.
     */
    public String getDeviceNum() {
        return deviceNum;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
