// Stand-in for the InMobi SDK (ad service, not rebuilt): keeps the last pushed user data.
package com.inmobi.unifiedId;

public class InMobiUnifiedIdService {
    private static InMobiUserDataModel pushed;

    public static void push(InMobiUserDataModel data) {
        pushed = data;
    }

    public static InMobiUserDataModel getPushed() {
        return pushed;
    }
}
