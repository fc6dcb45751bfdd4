/*
 * Maps integer error codes from the AdMob and Facebook SDKs to DGAdErrorCode values; any code with
 * no mapping is logged and becomes UNSPECIFIED.
 */
package com.melteno.tactic.owl.adapter;

import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;

/**
 * Facebook/Admob 错误代码转换
 */
public class ConvertError {

    /**
     * Facebook codes compared in fromFacebook; code 1000 is compared there as a literal rather
     * than through a constant.
     */
    private static final int FB_ERROR_CODE_NO_FILL = 1001;
    private static final int FB_ERROR_CODE_LOAD_TO_FREQUENTLY = 1002;
    private static final int FB_ERROR_CODE_SERVER_ERROR = 2000;
    private static final int FB_ERROR_CODE_INTERNAL_ERROR = 2001;

    /**
     * 0                               INTERNAL_ERROR
     * 1                               ADAPTER_CONFIGURATION_ERROR
     * 2                               NETWORK_INVALID_STATE
     * 3                               NO_FILL
     * 其他                             UNSPECIFIED
     */
    public static DGAdErrorCode fromAdmob(int errorCode) {
        // Checks each known value in turn; for example 3 yields NO_FILL, while 4 or -1 falls
        // through to the log call and UNSPECIFIED.
        if (errorCode == 0) {
            return DGAdErrorCode.INTERNAL_ERROR;
        } else if (1 == errorCode) {
            return DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else if (2 == errorCode) {
            return DGAdErrorCode.NETWORK_INVALID_STATE;
        } else if (3 == errorCode) {
            return DGAdErrorCode.NO_FILL;
        } else {
            // The raw value is logged here because the returned UNSPECIFIED no longer carries it.
            DGAdLog.d("errorCode fromAdmob:%d", errorCode);
            return DGAdErrorCode.UNSPECIFIED;
        }
    }

    /**
     * DGAdErrorCode  1000                              NETWORK_INVALID_STATE
     * DGAdErrorCode  1001                              NO_FILL
     * DGAdErrorCode  2000                              SERVER_ERROR
     * DGAdErrorCode  2001                              INTERNAL_ERROR
     * DGAdErrorCode  1002                              LOAD_TOO_FREQUENTLY_ERROR
     */
    public static DGAdErrorCode fromFacebook(int errorCode) {
        // Tests the four named constants and then 1000; for example 1002 yields
        // LOAD_TOO_FREQUENTLY_ERROR, and 1003 is logged and returns UNSPECIFIED.
        if (FB_ERROR_CODE_NO_FILL == errorCode) {
            return DGAdErrorCode.NO_FILL;
        } else if (FB_ERROR_CODE_INTERNAL_ERROR == errorCode) {
            return DGAdErrorCode.INTERNAL_ERROR;
        } else if (FB_ERROR_CODE_SERVER_ERROR == errorCode) {
            return DGAdErrorCode.SERVER_ERROR;
        } else if (FB_ERROR_CODE_LOAD_TO_FREQUENTLY == errorCode) {
            return DGAdErrorCode.LOAD_TOO_FREQUENTLY_ERROR;
        } else if (1000 == errorCode) {
            return DGAdErrorCode.NETWORK_INVALID_STATE;
        } else {
            // Logging keeps the unmapped Facebook code visible, since callers only see
            // UNSPECIFIED.
            DGAdLog.d("errorCode fromFacebook:%d", errorCode);
            return DGAdErrorCode.UNSPECIFIED;
        }
    }
}
