/*
 * Turns an AMap location fix plus a type byte into a LocationMsg, using the logged-in user's short
 * device number.
 */
package com.fm1031.app.model;

import com.ahedy.app.im.protocol.road.LocationMsg;
import com.amap.api.location.AMapLocation;
import com.fm1031.app.util.StringUtil;

/**
 * 上报的位置
 */
public class UploadLocationInfo {
    private AMapLocation location;
    private byte type;

    public UploadLocationInfo(AMapLocation location, byte type) {
        this.location = location;
        this.type = type;
    }

    public LocationMsg toLocationMsgBody() {
        LocationMsg msg = new LocationMsg();
        String devNum = MobileUser.getInstance().shortDevNum;
        if (!StringUtil.empty(devNum)) {
            // Skipped when no short device number is stored, which leaves devNo at the message's
            // default. A non-numeric value throws NumberFormatException.
            msg.setDevNo(Integer.parseInt(devNum));
        }
        // Degrees become truncated micro-degrees: latitude 30.1234567 gives 30123456.
        msg.setLat((int) (location.getLatitude() * 1e6));
        msg.setLon((int) (location.getLongitude() * 1e6));
        // Multiplies metres per second by 3.6 and truncates, so 10 m/s gives 36.
        msg.setSpeed((int) (location.getSpeed() * 3.6f));// km/h
        msg.setDirection((int) location.getBearing());
        msg.setType(type);
        return msg;
    }
}
