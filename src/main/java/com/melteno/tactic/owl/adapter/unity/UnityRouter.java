/*
 * Shared Unity Ads helpers for the interstitial and rewarded adapters: SDK initialization with
 * consent metadata, placement id lookup from server extras, and mapping of banner errors to DGAd
 * codes. initUnityAds writes the consent flags before it checks the game id, so they are committed
 * even when initialization is abandoned.
 */
package com.melteno.tactic.owl.adapter.unity;

import android.content.Context;
import android.text.TextUtils;

import com.melteno.googlead.common.model.DGPrivacySettings;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.tactic.owl.base.common.DGAdLog;
import com.melteno.tactic.owl.base.type.DGAdErrorCode;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;

import java.util.Map;

public class UnityRouter {

    /**
     * Server extras key holding the Unity game id that initialization requires.
     */
    private static final String GAME_ID_KEY = "platform_game_id";

    /**
     * Server extras key holding the placement id read by placementIdForExtras.
     */
    private static final String ZONE_ID_KEY = "platform_zone_id";

    /**
     * 写入隐私相关 MetaData 后初始化 Unity Ads，isTestEnabled 统一通过 DataTransferStation 获取
     *
     * @param serverExtras 需包含 platform_game_id
     * @param context      用于写入 MetaData，初始化时使用其 ApplicationContext
     * @param listener     初始化回调，缺少 gameId 时回调失败
     */
    public static void initUnityAds(Map<String, Object> serverExtras, final Context context, final IUnityAdsInitializationListener listener) {
        // The same GDPR agreement value is written to both gdpr.consent and privacy.consent.
        final boolean agreeGDPR = DGPrivacySettings.INSTANCE.isAgreeGDPR();
        MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("gdpr.consent", agreeGDPR);
        gdprMetaData.commit();

        MetaData privacy = new MetaData(context);
        privacy.set("privacy.consent", agreeGDPR);
        privacy.commit();

        MetaData userNonBehavioral = new MetaData(context);
        // Fixed to false, independent of the privacy settings.
        userNonBehavioral.set("user.nonbehavioral", false);
        userNonBehavioral.commit();

        // The value is cast to String; any other type in the map throws ClassCastException here.
        String gameId = (String) serverExtras.get(GAME_ID_KEY);
        if (gameId == null || gameId.isEmpty()) {
            DGAdLog.e("initUnityAds platform_game_id is missing!");
            if (listener != null) {
                listener.onInitializationFailed(UnityAds.UnityAdsInitializationError.INTERNAL_ERROR, "");
            }
            return;
        }

        DGAdLog.d("UnityRouter initUnityAds gameId  = " + gameId);
        boolean isTestAdEnabled = DataTransferStation.INSTANCE.isTestAdEnabled();
        UnityAds.initialize(context.getApplicationContext(), gameId, isTestAdEnabled, listener);
    }

    /**
     * Map 中 ZONE_ID_KEY 对应值不为空时返回该值，其余情况返回 defaultValue
     */
    static String placementIdForExtras(Map<String, Object> serverExtras, String defaultValue) {
        // Examples: key absent gives the default, key mapped to null or "" gives the default, key
        // mapped to "abc" gives "abc".
        String placement = defaultValue;
        if (serverExtras.containsKey(ZONE_ID_KEY)) {
            placement = (String) serverExtras.get(ZONE_ID_KEY);
        }
        if (TextUtils.isEmpty(placement)) {
            placement = defaultValue;
        }
        return placement;
    }

    static DGAdErrorCode errorCode(BannerErrorInfo errorInfo) {
        DGAdErrorCode returnedErrorCode = DGAdErrorCode.UNSPECIFIED;

        // Only NO_FILL maps to a specific code; every other banner error becomes UNSPECIFIED.
        if (BannerErrorCode.NO_FILL == errorInfo.errorCode) {
            returnedErrorCode = DGAdErrorCode.NO_FILL;
        }
        return returnedErrorCode;
    }

}
