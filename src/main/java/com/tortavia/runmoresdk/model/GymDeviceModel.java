/*
 * Holds one gym device's identity, signal and connection state, and implements Parcelable so
 * Android can pass it between components or processes. writeToParcel and the Parcel constructor
 * handle the same eleven fields in the same order, and CREATOR sends unparceling through that
 * constructor. equals and hashCode cover ten fields and leave out type, while toString renders the
 * fields for logs.
 */
package com.tortavia.runmoresdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import com.tortavia.runmoresdk.util.TimeUtils;

public class GymDeviceModel implements Parcelable {

    public String mac;// 设备mac
    public String devId;// 设备ID
    public String devName;// 设备名称
    public int rssi;// 设备信号强度
    public String version;// 设备版本号
    public int userId;// 用户id
    public boolean connected;
    public boolean forceConnect;// 是否强制连接
    public int type;// 设备类型
    /**
     * Starts at -1 on a newly built instance. The Parcel constructor replaces it with the value it
     * reads.
     */
    public int channel = -1;// 设备连接通道
    public long lastUpdate = 0;// 设备最近一次更新的时间


    /**
     * Stamps lastUpdate with TimeUtils.nowSeconds(). equals compares lastUpdate, so two models
     * created in different seconds are unequal even when every other compared field matches.
     */
    public GymDeviceModel() {
        lastUpdate = TimeUtils.nowSeconds();
    }
    

    /**
     * Reads must follow writeToParcel's order exactly: strings and ints first, then the two
     * booleans as bytes, then channel, lastUpdate and type. Reordering either side shifts every
     * later field. Any nonzero byte reads back as true.
     */
    protected GymDeviceModel(Parcel in) {
        mac = in.readString();
        devId = in.readString();
        devName = in.readString();
        rssi = in.readInt();
        version = in.readString();
        userId = in.readInt();
        connected = in.readByte() != 0;
        forceConnect = in.readByte() != 0;
        channel = in.readInt();
        lastUpdate = in.readLong();
        type = in.readInt();
    }

    /**
     * The Parcelable contract requires this. Android uses it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<GymDeviceModel> CREATOR = new Creator<GymDeviceModel>() {
        @Override
        public GymDeviceModel createFromParcel(Parcel in) {
            return new GymDeviceModel(in);
        }

        @Override
        public GymDeviceModel[] newArray(int size) {
            return new GymDeviceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof and returns false. Strings are compared null-safely, so
        // two null macs match. type is not compared, so two models that differ only in type are
        // equal.
        if (obj instanceof GymDeviceModel) {
            GymDeviceModel another = (GymDeviceModel) obj;
            if (another != null) {
                if ((this.mac == null ? another.mac == null : this.mac.equals(another.mac)))
                    if ((this.devId == null ? another.devId == null : this.devId.equals(another.devId)))
                        if ((this.devName == null ? another.devName == null : this.devName.equals(another.devName)))
                            if (this.rssi == another.rssi)
                                if ((this.version == null ? another.version == null : this.version.equals(another.version)))
                                    if (this.userId == another.userId)
                                        if (this.connected == another.connected)
                                            if (this.forceConnect == another.forceConnect)
                                                if (this.channel == another.channel)
                                                    if (this.lastUpdate == another.lastUpdate)
                                                        return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals, so equal models produce equal hash codes. The
        // primitive fields are boxed into the array.
        return Arrays.hashCode(new Object[]{mac, devId, devName, rssi, version, userId, connected,
                forceConnect, channel, lastUpdate});
    }

    @Override
    public String toString() {
        // Prints type but not connected. Output looks like "mac:..., force connect:false,
        // channel:-1, ..." with the fields in the order written here.
        String modelStr = "";
        modelStr = "mac:" + this.mac + ", ";
        modelStr += "force connect:" + this.forceConnect + ", ";
        modelStr += "channel:" + this.channel + ", ";
        modelStr += "last update:" + this.lastUpdate + ", ";
        modelStr += "devName:" + this.devName + ", ";
        modelStr += "rssi:" + this.rssi + ", ";
        modelStr += "devId:" + this.devId + ", ";
        modelStr += "ver:" + this.version + ", ";
        modelStr += "userId:" + this.userId + ", ";
        modelStr += "type:" + this.type;
        return modelStr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(devId);
        dest.writeString(devName);
        dest.writeInt(rssi);
        dest.writeString(version);
        dest.writeInt(userId);
        // Each boolean is stored as a single byte, 1 or 0, and the Parcel constructor reads it
        // back at the same position.
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeByte((byte) (forceConnect ? 1 : 0));
        dest.writeInt(channel);
        dest.writeLong(lastUpdate);
        dest.writeInt(type);
    }

}
