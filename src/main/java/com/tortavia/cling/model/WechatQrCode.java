/*
 * Holds a WeChat binding reply read from a map: the MAC, the QR code string and the image data.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

/**
 describe: 微信绑定
 *
 {
 "errcode":11004,
 "mac" : "",
 "qrcode" : "",
 "imgdata" : "",
 "errmsg": "错误详细说明"
 }

 */
public class WechatQrCode {
    private final String TAG = WechatQrCode.class.getSimpleName();

    public String mac;
    public String qrcode;
    public String imgData;
    /**
     * parse never sets this field, so toString prints null unless it is assigned directly.
     */
    public String file; // 保留字段

    public WechatQrCode() {

    }

    public WechatQrCode(Map<String, Object> map) {
        parse(map);
    }

    /**
     * Only mac, qrcode and imgdata are read; the errcode and errmsg keys are ignored.
     */
    public void parse(Map<String, Object> map) {
        if (map != null) {
            mac = ClingCommonUtil.getStringValue(map, "mac");
            qrcode = ClingCommonUtil.getStringValue(map, "qrcode");
            imgData = ClingCommonUtil.getStringValue(map, "imgdata");
        }
    }

    @Override
    public String toString() {
        return "Wechat list: Mac: " + mac + ", url: " + qrcode + ", file: " + file;
    }
}
