// Stand-in for Amazon Publisher Services (ad service, not rebuilt): reads a bid response.
package com.amazon.device.ads;

public class SDKUtilities {
    /** The creative markup of the bid, here its id. */
    public static String getBidInfo(DTBAdResponse response) {
        return response.getBidId();
    }

    /** The price point of the bid, "<width>x<height>:<slot>" of its first slot. */
    public static String getPricePoint(DTBAdResponse response) {
        DTBAdSize size = response.getDTBAds().get(0);
        return size.getWidth() + "x" + size.getHeight() + ":" + size.getSlotUUID();
    }
}
